// Stand-in for Firebase Authentication (a sign-in service, not served here): it signs in with the
// code that PhoneAuthProvider "sent" for that verification id, and keeps the user in memory.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseException
import java.util.UUID

class FirebaseAuth private constructor() {

    var currentUser: FirebaseUser? = null
        private set

    fun signInWithCredential(credential: PhoneAuthCredential): Task<AuthResult> {
        val source = TaskCompletionSource<AuthResult>()
        val phoneNumber = PhoneAuthProvider.phoneNumberFor(credential)
        if (phoneNumber == null) {
            source.setException(FirebaseException("The SMS verification code is invalid."))
        } else {
            // The same phone number always signs in to the same account.
            val user = FirebaseUser(UUID.nameUUIDFromBytes(phoneNumber.toByteArray()).toString(), phoneNumber)
            currentUser = user
            source.setResult(AuthResult(user))
        }
        return source.task
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}
