/*
 * Applies the stored app language to the application's base context before it is attached, keeps
 * the first base context in a companion field, and applies the language again after any
 * configuration change.
 */
package com.sa30.office.Utils

import android.app.Application
import android.content.Context
import android.content.res.Configuration

class App : Application() {
    override fun attachBaseContext(newBase: Context?){
        // setLocale returns the same context it receives, so the effect comes from its update of
        // that context's resources.
        if (newBase != null)
            super.attachBaseContext(LocaleManager.setLocale(newBase))
        else
            super.attachBaseContext(newBase)
        if(newcontext==null){
            newcontext=newBase
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // The stored language is applied again here because a new system configuration can replace
        // the locale.
        LocaleManager.setLocale(this)
    }
    companion object {
        var newcontext:Context?=null
    }
}
