/*
 * Lists three settings entries as constants: phone number, language and log out.
 */
package com.sa30.office.Settings

enum class SettingsListIdentifier {
    PHONE_NUMBER,
    LANGUAGE,
    LOG_OUT
}
