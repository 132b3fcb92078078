/*
 * Shows the account screen with the signed-in phone number from FireBaseDBUtils, the current
 * language label, and buttons to change the language or log out. reloadData fills every label from
 * string resources and attaches the click listeners, so calling it again after a locale change
 * redraws the texts in the new language. The language dialog maps choice 0 to Telugu and choice 1
 * to English, stores the choice through LocaleManager, then reloads. Confirming logout calls
 * FireBaseDBUtils.logout, returns RESULT_FIRST_USER to the caller and finishes.
 */
package com.sa30.office.Settings

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.sa30.office.DB.FireBaseDBUtils
import com.sa30.office.HomeScreen.BaseActivity
import com.sa30.office.R
import com.sa30.office.Utils.LocaleManager

class UserSettingsActivity : BaseActivity() {
    override  fun onCreate(savedInstanceState: Bundle?){

        setContentView(R.layout.activity_user_settings)
        super.onCreate(savedInstanceState)

        reloadData()


    }
    /**
     * Texts come from getString, so they follow the resources' current locale; attaching the
     * listeners again replaces the earlier ones rather than adding more.
     */
    private fun reloadData() {
        title = getString(R.string.Account)
        findViewById<TextView>(R.id.logoutTextView).setText(getString(R.string.logout))
        findViewById<Button>(R.id.languageChangeButton).setText(R.string.change)


        setPhoneNumber()
        setLanguage()
        addLanguageChangeListener()
        addLogoutButtonListener()
    }


     private fun setPhoneNumber(){

         findViewById<TextView>(R.id.phoneNumber).setText(FireBaseDBUtils.phoneNumber)
     }
    private fun setLanguage(){
        // Any stored value other than the Telugu key, including the default, is shown as English.
        if(LocaleManager.fetchLanguage(this)==getString(R.string.telugu_language_key)){
            findViewById<TextView>(R.id.languageTextView).setText(getString(R.string.telugu))
        }else{
            findViewById<TextView>(R.id.languageTextView).setText(getString(R.string.english))
        }
    }
    private fun addLanguageChangeListener(){
        findViewById<Button>(R.id.languageChangeButton).setOnClickListener {
                showLanguageChangeDialog()
        }
    }

    private fun addLogoutButtonListener(){
        findViewById<Button>(R.id.logoutButton).setOnClickListener {
            showLogoutDialog()
        }
    }

    fun  showLogoutDialog(){
            val builder = AlertDialog.Builder(this)
            builder.setTitle(resources.getString(R.string.logout))
            builder.setMessage(resources.getString(R.string.are_you_sure_want_to_logout))


            builder.setPositiveButton(resources.getString(R.string.confirm), { dialogInterface, i ->
                FireBaseDBUtils.logout()
                val dataIntent = Intent()
                // Reports RESULT_FIRST_USER to the starting activity; the intent carries no extras.
                setResult(Activity.RESULT_FIRST_USER, dataIntent)
                finish()
                // The toast uses applicationContext so that it does not rely on the activity,
                // which has just been finished.
                Toast.makeText(applicationContext,resources.getString(R.string.logged_out_successfully),Toast.LENGTH_LONG).show()

            })
        builder.show()

    }

    private fun showLanguageChangeDialog(){
        // This is an index into the choice array below: 0 is Telugu and 1 is English.
        var selectedLanguageIndex = 0

        val builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.select_your_language))

            builder.setPositiveButton(resources.getString(R.string.confirm), { dialogInterface, i ->
                if(selectedLanguageIndex==0){
                    languageTeluguSet()
                }else {
                    languageEnglishSet()
                }
                // This redraws the title and labels with the locale that was just applied.
                reloadData()
                showToastforlanguageChange()

            })

        builder.setNegativeButton(resources.getString(R.string.cancel), { dialogInterface, i ->

        })



        // The order must match the index test in the confirm handler, with position 0 for Telugu
        // and position 1 for English.
        var array: Array<CharSequence> =arrayOf(" "+getString(R.string.telugu)+" "," "+getString(R.string.english)+" ")
        // For example, a stored key equal to telugu_language_key gives index 0, and any other
        // value keeps 1, which is English.
        var index=1
        if(LocaleManager.fetchLanguage(this)==getString(R.string.telugu_language_key)){
            index=0
        }
        // start from the language that is shown as checked
        selectedLanguageIndex=index
        // Each tap only records the index; nothing is applied until Confirm is pressed.
        builder.setSingleChoiceItems(array, index, { dialogInterface, i -> selectedLanguageIndex=i })
        val dialog = builder.create()
        dialog?.show()

    }
    private  fun showToastforlanguageChange(){
        Toast.makeText(applicationContext,resources.getString(R.string.language_changed_successfully),Toast.LENGTH_LONG).show()
    }

    private fun languageTeluguSet(){
        LocaleManager.setNewLocale(this, getString(R.string.telugu_language_key))
    }
    private fun languageEnglishSet(){
        LocaleManager.setNewLocale(this, getString(R.string.english_language_key))
    }


}
