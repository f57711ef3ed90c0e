package com.obtabex.etchetag.View;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.Model.ClassRepertory;
import com.obtabex.etchetag.Model.ClassRepertoryDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment displays the Repertoire (list of contacts) and allows calling them.
 */
public class FragmentRepertoire extends Fragment implements SearchView.OnQueryTextListener, ActivityUtility.RefreshableFragment{

    /** Tag for output **/
    private static final String LOG_TAG = FragmentRepertoire.class.getSimpleName();

    /** The current Searchview **/
    private SearchView mSearchView;

    /** The List of items **/
    private ListView mListView;

    /** Title Button **/
    private Button btTitle;

    /** You have to keep a reference to the view for the findViewById **/
    private View rootView;

    /** Fragment level (-1 if the fragment is autonomous) **/
    private int fragmentLevel = -1;

    /**
     * One request code is shared by callFunc, onResume and onRequestPermissionsResult, so all
     * three stay matched.
     */
    private static final int MY_PERMISSIONS_CALL = 122;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView=inflater.inflate(R.layout.fragment_repertoire, container, false);

        // Title of the fragment
        btTitle = (Button) rootView.findViewById(R.id.btTitle);

        // Retrieve the bundle coming from the Activity's intent (mobile)
        // or from the fragment arguments (tablet)
        Bundle lObjectBundle;
        if (!ActivityUtility.isTablet(getActivity())) {
            // mobile
            lObjectBundle = this.getActivity().getIntent().getExtras();
        } else {
            // tablet
            lObjectBundle = this.getArguments();
        }

        if (lObjectBundle != null) {
            // Without the key, fragmentLevel stays -1 and onResume skips the refresh check.
            if (lObjectBundle.containsKey("fragment_level"))
            {
                fragmentLevel = lObjectBundle.getInt("fragment_level");
            }
        }

        // -- Search View and ListView (Repertoire)
        this.mSearchView = (SearchView) rootView.findViewById(R.id.searchView);
        mListView = (ListView) rootView.findViewById(R.id.listcontact);

        // We retrieve the Repertory
        ClassRepertoryDataSource lRepertoryDS = new ClassRepertoryDataSource();
        lRepertoryDS.open();
        List<ClassRepertory> lRepertoryList = lRepertoryDS.getAllRepertories();
        lRepertoryDS.close();

        // -- Creating a map list
        List<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();

        // -- Forms an array of the elements found
        for (int i = 0; i < lRepertoryList.size(); i++) {
            ClassRepertory repertoryItem = lRepertoryList.get(i);

            HashMap<String, String> map = new HashMap<String, String>();

            // Shown as nom, a space, then prenom; a null part appears as the text "null".
            map.put("name", repertoryItem.getNom() + " " + repertoryItem.getPrenom());
            map.put("phoneNumber", repertoryItem.getTelephone1());

            listItem.add(map);
        }

        // We retrieve the repertory in the correct format
        refreshRepertoireWithSearch("");

        //We declare the adapter by passing it all the elements you need (Including layout)
        SimpleAdapter adapt = new SimpleAdapter(getActivity(), listItem, R.layout.itemcontact,
                new String[] {"name", "phoneNumber"}, new int[] {R.id.nom, R.id.num});
        //we assign the adapter to the list
        mListView.setAdapter(adapt);

