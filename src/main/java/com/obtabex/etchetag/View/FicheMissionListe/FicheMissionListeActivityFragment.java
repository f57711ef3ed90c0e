/*
 * Lists a user's fiches de mission as cards, one card per fiche, each card holding one button per
 * objet d'aide. The user key, server id and fragment level come from the intent extras when not on
 * a tablet, or from the fragment arguments on a tablet, where a banner is also coloured. Clicking
 * a button selects it and opens FragmentFicheMission one level deeper. The selection is cleared
 * again on resume and when that sub-fragment closes.
 */
package com.obtabex.etchetag.View.FicheMissionListe;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.obtabex.etchetag.Model.ClassAgence;
import com.obtabex.etchetag.Model.ClassAgenceDataSource;
import com.obtabex.etchetag.Model.ClassFicheMissionDataSource;
import com.obtabex.etchetag.Model.ClassFicheMissionObjetAide;
import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.View.FicheMission.ActivityFicheMission;
import com.obtabex.etchetag.View.FicheMission.FragmentFicheMission;

import java.util.List;

public class FicheMissionListeActivityFragment extends Fragment implements ActivityUtility.RefreshableFragment {
    private static final String LOG_TAG = FicheMissionListeActivity.class.getSimpleName();
    @BindView(R.id.ficheMissionList)
    LinearLayout layoutFicheMissionList;
    private String mCleUsager;
    private Long mIdUsagerServeur;
    private Parameters parameters;
    /**
     * Depth of this fragment in the stacked-fragment navigation; it stays 0 when the bundle has no
     * "fragment_level" entry.
     */
    private int fragmentLevel;

    public FicheMissionListeActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // ButterKnife.bind must run before refreshFicheMission, which uses layoutFicheMissionList.
        View rootView = inflater.inflate(R.layout.fragment_fiche_mission_liste, container, false);
        ButterKnife.bind(this, rootView);
        Bundle objectBundle;

        // On a tablet the fragment gets its values through arguments and shows its own banner in
        // the planning colour; otherwise the hosting activity's intent extras are read.
        if (!ActivityUtility.isTablet(getActivity())) {
            objectBundle = getActivity().getIntent().getExtras();
        } else {
            objectBundle = getArguments();
            RelativeLayout mbandeau = rootView.findViewById(R.id.bandeau);
            ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
            displayFunctionsDataSource.open();
            int icolor = displayFunctionsDataSource.getDisplayFunctionByName("planning")
                    .getColor();
            mbandeau.setBackgroundDrawable(new ColorDrawable(icolor));
            displayFunctionsDataSource.close();
        }

        if (objectBundle != null) {
            // Each key is checked before reading, so a missing key leaves its field at 0 or null
            // instead of overwriting it.
            if (objectBundle.containsKey("fragment_level")) {
                fragmentLevel = objectBundle.getInt("fragment_level", -1);
            }
            if (objectBundle.containsKey(FicheMissionListeActivity.CLE_USAGER)) {
                mCleUsager = objectBundle.getString(FicheMissionListeActivity.CLE_USAGER);
            }
            if (objectBundle.containsKey(FicheMissionListeActivity.ID_USAGER_SERVEUR)) {
                mIdUsagerServeur = objectBundle.getLong(FicheMissionListeActivity.ID_USAGER_SERVEUR);
            }
        }

        parameters = Parameters.getInstance();

        refreshFicheMission();

        ActivityUtility.setFragmentRootViewWidth(rootView, getActivity(), 2);

