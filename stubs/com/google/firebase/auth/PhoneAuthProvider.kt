// Stand-in for Firebase Authentication's PhoneAuthProvider (a sign-in service, not served here).
// No SMS is sent: the code is written to the log, where a person reads it in logcat.
package com.google.firebase.auth

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.firebase.FirebaseException
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.TimeUnit

class PhoneAuthProvider private constructor() {

    abstract class OnVerificationStateChangedCallbacks {
        abstract fun onVerificationCompleted(credential: PhoneAuthCredential)
        abstract fun onVerificationFailed(e: FirebaseException)
        open fun onCodeSent(verificationId: String?, token: ForceResendingToken?) {}
        open fun onCodeAutoRetrievalTimeOut(verificationId: String?) {}
    }

    class ForceResendingToken

    fun verifyPhoneNumber(phoneNumber: String, timeout: Long, unit: TimeUnit, activity: Activity,
                          callbacks: OnVerificationStateChangedCallbacks) {
        val main = Handler(Looper.getMainLooper())
        if (!phoneNumber.matches(Regex("\\+[0-9]+"))) {
            main.post { callbacks.onVerificationFailed(FirebaseException("The format of the phone number provided is incorrect.")) }
            return
        }
        val code = String.format("%06d", random.nextInt(1000000))
        val verificationId = UUID.randomUUID().toString()
        sent[verificationId] = Pair(phoneNumber, code)
        Log.i(TAG, "SMS to $phoneNumber: your verification code is $code")
        main.post { callbacks.onCodeSent(verificationId, ForceResendingToken()) }
    }

    companion object {
        const val TAG = "PhoneAuthProvider"
        private val instance = PhoneAuthProvider()
        private val random = SecureRandom()
        private val sent = HashMap<String, Pair<String, String>>()

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun getCredential(verificationId: String, smsCode: String) = PhoneAuthCredential(verificationId, smsCode)

        /** The phone number the credential's code was sent to, or null when the code is not that one. */
        internal fun phoneNumberFor(credential: PhoneAuthCredential): String? =
            sent[credential.verificationId]?.takeIf { it.second == credential.smsCode }?.first
    }
}
