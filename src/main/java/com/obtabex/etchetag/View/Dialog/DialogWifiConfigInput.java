/*
 * Builds a Wi-Fi network form from the dialog_wifi_connection layout, with an SSID field, a
 * password field and a security spinner. The mode picks the title, the positive button label and
 * which listener method receives the three values. setMode, setSsid, setType and setInputListener
 * must be called before the dialog is created, because onCreateDialog reads them only once.
 * Outside add mode the SSID and security are locked and focus goes to the password. In add mode
 * the spinner selection shows or hides the password block. Each button hides the soft keyboard.
 */
package com.obtabex.etchetag.View.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.obtabex.etchetag.R;

public class DialogWifiConfigInput extends DialogFragment implements AdapterView.OnItemSelectedListener {
    private DialogWifiConfigInputListener mInputListener;
    private EditText etSsid;
    private EditText etPassword;
    private Spinner spWifiSecurity;
    private LinearLayout llBlocPassword;
    private String mSsid;
    /**
     * -1 means no preset; any other value is used directly as the spinner position to select.
     */
    private int mType = -1;
    /**
     * Defaults to 0, which is MODE_ADD, when setMode is never called or only given rejected
     * values.
     */
    private int mMode;

    public static final int MODE_ADD = 0;
    public static final int MODE_CONNECT = 1;
    public static final int MODE_MODIFY = 2;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the builder attaches the view when setView is called further
        // down.
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_wifi_connection, null);
        // Must run before the switch and the setup below, since they read the view fields it
        // fills.
        retrieveGraphicalElements(v);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SimpleDialog);

        switch (mMode){
            case MODE_ADD:
                builder.setTitle("Ajouter un réseau Wi-Fi");
                builder.setPositiveButton("Connexion", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(mInputListener != null){
                            // The keyboard is hidden through the password field's window token
                            // before the listener takes over.
                            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);

                            // The security value passed on is the spinner's selected position, not
                            // a separate code.
                            mInputListener.connectToWifiWithLoginAndPassword(etSsid.getText().toString(),
                                    etPassword.getText().toString(), spWifiSecurity.getSelectedItemPosition());
                        }
                    }
                });
                break;
            case MODE_CONNECT:
                builder.setTitle("Se connecter au réseau Wi-Fi");
                builder.setPositiveButton("Connexion", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(mInputListener != null){
                            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);

                            mInputListener.connectToWifiWithLoginAndPassword(etSsid.getText().toString(),
                                    etPassword.getText().toString(), spWifiSecurity.getSelectedItemPosition());
                        }
                    }
                });
                break;
            case MODE_MODIFY:
                builder.setTitle("Modifier le réseau Wi-Fi");
                builder.setPositiveButton("Enregistrer", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(mInputListener != null){
                            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);

                            // Modify mode calls the save method instead of the connect method,
                            // with the same three arguments.
                            mInputListener.enregistrerWifiConfiguration(etSsid.getText().toString(),
                                    etPassword.getText().toString(), spWifiSecurity.getSelectedItemPosition());
                        }
                    }
                });
                break;
        }

        // Cancel only hides the keyboard; the listener is not called and the AlertDialog dismisses
        // itself.
        builder.setNegativeButton(R.string.annuler, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);
            }
        });

        // Each view is null-checked because findViewById returns null for an ID that is missing
        // from the layout.
        if(spWifiSecurity != null){
            if(mType != -1)
                spWifiSecurity.setSelection(mType);
            // Security can be changed only when adding. Only in that case is the selection
            // listener attached, so the password block toggles only in add mode.
            if(mMode != MODE_ADD){
                spWifiSecurity.setEnabled(false);
            }
            else {
                spWifiSecurity.setOnItemSelectedListener(this);
            }
        }
        // The SSID is prefilled only when non-empty, and it is locked only when prefilled outside
        // add mode.
        if(etSsid != null && !TextUtils.isEmpty(mSsid)) {
            etSsid.setText(mSsid);
            if(mMode != MODE_ADD){
                etSsid.setEnabled(false);
            }
        }
        // With the SSID fixed, the password is the field the user is expected to fill.
        if(etPassword != null && mMode != MODE_ADD){
            etPassword.requestFocus();
        }

        builder.setView(v);
        return builder.create();
    }

    public void setSsid(String vString) {
        this.mSsid = vString;
    }

    // Find the views of the layout
    private void retrieveGraphicalElements(View container) {
        this.etSsid = container.findViewById(R.id.et_ssid);
        this.etPassword = container.findViewById(R.id.et_password);
        this.spWifiSecurity = container.findViewById(R.id.sp_wifi_security);
        this.llBlocPassword = container.findViewById(R.id.ll_bloc_password);
    }

    /**
     * Position 0 hides the password block and any other position shows it; for example, choosing
     * position 2 makes it visible.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if(llBlocPassword != null){
            if(position == 0){
                llBlocPassword.setVisibility(View.GONE);
            }
            else{
                llBlocPassword.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public interface DialogWifiConfigInputListener{
        void connectToWifiWithLoginAndPassword(String ssid, String password, int security);

        void enregistrerWifiConfiguration(String ssid, String password, int security);
    }

    public void setInputListener(DialogWifiConfigInputListener inputListener){
        mInputListener = inputListener;
    }

    public void setType(int vType) {
        this.mType = vType;
    }

    /**
     * Values other than the three modes are ignored and the previous mode is kept; for example,
     * setMode(5) leaves MODE_ADD in place.
     */
    public void setMode(int vMode) {
        if(vMode == MODE_ADD || vMode == MODE_CONNECT || vMode == MODE_MODIFY)
            this.mMode = vMode;
    }
}
