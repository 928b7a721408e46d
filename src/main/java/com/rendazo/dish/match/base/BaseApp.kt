/*
 * Application class that records itself as a static instance and holds the token, device id, a
 * lazily opened database and a lazily fetched SharedPreferences. The preferences getter depends on
 * instance, so it works only after onCreate has run.
 */
package com.rendazo.dish.match.base

import android.app.Application
import android.content.SharedPreferences
import com.rendazo.dish.match.R
import com.rendazo.dish.match.db.AppDatabase
import com.rendazo.dish.match.db.DatabaseProvider

class BaseApp : Application() {

    var token: String? = null
    var androidId: String? = null
    
    /**
     * Opened on first access, not at startup.
     */
    val database: AppDatabase by lazy { DatabaseProvider(this).instance }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        var instance: BaseApp? = null

        /**
         * The canteen the device serves, sent with goods queries ("0", as the other screens send).
         */
        var canteenId: String = "0"

        @Volatile
        var sharedPref: SharedPreferences? = null
            get() {
                if (field != null) return field
                // While instance is still null this yields null and caches nothing, so a later
                // access tries again.
                field = instance?.let { app ->
                    val saveName = app.getString(R.string.sp_save_name)
                    app.getSharedPreferences(saveName, MODE_PRIVATE)
                }
                return field
            }
            private set
    }


}
