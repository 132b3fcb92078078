// Stand-in for Firebase Authentication's AuthResult: what a successful sign-in task gives.
package com.google.firebase.auth

class AuthResult(val user: FirebaseUser)
