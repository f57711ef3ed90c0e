/*
 * Device administration receiver that shows a short toast when admin mode is turned on or off and
 * when the password changes. It also supplies the French warning text the system shows before the
 * user disables admin mode.
 */
package com.obtabex.etchetag;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class DeviceAdmin extends DeviceAdminReceiver {

    void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        showToast(context, "Mode admin activé");
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        return "Vous ne devriez pas désactiver le mode admin sur cette application !";
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        showToast(context, "Mode admin désactivé");
    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        showToast(context, "Password modifié");
    }

}
