package com.sa30.office.HomeScreen

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.sa30.office.Utils.LocaleManager

abstract class BaseActivity : AppCompatActivity(){

    /**
     * Wraps the context with LocaleManager so resources resolve in the chosen language; a null
     * context is passed on unchanged.
     */
    override fun attachBaseContext(newBase: Context?) {
        if(newBase != null){
            super.attachBaseContext(LocaleManager.setLocale(newBase))
        }else {
            super.attachBaseContext(newBase)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reloads the manifest label through the localized context, so the title matches the
        // locale. The component name that the lookup needs is only set after attachBaseContext.
        resetTitle()
    }

    private fun resetTitle() {
        try {
            val label = packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA).labelRes
            // A labelRes of 0 means the activity declares no label resource; the default title is
            // kept, and any lookup failure is ignored.
            if (label != 0) {
                setTitle(label)
            }
        } catch (e: Exception) {
            // Ignore
        }

    }

}
