/*
 * Shows an editable form for either a Mill or a Shop taken from the fragment arguments, with one
 * inflated cell per constant of the matching identifier enum. newInstance packs the objects and
 * the flag into a Bundle, onCreate unpacks them into fields, and onResume builds the cells into
 * formScrollChild. Each cell gets a title, an EditText filled from the object, and a TextWatcher
 * that writes trimmed text back into that same object on every change. When both objects are
 * present, only the Mill form is built.
 */
package com.sa30.office.Mill

import android.app.Fragment
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.sa30.office.Constants.Constants
import com.sa30.office.Model.Mill
import com.sa30.office.Model.Shop
import com.sa30.office.R

import kotlin.jvm.JvmStatic

class FormFragment : Fragment() {
    /**
     * Set in onCreate from the arguments; stays null when newInstance was given null, because that
     * key is then never written.
     */
    private var mill: Mill? = null
    private var shop: Shop? = null
    /**
     * Replaced in onCreate by the argument value, which newInstance always writes.
     */
    private var readable: Boolean = true

    companion object {
        @JvmStatic
        fun newInstance(mill: Mill?, shop: Shop?, readable: Boolean) =
            FormFragment().apply {
                // A null Mill or Shop is left out of the Bundle rather than stored, so
                // getParcelable later returns null for it.
                arguments = Bundle().apply {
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are null when the fragment was made without newInstance; the fields then keep
        // their defaults and no cells are built.
        arguments?.let {
            mill = it.getParcelable(Constants.MILL_PARAM)
            shop = it.getParcelable(Constants.SHOP_PARAM)
            readable = it.getBoolean(Constants.READABLE_PARAM)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_form, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view?.setBackgroundColor(Color.WHITE)
    }

    override fun onResume() {
        super.onResume()
        // Built here rather than in onCreateView, so view!! in the builders already refers to the
        // inflated layout.
        createUI()
    }

    private fun createUI() {
        // The cells built on the first resume stay in the view, so a later resume adds none.
        if (view!!.findViewById<LinearLayout>(R.id.formScrollChild).childCount > 0) return
        // The Mill form takes precedence; with neither object set, the form stays empty.
        if (mill != null) {
            createMillUI(mill!!)
            return
        }
        if (shop != null) {
            createShopUI(shop!!)
        }
    }

    private fun createMillUI(mill: Mill) {
        // Cells are added in enum declaration order, so the Mill form runs brand, name, address,
        // tax number, then the three bank fields.
        MillCellViewContentIdentifier.values().forEach {
            val view = loadCustomViewFromLayoutForMill(mill, it)
            this@FormFragment.view!!.findViewById<LinearLayout>(R.id.formScrollChild).addView(view)
        }
    }

    private fun createShopUI(shop: Shop) {
        ShopCellViewContentIdentifier.values().forEach {
            val view = loadCustomViewFromLayoutForShop(shop, it)
            this@FormFragment.view!!.findViewById<LinearLayout>(R.id.formScrollChild).addView(view)
        }
    }

    private fun loadCustomViewFromLayoutForMill(
        mill: Mill,
        identifier: MillCellViewContentIdentifier
    ): View {
        // Each field gets its own freshly inflated cell, so the lookups below find this cell's
        // views and not another's.
        val view = loadCustomViewFromLayout()
        populatingDataForMill(
            mill,
            identifier,
            view.findViewById(R.id.form_edittext),
            view.findViewById(R.id.form_title)
        )
        // The watcher is attached only after setText has filled the field, so the initial fill
        // does not fire onTextChanged and write a trimmed copy back into the Mill.
        editTextForMill(mill, identifier, view.findViewById(R.id.form_edittext))
        return view
    }

    private fun loadCustomViewFromLayoutForShop(
        shop: Shop,
        identifier: ShopCellViewContentIdentifier
    ): View {
        val view = loadCustomViewFromLayout()
        populatingDataForShop(
            shop,
            identifier,
            view.findViewById(R.id.form_edittext),
            view.findViewById(R.id.form_title)
        )
        editTextForShop(shop, identifier, view.findViewById(R.id.form_edittext))
        return view
    }

    private fun populatingDataForMill(
        mill: Mill,
        identifier: MillCellViewContentIdentifier,
        editText: EditText,
        titleText: TextView
    ) {
        titleText.text = identifier.title()
        // Only the three bank detail fields accept several lines; the when is exhaustive, so a new
        // enum constant will not compile until it is given a case here.
        val isMultiline = when (identifier) {
            MillCellViewContentIdentifier.BANK_DETAILS1,
            MillCellViewContentIdentifier.BANK_DETAILS2,
            MillCellViewContentIdentifier.BANK_DETAILS3 -> true
            MillCellViewContentIdentifier.BRAND -> false
            MillCellViewContentIdentifier.NAME -> false
            MillCellViewContentIdentifier.ADDRESS -> false
            MillCellViewContentIdentifier.TIN_NUMBER -> false
        }
        val value = when (identifier) {
            MillCellViewContentIdentifier.BRAND -> mill.brand
            MillCellViewContentIdentifier.NAME -> mill.name
            MillCellViewContentIdentifier.BANK_DETAILS1 -> mill.bankDetails1
            MillCellViewContentIdentifier.BANK_DETAILS2 -> mill.bankDetails2
            MillCellViewContentIdentifier.BANK_DETAILS3 -> mill.bankDetails3
            MillCellViewContentIdentifier.ADDRESS -> mill.address
            MillCellViewContentIdentifier.TIN_NUMBER -> mill.tinNumber
        }
        editText.setText(value)
        if (isMultiline) {
            // TYPE_CLASS_TEXT alone gives a single-line field; the multi-line flag lets bank
            // details keep line breaks.
            editText.inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        } else {
            editText.inputType = InputType.TYPE_CLASS_TEXT
        }
    }

    private fun populatingDataForShop(
        shop: Shop,
        identifier: ShopCellViewContentIdentifier,
        editText: EditText,
        titleText: TextView
    ) {
        titleText.text = identifier.title()
        // No inputType is set for shop cells, so they keep the one from form_cell_layout.
        val value = when (identifier) {
            ShopCellViewContentIdentifier.AREA -> shop.area
            ShopCellViewContentIdentifier.NAME -> shop.name
            ShopCellViewContentIdentifier.PHONE_NUMBER -> shop.phoneNumber
            ShopCellViewContentIdentifier.TIN_NUMBER -> shop.tinNumber
        }
        editText.setText(value)
    }

    private fun editTextForMill(
        mill: Mill,
        identifier: MillCellViewContentIdentifier,
        editText: EditText
    ) {
        // onTextChanged fires on every edit, so the Mill field always holds the current text; for
        // example, typing "Rice Mill " stores "Rice Mill" while the box still shows the trailing
        // space.
        editText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val text = s.toString().trim()
                when (identifier) {
                    MillCellViewContentIdentifier.BRAND -> mill.brand = text
                    MillCellViewContentIdentifier.NAME -> mill.name = text
                    MillCellViewContentIdentifier.ADDRESS -> mill.address = text
                    MillCellViewContentIdentifier.TIN_NUMBER -> mill.tinNumber = text
                    MillCellViewContentIdentifier.BANK_DETAILS1 -> mill.bankDetails1 = text
                    MillCellViewContentIdentifier.BANK_DETAILS2 -> mill.bankDetails2 = text
                    MillCellViewContentIdentifier.BANK_DETAILS3 -> mill.bankDetails3 = text
                }
            }

            // Nothing is needed before or after a change, as onTextChanged already holds the full
            // new text.
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    private fun editTextForShop(
        shop: Shop,
        identifier: ShopCellViewContentIdentifier,
        editText: EditText
    ) {
        // Mirrors editTextForMill: each change stores the trimmed text in the Shop field picked by
        // the identifier.
        editText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val text = s.toString().trim()
                when (identifier) {
                    ShopCellViewContentIdentifier.AREA -> shop.area = text
                    ShopCellViewContentIdentifier.NAME -> shop.name = text
                    ShopCellViewContentIdentifier.PHONE_NUMBER -> shop.phoneNumber = text
                    ShopCellViewContentIdentifier.TIN_NUMBER -> shop.tinNumber = text
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    private fun loadCustomViewFromLayout(): View {
        // With a null parent, the layout_ attributes on the cell's root are not applied; addView
        // then gives the cell the LinearLayout's default layout params.
        return LayoutInflater.from(context).inflate(R.layout.form_cell_layout, null, false)
    }
}