        return rootView;
    }

    /**
     * Rebuilds the card list from the data source, or hides it when display is turned off or
     * nothing is found.
     */
    private void refreshFicheMission() {
        // The list is hidden only when parameters exist and fiche display is off; if parameters is
        // null, the list is still built.
        if (parameters != null && !parameters.getAfficheFicheMission()) {
            layoutFicheMissionList.setVisibility(View.GONE);
        } else {
            // Old cards are removed first, so calling this again does not duplicate them.
            layoutFicheMissionList.removeAllViews();

            ClassFicheMissionDataSource ficheMissionDataSource = new ClassFicheMissionDataSource();
            ficheMissionDataSource.open();
            ClassAgenceDataSource agenceDataSource = new ClassAgenceDataSource();
            agenceDataSource.open();
            // The agency is read first because its multiple-fiche flag decides the query; a
            // missing agency is treated as allowing several fiches.
            ClassAgence agence = agenceDataSource.getMyAgence();
            agenceDataSource.close();
            List<Pair<ClassFicheMissionObjetAide, String>> fmObjetAideDateList = ficheMissionDataSource.getObjetAideDateEvaluationMapForUsager(mIdUsagerServeur, agence == null || agence.isMultipleFicheMission());
            ficheMissionDataSource.close();

            if (fmObjetAideDateList != null && fmObjetAideDateList.size() > 0) {
                // The -1 id and the null card force a new card for the first pair.
                long previousId = -1;
                CardView iCard = null;

                LinearLayout.LayoutParams iCardLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                iCardLayoutParams.setMargins(0, 0, 0, 12);

                // One card per fiche de mission, grouping its objets d'aide as buttons
                for (Pair<ClassFicheMissionObjetAide, String> iPair : fmObjetAideDateList) {
                    // A new card starts only when the fiche id differs from the previous pair's,
                    // so pairs of the same fiche must be adjacent: ids 5,5,7 give two cards, but
                    // 5,7,5 give three. The card title uses the first pair's date, and a single
                    // space when that date is empty.
                    if (iCard == null || previousId != iPair.first.getIdFicheMission()) {
                        iCard = (CardView) LayoutInflater.from(getContext()).inflate(R.layout.fiche_mission_card, null, false);
                        TextView titleTv = iCard.findViewById(R.id.titleTv);
                        titleTv.setText(!TextUtils.isEmpty(iPair.second) ? "Evaluation du " + iPair.second : " ");
                        layoutFicheMissionList.addView(iCard, iCardLayoutParams);
                        previousId = iPair.first.getIdFicheMission();
                    }

                    Button btFicheMission = new Button(getContext());
                    // The fiche id is stored in the tag; onObjetMissionClick reads it back and
                    // opens the fiche only when the tag is a Long.
                    btFicheMission.setTag(iPair.first.getIdFicheMission());
                    btFicheMission.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.button_beneficiaire_selector));
                    btFicheMission.setTextColor(Color.WHITE);
                    btFicheMission.setText(iPair.first.getLibelle());
                    btFicheMission.setOnClickListener(v -> onObjetMissionClick(v));
                    LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParam.setMargins(0, 0, 0, 5);
                    LinearLayout containerLayout = (LinearLayout) iCard.findViewById(R.id.containerLayout);
                    containerLayout.addView(btFicheMission, layoutParam);
                }
            } else {
                layoutFicheMissionList.setVisibility(View.GONE);
            }
        }
    }

    @Optional
    @OnClick(R.id.btTitle)
    public void onTitleClick() {
        ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(), fragmentLevel, fragmentLevel);
    }


    /**
     * Clears every selection, marks the clicked button, then opens its fiche at fragmentLevel + 1;
     * a negative id or a tag of any other type is only logged.
     */
    private void onObjetMissionClick(View v) {
        Object tag = v.getTag();
        // Clearing first leaves only the clicked button selected.
        unCheckAll();
        v.setSelected(true);
        if (tag != null && tag instanceof Long) {
            Long idFicheMission = (Long) tag;
            Log.v("etchetag", LOG_TAG + " / onObjetMissionClick : idFicheMission = " + idFicheMission);
            if (idFicheMission >= 0) {
                Bundle objectbundle = ActivityFicheMission.createBundleForIdFicheMission(idFicheMission);
                ActivityUtility.showFragmentWithBundle(objectbundle, (AppCompatActivity) getActivity(),
                        ActivityFicheMission.class, FragmentFicheMission.class, false, true, fragmentLevel + 1, true);
            } else {
                Log.e("etchetag", LOG_TAG + " / onObjetMissionClick : idFicheMission is incorrect --> should not happen");
            }
        } else {
            Log.e("etchetag", LOG_TAG + " / onObjetMissionClick : tag is not a Long instance --> should not happen");
        }
    }

    @Override
    public void refreshFragment() {

    }

    /**
     * Walks every card and clears the selected state of each button in it; this relies on every
     * child of the list being a card with a containerLayout, as refreshFicheMission adds them.
     */
    private void unCheckAll() {
        final int childCount = layoutFicheMissionList.getChildCount();
        for (int i = 0; i < childCount; i++) {
            CardView iCard = (CardView) layoutFicheMissionList.getChildAt(i);
            LinearLayout containerLayout = (LinearLayout) iCard.findViewById(R.id.containerLayout);
            for (int j = 0; j < containerLayout.getChildCount(); j++) {
                containerLayout.getChildAt(j).setSelected(false);
            }
        }
    }

    /**
     * Returning to this fragment drops the highlight left by the last click.
     */
    @Override
    public void onResume() {
        super.onResume();
        unCheckAll();
    }

    /**
     * Closing the opened fiche also clears the highlight of the button that opened it.
     */
    @Override
    public void onSubFragmentClosed() {
        unCheckAll();
    }
}
