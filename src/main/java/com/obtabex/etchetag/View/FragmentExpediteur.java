/*
 * Shows a list of senders for either SMS or app messages, chosen by the "TypeListe" bundle value,
 * and opens the conversation of a tapped sender as a fragment one level deeper. onCreateView gets
 * its bundle from the activity intent on a phone or from the fragment arguments on a tablet. It
 * fills the shared adapter through refreshListeSMS or refreshListeMessage, and on a tablet it
 * opens the first sender at once. Both show methods look up the sender's key in the salarie data
 * source and pass the keys to ActivityUtility.showFragmentWithBundle at fragmentLevel + 1, then
 * highlight that sender; onSubFragmentClosed clears the highlight. onResume and refreshFragment
 * reload the same kind of list, so they rely on typeListe having been set by onCreateView.
 */
package com.obtabex.etchetag.View;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.obtabex.etchetag.Model.ClassExpediteur;
import com.obtabex.etchetag.Model.ClassMessageDataSource;
import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.Model.ClassSalarie;
import com.obtabex.etchetag.Model.ClassSalarieDataSource;
import com.obtabex.etchetag.Model.ClassSmsDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.View.Adapters.AdapterExpediteur;
import com.obtabex.etchetag.View.Message.ActivityMessagerie;
import com.obtabex.etchetag.View.Message.FragmentMessage;
import com.obtabex.etchetag.View.SalarieList.ActivitySalarieListe;
import com.obtabex.etchetag.View.SalarieList.FragmentSalarieList;

import java.util.ArrayList;
import java.util.List;

public class FragmentExpediteur extends Fragment implements ActivityUtility.RefreshableFragment {

    /**
     * "SMS" selects the SMS list and any other non-null value selects the message list; null makes
     * refreshFragment a no-op.
     */
    private String typeListe;
    /**
     * Last list loaded by either refresh method; onCreateView reads its first entry to open a
     * sender automatically on a tablet.
     */
    private List<ClassExpediteur> listeExpediteurs;

    /**
     * Stays -1 when the bundle has no "fragment_level"; every screen opened from here is placed at
     * fragmentLevel + 1.
     */
    private int fragmentLevel = -1;

    private Button btTitle = null;
    private Button btadd;

