/*
 * Holds the login screen's current page, starting at PHONE_NUMBER.
 */
package com.sa30.office.Login

class LoginModel {

    val phoneNumber = ""

    var page = LoginPage.PHONE_NUMBER

}
