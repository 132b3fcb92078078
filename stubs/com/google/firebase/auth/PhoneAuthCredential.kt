// Stand-in for Firebase Authentication's PhoneAuthCredential: a verification id and the code typed.
package com.google.firebase.auth

class PhoneAuthCredential(val verificationId: String, val smsCode: String?)
