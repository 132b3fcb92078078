/*
 * Displays Shop objects in a RecyclerView, using the same item_display_cell layout and holder
 * pattern as the mill list. Each bind stores its Shop in the ViewHolder, and the holder's
 * listeners, attached once at creation, act on the currently bound shop. A row tap opens
 * BaseBusinessActivity in view-shop mode carrying that shop. A checkbox tap copies the checked
 * state into Shop.isSelected and then calls the optional checkBoxOnClickInterface.
 */
package com.sa30.office.HomeScreen.HomeScreenList

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.sa30.office.Constants.Constants
import com.sa30.office.HomeScreen.CoreActivityIdentifier
import com.sa30.office.Mill.BaseBusinessActivity
import com.sa30.office.Model.Shop
import com.sa30.office.R

class HomeScreenShopListAdapter(private val dataSet: ArrayList<Shop>): RecyclerView.Adapter<HomeScreenShopListAdapter.ViewHolder>() {

    /**
     * Looked up through the adapter on each tap, so it can be assigned after holders exist; when
     * null, taps only change the model.
     */
    var checkBoxOnClickInterface: HomeScreenShopAdapterCheckBoxInterface? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_display_cell, parent, false)

        return ViewHolder(view, this)
    }

    override fun getItemCount() = dataSet.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val shop = dataSet[position]

        holder.textView.text = shop.name

        // The subtitle falls back to tinNumber only when the name is empty: a name of "" shows the
        // TIN, and any other name appears in both title and subtitle.
        if(shop.name.length > 0) {
            holder.subTitleView.text = shop.name
        } else {
            holder.subTitleView.text = shop.tinNumber
        }

        holder.shop = shop
        // Holders are recycled, so the checkbox must be reset from the model on each bind instead
        // of keeping the previous shop's state.
        holder.checkBox.isChecked = shop.isSelected
    }

    class ViewHolder(view: View, adapter: HomeScreenShopListAdapter) :RecyclerView.ViewHolder(view) {

        var shop: Shop? = null
        val textView: TextView = view.findViewById(R.id.itemTitle)
        val subTitleView: TextView = view.findViewById(R.id.itemSubTitle)
        val checkBox: CheckBox = view.findViewById(R.id.selectedCheckBox)

        init {
            view.setOnClickListener (object: View.OnClickListener {
                override fun onClick(clickedView: View?) {

                    // A local copy lets the null check smart-cast the mutable property; taps
                    // before any bind are ignored.
                    val shop = shop

                    if(shop != null) {

                        val intent = Intent(view.context, BaseBusinessActivity::class.java)
                        // Extras are matched by exact key; BaseBusinessActivity reads the same
                        // Constants.
                        intent.putExtra(Constants.CORE_BUSINESS_ACTIVITY_PARAM, CoreActivityIdentifier.VIEW_SHOP_ACTIVITY)
                        intent.putExtra(Constants.SHOP_PARAM, shop)
                        view.context.startActivity(intent)
                    }
                }
            })

            checkBox.setOnClickListener(object: View.OnClickListener {
                override fun onClick(clickedView: View?) {

                    shop?.let {
                        it.isSelected = checkBox.isChecked
                    }

                    // Runs after isSelected is written, so the listener sees the updated selection
                    // on the same Shop objects held in dataSet.
                    adapter.checkBoxOnClickInterface?.let { it.clickedShopAdapter() }
                }

            })
        }

    }

    interface HomeScreenShopAdapterCheckBoxInterface {
        fun clickedShopAdapter()
    }
}
