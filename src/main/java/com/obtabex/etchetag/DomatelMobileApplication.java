/*
 * Application entry point that sets up the encrypted and plain database singletons first, then
 * makes French the default locale and refreshes the time zone used by DateUtility.
 */
package com.obtabex.etchetag;

import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.obtabex.etchetag.Model.DatabaseManager;
import com.obtabex.etchetag.Model.EncryptedDatabaseManager;
import com.obtabex.etchetag.Utils.DateUtility;

import java.util.Locale;

public class DomatelMobileApplication extends MultiDexApplication {

    @Override
    public void onCreate() {

        EncryptedDatabaseManager.initializeInstance(this);

        DatabaseManager.initializeInstance(this);

        super.onCreate();
        // Make Java use French as the default locale
        Locale.setDefault(Locale.FRENCH);

        DateUtility.refreshTimeZone();
        Log.v("etchetag", " /application Launched !");
    }
}
