// Stand-in for Firebase's FirebaseException (Firebase is not served by any registry here).
package com.google.firebase

open class FirebaseException(message: String) : Exception(message)
