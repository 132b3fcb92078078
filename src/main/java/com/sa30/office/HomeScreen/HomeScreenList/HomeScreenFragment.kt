/*
 * Shows either the mill list or the shop list, chosen once from the fragment arguments. It loads
 * that list by handing a callback to FireBaseDBUtils, filters it by the search text and shows the
 * result in the RecyclerView. It also keeps a strip of the selected items with a share button. All
 * of this works on shared state: allMills or allShops, searchText and the current adapter.
 * onCreate must run first, since it sets the tab and registers the receiver. onViewCreated then
 * wires the view and fetches. Each fetch callback stores the list, reapplies the filter and
 * rebuilds the selection strip, and broadcasts trigger a fresh fetch.
 */
package com.sa30.office.HomeScreen.HomeScreenList

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.SearchView
import android.widget.TextView

import com.sa30.office.Constants.Constants
import com.sa30.office.DB.FireBaseDBUtils
import com.sa30.office.HomeScreen.HomeScreenTabIdentifier
import com.sa30.office.Model.Mill
import com.sa30.office.Model.Shop
import com.sa30.office.R

import kotlin.jvm.JvmStatic

/**
 * A simple [Fragment] subclass.
 * Use the [HomeScreenFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class HomeScreenFragment : Fragment(),HomeScreenMillListAdapter.HomeScreenMillAdapterCheckBoxInterface,HomeScreenShopListAdapter.HomeScreenShopAdapterCheckBoxInterface {
    /**
     * Decides which list every fetch, filter, selection and message branch acts on. It stays MILL
     * unless onCreate reads a tab from the arguments.
     */
    private var screenIdentifier : HomeScreenTabIdentifier = HomeScreenTabIdentifier.MILL
    /**
     * Full unfiltered list, replaced wholesale by each fetch callback. The filtered lists given to
     * the adapter hold these same Mill objects, so isSelected values read here reflect changes
     * made on them.
     */
    private var allMills: ArrayList<Mill> = arrayListOf()
    private var allShops: ArrayList<Shop> = arrayListOf()
    /**
     * This first adapter on the empty list is replaced each time setUpMillsRecycler runs. The
     * deselect buttons notify whichever instance is current.
     */
    private var millsAdapter = HomeScreenMillListAdapter(allMills)
    private var shopsAdapter = HomeScreenShopListAdapter(allShops)
    /**
     * Last query from the SearchView, kept so a freshly fetched list is filtered the same way.
     */
    private var searchText = ""

    /**
     * Refetches only the list this tab shows. An extra of "mill" refreshes only a mill tab and
     * "shop" only a shop tab, so a "shop" broadcast reaching a mill tab does nothing. Any other
     * extra value is ignored.
     */
    private val mMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val broadCastType = intent.extras?.getString(Constants.BROADCAST_PARAM)
            if (broadCastType != null) {
                if (broadCastType == "mill") {
                    if (screenIdentifier == HomeScreenTabIdentifier.MILL) {
                        fetchMillsFromFireBase()
                    }
                } else if (broadCastType == "shop") {
                    if (screenIdentifier == HomeScreenTabIdentifier.SHOP) {
                        fetchShopsFromFireBase()
                    }
                }
            } else {
                // With no BROADCAST_PARAM extra, the tab refetches whichever list it shows.
                if (screenIdentifier == HomeScreenTabIdentifier.MILL) {
                    fetchMillsFromFireBase()
                }
                if (screenIdentifier == HomeScreenTabIdentifier.SHOP) {
                    fetchShopsFromFireBase()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // newInstance stores the tab as an ordinal, read back here with a default of 0. If
            // valueOf yields null, the MILL default stays.
            HomeScreenTabIdentifier.valueOf(it.getInt(ARG_PARAM1,0))?.let { identifier -> screenIdentifier = identifier }
        }
        // Registered in onCreate and removed in onDestroy, so the receiver outlives view
        // recreations. This is why the fetch callbacks check for a null view. The same receiver is
        // registered under two filters.
        LocalBroadcastManager.getInstance(context!!).registerReceiver(mMessageReceiver, IntentFilter(Constants.MILLS_SHOPS_CREATE_INTENT_FILTER))
        LocalBroadcastManager.getInstance(context!!).registerReceiver(mMessageReceiver, IntentFilter(Constants.LOGIN_SUCCESSFUL))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home_screen, container, false)
    }

    /**
     * Separator, search listener and button are wired before fetchData, so the view is set up when
     * a fetch result is shown.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        addSeparatorLine()
        setUpFilterWithSearch()
        setMessageButtonAction()
        fetchData()
    }

    private fun setMessageButtonAction() {
        view!!.findViewById<Button>(R.id.smsButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showAlertForMessaging()
            }
        })
    }

    /**
     * Runs once per created view, so a recreated view gets exactly one divider.
     */
    private fun addSeparatorLine() {
        view!!.findViewById<RecyclerView>(R.id.homeListRecycleView).addItemDecoration(DividerItemDecoration( context!!, DividerItemDecoration.VERTICAL))
    }

    private fun setUpFilterWithSearch() {
        view!!.findViewById<SearchView>(R.id.millOrShopSearchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                return searchTextChanged(newText)
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                return searchTextChanged(query)
            }

            // A null query leaves searchText and the list unchanged. Returning true marks the
            // event as handled.
            fun searchTextChanged(newText: String?) : Boolean{
                newText?.let {
                    searchText = it
                    filterWithQuery(it)
                }
                return true
            }
        })
    }

    private fun filterWithQuery(query : String) {
        when (screenIdentifier) {
            HomeScreenTabIdentifier.MILL -> filterMillsWithQuery(query)
            HomeScreenTabIdentifier.SHOP -> filterShopsWithQuery(query)
        }
    }

    /**
     * Case-sensitive substring match on brand, while shops match on name. For example, query "Co"
     * keeps brand "Cotton" but not "cotton". Each call builds a new adapter over a copied list.
     */
    private fun filterMillsWithQuery(query : String) {
        val filteredMills = allMills.filter { it.brand.contains(query) }
            setUpMillsRecycler(ArrayList(filteredMills))
        }

        private fun filterShopsWithQuery(query : String) {
            val filteredShops = allShops.filter { it.name.contains(query) }
            setUpRecyclerForShops(ArrayList(filteredShops))
        }

    private fun fetchData() {
        when (screenIdentifier) {
            HomeScreenTabIdentifier.MILL -> fetchMillsFromFireBase()
            HomeScreenTabIdentifier.SHOP -> fetchShopsFromFireBase()
        }
    }

    /**
     * Rebuilds the selected-items strip from isSelected on the full list of the current tab. It is
     * called after every fetch, checkbox click and deselect.
     */
    private fun selectItems() {
        when (screenIdentifier) {
            HomeScreenTabIdentifier.MILL -> showIfAnySelectedMills()
            HomeScreenTabIdentifier.SHOP -> showIfAnySelectedShops()
        }
    }

    /**
     * Clears the strip and adds one row per selected mill. The share button is hidden when nothing
     * is selected. The strip height in pixels is min(count × 150, 450): 2 selected gives 300, 5 is
     * capped at 450, and 0 gives 0.
     */
    private fun showIfAnySelectedMills() {
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val selectedItems = allMills.filter { it.isSelected }
        view!!.findViewById<LinearLayout>(R.id.scrollChild).removeAllViews()
        for (item in selectedItems) {
            val viewGroup = viewGroupForSelectedMill(item)
            viewGroup.layoutParams = params
            view!!.findViewById<LinearLayout>(R.id.scrollChild).addView(viewGroup)
        }
        view!!.findViewById<Button>(R.id.smsButton).visibility = if (selectedItems.isEmpty()) View.GONE else View.VISIBLE
        val params2 : ConstraintLayout.LayoutParams  = view!!.findViewById<ConstraintLayout>(R.id.selectedItemsLayout).layoutParams as ConstraintLayout.LayoutParams
        params2.height = Math.min(selectedItems.size * 150, 450)
        view!!.findViewById<ConstraintLayout>(R.id.selectedItemsLayout).layoutParams = params2
    }

    /**
     * Same rebuild as for mills, using allShops and the shop row builder.
     */
    private fun showIfAnySelectedShops() {
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val selectedItems = allShops.filter { it.isSelected }
        view!!.findViewById<LinearLayout>(R.id.scrollChild).removeAllViews()
        for (item in selectedItems) {
            val viewGroup = viewGroupForSelectedShop(item)
            viewGroup.layoutParams = params
            view!!.findViewById<LinearLayout>(R.id.scrollChild).addView(viewGroup)
        }
        view!!.findViewById<Button>(R.id.smsButton).visibility = if (selectedItems.isEmpty()) View.GONE else View.VISIBLE
        val params2 : ConstraintLayout.LayoutParams  = view!!.findViewById<ConstraintLayout>(R.id.selectedItemsLayout).layoutParams as ConstraintLayout.LayoutParams
        params2.height = Math.min(selectedItems.size * 150, 450)
        view!!.findViewById<ConstraintLayout>(R.id.selectedItemsLayout).layoutParams = params2
    }

    /**
     * Builds a horizontal row of two buttons: the mill name and "Delete". Either button clears
     * isSelected, refreshes the current list adapter and rebuilds the strip, and that rebuild
     * drops this row.
     */
    private fun viewGroupForSelectedMill(item: Mill) : LinearLayout {
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val button1 = Button(context)
        button1.text = item.name
        button1.layoutParams = params
        button1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                item.isSelected = false
                millsAdapter.notifyDataSetChanged()
                selectItems()
            }
        })
        val button2 = Button(context)
        button2.text = "Delete"
        button2.layoutParams = params
        button2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                item.isSelected = false
                millsAdapter.notifyDataSetChanged()
                selectItems()
            }
        })
        val viewGroup = LinearLayout(context)
        viewGroup.orientation = LinearLayout.HORIZONTAL
        viewGroup.addView(button1)
        viewGroup.addView(button2)
        return viewGroup
    }

    /**
     * Shop version of the row: tapping the name or "Delete" deselects the shop and rebuilds the
     * strip.
     */
    private fun viewGroupForSelectedShop(item: Shop) : LinearLayout {
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val button1 = Button(context)
        button1.text = item.name
        button1.layoutParams = params
        button1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                item.isSelected = false
                shopsAdapter.notifyDataSetChanged()
                selectItems()
            }
        })
        val button2 = Button(context)
        button2.text = "Delete"
        button2.layoutParams = params
        button2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                item.isSelected = false
                shopsAdapter.notifyDataSetChanged()
                selectItems()
            }
        })
        val viewGroup = LinearLayout(context)
        viewGroup.orientation = LinearLayout.HORIZONTAL
        viewGroup.addView(button1)
        viewGroup.addView(button2)
        return viewGroup
    }

    private fun fetchMillsFromFireBase() {
        // Passes fetchedMillsFromFireBase as the callback that receives the loaded list.
        FireBaseDBUtils.fetchMills(::fetchedMillsFromFireBase)
    }

    private fun fetchedMillsFromFireBase(mills: ArrayList<Mill>) {
        // Stored before the view check, so a later share or selection still uses the newest list.
        allMills = mills
        // The list can arrive after the view is gone; onViewCreated fetches again for a new view.
        if (view == null) return
        // The typed search still applies to the new list.
        filterMillsWithQuery(searchText)
        selectItems()
    }

    /**
     * A new adapter is made for every filter pass. Setting this fragment as its checkbox interface
     * routes clicks to clickedMillAdapter.
     */
    private fun setUpMillsRecycler(mills: ArrayList<Mill>) {
        millsAdapter = HomeScreenMillListAdapter(mills)
        millsAdapter.checkBoxOnClickInterface = this
        val layoutManager = LinearLayoutManager(context)
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.homeListRecycleView)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = millsAdapter
    }

    private fun fetchShopsFromFireBase() {
        // Passes fetchedShopsFromFireBase as the callback that receives the loaded list.
        FireBaseDBUtils.fetchShops(::fetchedShopsFromFireBase)
    }

    private fun fetchedShopsFromFireBase(shops: ArrayList<Shop>) {
        // Stored before the view check, as with mills.
        allShops = shops
        // The list can arrive after the view is gone; onViewCreated fetches again for a new view.
        if (view == null) return
        // The typed search still applies to the new list.
        filterShopsWithQuery(searchText)
        selectItems()
    }

    /**
     * Shop counterpart of setUpMillsRecycler; checkbox clicks route to clickedShopAdapter.
     */
    private fun setUpRecyclerForShops(shops: ArrayList<Shop>) {
        val layoutManager = LinearLayoutManager(context)
        shopsAdapter = HomeScreenShopListAdapter(shops)
        shopsAdapter.checkBoxOnClickInterface = this
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.homeListRecycleView)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = shopsAdapter
    }

    /**
     * A checkbox change in the mill list only needs the strip rebuilt, since the selection state
     * is on the items.
     */
    override fun clickedMillAdapter() {
        selectItems()
    }

    override fun clickedShopAdapter() {
        selectItems()
    }

    /**
     * Reached only from the share button, which is visible only while the strip has items.
     */
    private fun showAlertForMessaging() {
        when (screenIdentifier) {
            HomeScreenTabIdentifier.MILL -> showAlertForMillsMessaging()
            HomeScreenTabIdentifier.SHOP -> showAlertForShopsMessaging()
        }
    }

    /**
     * Reads the selection from the full list, not the filtered one. The text is a "Mill Details: "
     * header line plus one convertToMessageString line per selected mill, so two selections give
     * three lines. The text is editable before sending, and the dialog can't be dismissed except
     * through its buttons.
     */
    private fun showAlertForMillsMessaging() {
        var selectedItems = allMills.filter { it.isSelected }
        val messageString = StringBuffer("")
        messageString.append("Mill Details: ")
        messageString.append("\n")
        for (item in selectedItems) {
            messageString.append(item.convertToMessageString())
            messageString.append("\n")
        }
        val input = EditText(context)
        val alertBuilder = AlertDialog.Builder(context).setTitle("Message")
        alertBuilder.setView(input)
        input.setText(messageString, TextView.BufferType.EDITABLE)
        alertBuilder.setCancelable(false)
        // The edited text, not the original messageString, is what gets sent.
        alertBuilder.setPositiveButton("Message") { dialog, _ ->
            val message = input.text.toString()
            sendSMS(message)
        }

        alertBuilder.setNegativeButton("Cancel") { _,_ ->
        }

        alertBuilder.show()
    }

    /**
     * Same dialog for shops, with a "Shop Details: " header.
     */
    private fun showAlertForShopsMessaging() {
        var selectedItems = allShops.filter{it.isSelected}
        val messageString = StringBuffer("")
        messageString.append("Shop Details: ")
        messageString.append("\n")
        for (item in selectedItems) {
            messageString.append(item.convertToMessageString())
            messageString.append("\n")
        }
        val input = EditText(context)
        val alertBuilder = AlertDialog.Builder(context).setTitle("Message")
        alertBuilder.setView(input)
        input.setText(messageString, TextView.BufferType.EDITABLE)
        alertBuilder.setCancelable(false)
        alertBuilder.setPositiveButton("Message") { dialog, _ ->
            val message = input.text.toString()
            sendSMS(message)
        }

        alertBuilder.setNegativeButton("Cancel") { _,_ ->
        }

        alertBuilder.show()
    }

    /**
     * On KitKat and above, sends a plain-text ACTION_SEND intent for the user to pick an app.
     * Below KitKat, it opens the SMS app type with an sms_body extra. With no context attached,
     * neither branch starts anything.
     */
    private fun sendSMS(message : String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(Intent.EXTRA_TEXT, message)
            sendIntent.type = "text/plain"
            context?.startActivity(sendIntent)
        } else {
            val sendIntent = Intent(Intent.ACTION_VIEW)
            sendIntent.type = "vnd.android-dir/mms-sms"
            sendIntent.putExtra("sms_body", message)
            context?.startActivity(sendIntent)
        }
    }

        /**
         * One unregister call removes the receiver from both filters registered in onCreate.
         */
        override fun onDestroy() {
            LocalBroadcastManager.getInstance(context!!).unregisterReceiver(mMessageReceiver)
            super.onDestroy()
        }

    companion object {
        private const val ARG_PARAM1 = "param1"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param identifier The tab this fragment shows.
         * @return A new instance of fragment HomeScreenFragment.
         */
        @JvmStatic
        fun newInstance(identifier: HomeScreenTabIdentifier) =
                HomeScreenFragment().apply {
                    // The ordinal is what onCreate turns back into a tab through
                    // HomeScreenTabIdentifier.valueOf.
                    arguments = Bundle().apply {
                        putInt(ARG_PARAM1, identifier.ordinal)
                    }
                }
    }
}
