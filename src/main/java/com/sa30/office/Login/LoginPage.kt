package com.sa30.office.Login

/**
 * Two login steps: the phone-number entry first, then the OTP.
 */
enum class LoginPage {
    PHONE_NUMBER,
    OTP
}
