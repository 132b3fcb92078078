/*
 * Names which business screen to open and in which mode: inserting, viewing or updating a mill or
 * a shop. isReadable is true only for the two view modes. activityTitle looks up a localized label
 * through App.newcontext and gives an empty string when that context is null.
 */
package com.sa30.office.HomeScreen

import com.sa30.office.R
import com.sa30.office.Utils.App

enum class CoreActivityIdentifier {
    INSERT_MILL_ACTIVITY ,INSERT_SHOP_ACTIVITY, VIEW_MILL_ACTIVITY, VIEW_SHOP_ACTIVITY, UPDATE_MILL_ACTIVITY, UPDATE_SHOP_ACTIVITY;

    val isReadable : Boolean get() {
        return this == CoreActivityIdentifier.VIEW_MILL_ACTIVITY || this == CoreActivityIdentifier.VIEW_SHOP_ACTIVITY
    }

    /**
     * Only the mill or shop half of the value picks the title; for example, UPDATE_SHOP_ACTIVITY
     * and VIEW_SHOP_ACTIVITY both resolve R.string.SHOP.
     */
    val activityTitle: String get() {
        return when (this) {
            CoreActivityIdentifier.INSERT_MILL_ACTIVITY -> {
                App.newcontext?.resources?.getString(R.string.MILL) ?: ""
            }
            CoreActivityIdentifier.INSERT_SHOP_ACTIVITY -> {
                App.newcontext?.resources?.getString(R.string.SHOP) ?: ""
            }
            CoreActivityIdentifier.VIEW_MILL_ACTIVITY -> {
                App.newcontext?.resources?.getString(R.string.MILL) ?: ""
            }
            CoreActivityIdentifier.VIEW_SHOP_ACTIVITY -> {
                App.newcontext?.resources?.getString(R.string.SHOP) ?: ""
            }
            CoreActivityIdentifier.UPDATE_MILL_ACTIVITY -> {
                App.newcontext?.resources?.getString(R.string.MILL) ?: ""
            }
            CoreActivityIdentifier.UPDATE_SHOP_ACTIVITY -> {
                App.newcontext?.resources?.getString(R.string.SHOP) ?: ""
            }
        }
    }
}
