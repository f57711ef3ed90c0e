/*
 * On screen-off broadcasts, clears the logged-in flag in the shared Parameters singleton and
 * writes false to the free-home preference. Screen-on broadcasts are only logged. Screen on and
 * off broadcasts reach only receivers registered at runtime, not ones declared in the manifest.
 */
package com.obtabex.etchetag.ServicesAndReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.View.Parametres.ActivityParametres;

public class ScreenOnOffReceiver  extends BroadcastReceiver {
    private static final String LOG_TAG = ScreenOnOffReceiver.class.getSimpleName();

    @Override
	// Lorsque l'écran se coupe, il faut forcer la déconnexion
	public void onReceive(Context context, Intent intent) {
        Log.v("etchetag", LOG_TAG + " / onReceive ");
     
		// Any action other than these two is ignored.
		if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
			manageScreenOnEvent(context); 
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
			manageScreenOffEvent(context);
		}
	}

	public void manageScreenOnEvent( Context context) {
        Log.v("etchetag", LOG_TAG + " / manageScreenOnEvent ");
	}

	public void manageScreenOffEvent( Context context) {
        Log.v("etchetag", LOG_TAG + " / manageScreenOffEvent ");
        // The logged-out flag is set first, then the stored preference is reset.
        Parameters.getInstance().setIsLogged(false);
        resetFreeHome(context);
	}

    private void resetFreeHome(Context pContext) {
        // Free Home par défaut
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(pContext);
        SharedPreferences.Editor prefsEditor = preference.edit();
        prefsEditor.putBoolean(ActivityParametres.FREE_HOME_KEY, false);
        // commit writes synchronously on the broadcast thread before onReceive returns.
        prefsEditor.commit();
    }
}