    private AdapterExpediteur expediteurAdapteur;
    ClassMessageDataSource datasourcemessage;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_expediteur, container, false);

        AppCompatActivity activity = (AppCompatActivity) getActivity();

        ListView listViewExpediteurs = (ListView) rootView.findViewById(R.id.listexpediteur);
        btTitle = (Button) rootView.findViewById(R.id.btTitle);

        expediteurAdapteur = new AdapterExpediteur(activity);

        // The same keys are read from the intent extras on a phone and from the fragment arguments
        // on a tablet.
        Bundle objectBundle;
        if (!ActivityUtility.isTablet(activity)) {
            objectBundle = activity.getIntent().getExtras();
        } else {
            objectBundle = getArguments();
            RelativeLayout mBandeau = (RelativeLayout) rootView.findViewById(R.id.messageHeader);
            // On a tablet the header takes the colour of the "message" display function; the data
            // source is opened only around that single read.
            ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
            displayFunctionsDataSource.open();
            int iColor = displayFunctionsDataSource.getDisplayFunctionByName("message").getColor();
            mBandeau.setBackgroundDrawable(new ColorDrawable(iColor));
            displayFunctionsDataSource.close();
        }

        typeListe = null;
        if (objectBundle != null) {
            typeListe = objectBundle.getString("TypeListe");
            // With "SMS", for example, the title reads "< Expéditeurs SMS".
            if ((btTitle != null) && (typeListe != null))
                btTitle.setText("< Expéditeurs " + typeListe);

            if (objectBundle.containsKey("fragment_level")) {
                fragmentLevel = objectBundle.getInt("fragment_level");
            }

        }
        // With no list type the fragment closes its own level and returns the inflated view
        // without binding the list or any click handler.
        if (typeListe == null) {
            ActivityUtility.closeFragmentLevel(activity, fragmentLevel, fragmentLevel);
            return rootView;
        }
        if (ActivityUtility.isTablet(activity)) {
            btadd = (Button) rootView.findViewById(R.id.btadd);
            // SMS lists hide the add button, but the listener below is still attached.
            if (typeListe.equals("SMS")){
                btadd.setVisibility(View.GONE);
            }

            // The add button opens the salarie list one level deeper, with no bundle.
            btadd.setOnClickListener(v -> ActivityUtility.showFragmentWithBundle(
                    null,
                    (AppCompatActivity) getActivity(),
                    ActivitySalarieListe.class,
                    FragmentSalarieList.class,
                    false,
                    true,
                    fragmentLevel + 1,
                    true));
        }

        // The list is loaded before setAdapter, so the adapter already holds the senders when the
        // ListView first binds it.
        if (typeListe.equals("SMS")) {
            refreshListeSMS();
            listViewExpediteurs.setAdapter(expediteurAdapteur);

            listViewExpediteurs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.v("msm fragment ","on item click listner");
                    ClassExpediteur expediteur = expediteurAdapteur.getExpediteurAtPosition(position);

                    showSmsFromExpediteur(expediteur);
                }
            });

            // On a tablet the first sender opens straight away in the next pane; an empty or null
            // list opens nothing.
            if (ActivityUtility.isTablet(activity)) {
                if (listeExpediteurs != null && listeExpediteurs.size() > 0)
                    showSmsFromExpediteur(listeExpediteurs.get(0));
            }

        } else {
            refreshListeMessage();
            listViewExpediteurs.setAdapter(expediteurAdapteur);

            listViewExpediteurs.setOnItemClickListener((parent, view, position, id) -> {
                ClassExpediteur expediteur = expediteurAdapteur.getExpediteurAtPosition(position);

                showMessagesFromExpediteur(expediteur);
            });

            if (ActivityUtility.isTablet(activity)) {
                if (listeExpediteurs != null && listeExpediteurs.size() > 0)
                    showMessagesFromExpediteur(listeExpediteurs.get(0));
            }
        }

        if (btTitle != null) {
            btTitle.setOnClickListener(v -> {
                AppCompatActivity activity1 = (AppCompatActivity) getActivity();

                // The title button closes this fragment's own level, passing the level as both
                // bounds.
                ActivityUtility.closeFragmentLevel(activity1, fragmentLevel, fragmentLevel);
            });
        }

        ActivityUtility.setFragmentRootViewWidth(rootView, getActivity(), 2);

        return rootView;
    }

    /**
     * Does nothing for a null sender. The bundle carries the content key as "expediteurTrue", the
     * displayed sender as "expediteur", the server id as "expediteurId" and the "fromApo" flag.
     * When no salarie matches the key, the screen still opens without "expediteurId".
     */
    public void showMessagesFromExpediteur(ClassExpediteur expediteur) {
        if (expediteur != null) {

            ClassSalarieDataSource sds = new ClassSalarieDataSource();
            sds.open();
            ClassSalarie s = sds.getSalarieByCle(expediteur.getContentKey());
            sds.close();

            Bundle objectbunble = new Bundle();
            objectbunble.putString("expediteurTrue",expediteur.getContentKey());
            objectbunble.putString("expediteur",expediteur.getExpediteur());
            if (s != null) {
                // A salarie found without a server id stops here, so nothing opens and the
                // highlight is left unchanged.
                if (s.getIdSalarieServeur() == null) return;
                objectbunble.putLong("expediteurId",s.getIdSalarieServeur());
            }
            objectbunble.putBoolean("fromApo", expediteur.getFromApo());

            ActivityUtility.showFragmentWithBundle(
                    objectbunble,
                    (AppCompatActivity) getActivity(),
                    ActivityMessagerie.class,
                    FragmentMessage.class,
                    false,
                    true,
                    fragmentLevel + 1,
                    true
            );

            // The highlight is set after the child screen is requested; onSubFragmentClosed resets
            // it to null.
            expediteurAdapteur.setSelectedContent(expediteur.getContentKey());
        }
    }

    /**
     * Works like showMessagesFromExpediteur but opens the SMS screen and sends no "fromApo". A
     * salarie without a server id still opens the screen, only without "expediteurId".
     */
    public void showSmsFromExpediteur(ClassExpediteur expediteur) {
        if (expediteur != null) {

            ClassSalarieDataSource sds = new ClassSalarieDataSource();
            sds.open();
            ClassSalarie s = sds.getSalarieByCle(expediteur.getContentKey());
            sds.close();

            Bundle objectbunble = new Bundle();
            objectbunble.putString("expediteurTrue",expediteur.getContentKey());
            objectbunble.putString("expediteur",expediteur.getExpediteur());
            if (s != null && s.getIdSalarieServeur() != null) {
                objectbunble.putLong("expediteurId",s.getIdSalarieServeur());
            }

            ActivityUtility.showFragmentWithBundle(
                    objectbunble,
                    (AppCompatActivity) getActivity(),
                    ActivitySms.class,
                    FragmentSms.class,
                    false,
                    true,
                    fragmentLevel + 1,
                    true
            );

            expediteurAdapteur.setSelectedContent(expediteur.getContentKey());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on every resume, so counts and senders follow changes made in child
        // screens.
        refreshFragment();
    }

    /**
     * On Android 11 (API R) and above getAllExpediteurUpdate is used, otherwise getAllExpediteur;
     * the data source is closed before the adapter gets the list.
     */
    public void refreshListeSMS() {
        ClassSmsDataSource ssource = new ClassSmsDataSource(getActivity());
        ssource.open();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            listeExpediteurs = ssource.getAllExpediteurUpdate(getActivity());
        } else {
            listeExpediteurs = ssource.getAllExpediteur(getActivity());
        }
        ssource.close();

        expediteurAdapteur.setListe(listeExpediteurs);
    }

    /**
     * Loads the message senders into the adapter, then counts unacknowledged messages for each
     * sender in list order, so index i of the counts matches sender i in the adapter. For counts
     * [0, 2, 1] the total is 3 and nothing else happens. For [0, 0], or for an empty sender list,
     * the total is 0 and every message is marked acknowledged.
     */
    public void refreshListeMessage() {
        ClassMessageDataSource messageDataSource = new ClassMessageDataSource();
        messageDataSource.open();
        listeExpediteurs = messageDataSource.getAllExpediteur(getActivity());
        messageDataSource.close();

        expediteurAdapteur.setListe(listeExpediteurs);

        ArrayList<Integer> lListNonAck = new ArrayList<>();
        ClassMessageDataSource lMessageDS = new ClassMessageDataSource();
        lMessageDS.open();
        for(ClassExpediteur iExpe : listeExpediteurs) {
            // The count is looked up by the displayed sender value, not by the content key used
            // elsewhere.
            lListNonAck.add(lMessageDS.getNumberMessagesNonAcquittedForCorrespondant(iExpe.getExpediteur()));
        }
        lMessageDS.close();

        int lNbTotal = 0;
        for(int iNb : lListNonAck) {
            lNbTotal += iNb;
        }
        // A zero total over all listed senders leads to setAllMessagesAcquitted, which covers
        // every message the data source holds.
        if (lNbTotal == 0) {
            lMessageDS.open();
            lMessageDS.setAllMessagesAcquitted();
            lMessageDS.close();
        }

        expediteurAdapteur.setListNonAck(lListNonAck);
    }

    @Override
    public void onSubFragmentClosed() {
        // The adapter is null if onCreateView has not run yet.
        if (expediteurAdapteur != null) {
            expediteurAdapteur.setSelectedContent(null);
        }
    }

    @Override
    public void refreshFragment() {
        // Also covers the early return in onCreateView, where no list type was found.
        if (typeListe == null) {
            return;
        }

        if (typeListe.equals("SMS")) {
            refreshListeSMS();
        } else {
            refreshListeMessage();
        }
    }
}
