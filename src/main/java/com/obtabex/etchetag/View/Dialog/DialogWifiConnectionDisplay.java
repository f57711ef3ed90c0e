/*
 * Shows a read-only summary of one Wi-Fi network: its connection state, signal strength and
 * security type. It can add Forget and Connect buttons, which pass the SSID and security code to a
 * listener. All values and flags are set through setters before the dialog is created.
 * onCreateDialog then turns the numbers into French labels once and builds only the buttons whose
 * flags are set. A Cancel button is always added, and it only closes the dialog.
 */
package com.obtabex.etchetag.View.Dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.FragmentWifi;

public class DialogWifiConnectionDisplay extends DialogFragment{
    private TextView mTvEtat;
    private TextView mTvSignal;
    private TextView mTvSecuriteType;
    private boolean mIsConnected;
    private WifiConnectionDisplayListener mListener;
    private String mSsid;
    /**
     * Stays -1 until setSecurity is called. A value that matches none of the FragmentWifi
     * constants shows the unknown-security label.
     */
    private int mSecurity = -1;
    /**
     * Only 0 to 3 have labels; any other value, negatives included, shows the no-signal text.
     */
    private int mSignalLevel;
    private String mStatus;
    private boolean isConnectable;
    private boolean isOubliable;
    /**
     * Stored and exposed through accessors only; onCreateDialog builds no button from it.
     */
    private boolean isModifiable;

    /**
     * A public no-argument constructor lets the framework recreate the fragment.
     */
    public DialogWifiConnectionDisplay(){
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_wifi_connection_display, null);
        // Looks up the three text views in the freshly inflated layout, replacing any views passed
        // in earlier through the setters.
        retrieveGraphicalElements(v);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SimpleDialog);
        // A null or empty SSID gets a fixed title instead.
        if(TextUtils.isEmpty(mSsid))
            builder.setTitle("Wifi inconnu");
        else
            builder.setTitle(mSsid);

        if(mTvSignal != null){
            String lSignalString;
            // Maps the level to a label; for example, 2 gives "Fort", while 4 or -1 give "Pas de
            // signal".
            switch (mSignalLevel){
                case 0:
                    lSignalString = "Faible";
                    break;
                case 1:
                    lSignalString = "Moyen";
                    break;
                case 2:
                    lSignalString = "Fort";
                    break;
                case 3:
                    lSignalString = "Très fort";
                    break;
                default:
                    lSignalString = "Pas de signal";
                    break;
            }

            mTvSignal.setText(lSignalString);
        }

        if(mTvEtat != null){
            // A connected network always shows the connected label. The status text is used only
            // when not connected and non-empty, and the unknown-state text is used last.
            if(mIsConnected){
                mTvEtat.setText("Connecté");
            }
            else if(!TextUtils.isEmpty(mStatus)){
                mTvEtat.setText(mStatus);
            }
            else {
                mTvEtat.setText("Etat inconnu");
            }
        }

        if(mTvSecuriteType != null){
            // Case labels use FragmentWifi's constants, so they must stay compile-time constants
            // for this switch to build.
            switch (mSecurity){
                case FragmentWifi.WIFI_TYPE_OPEN:
                    mTvSecuriteType.setText("Ouvert");
                    break;
                case FragmentWifi.WIFI_TYPE_WEP:
                    mTvSecuriteType.setText("WEP");
                    break;
                case FragmentWifi.WIFI_TYPE_WPA_WPA2:
                    mTvSecuriteType.setText("WPA/WPA2 PSK");
                    break;
                default:
                    mTvSecuriteType.setText("Type sécurité inconnu");
                    break;
            }
        }

        // The neutral button exists only when the flag was set before creation. With no listener,
        // the click just closes the dialog.
        if(isOubliable){
            builder.setNeutralButton("Oublier", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(mListener != null)
                        mListener.oublier(mSsid, mSecurity);
                }
            });
        }

        // Connect is added only when the flag was set before creation, and it passes the same SSID
        // and security code as Forget.
        if(isConnectable){
            builder.setPositiveButton("Connecter", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(mListener != null)
                        mListener.seconnecter(mSsid, mSecurity);
                }
            });
        }

        // A null click listener makes Cancel just close the dialog.
        builder.setNegativeButton("Annuler", null);

        builder.setView(v);

        return builder.create();
    }


    private void retrieveGraphicalElements(View v) {
        mTvEtat = v.findViewById(R.id.tv_wifi_etat);
        mTvSignal = v.findViewById(R.id.tv_wifi_level);
        mTvSecuriteType = v.findViewById(R.id.tv_wifi_security);
    }

    public void setIsModifiable(boolean vIsModifiable){
        this.isModifiable = vIsModifiable;
    }

    public void setIsOubliable(boolean vIsOubliable){
        this.isOubliable = vIsOubliable;
    }

    public void setIsConnectable(boolean vIsConnectable){
        this.isConnectable = vIsConnectable;
    }

    public boolean isConnectable() {
        return isConnectable;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String vStatus) {
        this.mStatus = vStatus;
    }

    public int getSecurity() {
        return mSecurity;
    }

    public void setSecurity(int vSecurity) {
        this.mSecurity = vSecurity;
    }

    public int getSignalLevel() {
        return mSignalLevel;
    }

    public void setSignalLevel(int mSignalLevel) {
        this.mSignalLevel = mSignalLevel;
    }

    public boolean isConnected() {
        return mIsConnected;
    }

    public void setIsConnected(boolean vIsConnected) {
        this.mIsConnected = vIsConnected;
    }

    public WifiConnectionDisplayListener getListener() {
        return mListener;
    }

    public void setListener(WifiConnectionDisplayListener vListener) {
        this.mListener = vListener;
    }

    public interface WifiConnectionDisplayListener {
        void oublier(String ssid, int security);

        void seconnecter(String ssid, int security);

        void modifier(String ssid, int security);
    }

    public TextView getTvEtat() {
        return mTvEtat;
    }

    /**
     * A view set here is replaced when onCreateDialog looks the views up again in the inflated
     * layout.
     */
    public void setTvEtat(TextView mTvEtat) {
        this.mTvEtat = mTvEtat;
    }

    public TextView getTvSignal() {
        return mTvSignal;
    }

    public void setTvSignal(TextView mTvSignal) {
        this.mTvSignal = mTvSignal;
    }

    public TextView getTvSecuriteType() {
        return mTvSecuriteType;
    }

    public void setTvSecuriteType(TextView mTvSecuriteType) {
        this.mTvSecuriteType = mTvSecuriteType;
    }

    public boolean isModifiable() {
        return isModifiable;
    }

    public boolean isOubliable() {
        return isOubliable;
    }

    public String getSsid() {
        return mSsid;
    }

    public void setSsid(String vSsid) {
        this.mSsid = vSsid;
    }

}
