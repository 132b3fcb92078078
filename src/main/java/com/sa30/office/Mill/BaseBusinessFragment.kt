/*
 * Shows a Mill and/or a Shop as a list, together with a read-only flag. newInstance packs the
 * objects and the flag into the arguments, and onCreate unpacks them. onResume then attaches a
 * fresh BaseBusinessListAdapter to millListView, so the list is rebuilt every time the fragment
 * resumes.
 */
package com.sa30.office.Mill

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.sa30.office.Constants.Constants
import com.sa30.office.Model.Mill
import com.sa30.office.Model.Shop
import com.sa30.office.R

class BaseBusinessFragment : Fragment() {
    private var mill: Mill? = null
    private var shop: Shop? = null
    /**
     * newInstance always sets READABLE_PARAM, so this default holds only when the fragment has no
     * arguments.
     */
    private var readable: Boolean = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mill = it.getParcelable(Constants.MILL_PARAM)
            shop = it.getParcelable(Constants.SHOP_PARAM)
            readable = it.getBoolean(Constants.READABLE_PARAM)
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.setBackgroundColor(Color.WHITE)
    }

    /**
     * The context getter of framework fragments needs API level M, hence the annotation.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onResume() {
        super.onResume()
        if (context != null) {
            val millListView = view!!.findViewById<ListView>(R.id.millListView)
            millListView.adapter = BaseBusinessListAdapter(context!!, mill, shop, readable)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_base_business, container, false)
    }

    companion object {
        @JvmStatic
        fun newInstance(mill: Mill?, shop: Shop?, readable: Boolean) =
                BaseBusinessFragment().apply {
                    arguments = Bundle().apply {
                        // Absent objects are left out of the bundle, so getParcelable in onCreate
                        // returns null for them.
                        if (mill != null) {
                            putParcelable(Constants.MILL_PARAM, mill)
                        }
                        if (shop != null) {
                            putParcelable(Constants.SHOP_PARAM, shop)
                        }
                        putBoolean(Constants.READABLE_PARAM, readable)

                    }
                }
    }
}
