/*
 * Shows the details of one mission sheet. On phones the sheet id comes from the host activity's
 * intent extras; on tablets it comes from the fragment arguments, and the tablet path also tints
 * the header band. refreshFicheMissionData loads the record through ClassFicheMissionDataSource
 * and fills each section. A section is hidden when its data is empty. Contacts are split into
 * external contacts and evaluators. For both, the phone number and call button are governed by
 * Parameters settings. The call button stores its number as the view tag, and onBtCallClick reads
 * that tag to place the call. The free-parameter button opens another screen one fragment level
 * deeper.
 */
package com.obtabex.etchetag.View.FicheMission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Dimension;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.obtabex.etchetag.Model.ClassFicheMission;
import com.obtabex.etchetag.Model.ClassFicheMissionDataSource;
import com.obtabex.etchetag.Model.ClassFicheMissionNatureAide;
import com.obtabex.etchetag.Model.ClassFicheMissionObjetAide;
import com.obtabex.etchetag.Model.ClassFicheMissionPersContacter;
import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.View.FicheMissionWebView.ActivityParametresLibres;
import com.obtabex.etchetag.View.FicheMissionWebView.FragmentParametresLibres;

import java.util.ArrayList;
import java.util.List;

public class FragmentFicheMission extends Fragment {

    private static final String LOG_TAG = FragmentFicheMission.class.getSimpleName();

    /**
     * These values are compared with Parameters.getContactExterneVisible and
     * getEvaluateursVisible. With 0 the phone number is hidden. With 1 the number is shown without
     * a call button. With 2 the call button is also shown, unless calls are blocked.
     */
    public static final int CONTACT_EXTERNE_INVISIBLE = 0;
    public static final int CONTACT_EXTERNE_VISIBLE = 1;
    public static final int CONTACT_EXTERNE_APPELABLE = 2;

    /**
     * Stays -1 unless the incoming Bundle holds "fragment_level". It is passed to
     * closeFragmentLevel, and the free-parameter screen is opened at this level plus one.
     */
    private int fragmentLevel = -1;
    /**
     * A negative value means no sheet was passed. refreshFicheMissionData then does nothing and
     * the layout keeps its inflated defaults.
     */
    private long idFicheMission = -1;
    @BindView(R.id.parametreLibre)
    Button buttonParametreLibre;
    @BindView(R.id.blocMail)
    LinearLayout blocMail;
    @BindView(R.id.blocObjectif)
    View blocObjectif;
    @BindView(R.id.blocNature)
    View blocBesoins;
    @BindView(R.id.blocDescription)
    View blocDescription;
    @BindView(R.id.blocEvaluateur)
    View blocEvaluateur;
    @BindView(R.id.blocContact)
    View blocContact;
    @BindView(R.id.blocInfos)
    View blocInfos;
    @BindView(R.id.blocParametreLibre)
    View blocParametreLibre;
    @Nullable
    @BindView(R.id.btTitle)
    Button btTitle;

    @BindView(R.id.mail)
    TextView tvMail;
    @BindView(R.id.description)
    TextView tvDescription;
    @BindView(R.id.objetAideList)
    LinearLayout objetAideList;
    @BindView(R.id.natureList)
    LinearLayout natureList;
    @BindView(R.id.evaluateurLayout)
    LinearLayout evaluateurTable;
    @BindView(R.id.objectif)
    TextView tvObjectif;

    //--------- Tableau des contact externe
    @BindView(R.id.contactLayout)
    LinearLayout contactTable;
    @BindView(R.id.typeUsager)
    TextView tvTypeUsager;
    @BindView(R.id.modeDeVie)
    TextView tvModeVie;
    @BindView(R.id.presencedAnimaux)
    TextView tvPresencedAnimaux;
    @BindView(R.id.situationFamiliale)  TextView  tvSituationFamiliale;
    @BindView(R.id.accessibilite)
    TextView tvAccessibilite;
    @BindView(R.id.logement)
    TextView tvLogement;
    @BindView(R.id.transport)
    TextView tvTransport;
    @BindView(R.id.arret)
    TextView tvArret;


    //------ éléments d'infos spécifiques
    @BindView(R.id.medecinTraitant)
    TextView tvMedecinTraitant;


