/*
 * Shows the 25 most recent phone calls, newest first, each with a name, number, date and an icon
 * for its type. The name comes from the app's repertory if it has one, otherwise from the call
 * log's cached name, otherwise a grey "Inconnu". New missed calls are drawn in bold and are then
 * marked old and read in the system call log, so they are bold only on the first display. The list
 * is read only in onCreateView, so a permission granted later leads onRequestPermissionsResult to
 * open the screen again. All text cells go through Html.fromHtml so the bold and colour markup is
 * rendered.
 */
package com.obtabex.etchetag.View;

import android.Manifest;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obtabex.etchetag.Model.ClassRepertoryDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class FragmentJournal extends Fragment {

    private static final String LOG_TAG = FragmentJournal.class.getSimpleName();

    /**
     * One request code serves both the request in onCreateView and the wider check in onResume.
     */
    private static final int MY_PERMISSIONS_READ_CALL_LOG_STATE = 1;

    /**
     * Stays -1 without a "fragment_level" key; onResume then skips the refresh request.
     */
    private int fragmentLevel = -1;

    private Button btTitle;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_journal, container, false);

        btTitle = (Button) rootView.findViewById(R.id.btTitle);

        FragmentActivity activity = getActivity();
        Bundle objectBundle;
        if (!ActivityUtility.isTablet(activity)) {
            objectBundle = activity.getIntent().getExtras();
        } else {
            objectBundle = getArguments();
        }

        if ((objectBundle != null) && (objectBundle.containsKey("fragment_level"))) {
            fragmentLevel = objectBundle.getInt("fragment_level");
        }

        // Without READ_CALL_LOG the permission is requested and an empty view is returned; once
        // it is granted, onRequestPermissionsResult opens the screen again to fill the list.
        if (ActivityCompat.checkSelfPermission(getContext(), "android.permission.READ_CALL_LOG")
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.READ_CALL_LOG},
                    MY_PERMISSIONS_READ_CALL_LOG_STATE);

            return rootView;
        }
        // All columns are queried and ordered by call date descending; startManagingCursor leaves
        // the cursor's lifecycle to the activity.
        Cursor c = getActivity().getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DATE + " desc");
        getActivity().startManagingCursor(c);

        ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
        c.moveToFirst();
        Log.v("taille", String.valueOf(c.getCount()));
        if (c.getCount() > 0) {
            // Stops at the end of the cursor or after 25 rows, whichever comes first.
            for (int counter = 0; !c.isAfterLast() && counter < 25; counter++) {
                HashMap<String, String> map = new HashMap<>();
                // Reset on every row: a call type other than 1, 2 or 3 gets "" and shows no icon.
                String statut = "";

                // The repertory is opened and closed once per row to look up a name for that
                // number.
                ClassRepertoryDataSource lRepertoryDS = new ClassRepertoryDataSource();
                lRepertoryDS.open();
                String lName = lRepertoryDS.getNameForNumber(String.valueOf(c.getString(c.getColumnIndex(CallLog.Calls.NUMBER))));
                lRepertoryDS.close();

                if (!TextUtils.isEmpty(lName)) {
                    map.put("nom", lName);
                } else if (!TextUtils.isEmpty(c.getString(c.getColumnIndex(CallLog.Calls.CACHED_NAME)))) {
                    map.put("nom", c.getString(c.getColumnIndex(CallLog.Calls.CACHED_NAME)));
                } else {
                    map.put("nom", "<font color=\"grey\">Inconnu</font>");
                }

                map.put("num", c.getString(c.getColumnIndex(CallLog.Calls.NUMBER)));
                int dateIndex = c.getColumnIndex(CallLog.Calls.DATE);
                long dateMs = c.getLong(dateIndex);
                // The date uses the pattern dd/MM/yy HH:mm in DateUtility's time zone and is shown
                // after "le ".
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy HH:mm");
                formatter.setTimeZone(DateUtility.getTimeZone());
                String dateString = formatter.format(new Date(dateMs));

                map.put("date", "le " + dateString);

                String callType = c.getString(c.getColumnIndex(CallLog.Calls.TYPE));
                // Type "1" is incoming, "3" is missed and "2" is outgoing; the value stored is the
                // drawable id as a string, which SimpleAdapter turns into the image.
                if ("1".equals(callType)) {
                    statut = String.valueOf(R.drawable.call_income);
                } else if ("3".equals(callType)) {
                    statut = String.valueOf(R.drawable.call_miss);
                } else if ("2".equals(callType)) {
                    statut = String.valueOf(R.drawable.call_send);
                }


                String newValue = c.getString(c.getColumnIndex(CallLog.Calls.NEW));
                String typeValue = c.getString(c.getColumnIndex(CallLog.Calls.TYPE));
                // Only calls that are still new and missed get bold name, number and date; an
                // empty field is left without tags.
                if ("1".equals(newValue) && "3".equals(typeValue)) {
                    String currentName = map.get("nom");
                    if (!TextUtils.isEmpty(currentName)) {
                        map.put("nom", "<b>" + currentName + "</b>");
                    }
                    String currentNum = map.get("num");
                    if (!TextUtils.isEmpty(currentNum)) {
                        map.put("num", "<b>" + currentNum + "</b>");
                    }
                    String currentDate = map.get("date");
                    if (!TextUtils.isEmpty(currentDate)) {
                        map.put("date", "<b>" + currentDate + "</b>");
                    }
                }

                Log.v("ok", statut);
                map.put("img", statut);

                listItem.add(map);
                c.moveToNext();
            }


            // Runs only when the cursor had rows. It marks every new missed call as not new and
            // read, including any beyond the 25 shown.
            ContentValues values = new ContentValues();
            values.put(android.provider.CallLog.Calls.NEW, 0);
            values.put(android.provider.CallLog.Calls.IS_READ, 1);

            String where = android.provider.CallLog.Calls.NEW + " = 1 AND " + android.provider.CallLog.Calls.TYPE + " = ?";

            getActivity().getContentResolver().update(android.provider.CallLog.Calls.CONTENT_URI, values, where, new String[]{Integer.toString(android.provider.CallLog.Calls.MISSED_TYPE)});
        }


        ListView list = (ListView) rootView.findViewById(R.id.list_appels);
        SimpleAdapter adapt = getSimpleAdapter(listItem);

        if (list != null) {
            list.setAdapter(adapt);

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a, View v, int position, long id) {

                }
            });
        }

        if (btTitle != null) {
            btTitle.setOnClickListener(v -> {
                AppCompatActivity activity1 = (AppCompatActivity) getActivity();

                ActivityUtility.closeFragmentLevel(activity1, fragmentLevel, fragmentLevel);
            });
        }

        ActivityUtility.setFragmentRootViewWidth(rootView, getActivity(), 2);

        return rootView;
    }

    @NonNull
    private SimpleAdapter getSimpleAdapter(ArrayList<HashMap<String, String>> listItem) {
        SimpleAdapter adapt = new SimpleAdapter(getActivity(), listItem, R.layout.afficheitemjournal,
                new String[]{"nom", "num", "date", "img"}, new int[]{
                R.id.nom,
                R.id.num,
                R.id.date,
                R.id.imageView2});

        SimpleAdapter.ViewBinder binder = new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object object, String value) {
                if (view instanceof TextView) {
                    ((TextView) view).setText(Html.fromHtml(value));
                    return true;
                } else {
                    return false;
                }
            }
        };
        adapt.setViewBinder(binder);
        return adapt;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Above API 22 the call log, phone and contacts permissions are checked on each resume,
        // using the request code handled in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            String[] permissions = {
                    Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.WRITE_CONTACTS};
            ActivityUtility.checkDangerousPermissionsForFragment(
                    this,
                    permissions,
                    MY_PERMISSIONS_READ_CALL_LOG_STATE
            );
        }

        // A refresh is requested only when a level came in the bundle.
        if (fragmentLevel != -1)
            ActivityUtility.needFragmentRefresh(fragmentLevel, (AppCompatActivity) getActivity());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return;
        }
        // Empty arrays are skipped here, so the first element can be read safely further down.
        if ((permissions.length == 0) || (grantResults.length == 0)) {
            return;
        }

        Log.v("etchetag", LOG_TAG + " onRequestPermissionsResult");

        switch (requestCode) {
            case MY_PERMISSIONS_READ_CALL_LOG_STATE: {
                if (!((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))) {
                    boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                    if (!showRationale) {
                        Log.v("etchetag", LOG_TAG + " never ask again");
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        preferences.edit().putBoolean("PERMISSIONS_DENIED", true).commit();
                    } else {
                        Log.v("etchetag", LOG_TAG + " ask me later");
                    }
                } else if (Manifest.permission.READ_CALL_LOG.equals(permissions[0])) {
                    // The list is read in onCreateView only, so the screen is opened again in
                    // place of this one.
                    ActivityUtility.showFragmentWithBundle(null, (AppCompatActivity) getActivity(), ActivityJournal.class, FragmentJournal.class, true, false, fragmentLevel, true);
                }

                break;
            }
        }
    }
}
