/*
 * Displays Mill objects in a RecyclerView, one item_display_cell per mill, with the brand as
 * title, the name as subtitle and a checkbox mirroring isSelected. Each bind stores its Mill in
 * the ViewHolder, and the holder's listeners, attached once at creation, act on whichever mill is
 * currently bound. A row tap opens BaseBusinessActivity in view-mill mode with that mill, while a
 * checkbox tap writes the new state into the Mill and then notifies the optional
 * checkBoxOnClickInterface.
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
import com.sa30.office.Model.Mill
import com.sa30.office.R

class HomeScreenMillListAdapter(private val dataSet: ArrayList<Mill>): RecyclerView.Adapter<HomeScreenMillListAdapter.ViewHolder>() {

    /**
     * Read through the adapter at click time rather than copied into holders, so it can be set or
     * replaced after the list is shown; when null, checkbox taps only update the model.
     */
    var checkBoxOnClickInterface: HomeScreenMillAdapterCheckBoxInterface? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_display_cell, parent, false)

        return ViewHolder(view, this)
    }

    override fun getItemCount() = dataSet.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val mill = dataSet[position]

        holder.textView.text = mill.brand
        holder.subTitleView.text = mill.name
        holder.mill = mill
        // Holders are recycled, so the checkbox is reset from the model on every bind; the
        // checkbox listener keeps isSelected in sync, so the state survives scrolling.
        holder.checkBox.isChecked = mill.isSelected
    }

    class ViewHolder(view: View, adapter: HomeScreenMillListAdapter) :RecyclerView.ViewHolder(view) {

        var mill: Mill? = null
        val textView: TextView = view.findViewById(R.id.itemTitle)
        val subTitleView: TextView = view.findViewById(R.id.itemSubTitle)
        val checkBox: CheckBox = view.findViewById(R.id.selectedCheckBox)

        init {
            view.setOnClickListener (object: View.OnClickListener {
                override fun onClick(clickedView: View?) {

                    // Copied to a local so the null check can smart-cast the mutable property; a
                    // tap before the first bind does nothing.
                    val mill = mill

                    if(mill != null) {

                        val intent = Intent(view.context, BaseBusinessActivity::class.java)
                        intent.putExtra(Constants.CORE_BUSINESS_ACTIVITY_PARAM, CoreActivityIdentifier.VIEW_MILL_ACTIVITY)
                        intent.putExtra(Constants.MILL_PARAM, mill)
                        view.context.startActivity(intent)
                    }
                }
            })

            checkBox.setOnClickListener(object: View.OnClickListener {
                override fun onClick(clickedView: View?) {

                    mill?.let {
                        it.isSelected = checkBox.isChecked
                    }

                    // Called after isSelected is written, so a listener inspecting the mills
                    // already sees the new value.
                    adapter.checkBoxOnClickInterface?.let { it.clickedMillAdapter() }

                }

            })
        }

    }

    //Micro-managing how these cells interact with homescreen
    interface HomeScreenMillAdapterCheckBoxInterface {

        fun clickedMillAdapter()

    }
}