    /**
     * Set by refreshFicheMissionData. The free-parameter click listener reads it again at click
     * time.
     */
    private ClassFicheMission ficheMission = null;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_fiche_mission, container, false);
        // Binding must happen before refreshFicheMissionData runs, because every bound field it
        // writes to is null until then.
        ButterKnife.bind(this, rootView);

        FragmentActivity fragmentActivity = getActivity();

        Bundle objectBundle = null;
        // Phones read the activity's intent extras, which
        // ActivityFicheMission.createBundleForIdFicheMission can build. Tablets read the fragment
        // arguments instead.
        if (!ActivityUtility.isTablet(fragmentActivity)) objectBundle = fragmentActivity.getIntent().getExtras();
        else {

            objectBundle = getArguments();

            RelativeLayout bandeau = rootView.findViewById(R.id.bandeau);

            ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
            // Opened just for the colour lookup and closed right after, the same way as in
            // ActivityFicheMission.
            displayFunctionsDataSource.open();
            int color = displayFunctionsDataSource.getDisplayFunctionByName("planning").getColor();
            bandeau.setBackgroundDrawable(new ColorDrawable(color));
            displayFunctionsDataSource.close();
        }

        // On récupère l'id de la fiche mission transmise
        if (objectBundle != null) {
            // The containsKey guards keep the defaults of -1 when a key is absent.
            if (objectBundle.containsKey("fragment_level")) fragmentLevel = objectBundle.getInt("fragment_level", -1);

            if (objectBundle.containsKey(ActivityFicheMission.CLE_ID_FICHE_MISSION)) idFicheMission = objectBundle.getLong(ActivityFicheMission.CLE_ID_FICHE_MISSION);
        }

        // Runs only after both ids have been read from the Bundle, because it depends on
        // idFicheMission.
        refreshFicheMissionData();

        //---------- On défini la largeur de la vue ------------
        ActivityUtility.setFragmentRootViewWidth(rootView, getActivity(), 2);
        //-------------------------------------------------------

        return rootView;
    }

    /**
     * Opens the data source, fetches the record by id and closes the source before touching any
     * view. It returns early, leaving the layout unchanged, when the id is negative or no record
     * is found. Precondition: the three list getters must return non-null lists, because isEmpty
     * is called on them directly.
     */
    private void refreshFicheMissionData() {

        if (idFicheMission < 0) return;

        ClassFicheMissionDataSource ficheMissionDataSource = new ClassFicheMissionDataSource();
        ficheMissionDataSource.open();
        ficheMission = ficheMissionDataSource.getFicheMissionById(idFicheMission);
        ficheMissionDataSource.close();

        if (ficheMission == null) return;


        // Becomes true as soon as any of the nine personal fields below is non-empty, so blocInfos
        // is shown when at least one of them has text.
        boolean affInfospersonnelles = false;
        //--------- type de logement, transport, arrêt et accessibilité -----------
        String typelogement = ficheMission.getTypeLogement();
        if (typelogement != null && typelogement.length() > 0) {

            // The field label is coloured through a font tag and passed through Html.fromHtml
            // together with the value.
            tvLogement.setText(Html.fromHtml("<font color=\"#1CA1E2\">Type de logement:</font> " + typelogement));

            affInfospersonnelles = true;
        }
        else tvLogement.setVisibility(View.GONE);

        String transport = ficheMission.getTransport();
        if (transport != null && transport.length() > 0) {

            tvTransport.setText(Html.fromHtml("<font color=\"#1CA1E2\">Transport:</font> " + transport));

            affInfospersonnelles = true;
        }
        else tvTransport.setVisibility(View.GONE);

        String arret = ficheMission.getArret();
        if (arret != null && arret.length() > 0) {

            tvArret.setText(Html.fromHtml("<font color=\"#1CA1E2\">Arrêt:</font> " + arret));

            affInfospersonnelles = true;
        }
        else tvArret.setVisibility(View.GONE);

        String accessibilite = ficheMission.getAccessibilite();
        if (accessibilite != null && accessibilite.length() > 0) {

            tvAccessibilite.setText(Html.fromHtml("<font color=\"#1CA1E2\">Accessibilité:</font> " + accessibilite));

            affInfospersonnelles = true;
        }
        else tvAccessibilite.setVisibility(View.GONE);
        //-------------------------------------------------------------------------------------------------------------------

        String modeDeVie = ficheMission.getModeVie();
        if (modeDeVie != null && modeDeVie.length() > 0) {

            tvModeVie.setText(Html.fromHtml("<font color=\"#1CA1E2\">Mode de vie:</font> " + modeDeVie));

            affInfospersonnelles = true;
        }
        else tvModeVie.setVisibility(View.GONE);

        String medecinTraitant = ficheMission.getMedecinTraitant();
        if (medecinTraitant != null && medecinTraitant.length() > 0) {

            tvMedecinTraitant.setText(Html.fromHtml("<font color=\"#1CA1E2\">Médecin traitant:</font> " + medecinTraitant));

            affInfospersonnelles = true;
        }
        else tvMedecinTraitant.setVisibility(View.GONE);

        String TypeUsager = ficheMission.getTypeUsager();
        // TextUtils.isEmpty is the same null-or-zero-length test as the explicit checks above.
        if(!TextUtils.isEmpty(TypeUsager)){
            tvTypeUsager.setText(Html.fromHtml("<font color=\"#1CA1E2\">Type d'usager:</font> "+TypeUsager));
            affInfospersonnelles = true;
        }else tvTypeUsager.setVisibility(View.GONE);

        String situationFamiliale  = ficheMission.getSituationFamiliale();
        if(!TextUtils.isEmpty(situationFamiliale )){
            tvSituationFamiliale.setText(Html.fromHtml("<font color=\"#1CA1E2\">Situation familiale:</font> "+situationFamiliale));
            affInfospersonnelles = true;
        }else tvSituationFamiliale.setVisibility(View.GONE);

        String presencedAnimaux = ficheMission.getPresenceAnimaux();
        if(!TextUtils.isEmpty(presencedAnimaux)){
            tvPresencedAnimaux.setText(Html.fromHtml("<font color=\"#1CA1E2\">Présence d'animaux:</font> "+ presencedAnimaux));
            affInfospersonnelles = true;
        }else tvPresencedAnimaux.setVisibility(View.GONE);

        // Example: when all nine fields are null or "", every row is gone and the whole block is
        // hidden as well.
        blocInfos.setVisibility(affInfospersonnelles?(View.VISIBLE):(View.GONE));



        // Unlike the personal fields, this block is set explicitly to VISIBLE or GONE in both
        // branches.
        if (!TextUtils.isEmpty(ficheMission.getObjectif())) {
            blocObjectif.setVisibility(View.VISIBLE);
            tvObjectif.setText(ficheMission.getObjectif());
        }
        else blocObjectif.setVisibility(View.GONE);

        //------------ Description ------------
        String description = ficheMission.getDescription();
        if (description != null && description.length() > 0) {

            tvDescription.setText(description);

            blocDescription.setVisibility(View.VISIBLE);
        }
        else {

            // When the description is empty, the text is cleared as well as the block hidden, so
            // no stale text stays in the view.
            tvDescription.setText("");

            blocDescription.setVisibility(View.GONE);
        }
        //--------------------------------------

        //-------- Mail ----------
        String mail = ficheMission.getEmail();
        if (mail != null && mail.length() > 0) {

            tvMail.setText(mail);

            blocMail.setVisibility(View.VISIBLE);

        }
        else {

            tvMail.setText("");

            blocMail.setVisibility(View.GONE);
        }
        //----------------------------


        Context context = getActivity();

        //--------- Affiche les natures d'aide ---------
        natureList.removeAllViews();
        List<ClassFicheMissionNatureAide> natureAideListe = ficheMission.getNatureAideList();
        boolean blocBesoinsVisible = false;
        // Null entries and entries with an empty nature label are skipped. A row's comment line is
        // hidden when the comment is empty.
        if (!natureAideListe.isEmpty()) for (ClassFicheMissionNatureAide natureAide: natureAideListe) {

            if (natureAide == null) continue;

            String libelle = natureAide.getNature();

            if (!TextUtils.isEmpty(libelle)) {

                View rowNature = View.inflate(context, R.layout.nature_aide, null);

                TextView tvTitle = rowNature.findViewById(R.id.tvTitle);
                TextView tvCommentaire = rowNature.findViewById(R.id.tvCommentaire);

                tvTitle.setText(libelle);
                if (!TextUtils.isEmpty(natureAide.getCommentaire())) tvCommentaire.setText(natureAide.getCommentaire());
                else tvCommentaire.setVisibility(View.GONE);

                natureList.addView(rowNature);

                blocBesoinsVisible = true;
            }
        }

        // Example: a list holding [null, an entry with nature ""] adds no row, so the needs block
        // stays GONE.
        blocBesoins.setVisibility(blocBesoinsVisible?View.VISIBLE:View.GONE);


        //----------- Affiche les objet d'aide ------------
        objetAideList.removeAllViews();
        List<ClassFicheMissionObjetAide> objetAideListe = ficheMission.getObjetAideList();
        if (!objetAideListe.isEmpty()) for (ClassFicheMissionObjetAide objetAide: objetAideListe) {

            if (objetAide == null) continue;

            String libelle = objetAide.getLibelle();

            if (libelle != null && libelle.length() > 0) {

                TextView tvObjetAide = new TextView(context);

                tvObjetAide.setTextColor(context.getResources().getColor(R.color.white));
                tvObjetAide.setText(libelle);
                tvObjetAide.setTypeface(null, Typeface.BOLD);
                tvObjetAide.setTextSize(Dimension.SP, 16);

                objetAideList.addView(tvObjetAide);
            }
        }


        //----------- Contacteur & evaluateurs -------------
        List<ClassFicheMissionPersContacter> persContacterListe = ficheMission.getPersContactList();
        // Evaluators are collected here during the first pass and drawn in a second pass into
        // their own table. External contacts are drawn right away.
        List<ClassFicheMissionPersContacter> evaluateurListe = new ArrayList<>();
        boolean blocContactVisible = false;
        if (!persContacterListe.isEmpty()) for (ClassFicheMissionPersContacter persContacter: persContacterListe) {

            if (persContacter == null) continue;

            if (persContacter.isEvaluateur()) evaluateurListe.add(persContacter);
            else {

                // getContactExterneView always returns an inflated row. Each non-null
                // non-evaluator therefore adds a row and makes blocContact visible.
                View rowContact = getContactExterneView(persContacter);

                if (rowContact != null) {
                    contactTable.addView(rowContact);

                    blocContactVisible = true;
                }
            }
        }

        if (blocContactVisible) blocContact.setVisibility(View.VISIBLE);
        else blocContact.setVisibility(View.GONE);

        boolean blocEvaluateursVisible = false;
        if (!evaluateurListe.isEmpty()) for (ClassFicheMissionPersContacter evaluateur: evaluateurListe) {

            if (evaluateur == null) continue;

            if (!evaluateur.isEvaluateur()) continue;

            View rowEvaluateur = getEvaluateurView(evaluateur);

            if (rowEvaluateur != null) {

                evaluateurTable.addView(rowEvaluateur);

                blocEvaluateursVisible = true;
            }
        }

        // The evaluator block is shown only when at least one evaluator row was added.
        blocEvaluateur.setVisibility(blocEvaluateursVisible?View.VISIBLE:View.GONE);


        //------ Paramètre libre --------
        Parameters parameters = Parameters.getInstance();
        // The block is shown only when the global free-parameter setting is on and this record has
        // a non-empty free parameter.
        if (parameters.getParametreLibre() && !TextUtils.isEmpty(ficheMission.getParametreLibre())) {

            blocParametreLibre.setVisibility(View.VISIBLE);

            // The value is re-read from ficheMission on each click. The target screen is opened at
            // fragmentLevel + 1, so level 0 opens level 1.
            buttonParametreLibre.setOnClickListener((view)-> {

                String parametreLibre = ficheMission.getParametreLibre();

                Bundle objectbundle = ActivityParametresLibres.createBundleForWebViewFicheMission(parametreLibre);

                ActivityUtility.showFragmentWithBundle(objectbundle, (AppCompatActivity) getActivity(), ActivityParametresLibres.class, FragmentParametresLibres.class, false, true, fragmentLevel + 1, true);
            });
        }
        else blocParametreLibre.setVisibility(View.GONE);
        //------------------------------
    }

    /**
     * Builds an evaluator row from the same layout as external contacts. The link field is hidden,
     * and the phone is governed by getEvaluateursVisible. Example: with setting 1 the number is
     * shown and the call button is hidden. With setting 2 and calls not blocked, the button is
     * wired to onBtCallClick. With setting 0, or when there is no number, both are hidden.
     */
    private View getEvaluateurView(ClassFicheMissionPersContacter evaluateur) {

        Parameters parameters = Parameters.getInstance();

        View result = View.inflate(getContext(), R.layout.row_contact_externe, null);

        // Nom de l'évaluateur
        TextView tvNom = result.findViewById(R.id.tvNom);
        if (!TextUtils.isEmpty(evaluateur.getNomPrn())) tvNom.setText(evaluateur.getNomPrn());
        else tvNom.setText("-");

        TextView tvLien = result.findViewById(R.id.tvLien);
        ImageButton ibCall = result.findViewById(R.id.ibCall);
        // le lien n'est pas affiché pour un évaluateur
        tvLien.setVisibility(View.GONE);

        // Telephone de l'évaluateur
        TextView tvTelephone = result.findViewById(R.id.tvTelephone);
        if (parameters.getEvaluateursVisible() != CONTACT_EXTERNE_INVISIBLE && !TextUtils.isEmpty(evaluateur.getTelephone())) {

            // The number is trimmed only for display. The tag set on the call button keeps the
            // number as returned by the getter.
            tvTelephone.setText("Tél: " + evaluateur.getTelephone().trim());

            // Btn call de l'évaluateur
            if (!parameters.getAppelBloques() && parameters.getEvaluateursVisible() == CONTACT_EXTERNE_APPELABLE) {

                // The tag is how onBtCallClick learns which number to dial.
                ibCall.setTag(evaluateur.getTelephone());
                ibCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBtCallClick(view);
                    }
                });
            }
            else ibCall.setVisibility(View.GONE);
        }
        else {
            tvTelephone.setVisibility(View.GONE);

            ibCall.setVisibility(View.GONE);
        }

        return result;
    }

    /**
     * Builds an external-contact row. It shows the name and link, each replaced by "-" when empty,
     * and the phone visibility follows getContactExterneVisible. An appelBloques setting hides the
     * call button even in callable mode.
     */
    private View getContactExterneView(ClassFicheMissionPersContacter persContacter) {

        Parameters parameters = Parameters.getInstance();

        View result = View.inflate(getContext(), R.layout.row_contact_externe, null);

        // Nom du contact externe
        TextView tvNom = result.findViewById(R.id.tvNom);
        if (!TextUtils.isEmpty(persContacter.getNomPrn())) tvNom.setText(persContacter.getNomPrn());
        else tvNom.setText("-");

        // Lien du contact externe
        TextView tvLien = result.findViewById(R.id.tvLien);
        if (!TextUtils.isEmpty(persContacter.getLien())) tvLien.setText(persContacter.getLien());
        else tvLien.setText("-");

        // Telephone du contact externe
        TextView tvTelephone = result.findViewById(R.id.tvTelephone);
        ImageButton ibCall = result.findViewById(R.id.ibCall);
        // The phone line needs both a non-invisible setting and a non-empty number. Otherwise the
        // number and the call button are both hidden.
        if (parameters.getContactExterneVisible() != CONTACT_EXTERNE_INVISIBLE && !TextUtils.isEmpty(persContacter.getTelephone())) {

            tvTelephone.setText("Tél: " + persContacter.getTelephone().trim());

            // Btn call du contact externe
            if (!parameters.getAppelBloques() && parameters.getContactExterneVisible() == CONTACT_EXTERNE_APPELABLE) {

                ibCall.setTag(persContacter.getTelephone());
                ibCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBtCallClick(view);
                    }
                });
            }
            else ibCall.setVisibility(View.GONE);
        }
        else {
            tvTelephone.setVisibility(View.GONE);

            ibCall.setVisibility(View.GONE);
        }

        return result;
    }

    @Optional
    @OnClick(R.id.btTitle)
    public void onTitleClick() {
        // Closes fragments using this fragment's level as both arguments. With the default of -1,
        // that value is passed unchanged.
        ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(), fragmentLevel, fragmentLevel);
    }

    /**
     * Dials the number stored as the clicked view's tag. The tag must be a non-empty String; any
     * other value returns without action.
     */
    public void onBtCallClick(View view) {

        Object tag = view.getTag();

        if (tag == null || !(tag instanceof String)) return;

        String numTel = (String) tag;

        if (numTel.length() > 0) try {

            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // Returns silently when CALL_PHONE is not granted. No permission request is made
                // here.
                return;
            }
            // ACTION_CALL places the call directly from a "tel:" URI, rather than opening the
            // dialer.
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+numTel)));
        }
        catch (Exception ex) {
            // Any exception from starting the call activity, such as ActivityNotFoundException, is
            // logged under the fragment's class name and is not rethrown.
            Log.e("etchetag", LOG_TAG + " / call failed");
        }
    }
}
