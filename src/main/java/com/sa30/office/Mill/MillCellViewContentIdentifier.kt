/*
 * Lists the Mill form's fields in the order FormFragment shows them, and gives each field its
 * label from string resources.
 */
package com.sa30.office.Mill

import com.sa30.office.R
import com.sa30.office.Utils.App

enum class MillCellViewContentIdentifier {
    BRAND, NAME, ADDRESS, TIN_NUMBER, BANK_DETAILS1, BANK_DETAILS2, BANK_DETAILS3;

    /**
     * Reads through App.newcontext, so when that context or its resources is null, every title
     * comes back as an empty string and the cell shows no label.
     */
    fun title(): String {
        return when (this) {
            BRAND -> App.newcontext?.resources?.getString(R.string.BRAND) ?: ""
            NAME -> App.newcontext?.resources?.getString(R.string.MILL_NAME) ?: ""
            ADDRESS -> App.newcontext?.resources?.getString(R.string.ADDRESS) ?: ""
            TIN_NUMBER -> App.newcontext?.resources?.getString(R.string.GST_NUMBER) ?: ""
            BANK_DETAILS1 -> App.newcontext?.resources?.getString(R.string.BANK_DETAILS1) ?: ""
            BANK_DETAILS2 -> App.newcontext?.resources?.getString(R.string.BANK_DETAILS2) ?: ""
            BANK_DETAILS3 -> App.newcontext?.resources?.getString(R.string.BANK_DETAILS3) ?: ""
        }
    }
}
