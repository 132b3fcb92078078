/*
 * Models a mill record with brand, name, address, tax number and bank fields. It can be built
 * empty from an id, from a string map, or from a Parcel. save, delete and
 * createBank1DetailsIfNeeded all pass the object to FireBaseDBUtils.storeMill, and delete only
 * sets softDeleted first. writeToParcel and the Parcel constructor must use the same field order.
 */
package com.sa30.office.Model

import android.os.Parcel
import android.os.Parcelable

import com.sa30.office.DB.FireBaseDBUtils

import java.util.HashMap

class Mill : Parcelable
{
    var id:String
    // Kept only in memory: neither the map nor the parcel reads or writes it, so a restored Mill
    // starts unselected.
    var isSelected:Boolean
    var name:String
    var accountNumber:String
    var ifscCode:String
    var bankName:String
    var bankLocation:String
    var town:String
    var address:String
    var tinNumber:String
    var brand:String
    var bankDetails1:String
    var bankDetails2:String
    var bankDetails3:String
    var softDeleted:Boolean

    // Every text field starts as "", so the other constructors and the length checks below always
    // see non-null strings.
    constructor(id:String) : super()
    {
        this.id = id
        this.isSelected = false
        this.name   = ""
        this.accountNumber = ""
        this.ifscCode = ""
        this.bankName = ""
        this.bankLocation = ""
        this.town = ""
        this.address = ""
        this.tinNumber = ""
        this.brand     = ""
        this.bankDetails1 = ""
        this.bankDetails2 = ""
        this.bankDetails3 = ""
        this.softDeleted = false
    }

    // Chains to the id constructor first, so a key missing from the map leaves "" in its field,
    // and a map without "id" gives an id of "".
    constructor(millMap:HashMap<String,String>) : this(millMap.get("id")?:"")
    {
        this.name   = millMap.get("name")?:""
        this.accountNumber = millMap.get("accountNumber")?:""
        this.ifscCode = millMap.get("ifscCode")?:""
        this.bankName = millMap.get("bankName")?:""
        this.bankLocation = millMap.get("bankLocation")?:""
        this.town = millMap.get("town")?:""
        this.address = millMap.get("address")?:""
        this.tinNumber = millMap.get("tinNumber")?:""
        this.brand = millMap.get("brand")?:""
        this.bankDetails1 = millMap.get("bankDetails1")?:""
        this.bankDetails2 = millMap.get("bankDetails2")?:""
        this.bankDetails3 = millMap.get("bankDetails3")?:""
        // The map holds strings: only a stored "true" marks the record deleted.
        this.softDeleted = millMap.get("softDeleted") == "true"
    }

    // Reads the fields in exactly the order writeToParcel writes them, with id first; changing
    // either order shifts every later field.
    constructor(parcel: Parcel) : this(parcel.readString()) {
        name = parcel.readString()
        accountNumber = parcel.readString()
        ifscCode = parcel.readString()
        bankName = parcel.readString()
        bankLocation = parcel.readString()
        town = parcel.readString()
        address = parcel.readString()
        tinNumber = parcel.readString()
        brand = parcel.readString()
        bankDetails1 = parcel.readString()
        bankDetails2 = parcel.readString()
        bankDetails3 = parcel.readString()
        softDeleted = (parcel.readString() == "true")
    }

    fun save()
    {
        //Save to the db
        FireBaseDBUtils.storeMill(this)
    }

    // Soft delete: the object is stored again with the flag set rather than removed.
    fun delete()
    {
        this.softDeleted = true
        FireBaseDBUtils.storeMill(this)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(accountNumber)
        parcel.writeString(ifscCode)
        parcel.writeString(bankName)
        parcel.writeString(bankLocation)
        parcel.writeString(town)
        parcel.writeString(address)
        parcel.writeString(tinNumber)
        parcel.writeString(brand)
        parcel.writeString(bankDetails1)
        parcel.writeString(bankDetails2)
        parcel.writeString(bankDetails3)
        parcel.writeString(softDeleted.toString())
    }

    override fun describeContents(): Int {
        return 0
    }

    // True only when name and brand are both non-empty; for example, name "A" with brand "" gives
    // false.
    public fun canBeSaved():Boolean
    {
        var isValid = true;

        if(name.length <= 0 || brand.length <= 0)
            isValid = false;

        return isValid
    }

    // Starts with a newline, then adds one "Label: value" line per non-empty field, so brand "B"
    // alone gives "\nBrand: B\n". Raw account, IFSC and town fields appear only through the
    // bankDetails lines.
    public fun convertToMessageString():String
    {
        var builder:StringBuffer = StringBuffer("");

        builder.append("\n");

        if(brand.length > 0)
        {
            builder.append("Brand: "+brand)
            builder.append("\n")
        }

        if(name.length > 0)
        {
            builder.append("Name: "+name)
            builder.append("\n")
        }

        if(address.length > 0)
        {
            builder.append("Area: "+address)
            builder.append("\n")
        }

        if(tinNumber.length > 0)
        {
            builder.append("GST Number: "+tinNumber)
            builder.append("\n")
        }

        if(bankDetails1.length > 0)
        {
            builder.append("Bank 1 Details: "+bankDetails1)
            builder.append("\n")
        }

        if(bankDetails2.length > 0)
        {
            builder.append("Bank 2 Details: "+bankDetails2)
            builder.append("\n")
        }

        if(bankDetails3.length > 0)
        {
            builder.append("Bank 3 Details: "+bankDetails3)
            builder.append("\n")
        }

        return builder.toString()
    }

    // Runs only when bankDetails1 is empty. It joins the non-empty account, bank name, IFSC,
    // location and town fields with newlines, adding a separator only once the buffer has text;
    // account "12" and IFSC "X" give "12\nX".
    fun createBank1DetailsIfNeeded()
    {
        if(bankDetails1.length == 0)
        {
            var builder:StringBuffer = StringBuffer("");

            if(accountNumber.length > 0)
            {
                if(builder.length > 0)
                    builder.append("\n")
                builder.append(accountNumber)
            }

            if(bankName.length > 0)
            {
                if(builder.length > 0)
                    builder.append("\n")
                builder.append(bankName)
            }
            if(ifscCode.length > 0)
            {
                if(builder.length > 0)
                    builder.append("\n")
                builder.append(ifscCode)
            }
            if(bankLocation.length > 0)
            {
                if(builder.length > 0)
                    builder.append("\n")
                builder.append(bankLocation)
            }
            if(town.length > 0)
            {
                if(builder.length > 0)
                    builder.append("\n")
                builder.append(town)
            }

            bankDetails1 = builder.toString();

            // Saves even when every source field was empty and bankDetails1 stays "", so a later
            // call builds and saves again.
            this.save();
        }
    }

    // Android rebuilds a Mill through this, using the Parcel constructor; newArray returns nulls
    // for the framework to fill.
    companion object CREATOR : Parcelable.Creator<Mill> {
        override fun createFromParcel(parcel: Parcel): Mill {
            return Mill(parcel)
        }

        override fun newArray(size: Int): Array<Mill?> {
            return arrayOfNulls(size)
        }
    }
}
