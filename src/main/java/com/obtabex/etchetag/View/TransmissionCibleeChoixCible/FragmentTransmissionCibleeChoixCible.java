/*
 * Reads stored activities and transmission targets from the database, files each target under the
 * label of every activity it belongs to, and shows the result as an expandable list. onCreateView
 * first reads the user server id and the fragment level, taken from the host activity's intent
 * extras on phones and from the fragment arguments on tablets, then builds the list once. The
 * fragment registers itself as the adapter's click listener. A tapped target opens the options
 * screen at the same fragment level, with the target key, the user id and the activity id. Tapping
 * the title closes this level.
 */
package com.obtabex.etchetag.View.TransmissionCibleeChoixCible;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.obtabex.etchetag.Model.ClassActivite;
import com.obtabex.etchetag.Model.ClassActiviteDataSource;
import com.obtabex.etchetag.Model.ClassTransmissionCibleeCible;
import com.obtabex.etchetag.Model.ClassTransmissionCibleeCibleDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.View.TransmissionCibleeDarOptions.ActivityTransmissionCibleeDarOptions;
import com.obtabex.etchetag.View.TransmissionCibleeDarOptions.FragmentTransmissionCibleeDarOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment de sélection de la cible pour une transmission ciblée.
 * Les cibles sont regroupées par activité.
 */
