/*
 * Lists the Shop form's fields in display order and resolves each label from string resources,
 * sharing the tax number label with the Mill form.
 */
package com.sa30.office.Mill

import com.sa30.office.R
import com.sa30.office.Utils.App

enum class ShopCellViewContentIdentifier {
    NAME, TIN_NUMBER, AREA, PHONE_NUMBER;

    /**
     * Gives an empty string when App.newcontext or its resources is null.
     */
    fun title(): String {
        return when (this) {
            NAME -> App.newcontext?.resources?.getString(R.string.SHOP_NAME) ?: ""
            AREA -> App.newcontext?.resources?.getString(R.string.SHOP_AREA) ?: ""
            TIN_NUMBER -> App.newcontext?.resources?.getString(R.string.GST_NUMBER) ?: ""
            PHONE_NUMBER -> App.newcontext?.resources?.getString(R.string.PHONE_NUMBER) ?: ""
        }
    }
}
