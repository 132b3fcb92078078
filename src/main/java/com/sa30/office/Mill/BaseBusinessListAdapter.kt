/*
 * Turns one Mill or one Shop record into a list of label/value rows, one row per constant of the
 * matching row-identifier enum. The four-argument constructor stores the record and the read flag,
 * and builds the inflater. The no-argument constructor leaves context and the inflater
 * uninitialised, so inflating a cell would fail. getCount and getItem use the mill enum when a
 * mill is set, otherwise the shop enum, otherwise nothing. getView reuses or inflates a cell and
 * passes the row's identifier to populatingDataForMill or populatingDataForShop, which fill in the
 * title and the value.
 */
package com.sa30.office.Mill

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.sa30.office.Model.Mill
import com.sa30.office.Model.Shop
import com.sa30.office.R

class BaseBusinessListAdapter() : BaseAdapter() {

    private lateinit var context: Context
    private var mill: Mill? = null
    private var shop: Shop? = null
    /**
     * When false, every row hides its value view and shows only its title.
     */
    private var isInReadState: Boolean = true
    private lateinit var inflater: LayoutInflater
    /**
     * Row order and count follow enum declaration order, so position n shows the nth constant.
     */
    private var millRowIdentifiers: Array<MillCellViewContentIdentifier> = MillCellViewContentIdentifier.values()
    private var shopRowIdentifiers: Array<ShopCellViewContentIdentifier> = ShopCellViewContentIdentifier.values()

    constructor(context: Context, mill: Mill?, shop: Shop?, isReadable: Boolean) : this() {
        this.context = context
        this.mill = mill
        this.shop = shop
        isInReadState = isReadable
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun getView(position: Int, view: View?, viewGroup: ViewGroup?): View {
        val convertedView = view ?: inflater.inflate(R.layout.base_business_view_cell, viewGroup, false)
        // A recycled view must carry a ViewHolder in its tag, which is set here on first
        // inflation.
        val viewHolder = if (view == null) ViewHolder() else view.tag as ViewHolder
        convertedView.tag = viewHolder

        // Both lookups run on every call, including for recycled cells.
        viewHolder.tittle = convertedView.findViewById<TextView>(R.id.tittle)
        viewHolder.inputText = convertedView.findViewById<TextView>(R.id.sub_tittle)


        if (!isInReadState) {
            viewHolder.inputText?.visibility = View.GONE
        }

        // Mill takes precedence: if both records are set, only the mill rows are shown.
        if (mill != null) {
            // The position must be below the enum size, which getCount keeps true during normal
            // list use.
            var millContentName = millRowIdentifiers[position]
            viewHolder.millRef = millContentName
            populatingDataForMill(identifier = millContentName, viewHolder = viewHolder)
        }

        else if (shop != null) {
            var shopContentName = shopRowIdentifiers[position]
            viewHolder.shopRef = shopContentName
            populatingDataForShop(identifier = shopContentName, viewHolder = viewHolder)
        }
        return convertedView
    }

    fun populatingDataForMill(identifier: MillCellViewContentIdentifier, viewHolder: ViewHolder) {
        viewHolder.tittle?.setText(identifier.title())

        var detail: String? = null
        when (identifier) {

            MillCellViewContentIdentifier.NAME -> detail = mill?.name
            MillCellViewContentIdentifier.BRAND -> detail = mill?.brand
            MillCellViewContentIdentifier.ADDRESS -> detail = mill?.address
            MillCellViewContentIdentifier.TIN_NUMBER -> detail = mill?.tinNumber
            MillCellViewContentIdentifier.BANK_DETAILS1 -> detail = mill?.bankDetails1
            MillCellViewContentIdentifier.BANK_DETAILS2 -> detail = mill?.bankDetails2
            MillCellViewContentIdentifier.BANK_DETAILS3 -> detail = mill?.bankDetails3
        }
        // A blank value such as "  " is treated like null and shows the not-available string.
        if (detail.isNullOrBlank()) {
            viewHolder.inputText?.setText(R.string.not_availabe)
        } else {
            viewHolder.inputText?.text = detail
        }
    }

    fun populatingDataForShop(identifier: ShopCellViewContentIdentifier, viewHolder: ViewHolder) {
        viewHolder.tittle?.setText(identifier.title())

        var detail: String? = null
        when (identifier) {

            ShopCellViewContentIdentifier.NAME -> detail = shop?.name
            ShopCellViewContentIdentifier.TIN_NUMBER -> detail = shop?.tinNumber
            ShopCellViewContentIdentifier.AREA -> detail = shop?.area
            ShopCellViewContentIdentifier.PHONE_NUMBER -> detail = shop?.phoneNumber

        }
        // Same fallback rule as for mills: null or blank shows the not-available string.
        if (detail.isNullOrBlank()) {
            viewHolder.inputText?.setText(R.string.not_availabe)
        } else {
            viewHolder.inputText?.text = detail
        }
    }

    override fun getItem(pos: Int): Any {
        // Returns the row's enum constant; the 0 case is only reached when getCount is also 0.
        return if (mill != null) millRowIdentifiers[pos]
        else if (shop != null) shopRowIdentifiers[pos]
        else 0
    }

    override fun getCount(): Int {
        return if (mill != null) millRowIdentifiers.size
        else if (shop != null) shopRowIdentifiers.size
        else 0
    }

    override fun getItemId(pos: Int): Long {
        // Rows never change for one adapter, so the position works as a stable id.
        return pos.toLong()
    }

    /**
     * Caches the two text views of a cell and records which mill or shop identifier that cell
     * currently shows.
     */
    class ViewHolder {
        internal var tittle: TextView? = null
        internal var inputText: TextView? = null

        internal var millRef: MillCellViewContentIdentifier? = null
        internal var shopRef: ShopCellViewContentIdentifier? = null
    }
}
