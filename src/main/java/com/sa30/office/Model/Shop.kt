/*
 * Models a shop record with name, area, phone and tax number. It can be built empty from an id,
 * from a string map, or from a Parcel. save and delete pass the object to
 * FireBaseDBUtils.storeShop, and delete only sets softDeleted first, so the record stays stored.
 * writeToParcel and the Parcel constructor share one field order, and isSelected lives only in
 * memory.
 */
package com.sa30.office.Model

import android.os.Parcel
import android.os.Parcelable

import com.sa30.office.DB.FireBaseDBUtils

import java.util.HashMap

class Shop : Parcelable
{
    var id:String
    var name:String
    var area:String
    var phoneNumber:String
    var tinNumber:String
    var isSelected:Boolean
    var softDeleted:Boolean

    // Every text field starts as "", so the other constructors overwrite only what they have and
    // the checks can test lengths.
    constructor(id:String) : super()
    {
        this.id   = id
        this.name = ""
        this.area = ""
        this.phoneNumber = ""
        this.tinNumber = ""
        this.isSelected = false
        this.softDeleted = false
     }

    // A key missing from the map leaves "" from the id constructor, and a missing "id" gives an id
    // of "".
    constructor(shopMap:HashMap<String,String>) : this(shopMap.get("id")?:"")
    {
        this.name = shopMap.get("name")?:""
        this.area = shopMap.get("area")?:""
        this.phoneNumber = shopMap.get("phoneNumber")?:""
        this.tinNumber = shopMap.get("tinNumber")?:""
        // The map holds strings: only a stored "true" marks the record deleted.
        this.softDeleted = shopMap.get("softDeleted") == "true"
    }

    // Must read the fields in writeToParcel's order; softDeleted arrives as the text "true" or
    // "false".
    constructor(parcel: Parcel) : this(parcel.readString()) {
        name = parcel.readString()
        area = parcel.readString()
        phoneNumber = parcel.readString()
        tinNumber = parcel.readString()
        softDeleted = (parcel.readString() == "true")
    }

    fun save()
    {
        //Save to the db
        FireBaseDBUtils.storeShop(this)
    }

    fun delete()
    {
        this.softDeleted = true
        FireBaseDBUtils.storeShop(this)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(area)
        parcel.writeString(phoneNumber)
        parcel.writeString(tinNumber)
        parcel.writeString(softDeleted.toString())
    }

    override fun describeContents(): Int {
        return 0
    }

    // True only when name and tinNumber are both non-empty.
    public fun canBeSaved():Boolean
    {
        var isValid = true;

        if(name.length <= 0 || tinNumber.length <= 0)
            isValid = false;

        return isValid
    }

    // Starts with a newline, then adds one labelled line per non-empty field in the order name,
    // area, GST Number (tinNumber) and phone. For example, only phone "5" gives "\nPhone Number:
    // 5\n".
    public fun convertToMessageString():String
    {
        var builder:StringBuffer = StringBuffer("");

        builder.append("\n");

        if(name.length > 0)
        {
            builder.append("Name: "+name)
            builder.append("\n")
        }

        if(area.length > 0)
        {
            builder.append("Area: "+area)
            builder.append("\n")
        }

        if(tinNumber.length > 0)
        {
            builder.append("GST Number: "+tinNumber)
            builder.append("\n")
        }

        if(phoneNumber.length > 0)
        {
            builder.append("Phone Number: "+phoneNumber)
            builder.append("\n")
        }

        return builder.toString()
    }

    companion object CREATOR : Parcelable.Creator<Shop> {
        override fun createFromParcel(parcel: Parcel): Shop {
            return Shop(parcel)
        }

        override fun newArray(size: Int): Array<Shop?> {
            return arrayOfNulls(size)
        }
    }
}
