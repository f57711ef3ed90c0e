/*
 * Keeps one lazily created, shared instance that reads the stored key from the given preferences
 * through SecurityUtils, either to check that a key is present or to turn it into a verification
 * string together with the ack id and IMEI held by the Parameters singleton.
 */
package com.obtabex.etchetag.Auth;

import android.content.SharedPreferences;

import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.Utils.SecurityUtils;

public class AuthManager {
    private static AuthManager instance;

    public static synchronized AuthManager getInstance() {
        if (null == instance) {
            instance = new AuthManager();
        }
        return instance;
    }


    public String getAuthKey(SharedPreferences sharedPreferences) {
        SecurityUtils util = new SecurityUtils();
        String key = util.retrieveAuthKey(sharedPreferences);
        return SecurityUtils.generateVerifyAuth(key, String.valueOf(Parameters.getInstance().getAckId()), Parameters.getInstance().getImei());
    }

    public boolean isAuthenticated(SharedPreferences sharedPreferences) {
        SecurityUtils util = new SecurityUtils();
        String key = util.retrieveAuthKey(sharedPreferences);
        // A null key and an empty key both count as not authenticated.
        return (null != key && !key.isEmpty());
    }
}
