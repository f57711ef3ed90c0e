/*
 * Lists the most recent absence requests as date and text rows, read through
 * ClassMessageDataSource.getAllMessageDemandedec. On a tablet the view also gets an add button
 * that opens the absence request screen one level deeper, and a title taken from the
 * "communicationAbsences" display function. refreshList rebuilds the whole adapter and runs when
 * the view is created, on each resume and whenever a child screen closes; refreshFragment does
 * nothing.
 */
package com.obtabex.etchetag.View;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obtabex.etchetag.Model.ClassMessage;
import com.obtabex.etchetag.Model.ClassMessageDataSource;
import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class FragmentHistoriqueAbsence extends Fragment implements ActivityUtility.RefreshableFragment {

    private Button btadd;
    private List<ClassMessage> listDemandeAbs;
    private Button btTitle;

    /**
     * Left at 0 when there is no bundle or no "fragment_level" key, so the add button then opens
     * its screen at level 1.
     */
    private int fragmentLevel;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();
        Bundle objectBundle;
        if (!ActivityUtility.isTablet(activity)) {
            objectBundle = activity.getIntent().getExtras();
        } else {
            objectBundle = getArguments();
        }

        if ((objectBundle != null) && (objectBundle.containsKey("fragment_level"))) {
            fragmentLevel = objectBundle.getInt("fragment_level", -1);
        }

        rootView = inflater.inflate(R.layout.fragment_historique_absence, container, false);

        // The add button and the title exist only in the tablet branch; on a phone btTitle stays
        // null.
        if (ActivityUtility.isTablet(activity)) {
            btadd = (Button) rootView.findViewById(R.id.btadd);
            btadd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtility.showFragmentWithBundle(
                            null,
                            (AppCompatActivity) getActivity(),
                            ActivityDemandeAbsence.class,
                            FragmentDemandeAbsence.class,
                            false,
                            true,
                            fragmentLevel + 1,
                            true
                    );
                }
            });

            // The title text comes from the label of the "communicationAbsences" display function,
            // with the data source opened only for that read.
            btTitle = (Button) rootView.findViewById(R.id.btTitle);
            if (btTitle != null) {
                ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
                displayFunctionsDataSource.open();
                String lTitle = displayFunctionsDataSource.getDisplayFunctionByName("communicationAbsences").getLibelle();
                displayFunctionsDataSource.close();

                btTitle.setText(lTitle);
            }
        }

        refreshList();

        ActivityUtility.setFragmentRootViewWidth(rootView, activity, 2);

        return rootView;
    }

    /**
     * Builds at most 25 rows, taken in the order the data source returns them. Each stored deposit
     * date string is parsed into a GregorianCalendar and shown in readable form; the keys "date"
     * and "texte" fill textViewDateValeur and textViewDemande. An empty result gives an empty
     * adapter, and the result must not be null because size() is called on it.
     */
    private void refreshList() {
        ClassMessageDataSource messagesource = new ClassMessageDataSource();
        messagesource.open();
        listDemandeAbs = messagesource.getAllMessageDemandedec();
        messagesource.close();

        ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
        if (listDemandeAbs.size() > 0) {
            for (int i = 0; ((i < listDemandeAbs.size()) && (i < 25)); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                GregorianCalendar date = DateUtility.getGregorianCalendarFromString(listDemandeAbs.get(i).getDateDepotWsString());
                map.put("date", DateUtility.getReadableDateStringFromGregorianCalendar(date));
                map.put("texte", listDemandeAbs.get(i).getCorpsMessage());
                listItem.add(map);
            }
        }

        ListView list = (ListView) rootView.findViewById(R.id.listViewHistAbsence);
        SimpleAdapter adapt = new SimpleAdapter(getActivity(), listItem, R.layout.fragment_historique_absence_item,
                new String[]{"date", "texte"}, new int[]{
                R.id.textViewDateValeur,
                R.id.textViewDemande});

        // Without the list view in the layout the adapter is built but not attached.
        if (list != null) {
            list.setAdapter(adapt);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshList();
    }

    @Override
    public void onSubFragmentClosed() {
        // Reloading when a child closes lets a request just filed show up without waiting for a
        // resume.
        refreshList();
    }

    @Override
    public void refreshFragment() {

    }
}
