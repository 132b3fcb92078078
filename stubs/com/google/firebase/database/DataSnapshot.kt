// Stand-in for the Firebase Realtime Database's DataSnapshot: a copy of one node as it was read.
package com.google.firebase.database

class DataSnapshot internal constructor(val value: Any?)
