/*
 * Shows, creates or edits a single Mill or Shop, with the mode taken from an identifier in the
 * launching Intent. onCreate reads that identifier and any passed objects, makes a new object with
 * a random UUID in the insert modes, and fills the fragment2 container with either a read-only
 * list or a form. Saving or deleting acts on the model object, sends a local broadcast naming
 * "mill" or "shop", and finishes with RESULT_FIRST_USER. Edit starts this same activity in an
 * update mode with request code 1, and the objects it returns replace the current ones and rebuild
 * the fragment.
 */
package com.sa30.office.Mill

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.widget.Toast
import com.sa30.office.Constants.Constants
import com.sa30.office.HomeScreen.BaseActivity
import com.sa30.office.HomeScreen.CoreActivityIdentifier
import com.sa30.office.Model.Mill
import com.sa30.office.Model.Shop
import com.sa30.office.R
import java.util.UUID

class BaseBusinessActivity : BaseActivity() {

    /**
     * Whichever of mill and shop is non-null is what gets saved, deleted and passed on; canBeSaved
     * and showCannotBeSaved check mill first, so a non-null mill takes precedence over shop.
     */
    var mill: Mill? = null
    var shop: Shop? = null
    /**
     * Default used when the intent carries no identifier; parseIntentForBusinessObjects overwrites
     * it in onCreate.
     */
    var activityIdentifier: CoreActivityIdentifier = CoreActivityIdentifier.INSERT_SHOP_ACTIVITY

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_business)
        // Parsing must come before creation so that a passed-in object is kept and only a missing
        // one is built; the title and the choice of fragment both depend on the parsed identifier.
        parseIntentForBusinessObjects()
        createBusinessObjectsIfAnyNeeded()
        title = activityIdentifier.activityTitle
        replaceCurrentFragment()
    }


    /**
     * isReadable picks the fragment: true shows BaseBusinessFragment, false shows FormFragment.
     * Both get the current mill and shop, so calling this again after they change redraws the
     * screen with the new data.
     */
    private fun replaceCurrentFragment() {
        if (activityIdentifier.isReadable) {
            val baseBusinessFragment = BaseBusinessFragment.newInstance(mill, shop, activityIdentifier.isReadable)
            fragmentManager.beginTransaction().replace(R.id.fragment2, baseBusinessFragment).commit()
        } else {
            val fragment = FormFragment.newInstance(mill, shop, activityIdentifier.isReadable)
            fragmentManager.beginTransaction().replace(R.id.fragment2, fragment).commit()
        }
    }

    /**
     * Insert and update modes get the save menu and view modes get the edit menu; any other
     * identifier gets no items, but the method still returns true.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater: MenuInflater = menuInflater
        when (activityIdentifier) {
            CoreActivityIdentifier.INSERT_MILL_ACTIVITY, CoreActivityIdentifier.INSERT_SHOP_ACTIVITY, CoreActivityIdentifier.UPDATE_SHOP_ACTIVITY, CoreActivityIdentifier.UPDATE_MILL_ACTIVITY -> {
                inflater.inflate(R.menu.menu_save, menu)
            }
            CoreActivityIdentifier.VIEW_MILL_ACTIVITY, CoreActivityIdentifier.VIEW_SHOP_ACTIVITY -> {
                inflater.inflate(R.menu.menu_edit, menu)
            }
            else -> {}
        }
        return true
    }

    /**
     * A cancelled result leaves the current objects untouched. Request code 1 is the one the edit
     * actions use. An object missing from the returned extras becomes null, because getParcelable
     * yields null for an absent key.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_CANCELED) {
        } else if (requestCode == 1) {
            if (data != null) {
                mill = data.extras!!.getParcelable(Constants.MILL_PARAM)
                shop = data.extras!!.getParcelable(Constants.SHOP_PARAM)
                replaceCurrentFragment()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.save -> {
                // Saving goes ahead only when canBeSaved passes; otherwise showCannotBeSaved tells
                // the user which required field is empty.
                if (canBeSaved()) {
                    mill?.save()
                    if (mill != null) {
                        // Receivers registered for MILLS_SHOPS_CREATE_INTENT_FILTER learn which
                        // kind of object changed from the BROADCAST_PARAM string.
                        val intent = Intent(Constants.MILLS_SHOPS_CREATE_INTENT_FILTER)
                        intent.putExtra(Constants.BROADCAST_PARAM, "mill")
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                    }
                    shop?.save()
                    if (shop != null) {
                        val intent = Intent(Constants.MILLS_SHOPS_CREATE_INTENT_FILTER)
                        intent.putExtra(Constants.BROADCAST_PARAM, "shop")
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)

                    }

                    // The saved objects go back to the caller under the same keys that
                    // onActivityResult reads when this activity was opened for editing.
                    val returnIntent = Intent()
                    if (mill != null) {
                        returnIntent.putExtra(Constants.MILL_PARAM, mill)
                    }
                    if (shop != null) {
                        returnIntent.putExtra(Constants.SHOP_PARAM, shop)
                    }

                    setResult(Activity.RESULT_FIRST_USER, returnIntent)
                    finish()
                    Toast.makeText(applicationContext, R.string.SAVED_SUCCESSFULLY, Toast.LENGTH_LONG).show()
                } else {
                    showCannotBeSaved()
                }
            }
            R.id.edit -> when (activityIdentifier) {
                // In a view mode, edit opens a new instance of this activity in the matching
                // update mode; the !! assumes the view screen was launched with that object.
                CoreActivityIdentifier.VIEW_SHOP_ACTIVITY -> {
                    val intent = Intent (this, BaseBusinessActivity::class.java)
                    intent.putExtra(Constants.CORE_BUSINESS_ACTIVITY_PARAM, CoreActivityIdentifier.UPDATE_SHOP_ACTIVITY)
                    intent.putExtra(Constants.SHOP_PARAM, shop!!)
                    startActivityForResult(intent, 1)
                }
                CoreActivityIdentifier.VIEW_MILL_ACTIVITY -> {
                    val intent = Intent (this, BaseBusinessActivity::class.java)
                    intent.putExtra(Constants.CORE_BUSINESS_ACTIVITY_PARAM, CoreActivityIdentifier.UPDATE_MILL_ACTIVITY)
                    intent.putExtra(Constants.MILL_PARAM, mill!!)
                    startActivityForResult(intent, 1)
                }
                else -> {}
            }
            R.id.delete -> {
                showDeleteDialog()
            }
        }
        return true
    }

    /**
     * Picks a message for the first empty required field, checking mill before shop: brand and
     * then name for a mill, name and then tinNumber for a shop. If canBeSaved failed for some
     * other reason, no message matches and no dialog appears.
     */
    private fun showCannotBeSaved() {
        var textToBeDisplayed: Int? = null
        if (mill != null) {
            if (mill!!.brand.isEmpty()) {
                textToBeDisplayed = R.string.BRAND_NAME_COULD_NOT_BE_EMPTY
            } else if (mill!!.name.isEmpty()) {
                textToBeDisplayed = R.string.MILL_NAME_COULD_NOT_BE_EMPTY
            }
        } else if (shop != null) {
            if (shop!!.name.isEmpty()) {
                textToBeDisplayed = R.string.SHOP_NAME_COULD_NOT_BE_EMPTY
            } else if (shop!!.tinNumber.isEmpty()) {
                textToBeDisplayed = R.string.SHOP_GST_COULD_NOT_BE_EMPTY
            }
        }
        if (textToBeDisplayed != null) {
            AlertDialog.Builder(this)
                    .setMessage(textToBeDisplayed)
                    .setPositiveButton(R.string.OK){_,_->
                    }
                    .show()
        }
    }

    /**
     * Nothing is deleted until the user confirms. Then every non-null object is deleted, the
     * result is set, a broadcast goes out only in the two view modes, and the activity finishes.
     */
    private fun showDeleteDialog() {
        AlertDialog.Builder(this)
                .setTitle(R.string.delete)
                .setMessage(R.string.DELETE_CONFIRMATION)
                .setPositiveButton(R.string.confirm){_,_->
                    mill?.delete()
                    shop?.delete()
                    val intent = Intent()
                    setResult(Activity.RESULT_FIRST_USER, intent)
                    when (activityIdentifier) {
                        CoreActivityIdentifier.VIEW_SHOP_ACTIVITY -> {
                            val intent = Intent(Constants.MILLS_SHOPS_CREATE_INTENT_FILTER)
                            intent.putExtra(Constants.BROADCAST_PARAM, "shop")
                            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)

                        }
                        CoreActivityIdentifier.VIEW_MILL_ACTIVITY -> {
                            val intent = Intent(Constants.MILLS_SHOPS_CREATE_INTENT_FILTER)
                            intent.putExtra(Constants.BROADCAST_PARAM, "mill")
                            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                        }
                        else -> {}
                    }
                    finish()
                    Toast.makeText(applicationContext, R.string.DELETED_SUCCESSFULLY, Toast.LENGTH_LONG).show()
                }
                .setNegativeButton(R.string.cancel){_,_->
                }
                .show()

    }

    /**
     * Delegates to the model's own canBeSaved, with mill taking precedence; with neither object
     * present the answer is false.
     */
    private fun canBeSaved(): Boolean {
        when {
            mill != null -> return mill?.canBeSaved() ?: false
            shop != null -> return shop?.canBeSaved() ?: false
            else -> return false
        }
    }


    private fun parseIntentForBusinessObjects() {
        // The safe cast as? gives null when the extra is missing or has the wrong type, which
        // falls back to INSERT_SHOP_ACTIVITY.
        activityIdentifier = intent.extras?.get(Constants.CORE_BUSINESS_ACTIVITY_PARAM) as? CoreActivityIdentifier ?: CoreActivityIdentifier.INSERT_SHOP_ACTIVITY
        mill = intent.extras?.getParcelable(Constants.MILL_PARAM)
        shop = intent.extras?.getParcelable(Constants.SHOP_PARAM)
    }

    /**
     * Only the insert modes create objects, and only when none was passed in, each with a random
     * UUID string as its argument; update and view modes keep whatever came in, possibly null.
     */
    private fun createBusinessObjectsIfAnyNeeded() {
        when (activityIdentifier) {
            CoreActivityIdentifier.INSERT_MILL_ACTIVITY -> {
                if (mill == null) {
                    val uuid = UUID.randomUUID().toString()
                    mill = Mill(uuid)
                }
            }
            CoreActivityIdentifier.INSERT_SHOP_ACTIVITY -> {
                if (shop == null) {
                    val uuid = UUID.randomUUID().toString()
                    shop = Shop(uuid)
                }
            }
            else -> {}
        }
    }
}
