/*
 * Shows the options list of a care record and opens its sub-screens in a stacked fragment layout.
 * onCreateView reads the user key, server id, record id and fragment level from intent extras on
 * phones or from fragment arguments on tablets. If the user key is absent it closes its own level;
 * otherwise it looks up the views and wires their clicks. Each option builds a Bundle from the
 * stored fields and shows the next screen one level deeper, while the title button closes the
 * current level.
 */
package com.obtabex.etchetag.View.DossierDeSoins;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.View.Constante.ActivityConstanteGraphique;
import com.obtabex.etchetag.View.Constante.FragmentConstanteGraphique;
import com.obtabex.etchetag.View.DossierInfirmier.ActivityDossierInfirmier;
import com.obtabex.etchetag.View.DossierInfirmier.FragmentDossierInfirmier;

public class FragmentDossierOptions extends Fragment {

    private static final String LOG_TAG = FragmentDossierInfirmier.class.getSimpleName();

    /**
     * This is the depth of this fragment in the stack. It stays -1 when the Bundle lacks
     * "fragment_level", and child screens are opened at fragmentLevel + 1.
     */
    private int fragmentLevel = -1;
    private String cleUsager = null;
    private String idArcadFiche = null;
    /**
     * Stays 0 when the Bundle carries no server id.
     */
    private Long idUsagerServeur = 0L;

    private Button btTitle;
    private LinearLayout lytCommentaireInfirmier;
    private LinearLayout lytConstantes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_dossier_options, container, false);

        Bundle objectBundle;
        // On a phone the fragment sits inside its own activity, so its data arrive as that
        // activity's intent extras. On a tablet they come as arguments, and the banner is given
        // the "beneficiaire" colour in place of an action bar.
        if (!ActivityUtility.isTablet(getActivity())) {
            objectBundle = getActivity().getIntent().getExtras();
        } else {
            objectBundle = getArguments();
            RelativeLayout mbandeau = (RelativeLayout) rootView.findViewById(R.id.bandeau);
            ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
            displayFunctionsDataSource.open();
            int icolor = displayFunctionsDataSource.getDisplayFunctionByName("beneficiaire").getColor();
            mbandeau.setBackgroundDrawable(new ColorDrawable(icolor));
            displayFunctionsDataSource.close();
        }

        if (objectBundle != null) {
            if (objectBundle.containsKey("fragment_level"))
                fragmentLevel = objectBundle.getInt("fragment_level", -1);
            // Keys from ActivityDossierInfirmier have the same string values as those of
            // ActivityDossierOptions, so Bundles from both helpers are read here.
            if (objectBundle.containsKey(ActivityDossierInfirmier.CLE_USAGER))
                cleUsager = objectBundle.getString(ActivityDossierInfirmier.CLE_USAGER);
            if (objectBundle.containsKey(ActivityDossierInfirmier.ID_USAGER_SERVEUR))
                idUsagerServeur = objectBundle.getLong(ActivityDossierInfirmier.ID_USAGER_SERVEUR);
            if (objectBundle.containsKey(ActivityDossierInfirmier.ID_ARCAD_FICHE))
                idArcadFiche = objectBundle.getString(ActivityDossierInfirmier.ID_ARCAD_FICHE);
        }

        // Without a user key no option can be opened, so the level is closed and the listeners and
        // width setup are never reached.
        if (cleUsager == null) {
            Log.e("etchetag", LOG_TAG + " / onCreateView: cleUsager is null in bundle --> should not happen ");
            ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(), fragmentLevel, fragmentLevel);
            return rootView;
        }

        retrieveGraphicalElements(rootView);
        initListeners();
        ActivityUtility.setFragmentRootViewWidth(rootView, getActivity(), 2);
        return rootView;
    }

    private void initListeners() {
        if (btTitle != null)
            btTitle.setOnClickListener(v -> {
                ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(), fragmentLevel, fragmentLevel);
            });
        // The view null checks skip any view the layout lacks. cleUsager is already non-null here
        // because of the early return in onCreateView.
        if (lytCommentaireInfirmier != null && cleUsager != null) lytCommentaireInfirmier.setOnClickListener(v -> {
            // This helper accepts a server id of 0, so the default id still gives a Bundle.
            Bundle objectBundle = ActivityDossierInfirmier.createBundleForCleUsager(cleUsager, idUsagerServeur, idArcadFiche);
            ActivityUtility.showFragmentWithBundle(objectBundle, (AppCompatActivity) getActivity(), ActivityDossierInfirmier.class, FragmentDossierInfirmier.class, false, true, fragmentLevel + 1, true);
        });
        if (lytConstantes != null && cleUsager != null) lytConstantes.setOnClickListener(v -> {
            // This helper returns null for a server id of 0 or below, so with the default id the
            // next screen is shown with a null Bundle.
            Bundle objectBundle = ActivityDossierOptions.createBundleForCleUsager(cleUsager, idUsagerServeur, idArcadFiche);
            ActivityUtility.showFragmentWithBundle(objectBundle, (AppCompatActivity) getActivity(), ActivityConstanteGraphique.class, FragmentConstanteGraphique.class, false, true, fragmentLevel + 1, false);
        });
    }

    private void retrieveGraphicalElements(View rootView) {
        btTitle = (Button) rootView.findViewById(R.id.btTitle);
        lytCommentaireInfirmier = (LinearLayout) rootView.findViewById(R.id.lyt_commentaire_infirmier);
        lytConstantes = (LinearLayout) rootView.findViewById(R.id.lyt_constantes);
    }
}
