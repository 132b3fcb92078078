// Stand-in for the Firebase Realtime Database (a server, not served here): one in-memory tree of
// maps, shared by every reference, that keeps what is written and reads it back.
package com.google.firebase.database

class FirebaseDatabase private constructor() {

    internal val root = HashMap<String, Any>()

    val reference: DatabaseReference
        get() = DatabaseReference(this, emptyList())

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance() = instance
    }
}
