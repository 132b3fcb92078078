/*
 * Stores the chosen language code in a private shared-preferences file and applies it both to a
 * context's resources and to the JVM default locale. setNewLocale persists the code first and then
 * updates resources. setLocale reads the stored code and runs the same path, writing back the
 * unchanged value. fetchLanguage falls back to default_language_key when nothing has been stored
 * yet.
 */
package com.sa30.office.Utils

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build

import com.sa30.office.R

import java.util.Locale

class LocaleManager {
    companion object {

        /**
         * re-apply the stored language to the given context
         */
        fun setLocale(context: Context): Context {
            setNewLocale(context, fetchLanguage(context))
            // This returns the passed context, not the configuration context built in
            // updateResources.
            return context
        }

        /**
         * set the new locale
         */
        fun setNewLocale(context: Context, language: String) {
            persistLanguage(context, language)
            updateResources(context, language)
        }

        /**
         * retrieve the stored language from shared preferences
         */
        fun fetchLanguage(context: Context):String{
            val sharedPref = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
            val defaultValue = context.resources.getString(R.string.default_language_key)
            // Because the default is non-null, the lookup yields a String when the key is absent.
            return sharedPref.getString(context.getString(R.string.language_key), defaultValue)!!
        }

        /**
         * persist the new language to shared preferences
         */
        private fun persistLanguage(context: Context, language: String) {
            val sharedPreferences = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putString(context.getString(R.string.language_key), language)
            // commit writes synchronously, so a fetchLanguage call made right after sees the new
            // value.
            editor.commit()
        }
        /**
         * update the current locale in the current activity
         */
        private  fun updateResources(context: Context, language: String): Context {
            var context: Context = context
            val locale = Locale(language)
            // This changes the process-wide default, which affects Locale-dependent formatting
            // beyond this context.
            Locale.setDefault(locale)

            val res: Resources = context.getResources()
            val config = res.configuration
            val configuration = Configuration(config)
            configuration.locale = locale
            // This mutates the existing Resources in place, and setNewLocale ignores the returned
            // context, so this step is what changes the strings loaded through the passed context.
            res.updateConfiguration(configuration, res.getDisplayMetrics())

            // createConfigurationContext is available from API 17
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(locale)
                // Only the returned wrapper carries this configuration.
                context = context.createConfigurationContext(configuration)
            } else {
                configuration.locale = locale
                res.updateConfiguration(configuration, res.getDisplayMetrics())
            }

            return context
        }
    }
}
