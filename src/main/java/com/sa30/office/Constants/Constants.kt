/*
 * Shared string keys that other screens use as intent extra names and broadcast filter names, so
 * that senders and receivers match exactly.
 */
package com.sa30.office.Constants

object Constants {
    const val LOGIN_SUCCESSFUL = "login-successful"
    const val MILLS_SHOPS_CREATE_INTENT_FILTER = "mill-or-shop-upserted"
    const val BROADCAST_PARAM = "broadCast"
    const val SHOP_PARAM = "shop"
    const val MILL_PARAM = "mill"
    const val CORE_BUSINESS_ACTIVITY_PARAM = "core business acitivity"
    const val ARG_PARAM1 = "param1"
    const val READABLE_PARAM = "readable"
}
