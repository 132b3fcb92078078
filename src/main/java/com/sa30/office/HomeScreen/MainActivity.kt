/*
 * Hosts the home screen: a view pager of shop and mill tabs tied to a tab layout, a floating
 * button that opens BaseBusinessActivity in insert mode for the visible tab, and a settings menu.
 * On every start it stores the device id, then either sends the user to LoginActivity or stores
 * the phone number. Unpaid users can add only a limited number of shops or mills; past that limit
 * a dialog appears instead of the insert screen.
 */
package com.sa30.office.HomeScreen

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.sa30.office.Constants.Constants
import com.sa30.office.DB.FireBaseDBUtils
import com.sa30.office.Login.LoginActivity
import com.sa30.office.Mill.BaseBusinessActivity
import com.sa30.office.R
import com.sa30.office.Settings.UserSettingsActivity

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity()  {

    private var tabsfragmentadapter: HomeScreenTabFragmentAdapter? = null
    private var currentPosition: Int = 0
    // The tabs follow enum declaration order, SHOP then MILL, so each page index equals its tab's
    // ordinal, and the click handler relies on that match.
    private val tabs =  HomeScreenTabIdentifier.values()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        tabsfragmentadapter = HomeScreenTabFragmentAdapter(supportFragmentManager, tabs)

        tabsfragmentadapter?.let {
            viewPager.adapter = it
        }
        viewPager.currentItem = currentPosition
        tabslayout.setupWithViewPager(viewPager)
        floatingActionButton.setOnClickListener(object  : View.OnClickListener
        {

            override fun onClick(clickedView: View?) {
                // One intent is built per click and started only inside the callbacks passed to
                // FireBaseDBUtils, after the paid status and, when needed, the stored count have
                // been delivered.
                val intent = Intent(this@MainActivity, BaseBusinessActivity::class.java)
                if(viewPager.currentItem == HomeScreenTabIdentifier.SHOP.ordinal) {

                    FireBaseDBUtils.isPaidUser(paidUser = { isPaid ->
                        if(isPaid!!) {
                            intent.putExtra(Constants.CORE_BUSINESS_ACTIVITY_PARAM, CoreActivityIdentifier.INSERT_SHOP_ACTIVITY)
                            startActivity(intent)
                        }
                        else {
                            // Unpaid users can insert shops while fewer than 5 exist: with 4
                            // stored shops the insert screen opens, and with 5 the unpaid dialog
                            // shows.
                            FireBaseDBUtils.fetchShops({shops ->
                                if(shops.size < 5) {
                                    intent.putExtra(Constants.CORE_BUSINESS_ACTIVITY_PARAM, CoreActivityIdentifier.INSERT_SHOP_ACTIVITY)
                                    startActivity(intent)
                                }else {
                                    this@MainActivity.showDialogForUnpaid()
                                }
                            })
                        }
                    })

                } else if(viewPager.currentItem == HomeScreenTabIdentifier.MILL.ordinal) {
                    FireBaseDBUtils.isPaidUser(paidUser = { isPaid -> if(isPaid!!) {
                        intent.putExtra(Constants.CORE_BUSINESS_ACTIVITY_PARAM, CoreActivityIdentifier.INSERT_MILL_ACTIVITY)
                        startActivity(intent)
                    }
                    else {
                        // The unpaid mill limit is 2: with 1 stored mill the insert screen opens,
                        // and with 2 the dialog shows.
                        FireBaseDBUtils.fetchMills({mills ->
                            if(mills.size < 2) {
                                intent.putExtra(Constants.CORE_BUSINESS_ACTIVITY_PARAM, CoreActivityIdentifier.INSERT_MILL_ACTIVITY)
                                startActivity(intent)
                            }else {
                                this@MainActivity.showDialogForUnpaid()
                            }
                        })
                    }})
                }
            }

        })

        // The receiver is registered here and unregistered in onDestroy, so it lives exactly as
        // long as this activity instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(mForceLogoutMessageReceiver, IntentFilter("force logout"))
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, not only the first, so each return to this activity repeats
        // the login check before the phone number is stored.
        FireBaseDBUtils.storeDeviceIdIfNotAvailabe()
        if(!FireBaseDBUtils.isLoggedIn()) {
            startActivity(Intent(this, LoginActivity::class.java))
        }
        else {
            FireBaseDBUtils.storePhoneNumber()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_settings, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {

            R.id.account -> {
                startActivity(Intent(this, UserSettingsActivity::class.java))
                    true
            }
            else -> super.onOptionsItemSelected(item)

        }
    }

    // Brings this activity back to the top when a "force logout" broadcast is received.
    private val mForceLogoutMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The incoming intent is shadowed by a new one. FLAG_ACTIVITY_CLEAR_TOP finishes any
            // activities stacked above the existing MainActivity, so it becomes the top screen.
            val intent = Intent(applicationContext, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mForceLogoutMessageReceiver)
        super.onDestroy()
    }

    // Called when an unpaid user reaches a shop or mill limit; the Ok button does nothing beyond
    // the dialog's default dismissal.
    fun showDialogForUnpaid() {
        val builder = AlertDialog.Builder(this)
                .setTitle("Full Version")
        builder.setMessage("Now you are enjoying trail version. message to +15555550100 for full version.")
        builder.setPositiveButton("Ok", object: DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface?, i: Int) {
                return
            }

        })
        builder.show()
    }
}
