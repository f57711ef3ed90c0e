/*
 * Accessibility service that enforces a phone lock. It subscribes only to window-state changes.
 * Whenever the lock flag in Parameters is on and the free-home preference is off, it checks the
 * foreground package against a whitelist and brings ActivityHOME to the front if that package is
 * not allowed. onCreate initializes both database singletons, as the application class does,
 * before any event is handled. The public constants hold preference key names and intervals of one
 * day counted in seconds.
 */
package com.obtabex.etchetag;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.Nullable;

import com.obtabex.etchetag.Model.DatabaseManager;
import com.obtabex.etchetag.Model.EncryptedDatabaseManager;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.View.Home.ActivityHOME;
import com.obtabex.etchetag.View.Parametres.ActivityParametres;

import java.util.ArrayList;
import java.util.Arrays;

public class WindowChangeDetectingService extends AccessibilityService {

    public static final String LAST_CONSO_DATA_ALERT_TIME_KEY = WindowChangeDetectingService.class.getClass().getPackage() + ".LAST_CONSO_DATA_ALERT_TIME";
    /**
     * 24 * 3600 = 86400, one day expressed in seconds; the two intervals below use the same value.
     */
    public static final long CONSO_DATA_ALERT_TIME_INTERVAL = 24 * 3600;
    public static final String LAST_CONSO_DATA_RESEAU_ALERT_TIME_KEY = WindowChangeDetectingService.class.getClass().getPackage() + ".LAST_CONSO_DATA_RESEAU_ALERT_TIME";
    public static final long CONSO_DATA_RESEAU_ALERT_TIME_INTERVAL = 24 * 3600;
    public static final String LAST_ACCESSIBILITY_ALERT_TIME_KEY = WindowChangeDetectingService.class.getClass().getPackage() + ".LAST_ACCESIBILITY_ALERT_TIME";
    public static final long ACCESSIBILITY_ALERT_TIME_INTERVAL = 24 * 3600;
    public static final String LAST_ACCESSIBILITY_VALUE_KEY = WindowChangeDetectingService.class.getClass().getPackage() + ".LAST_ACCESIBILITY_VALUE";

    private static final String LOG_TAG = WindowChangeDetectingService.class.getSimpleName();

    public WindowChangeDetectingService() {
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onCreate() {

        EncryptedDatabaseManager.initializeInstance(getApplicationContext());

        DatabaseManager.initializeInstance(getApplicationContext());

        Log.v("etchetag", LOG_TAG + " /onCreate");
    }

    @Override
    protected void onServiceConnected() {
        Log.v("etchetag", LOG_TAG + " /onServiceConnected");

        super.onServiceConnected();
        AccessibilityServiceInfo config = new AccessibilityServiceInfo();
        // Only window-state changes are delivered, which matches the single event type checked in
        // onAccessibilityEvent.
        config.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        config.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        // FLAG_INCLUDE_NOT_IMPORTANT_VIEWS exists from API 16, so older devices keep the default
        // flags.
        if (Build.VERSION.SDK_INT >= 16) {
            config.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
        }
        // Replaces the service's current configuration with the one built here.
        setServiceInfo(config);
    }


    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

        // Events without a package name are ignored, since the whitelist check needs a name to
        // compare.
        if ((null != event) && (null != event.getPackageName())) {

            if (AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED == event.getEventType()) {

                Parameters params = Parameters.getInstance();
                // The lock is enforced only while Parameters reports it as enabled and the
                // FREE_HOME_KEY preference, which defaults to false, is not set.
                if (params.getPhoneLock()) {


                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                    boolean free = sharedPreferences.getBoolean(ActivityParametres.FREE_HOME_KEY, false);
                    if (!free) {

                        String foregroundPackageName = event.getPackageName().toString();

                        if (!checkApplicationIsAllowed(foregroundPackageName)) {


                            Log.v("etchetag", "WindowChangeDetectingService / -------------------------------- " + foregroundPackageName + " not allowed >>> get domatel mobile back !!!");

                            // NEW_TASK is required to start an activity from a service context,
                            // and REORDER_TO_FRONT moves an existing ActivityHOME forward instead
                            // of stacking a new one.
                            Intent i = new Intent(this, ActivityHOME.class);
                            i.setAction(Intent.ACTION_VIEW);
                            i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        } else {
                            Log.v("etchetag", "WindowChangeDetectingService / -------------------------------- >>> foreground app is allowed");
                        }
                    }
                }
            }
        }
    }

    /**
     * Check that a package name is allowed in the whitelist
     */
    public boolean checkApplicationIsAllowed(@Nullable String applicationName) {

        // A null name is treated as allowed, so it never causes a redirect.
        if (null == applicationName) {
            return true;
        }

        Parameters params = Parameters.getInstance();

        String[] whiteListParam = params.getPhoneLockWhiteList();
        ArrayList<String> whiteList = new ArrayList<>(Arrays.asList(whiteListParam));
        // The app's own package is always appended, so its own windows never cause a redirect.
        // Copying into an ArrayList leaves the array from Parameters unchanged.
        whiteList.add(this.getPackageName());

        int nbAllowed = whiteList.size();
        for (int i = 0; i < nbAllowed; i++) {
            String appPackageName = whiteList.get(i);
            // Matching is by prefix: an entry "org.app" allows "org.app.mail" and also "org.apps".
            // Empty entries are skipped, because an empty prefix would match every package.
            if ((!TextUtils.isEmpty(appPackageName)) && (applicationName.startsWith(appPackageName))) {
                return true;
            }
        }
        return false;
    }

}
