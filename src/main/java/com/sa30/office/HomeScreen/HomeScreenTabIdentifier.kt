/*
 * Lists the two home screen tabs and reads their localized titles through App.newcontext.
 */
package com.sa30.office.HomeScreen

import com.sa30.office.R
import com.sa30.office.Utils.App

enum class HomeScreenTabIdentifier {
    SHOP, MILL;

    fun displayName(): String {
        return when (this) {
            HomeScreenTabIdentifier.MILL -> {
                App.newcontext?.resources?.getString(R.string.mills) ?: ""
            }
            HomeScreenTabIdentifier.SHOP -> {
                App.newcontext?.resources?.getString(R.string.shops) ?: "shop"
            }
        }
    }

    companion object {
        /**
         * Maps a position back to its tab by ordinal: 0 gives SHOP, 1 gives MILL, and any other
         * value gives null.
         */
        fun valueOf(value: Int): HomeScreenTabIdentifier? {
            HomeScreenTabIdentifier.values().forEach { if (it.ordinal == value) return it }
            return null
        }
    }
}
