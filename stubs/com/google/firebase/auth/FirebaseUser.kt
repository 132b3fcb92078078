// Stand-in for Firebase Authentication's FirebaseUser: the signed-in account.
package com.google.firebase.auth

class FirebaseUser(val uid: String, val phoneNumber: String?)
