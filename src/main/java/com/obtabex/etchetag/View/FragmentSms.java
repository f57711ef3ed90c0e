package com.obtabex.etchetag.View;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.obtabex.etchetag.Model.ClassSms;
import com.obtabex.etchetag.Model.ClassSmsDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * This fragment is to show the received sms of a sender
 */
public class FragmentSms extends Fragment {

    /**
     * Sender whose messages are shown; when it is null onCreateView closes the fragment.
     */
    private String Expediteur;

    private ListView listeSms;
    private Button btTitle;

    private View rootView;

    /** Fragment level **/
    private int fragmentLevel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_sms, container, false);

        retrieveGraphicalElements(rootView);
        initListeners();

        AppCompatActivity activity = (AppCompatActivity)getActivity();

        // Retrieve the bundle coming from the Activity's intent (mobile)
        // or from the fragment arguments (tablet)
        Bundle lObjectBundle;
        if (!ActivityUtility.isTablet(activity)) {
            // mobile
            lObjectBundle = activity.getIntent().getExtras();
        } else {
            // tablet
            lObjectBundle = this.getArguments();
        }

        Expediteur = null;

        if (lObjectBundle != null) {
            // Only "expediteurTrue" is read as the sender key.
            Expediteur = lObjectBundle.getString("expediteurTrue");
            if (lObjectBundle.containsKey("fragment_level")) {
                fragmentLevel = lObjectBundle.getInt("fragment_level");
            }
        }

        // Sans expéditeur, il n'y a rien à afficher : on ferme le fragment
        if (Expediteur == null) {
            // Returns before the database is opened, so nothing has to be closed on this path.
            ActivityUtility.closeFragmentLevel(activity, fragmentLevel, fragmentLevel);
            return rootView; // Return of a useless view just for code validation
        }


        // Creating a map list
        ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();

        // The source stays open until after setLu below. Rows are built first, so the bold marks
        // show what was unread when the fragment opened.
        ClassSmsDataSource ssource = new ClassSmsDataSource(getActivity());
        // We open the database
        ssource.open();
        // Retrieve the list of SMS of the sender
        List<ClassSms> tabsms = ssource.getAllSms(Expediteur);
        // With no messages no adapter is set, but the sender's messages are still marked read
        // below.
        if (tabsms.size() > 0) {
            // Build the array

            for (int i = 0; i < tabsms.size(); i++) {

                // Stored dates use "yyyyMMdd HH:mm" and are shown as "dd/MM/yyyy HH:mm". Parsing
                // and formatting use the same DateUtility zone, so the clock time does not shift.
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HH:mm");
                df.setTimeZone(DateUtility.getTimeZone());
                Date date = null;
                try {
                    date = df.parse(tabsms.get(i).getDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Format the date
                df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                df.setTimeZone(DateUtility.getTimeZone());
                String dateFormate = df.format(date);

                String sTexte = tabsms.get(i).getTexte();

                String sDate = dateFormate;

                HashMap<String, String> map = new HashMap<>();
                // Unread messages are shown in bold
                if (!tabsms.get(i).getLu()) {
                    // The bold tags wrap the raw text, so the binder below also renders any HTML
                    // inside a message.
                    sTexte = "<b>" + sTexte + "</b>";
                    sDate = "<b>" + sDate + "</b>";
                }
                // The keys are crossed, "date" holding the text and "message" the date. The
                // adapter's from/to arrays cross them back, so the date lands in R.id.date
                // and the text in messagesms; change both together.
                map.put("date", sTexte); // Voir le traitement dans SetViewBinder plus bas
                map.put("message", sDate); // Voir le traitement dans SetViewBinder plus bas
                listItem.add(map);
            }

            SimpleAdapter adapt = new SimpleAdapter(getActivity(), listItem, R.layout.itemsms,
                    new String[] { "message", "date" }, new int[] { R.id.date, R.id.messagesms });

            SimpleAdapter.ViewBinder binder = (view, object, value) -> {
                // Renders the HTML of the value (bold for unread messages)
                // Is the view we want to modify?
                if (view instanceof TextView) {
                    ((TextView)view).setText(Html.fromHtml(value));
                    // Returning true stops SimpleAdapter from overwriting the rendered HTML with
                    // the raw string.
                    return true;
                }
                // Views that are not TextViews keep SimpleAdapter's default binding.
                return false;
            };

            adapt.setViewBinder(binder);

            listeSms.setAdapter(adapt);
        }

        ActivityUtility.setFragmentRootViewWidth(rootView, activity, 2);

        //We set all the sms to "already read"
        ssource.setLu(Expediteur);

        // We close the database
        ssource.close();

        return rootView;
    }

    private void retrieveGraphicalElements(View container) {
        listeSms = (ListView) container.findViewById(R.id.list_sms);
        btTitle = (Button) container.findViewById(R.id.btTitle);
    }

    private void initListeners() {
        if (btTitle != null) {
            btTitle.setOnClickListener(v -> {
                ActivityUtility.closeFragmentLevel((AppCompatActivity)FragmentSms.this.getActivity(), fragmentLevel, fragmentLevel);
            });
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // fragmentLevel is 0 here when the bundle has no level, so the check still runs in that
        // case.
        if (fragmentLevel != -1) {
            // Check if a front refresh is needed
            ActivityUtility.needFragmentRefresh(fragmentLevel, (AppCompatActivity)getActivity());
        }
    }
}