public class FragmentTransmissionCibleeChoixCible extends Fragment
        implements TransmissionCibleeCibleAdapter.OnCibleClickListener {

    /**
     * Filled by the generated binding during ButterKnife.bind in onCreateView, so it is usable
     * only after that call.
     */
    @BindView(R.id.liste_cibles)
    public RecyclerView listView_liste_cibles;

    private static final String LOG_TAG = FragmentTransmissionCibleeChoixCible.class.getSimpleName();
    /**
     * Assigned nowhere in the shown code.
     */
    private String cleUsager;
    /**
     * Stays 0 when the bundle carries no "fragment_level". It is passed both to closeFragmentLevel
     * and to showFragmentWithBundle.
     */
    private int fragmentLevel = 0;
    /**
     * Reset to null on every view creation. It stays null when the bundle has no
     * "idUsagerServeur", and then the key is left out of the bundle built in onCibleClick.
     */
    private Long idUsagerServeur;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_transmission_ciblee_choix_cible, container, false);
        ButterKnife.bind(this, rootView);

       Activity activity = getActivity();
       Bundle objectBundle = null;

        // Cleared so that a value from an earlier view creation does not survive when the new
        // bundle lacks the key.
        idUsagerServeur = null;
        // On phones the fragment is hosted by its own activity, so the data comes from the intent.
        // On tablets it comes from the arguments given to the fragment.
        if (!ActivityUtility.isTablet(activity)) {
            objectBundle = activity.getIntent().getExtras();
        } else {
            objectBundle = getArguments();
        }
        if (objectBundle != null) {
            if (objectBundle.containsKey("idUsagerServeur")) {
                idUsagerServeur = objectBundle.getLong("idUsagerServeur");
            }
            if (objectBundle.containsKey("fragment_level")) {
                fragmentLevel = objectBundle.getInt("fragment_level");
            }
        }

        // initialiser la liste des cibles
        initCiblesList();

        // ajuster la largeur de la vue racine du fragment
        ActivityUtility.setFragmentRootViewWidth(rootView, getActivity(), 2);
        return rootView;
    }

    /**
     * fermeture du fragment quand on clique sur titre
     */
    @Optional
    @OnClick(R.id.btTitle)
    void onTitleClick() {
        // The current level is passed as both bounds, so only this fragment's level is closed.
        ActivityUtility.closeFragmentLevel((AppCompatActivity)getActivity(), fragmentLevel, fragmentLevel);
    }


    /**
     * Lecture des cibles stockées en base afin de construire
     * la liste des cibles groupées par activité ; le groupe
     * est déplié lorsqu'il est le seul de la liste
     */
    private void initCiblesList() {
        // Liste des cibles stockées en base (avec leur code et leur libellé utilisateur)
        Parameters parameters = Parameters.getInstance();

        // Each data source is opened, read and closed at once. Everything after this works only on
        // the in-memory copies.
        ClassActiviteDataSource activiteDataSource = new ClassActiviteDataSource();
        activiteDataSource.open();
        // Indexed by activity id, so each target's activity label is looked up directly instead of
        // by scanning.
        LongSparseArray<ClassActivite> activiteList = activiteDataSource.getFullIndexedArray();
        activiteDataSource.close();

        ClassTransmissionCibleeCibleDataSource transmissionCibleeCibleDataSource = new ClassTransmissionCibleeCibleDataSource();
        transmissionCibleeCibleDataSource.open();
        // The display mode stored in Parameters decides which targets this call returns.
        List<ClassTransmissionCibleeCible> cibleList = transmissionCibleeCibleDataSource.getAll(parameters.getModeAffichageTC());
        transmissionCibleeCibleDataSource.close();

        // Keyed by activity id. valueAt later walks the keys in ascending order, so groups appear
        // sorted by activity id whatever order the targets come in.
        LongSparseArray<ActiviteTcGroupItem> tcGroupItems = new LongSparseArray<>();

        List<Long> idActiviteList;

        for (ClassTransmissionCibleeCible tcCible : cibleList){
            idActiviteList = tcCible.getActiviteIdList();
            // A target without an activity gets id 0. Because the creation branch below requires
            // an id above 0, such a target ends up in no group and is not shown.
            if (idActiviteList.size() == 0) {
                // idActivite 0 pour les cibles sans activité associée
                idActiviteList.add(0L);
            }

            // A target linked to several activities gets one item per activity, each item carrying
            // that activity's id. Example: a target linked to activities 3 and 7 appears in both
            // groups.
            for (Long idActivite : idActiviteList) {
                ActiviteTcGroupItem activiteTcGroup = tcGroupItems.get(idActivite);

                // The first target seen for an activity creates the group. Later targets for the
                // same id are appended in the else branch.
                if (activiteTcGroup == null) {
                    if (idActivite > 0) {
                        ClassActivite activite = activiteList.get(idActivite);
                        // Unknown activities and activities with an empty label create no group.
                        // Later targets with the same id also find no group, so they are all
                        // skipped.
                        if (activite != null && !TextUtils.isEmpty(activite.getLibelle())) {
                            ActiviteTcGroupItem newGroup = new ActiviteTcGroupItem(activite.getLibelle());

                            newGroup.addCible(TransmissionCibleeCibleItem.getFromClassTransmissionCibleeCible(tcCible, idActivite));
                            tcGroupItems.append(idActivite, newGroup);
                        }
                    }
                } else {
                    // Uses addCible, not addCibleIfNotExist, so a target that lists the same
                    // activity twice appears twice in that group.
                    activiteTcGroup.addCible(TransmissionCibleeCibleItem.getFromClassTransmissionCibleeCible(tcCible, idActivite));
                }
            }
        }

        int groupsSize = tcGroupItems.size();
        List<TransmissionCibleeCible_ActiviteGroup> groupList = new ArrayList<>();
        TransmissionCibleeCible_ActiviteGroup tcCibleExpandableGroup;

        // Converts each ActiviteTcGroupItem into the library's expandable group type, keeping its
        // label as the title and its target list as the children.
        for (int i = 0; i < groupsSize; i++) {
            ActiviteTcGroupItem groupItem = tcGroupItems.valueAt(i);
            tcCibleExpandableGroup = new TransmissionCibleeCible_ActiviteGroup(groupItem.getLibelle(), groupItem.getCibles());
            groupList.add(tcCibleExpandableGroup);
        }

        TransmissionCibleeCibleAdapter tcCibleAdapter = new TransmissionCibleeCibleAdapter(groupList);
        tcCibleAdapter.setOnCibleClickListener(this);

        // With a single activity, that group is shown already expanded so its targets are visible
        // without a tap. With several, all groups start collapsed.
        if (groupList.size() == 1) {
            tcCibleAdapter.toggleGroup(groupList.get(0));
        }

        LinearLayoutManager LayoutManager = new LinearLayoutManager(getActivity());

        listView_liste_cibles.setLayoutManager(LayoutManager);
        listView_liste_cibles.setAdapter(tcCibleAdapter);
    }

    /**
     * Affichage des options de transmission après sélection de la cible
     * @param cibleItem Item de cible sélectionné
     */
    @Override
    public void onCibleClick(TransmissionCibleeCibleItem cibleItem) {
        // The key is checked before anything is sent on, because the next screen is opened with
        // it.
        String cleCible = cibleItem.getCleCible();
        if ((cleCible == null) || (cleCible.length() <= 0)) {
            // consigner en cas d'erreur : situation qui ne doit pas arriver
            Log.e("etchetag", LOG_TAG + " / onItemClick : cleCible vide --> should not happen");
            return;
        }

        // The fragment can already be detached when the click is handled. The null check then
        // skips navigation.
        AppCompatActivity activity = ((AppCompatActivity) getActivity());
        if (activity != null) {
            Bundle objectbunble = new Bundle();

            objectbunble.putString("cleCible", cleCible);
            if (idUsagerServeur != null) {
                objectbunble.putLong("idUsagerServeur", idUsagerServeur);
            }
            // The activity id is the one the item was built with, so the same target tapped under
            // different activities sends different ids.
            objectbunble.putLong("activiteIdServer", cibleItem.getActiviteIdServer());
            ActivityUtility.showFragmentWithBundle(objectbunble, activity, ActivityTransmissionCibleeDarOptions.class,
                    FragmentTransmissionCibleeDarOptions.class, true, true, fragmentLevel, true);

        }
    }
}