        // Clic on a call item
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, final int position,
                                    long arg3) {
                Parameters parameters = Parameters.getInstance();
                // Calls are offered only when Parameters exists and calls are not blocked;
                // otherwise a tap does nothing.
                if (parameters != null && !parameters.getAppelBloques()) {
                    // The number comes from the tapped row's view, so what is dialed is exactly
                    // the text shown in the list.
                    final TextView v = (TextView) view.findViewById(R.id.num);

                    new AlertDialog.Builder(getActivity(), R.style.SimpleDialog)
                            .setTitle("Appel Téléphonique")
                            .setMessage("Etes vous sûr d'appeler le " + v.getText() + " ?")

                            .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // Runs only on "ok"; "annuler" just dismisses the dialog.
                                    callFunc(position, v);
                                }
                            })
                            .setNegativeButton("annuler", null)
                            .setIcon(android.R.drawable.ic_dialog_alert).show();
                }
            }
        });

        // The title of the fragment is retrieved from the database
        if (btTitle != null) {
            ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
            displayFunctionsDataSource.open();
            String lTitle = "< " + displayFunctionsDataSource.getDisplayFunctionByName("repertoire").getLibelle();
            displayFunctionsDataSource.close();
            btTitle.setText(lTitle);
            btTitle.setOnClickListener(v -> {
                ActivityUtility.closeFragmentLevel((AppCompatActivity)FragmentRepertoire.this.getActivity(), fragmentLevel, fragmentLevel);
            });
        }

        if (this.mSearchView != null) {
            // Every keystroke then re-queries the repertory through onQueryTextChange.
            this.mSearchView.setOnQueryTextListener(this);
        }

        ActivityUtility.setFragmentRootViewWidth(rootView, getActivity(), 2);

        return rootView;
    }

    /**
     * Needs CALL_PHONE. Without it the permission is requested and nothing is dialed, so the user
     * has to tap the contact again after granting.
     */
    private void callFunc(int position, TextView v) {

        // Here, we are to make sure that the needed permissions are declared
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            // and, in the case they are not yet, request them to the user.
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_CALL);
            return;
        }

        Log.i("TAG", "MODEL: " + Build.MODEL);

        try {
            Intent intent = null;

            Uri.Builder builder = new Uri.Builder();
            // The shown text goes into the URI path as it is, without percent-encoding.
            builder.scheme("tel").encodedPath(v.getText().toString());
            Uri tel = builder.build();

            // The emergency number is only dialed, not called directly
            if (v.getText().toString().equals("112")) {
                // The comparison is exact: "112" with spaces or a prefix goes through ACTION_CALL.
                intent = new Intent(Intent.ACTION_DIAL, tel);
            } else {
                intent = new Intent(Intent.ACTION_CALL, tel);
            }

            startActivity(intent);
        } catch (Exception e) {
            // Any failure to start the call, such as no activity handling the intent, is only
            // logged and the user sees nothing.
            Log.e("etchetag", " Erreur d'appel " + e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Check minimum version for permissions feature, if below, nothing to do.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Runtime permissions start at API 23; below that CALL_PHONE is granted at install, so
            // there is nothing to handle.
            return;
        }

        // An empty result comes from an interrupted request; returning here keeps index 0 below in
        // range.
        if(permissions.length == 0 || grantResults.length == 0) return; // prevent the arrays from being empty

        if(requestCode == MY_PERMISSIONS_CALL) {
            // Checking if the permission has been granted
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Granted, nothing to do
            } else {
                // Not granted: looking to see if the user has permanently denied the permission
                if (!shouldShowRequestPermissionRationale(permissions[0])) {
                    // After a denial, a false rationale result means the user chose not to be
                    // asked again.
                    Log.v("etchetag", LOG_TAG + " never ask again");

                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    // commit writes synchronously, so the flag is stored before this method
                    // returns. Only the first permission and result are checked, matching the
                    // single permission requested.
                    sharedPreferences.edit().putBoolean("PERMISSIONS_DENIED", true).commit();
                } else {
                    Log.v("etchetag", LOG_TAG + " ask me later");
                }
            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // Same API 23 threshold as in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            ActivityUtility.checkDangerousPermissionsForFragment(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    MY_PERMISSIONS_CALL);
        }

        if (fragmentLevel != -1) {
            // Check if a front refresh is needed
            ActivityUtility.needFragmentRefresh(fragmentLevel, (AppCompatActivity)getActivity());
        }
    }

    /**
     * Nothing to reload: the list is rebuilt on creation and on each search change.
     */
    @Override
    public void refreshFragment() {
        // Do nothing for the refresh
    }

    @Override
    public void onSubFragmentClosed() {
    }

    public void refreshRepertoireWithSearch(String vNewText) {

        // We retrieve the Repertory
        ClassRepertoryDataSource lRepertoryDS = new ClassRepertoryDataSource();
        lRepertoryDS.open();

        List<ClassRepertory> lRepertoryList;
        // Null or empty text lists every entry; any other text goes through the search query.
        if (vNewText != null && !vNewText.equals("")) {
            lRepertoryList = lRepertoryDS.getAllRepertoriesBySearch(vNewText);
        } else {
            lRepertoryList = lRepertoryDS.getAllRepertories();
        }

        lRepertoryDS.close();

        // A null result keeps whatever adapter the list already has.
        if (lRepertoryList == null) return;

        // -- Creating a map list
        ArrayList<HashMap<String, String>> lListItem = new ArrayList<HashMap<String, String>>();

        // -- Forms an array of the elements found
        for (ClassRepertory iRepertoryItem: lRepertoryList) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("name", iRepertoryItem.getNom() + " " + iRepertoryItem.getPrenom());
            map.put("phoneNumber", iRepertoryItem.getTelephone1());
            lListItem.add(map);
        }

        SimpleAdapter lAdapt = new SimpleAdapter(getActivity(), lListItem, R.layout.itemcontact,
                new String[] {"name", "phoneNumber"}, new int[] {R.id.nom, R.id.num});

        // A new adapter replaces the previous one on each call, so the list shows only the latest
        // query.
        mListView.setAdapter(lAdapt);
    }

    /**
     * Returning false lets the SearchView run its default submit action; filtering already happens
     * while typing.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Pas besoin ici
        return false;
    }

    @Override
    public boolean onQueryTextChange(String vNewText) {
        this.refreshRepertoireWithSearch(vNewText);
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }
}
