/*
 * Declares Utils with an empty companion object, so it has no members.
 */
package com.sa30.office.Utils

public class Utils {
    companion object {
    }
}
