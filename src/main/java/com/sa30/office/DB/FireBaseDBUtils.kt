package com.sa30.office.DB

import android.content.Intent
import android.provider.Settings
import android.support.v4.content.LocalBroadcastManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.sa30.office.Model.Mill
import com.sa30.office.Model.Shop
import com.sa30.office.Utils.App
import java.util.HashMap

/**
 * The signed-in user's records in the Firebase Realtime Database, under users/<uid>: mills and
 * shops by id, the phone number, this account's device id and the paid flag. Callbacks run on the
 * main thread.
 */
object FireBaseDBUtils {

    val phoneNumber: String?
        get() = FirebaseAuth.getInstance().currentUser?.phoneNumber

    fun isLoggedIn() = FirebaseAuth.getInstance().currentUser != null

    fun logout() = FirebaseAuth.getInstance().signOut()

    fun storePhoneNumber() {
        userReference()?.child("phoneNumber")?.setValue(phoneNumber)
    }

    fun storeMill(mill: Mill) {
        userReference()?.child("mills")?.child(mill.id)?.setValue(hashMapOf(
            "id" to mill.id, "name" to mill.name, "accountNumber" to mill.accountNumber,
            "ifscCode" to mill.ifscCode, "bankName" to mill.bankName, "bankLocation" to mill.bankLocation,
            "town" to mill.town, "address" to mill.address, "tinNumber" to mill.tinNumber, "brand" to mill.brand,
            "bankDetails1" to mill.bankDetails1, "bankDetails2" to mill.bankDetails2,
            "bankDetails3" to mill.bankDetails3, "softDeleted" to mill.softDeleted.toString()))
    }

    fun storeShop(shop: Shop) {
        userReference()?.child("shops")?.child(shop.id)?.setValue(hashMapOf(
            "id" to shop.id, "name" to shop.name, "area" to shop.area, "phoneNumber" to shop.phoneNumber,
            "tinNumber" to shop.tinNumber, "softDeleted" to shop.softDeleted.toString()))
    }

    fun fetchMills(mills: (ArrayList<Mill>) -> Unit) {
        fetchRecords("mills") { records -> mills(ArrayList(records.map(::Mill).filter { !it.softDeleted })) }
    }

    fun fetchShops(shops: (ArrayList<Shop>) -> Unit) {
        fetchRecords("shops") { records -> shops(ArrayList(records.map(::Shop).filter { !it.softDeleted })) }
    }

    /** Answers false when the user's paid flag is absent, and when nobody is signed in. */
    fun isPaidUser(paidUser: (Boolean?) -> Unit) {
        readOnce(userReference()?.child("paid")) { paid -> paidUser(paid as? Boolean ?: false) }
    }

    fun storeDeviceId() {
        userReference()?.child("deviceId")?.setValue(deviceId())
    }

    /**
     * Stores this device's id when the account has none yet. When another device's id is stored,
     * the account was signed in there since, so this device is signed out and "force logout" sent.
     */
    fun storeDeviceIdIfNotAvailabe() {
        val reference = userReference() ?: return
        readOnce(reference.child("deviceId")) { storedId ->
            if (storedId == null) {
                storeDeviceId()
            } else if (storedId != deviceId()) {
                logout()
                App.newcontext?.let { LocalBroadcastManager.getInstance(it).sendBroadcast(Intent("force logout")) }
            }
        }
    }

    private fun userReference(): DatabaseReference? = FirebaseAuth.getInstance().currentUser?.let {
        FirebaseDatabase.getInstance().reference.child("users").child(it.uid)
    }

    private fun deviceId(): String? =
        App.newcontext?.let { Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID) }

    @Suppress("UNCHECKED_CAST")
    private fun fetchRecords(kind: String, records: (List<HashMap<String, String>>) -> Unit) {
        readOnce(userReference()?.child(kind)) { value ->
            records((value as? Map<String, Any>)?.values?.map { it as HashMap<String, String> } ?: emptyList())
        }
    }

    /** Reads a value once; with nobody signed in there is nothing to read, and null is handed on. */
    private fun readOnce(reference: DatabaseReference?, value: (Any?) -> Unit) {
        if (reference == null) {
            value(null)
            return
        }
        reference.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) = value(snapshot.value)
            override fun onCancelled(error: DatabaseError) {}
        })
    }
}
