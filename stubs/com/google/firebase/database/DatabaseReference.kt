// Stand-in for the Firebase Realtime Database's DatabaseReference: a path in FirebaseDatabase's tree.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper

class DatabaseReference internal constructor(private val database: FirebaseDatabase, private val path: List<String>) {

    fun child(pathString: String) = DatabaseReference(database, path + pathString.split('/').filter { it.isNotEmpty() })

    /** Stores a String, Boolean, number or map at this path; null removes the node, as in Firebase. */
    @Suppress("UNCHECKED_CAST")
    fun setValue(value: Any?) {
        synchronized(database) {
            if (path.isEmpty()) {
                database.root.clear()
                value?.let { database.root.putAll(copy(it) as Map<String, Any>) }
            } else if (value == null) {
                parent(create = false)?.remove(path.last())
            } else {
                parent(create = true)!![path.last()] = copy(value)
            }
        }
    }

    /** Reads this path once and hands a snapshot of it to the listener on the main thread. */
    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        val snapshot = synchronized(database) {
            DataSnapshot(if (path.isEmpty()) copy(database.root) else parent(create = false)?.get(path.last())?.let(::copy))
        }
        Handler(Looper.getMainLooper()).post { listener.onDataChange(snapshot) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun parent(create: Boolean): HashMap<String, Any>? {
        var node = database.root
        for (name in path.dropLast(1)) {
            val next = node[name] as? HashMap<String, Any>
            node = next ?: if (create) HashMap<String, Any>().also { node[name] = it } else return null
        }
        return node
    }

    companion object {
        internal fun copy(value: Any): Any =
            if (value is Map<*, *>) HashMap<String, Any>().apply {
                for ((name, child) in value) if (child != null) put(name.toString(), copy(child))
            } else value
    }
}
