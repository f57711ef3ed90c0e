/*
 * Shows an information tab for a usager, either for one planned visit (planning mode, built with a
 * PlanPreviInfo and ClassPlanning) or for the usager alone (usager mode). onCreateView binds the
 * views and reads Parameters, then hideViews decides which blocs are visible before the refresh
 * methods fill them. refreshCommentaires and refreshPictos do nothing unless their bloc was left
 * visible, so that order matters. update swaps in new data and reruns the refresh methods without
 * calling hideViews again, so bloc visibility mostly stays as decided at creation. Each query
 * opens a local data source and closes it around the call, and acte and complement rows are built
 * as views in code while done tâches go through CheckableTextAdapter.
 */
package com.obtabex.etchetag.View.DetailPlanningUsagerSubFragments;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obtabex.etchetag.Model.ClassActes;
import com.obtabex.etchetag.Model.ClassActesDataSource;
import com.obtabex.etchetag.Model.ClassAgence;
import com.obtabex.etchetag.Model.ClassAgenceDataSource;
import com.obtabex.etchetag.Model.ClassComplement;
import com.obtabex.etchetag.Model.ClassComplementDataSource;
import com.obtabex.etchetag.Model.ClassComplementPlanningAs;
import com.obtabex.etchetag.Model.ClassFicheMissionNatureAideDataSource;
import com.obtabex.etchetag.Model.ClassPlanPreviDataSource;
import com.obtabex.etchetag.Model.ClassPlanning;
import com.obtabex.etchetag.Model.ClassPlanningDataSource;
import com.obtabex.etchetag.Model.ClassUsager;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.Model.PlanPreviInfo;
import com.obtabex.etchetag.Model.ClassPlanPrevi;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.Tache.CheckableTacheItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DetailPlanningUsagerInformationsSubFragment extends Fragment implements DetailPlanningUsagerPagerAdapter.UpdatableViewPagerFragment{
    private int fragmentLevel;
    private PlanPreviInfo planPreviInfo;
    private ClassPlanning planning;
    private ClassUsager mUsager;
    /**
     * Grid of usager pictos, filled by refreshPictos through a SimpleAdapter; its height is set in
     * code from the item count.
     */
    @BindView(R.id.gridPictos) GridView gridViewPicto;
    @BindView(R.id.btLegende) Button btLegende;
    @BindView(R.id.legende) View legende;
    @BindView(R.id.listTaches)RecyclerView listeTaches;
    @BindView(R.id.listActes)LinearLayout listeActes;
    @BindView(R.id.listComplement)LinearLayout listComplement;
    @BindView(R.id.blocCommentairesOperationnels) View layoutBlocCommentaireOperationnels;
    @BindView(R.id.blocCommentaires) View layoutBlocCommentaires;
    @BindView(R.id.blocInformations) View layoutBlocPictogrammes;
    @BindView(R.id.blocTaches) View layoutBlocTaches;
    @BindView(R.id.blocActes) View layoutBlocActes;
    @BindView(R.id.blocSaisiesComplements) View blocComplement;
    @BindView(R.id.txtCommentaire1) TextView txtCommentaire1;
    @BindView(R.id.txtCommentaire2) TextView txtCommentaire2;
    @BindView(R.id.txtCommentaireOperationnelDebut) TextView txtCommentaireOperationnelDebut;
    @BindView(R.id.txtCommentaireOperationnel) TextView txtCommentaireOperationnel;
    @BindView(R.id.txtCommentaireOperationnelFin) TextView txtCommentaireOperationnelFin;
    /**
     * Resource colours filled in by ButterKnife.bind. blue marks planned tâches and planned-only
     * complement values, orange marks entered values that replace a planned one, and grey marks
     * complements with nothing planned.
     */
    @BindColor(R.color.planning) int blue;
    @BindColor(R.color.green) int green;
    @BindColor(R.color.orange) int orange;
    @BindColor(R.color.darkGrey) int grey;
    /**
     * Only ever compared against DetailPlanningUsagerPagerAdapter.MODE_PLANNING and MODE_USAGER;
     * each newInstance overload sets one of them.
     */
    private int mode; //1 = planpreviinfo, 2 = usager
    /**
     * Rebuilt on each refreshListeTaches call from the tâche data source and read by taskIsPrevu
     * to colour each done tâche.
     */
    private List<CheckableTacheItem> prevuTacheList;
    private List<CheckableTacheItem> nonPrevuList;
    /**
     * Read by most of the visibility and refresh methods, so it must be set before hideViews runs.
     */
    private Parameters parameters;

    public DetailPlanningUsagerInformationsSubFragment() {

    }


    /**
     * Planning mode. planning may be null, in which case complements are listed from the planprevi
     * and the tâche bloc is hidden; planPreviInfo may also be null, which hides actes and tâches.
     */
    public static DetailPlanningUsagerInformationsSubFragment newInstance(PlanPreviInfo planPreviInfo, ClassPlanning lPlanning, ClassUsager lUsager, int lFragmentLevel)
    {
        DetailPlanningUsagerInformationsSubFragment fragment = new DetailPlanningUsagerInformationsSubFragment();
        fragment.mUsager = lUsager;
        fragment.fragmentLevel = lFragmentLevel;
        fragment.planPreviInfo = planPreviInfo;
        fragment.planning = lPlanning;
        fragment.mode = DetailPlanningUsagerPagerAdapter.MODE_PLANNING;
        return fragment;
    }
    /**
     * Usager mode: planPreviInfo and planning stay null, so hideViews hides actes, tâches,
     * operational comments and complements, and only the comment and picto blocs can show.
     */
    public static DetailPlanningUsagerInformationsSubFragment newInstance(ClassUsager lUsager, int lFragmentLevel)
    {
        DetailPlanningUsagerInformationsSubFragment fragment = new DetailPlanningUsagerInformationsSubFragment();
        fragment.mUsager = lUsager;
        fragment.fragmentLevel = lFragmentLevel;
        fragment.mode = DetailPlanningUsagerPagerAdapter.MODE_USAGER;
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_detail_planning_usager_informations_sub, container, false);
        // Fills every @BindView field and @BindColor int; no view or colour may be used before
        // this call.
        ButterKnife.bind(this, rootView);
        parameters = Parameters.getInstance();
        // Must run before the refresh calls, because refreshCommentaires and refreshPictos return
        // early unless their bloc was left VISIBLE here.
        hideViews();
        refreshBlocSaisieComplemntaire();
        refreshCommentaires();
        refreshPictos();
        refreshListeActes();
        refreshListeTaches();
        refreshCommentairesOperationnels();
        return rootView;
    }

    /**
     * Sets bloc visibility from mode, planning type and Parameters flags. Comment and picto blocs
     * are decided by initCommentaire and initPictos; the remaining blocs depend on whether the
     * planprevi is a standard or portage repas planning.
     */
    private void hideViews()
    {
        initCommentaire();
        initPictos();
        // For any other planning type, actes and tâches never show, and operational comments show
        // only for TYPE_PLANNING_TEMPS_SALARIE when enabled. In this branch the complement bloc
        // keeps whatever visibility the layout gives it.
        if (mode == DetailPlanningUsagerPagerAdapter.MODE_PLANNING &&  planPreviInfo!=null && !planPreviInfo.isPlanningStandard() && !planPreviInfo.isPlanningPortageRepas())
        {
            layoutBlocActes.setVisibility(View.GONE);
            layoutBlocTaches.setVisibility(View.GONE);
            layoutBlocCommentaireOperationnels.setVisibility( planPreviInfo.getTypePlanning() == ClassPlanPrevi.TYPE_PLANNING_TEMPS_SALARIE && parameters.getAfficheCommentairesOperationnels() ? View.VISIBLE : View.GONE);
        }
        else {
            // For standard, portage repas or missing planprevi, and in usager mode, each bloc
            // follows its own Parameters flag but is always hidden in usager mode.
            layoutBlocCommentaireOperationnels.setVisibility( mode == DetailPlanningUsagerPagerAdapter.MODE_USAGER || !parameters.getAfficheCommentairesOperationnels() ? View.GONE : View.VISIBLE);
            layoutBlocActes.setVisibility( mode == DetailPlanningUsagerPagerAdapter.MODE_USAGER || !parameters.getActesActive() ? View.GONE : View.VISIBLE);
            layoutBlocTaches.setVisibility(  mode == DetailPlanningUsagerPagerAdapter.MODE_USAGER || !parameters.getTachesActive() ? View.GONE : View.VISIBLE);
            // The agence is read from the local database only to learn its complement management
            // method; with no agence the method for -1 is used instead.
            ClassAgenceDataSource agenceDataSource = new ClassAgenceDataSource();
            agenceDataSource.open();
            ClassAgence agence = agenceDataSource.getMyAgence();
            agenceDataSource.close();
            ClassAgence.MethodeGestionComplement lMethodeGestionComplement;
            if(agence == null){
                lMethodeGestionComplement = ClassAgence.MethodeGestionComplement.getFromInt(-1);
            }else{
                lMethodeGestionComplement = agence.getMethodGestionComplement();
            }
            // The complement bloc needs all three: planning mode, a positive method value, and a
            // horodatable planprevi. For example, a method value of 0 hides it even for a
            // horodatable planprevi.
            if (mode == DetailPlanningUsagerPagerAdapter.MODE_PLANNING && lMethodeGestionComplement.intValue > 0 && planPreviInfo != null && planPreviInfo.isHorodatable()) {
                blocComplement.setVisibility(View.VISIBLE);
            } else {
                blocComplement.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the comment bloc when there is no usager or the planprevi is
     * TYPE_PLANNING_TEMPS_SALARIE. Otherwise the bloc shows if at least one of the two comment
     * flags is on, and each TextView follows its own flag.
     */
    private void initCommentaire()
    {
        if(mUsager == null || (planPreviInfo != null && (planPreviInfo.getTypePlanning() == ClassPlanPrevi.TYPE_PLANNING_TEMPS_SALARIE))){

            layoutBlocCommentaires.setVisibility(View.GONE);
        }else{

            boolean doAffiche1 = parameters.getAfficheCommentaire1();
            boolean doAffiche2 = parameters.getAfficheCommentaire2();
            if(doAffiche1 || doAffiche2){
                layoutBlocCommentaires.setVisibility(View.VISIBLE);
                if(doAffiche1){
                    txtCommentaire1.setVisibility(View.VISIBLE);
                }else{
                    txtCommentaire1.setVisibility(View.GONE);
                }
                if(doAffiche2){
                    txtCommentaire2.setVisibility(View.VISIBLE);
                }else{
                    txtCommentaire2.setVisibility(View.GONE);
                }
            }else{
                layoutBlocCommentaires.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the two usager comments only when initCommentaire left the bloc visible. An empty
     * value or the literal string "null" hides that line even when its flag is on. The bloc itself
     * stays visible even if both lines end up hidden.
     */
    private void refreshCommentaires()
    {
        if(layoutBlocCommentaires.getVisibility() != View.VISIBLE || mUsager == null)
        {
            Log.v("etchetag","COMMENTAIRES");
            return;
        }


        if(TextUtils.isEmpty(mUsager.getCommentaire1()) || mUsager.getCommentaire1().equals("null"))
        {
            txtCommentaire1.setVisibility(View.GONE);
        }
        else
        {
            txtCommentaire1.setText(mUsager.getCommentaire1());
            txtCommentaire1.setVisibility(parameters.getAfficheCommentaire1() ? View.VISIBLE : View.GONE);
        }
        if(TextUtils.isEmpty(mUsager.getCommentaire2()) || mUsager.getCommentaire2().equals("null"))
        {
            txtCommentaire2.setVisibility(View.GONE);
        }
        else
        {
            txtCommentaire2.setText(mUsager.getCommentaire2());
            txtCommentaire2.setVisibility(parameters.getAfficheCommentaire2() ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Builds HTML texts for the début and fin comments of the planning and a Prestation text that
     * stacks the planned comment in blue italics above the entered operational comment. It checks
     * only the Parameters flag, not bloc visibility, so it also runs when hideViews hid the bloc.
     * Newlines are turned into <br> because Html.fromHtml does not keep raw line breaks.
     */
    private void refreshCommentairesOperationnels()
    {
        if ( !parameters.getAfficheCommentairesOperationnels())
        {
            return;
        }

        // With neither planPreviInfo nor planning, all four stay null and every line below ends up
        // hidden.
        String commentaireDebut=null, commentaireFin = null, commentaireOperationnel=null, commentairePrevu = null;

        if (planPreviInfo != null)
        {
            commentairePrevu = planPreviInfo.getCommentaire();
        }
        if (planning != null)
        {
            commentaireDebut = planning.getCommentaireDebut();
            commentaireFin = planning.getCommentaireFin();
            commentaireOperationnel = planning.getCommentaireOperationnel();
        }


        // A comment counts as present when it is non-null and non-empty. Unlike the usager
        // comments, the string "null" counts as present here.
        boolean cDebutPresent = commentaireDebut != null && commentaireDebut.length() > 0;
        boolean cFinPresent = commentaireFin != null && commentaireFin.length() > 0;
        boolean cPrevuPresent = commentairePrevu != null && commentairePrevu.length() > 0;
        boolean cSaisiPresent = commentaireOperationnel != null && commentaireOperationnel.length() > 0;

        if (cDebutPresent){
            txtCommentaireOperationnelDebut.setText( Html.fromHtml("<u>Début</u>: " + commentaireDebut.replace("\n","<br>")));
            txtCommentaireOperationnelDebut.setVisibility(View.VISIBLE);
        }
        else {
            // The bare label is still set, so text left by an earlier update is cleared even
            // though the view is hidden.
            txtCommentaireOperationnelDebut.setText( Html.fromHtml("<u>Début</u>: "));
            txtCommentaireOperationnelDebut.setVisibility(View.GONE);
        }
        if (cFinPresent) {
            txtCommentaireOperationnelFin.setText( Html.fromHtml("<u>Fin</u>: " + commentaireFin.replace("\n","<br>")));
            txtCommentaireOperationnelFin.setVisibility(View.VISIBLE);
        }
        else {
            txtCommentaireOperationnelFin.setText( Html.fromHtml("<u>Fin</u>: "));
            txtCommentaireOperationnelFin.setVisibility(View.GONE);
        }


        // Example: a planned "A\nB" gives "<u>Prestation</u>:<br/><font
        // color=\"#1CA1E2\"><i>A<br>B</i></font><br/>", and any entered comment is appended after
        // that final <br/>.
        String sCommentaireOperationnel = cPrevuPresent
                ? "<u>Prestation</u>:<br/><font color=\"#1CA1E2\"><i>" + commentairePrevu.replace("\n","<br>") + "</i></font><br/>"
                : "<u>Prestation</u>:<br/>";

        if (cSaisiPresent)
        {
            // Utilisation de Html.fromHtml pour prendre en compte les balises HTML du commentaire

            txtCommentaireOperationnel.setText( Html.fromHtml(sCommentaireOperationnel.replace("\n","<br>") + commentaireOperationnel.replace("\n","<br>")));
        }
        else
            txtCommentaireOperationnel.setText( Html.fromHtml(sCommentaireOperationnel.replace("\n","<br>")));

        // With neither a planned nor an entered comment, only the Prestation label would remain,
        // so the view is hidden.
        txtCommentaireOperationnel.setVisibility( cSaisiPresent || cPrevuPresent ? View.VISIBLE : View.GONE );
    }

    /**
     * The picto bloc needs the affichePictos flag and either usager mode or a standard or portage
     * repas planprevi; in planning mode with no planprevi it stays hidden.
     */
    private void initPictos()
    {
        layoutBlocPictogrammes.setVisibility( parameters.getAffichePictos()
                && (mode == DetailPlanningUsagerPagerAdapter.MODE_USAGER ||
                        (planPreviInfo != null && (planPreviInfo.isPlanningStandard() || planPreviInfo.isPlanningPortageRepas()))) ?
                        View.VISIBLE :
                        View.GONE);
    }

    /**
     * Adds one map per usager flag equal to 1, each holding a drawable id as a string.
     * SimpleAdapter parses that string as an image resource for the R.id.picto ImageView, and the
     * order of the checks fixes the order of pictos in the grid.
     */
    private void refreshPictos()
    {
        if(layoutBlocPictogrammes.getVisibility() != View.VISIBLE || mUsager == null)
        {
            // Because the early-return test reads the current visibility, hiding the bloc here for
            // a null usager also keeps later update calls from showing it again.
            layoutBlocPictogrammes.setVisibility(View.GONE);
            return;
        }
        Log.v("etchetag","PICTOS");
        ArrayList<HashMap<String, String>> lstPictos = new ArrayList<>();
        String[] from = new String[]{"picto"};
        int[] to = {R.id.picto};
        int nbItem = 0;

        if(mUsager.getInfoMedicalesImportantes() == 1)
        {
            HashMap<String, String> hm = new HashMap<>();
            hm.put(from[0], Integer.toString(R.drawable.picto_infosmedical));
            lstPictos.add(hm);
            nbItem++;
        }
        if(mUsager.getFicheDeVacation() == 1)
        {
            HashMap<String, String> hm = new HashMap<>();
            hm.put(from[0], Integer.toString(R.drawable.picto_fichevacation));
            lstPictos.add(hm);
            nbItem++;
        }
        if(mUsager.getCahierDeTransmission() == 1)
        {
            HashMap<String, String> hm = new HashMap<>();
            hm.put(from[0], Integer.toString(R.drawable.picto_cahier));
            lstPictos.add(hm);
            nbItem++;
        }
        if(mUsager.getClesNecessaires() == 1)
        {
            HashMap<String, String> hm = new HashMap<>();
            hm.put(from[0], Integer.toString(R.drawable.picto_cle));
            lstPictos.add(hm);
            nbItem++;
        }
        if(mUsager.getPasDeTelephone() == 1)
        {
            HashMap<String, String> hm = new HashMap<>();
            hm.put(from[0], Integer.toString(R.drawable.picto_telephone));
            lstPictos.add(hm);
            nbItem++;
        }
        if(mUsager.getTransfert() == 1)
        {
            HashMap<String, String> hm = new HashMap<>();
            hm.put(from[0], Integer.toString(R.drawable.picto_transfert));
            lstPictos.add(hm);
            nbItem++;
        }
        if(mUsager.getPresenceAnimale() == 1)
        {
            HashMap<String, String> hm = new HashMap<>();
            hm.put(from[0], Integer.toString(R.drawable.picto_animal));
            lstPictos.add(hm);
            nbItem++;
        }
        if(mUsager.getArgent() == 1)
        {
            HashMap<String, String> hm = new HashMap<>();
            hm.put(from[0], Integer.toString(R.drawable.picto_argent));
            lstPictos.add(hm);
            nbItem++;
        }
        if(mUsager.getCourses() == 1)
        {
            HashMap<String, String> hm = new HashMap<>();
            hm.put(from[0], Integer.toString(R.drawable.picto_courses));
            lstPictos.add(hm);
            nbItem++;
        }
        if(mUsager.getRepas() == 1)
        {
            HashMap<String, String> hm = new HashMap<>();
            hm.put(from[0], Integer.toString(R.drawable.picto_repas));
            lstPictos.add(hm);
            nbItem++;
        }
        if(mUsager.getToilette() == 1)
        {
            HashMap<String, String> hm = new HashMap<>();
            hm.put(from[0], Integer.toString(R.drawable.picto_toilette));
            lstPictos.add(hm);
            nbItem++;
        }

        // Set the height
        DisplayMetrics displ = getResources().getDisplayMetrics();

        // Used only to work out the row count for the height; the grid's own column setting comes
        // from its layout.
        int nbColumns = 7;
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), lstPictos, R.layout.usager_picto_item, from, to);
        gridViewPicto.setAdapter(adapter);

        // Ceiling division: 8 items give 8/7 = 1 plus min(1, 1) = 1, so 2 rows; 7 items give 1
        // plus 0, so 1 row; 0 items give 0 rows.
        int nbRows = (nbItem / nbColumns) + Math.min(nbItem % nbColumns, 1);
        ViewGroup.LayoutParams layoutParams =  gridViewPicto.getLayoutParams();
        // Each row gets 50 dp, converted to pixels with the screen density, so 2 rows ask for 100
        // dp of height.
        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, nbRows * 50, displ);
        gridViewPicto.setLayoutParams(layoutParams);
        // With no picto, the grid and the legend button are both hidden, but the legend itself
        // keeps its current visibility.
        if(nbItem == 0)
        {
            gridViewPicto.setVisibility(View.GONE);
            btLegende.setVisibility(View.GONE);
        }
        else{
            gridViewPicto.setVisibility(View.VISIBLE);
            btLegende.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Lists complement values as coloured rows separated by 1-pixel dividers. Without a planning,
     * it shows the planned complement strings of the planprevi in blue. With a planning that has
     * an external key, it builds one row per complement from the entered value, or the planned one
     * when nothing was entered. It runs even when hideViews hid blocComplement.
     */
    private void refreshBlocSaisieComplemntaire(){
        if(mode == DetailPlanningUsagerPagerAdapter.MODE_USAGER){
            return;
        }
        // Old rows are removed first so that an update does not stack new rows under the previous
        // ones.
        listComplement.removeAllViews();

        if(blocComplement != null && listComplement != null){
            // When both planning and planPreviInfo are null, or the planning has an empty external
            // key, the list stays empty.
            if(planning == null && planPreviInfo != null){
                ClassPlanPreviDataSource lPlanpreviDS = new ClassPlanPreviDataSource();
                lPlanpreviDS.open();
                List<String> lListComplementAsPrevi = lPlanpreviDS.getComplementPlanningAsByPlanprevi(planPreviInfo.getClePlanPrevi());
                lPlanpreviDS.close();
                for (String iStringAs : lListComplementAsPrevi) {

                    TextView iTvComplementAs = new TextView(getActivity());
                    iTvComplementAs.setText(iStringAs);
                    iTvComplementAs.setTextColor(blue);
                    listComplement.addView(iTvComplementAs);
                    ImageView divider=new ImageView(getActivity());
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // A 1-pixel height, not 1 dp, so the divider stays a single pixel on every
                    // screen density.
                    lp.height = 1;//1px
                    divider.setLayoutParams(lp);
                    divider.setBackgroundColor(getResources().getColor(R.color.lightGrey));
                    listComplement.addView(divider);
                }
            }else if(planning != null && !TextUtils.isEmpty(planning.getClePlanPlanningAppliExt())){

                ClassPlanningDataSource lPlanningDS = new ClassPlanningDataSource();
                lPlanningDS.open();

                List<ClassComplementPlanningAs> lListComplementAs = lPlanningDS.getComplementPlanningAsByPlanning(planning.getClePlanPlanningAppliExt());
                lPlanningDS.close();

                // Stays open for the whole loop, because getComplementById is called once per row;
                // it is closed only after the last row.
                ClassComplementDataSource lComplementDS = new ClassComplementDataSource();
                lComplementDS.open();
                int lColor = grey;
                for (ClassComplementPlanningAs iAs : lListComplementAs) {
                    ClassComplement iComplement = lComplementDS.getComplementById(iAs.getComplementId());
                    String lResume = iComplement.getLibelle();
                    switch (iAs.getComplementType()) {
                        // Numeric complements treat a negative valFloat as no entered value and
                        // show the planned value instead. Example: valFloat -1, valFloatPrevi 12.5
                        // and unite "km" give "libelle: 12.5 km", blue when a predefined value
                        // exists.
                        case ClassComplement.TYPE_KM:
                        case ClassComplement.TYPE_DUREE:
                        case ClassComplement.TYPE_DECIMAL:
                        case ClassComplement.TYPE_MONTANT:
                        case ClassComplement.TYPE_NOMBRE_REPAS:
                            if(iAs.getValFloat() < 0){
                                lResume = lResume + ": " + iAs.getValFloatPrevi();
                            }else{
                                lResume = lResume + ": " + iAs.getValFloat();
                            }
                            lResume = lResume + " " + iComplement.getUnite();
                            if(iAs.hasPredefinedFloatValue()){
                                if(iAs.getValFloat() < 0){
                                    lColor = blue;
                                }else{
                                    lColor = orange;
                                }
                            }else{
                                lColor = grey;
                            }
                            break;
                        // Same fallback as the numeric types, but the value is truncated by the
                        // int cast, so 3.7 is shown as 3.
                        case ClassComplement.TYPE_ENTIER:
                            if(iAs.getValFloat() < 0){
                                lResume = lResume + ": " + (int)iAs.getValFloatPrevi();
                            }else{
                                lResume = lResume + ": " + (int)iAs.getValFloat();
                            }
                            lResume = lResume + " " + iComplement.getUnite();
                            if(iAs.hasPredefinedFloatValue()){
                                if(iAs.getValFloat() < 0){
                                    lColor = blue;
                                }else{
                                    lColor = orange;
                                }
                            }else{
                                lColor = grey;
                            }
                            break;
                        // An empty entered string falls back to the planned string, which is
                        // placed on a new line and indented with a tab. The colour is blue when
                        // only the planned string exists, orange when an entered string replaces
                        // it, and grey when nothing is planned.
                        case ClassComplement.TYPE_CHAINE:
                            if(TextUtils.isEmpty(iAs.getValString())){
                                lResume = lResume + ": " + System.getProperty ("line.separator")+"\t" + iAs.getValStringPrevi();
                            }else{
                                lResume = lResume + ": " + System.getProperty ("line.separator")+"\t" + iAs.getValString();
                            }

                            if(!TextUtils.isEmpty(iAs.getValStringPrevi())){
                                if(TextUtils.isEmpty(iAs.getValString())){
                                    lColor = blue;
                                }else{
                                    lColor = orange;
                                }
                            }else{
                                lColor = grey;
                            }
                            break;
                        // Shows the label of the chosen list entry, then, when the complement has
                        // a subtype, an extra string or number and the unit. The colour comes from
                        // the list ids: a planned id with no entered id (negative) is blue, a
                        // planned id with an entered one is orange, and no planned id is grey.
                        case ClassComplement.TYPE_LISTE:

                            lResume = lResume + ": " + iAs.getComplementListLibelle();
                            if(iComplement.getSubType() > 0){
                                if (iComplement.getSubType() == ClassComplement.TYPE_CHAINE)
                                {
                                    if(TextUtils.isEmpty(iAs.getValString()) && !TextUtils.isEmpty(iAs.getValStringPrevi())){
                                        lResume = lResume + " " + iAs.getValStringPrevi();
                                    }else if (!TextUtils.isEmpty(iAs.getValString()))
                                    {
                                        lResume = lResume + " " + iAs.getValString();
                                    }
                                }
                                else {
                                    // A planned number is used only when no value was entered and
                                    // a predefined value exists; with neither, nothing is appended
                                    // after the list label.
                                    if(iAs.getValFloat() < 0 && iAs.hasPredefinedFloatValue()){
                                        if(iComplement.getSubType() == ClassComplement.TYPE_ENTIER){
                                            lResume = lResume + " " + (int)(iAs.getValFloatPrevi());
                                        }else{
                                            lResume = lResume + " " + iAs.getValFloatPrevi();
                                        }
                                    }else if(iAs.getValFloat() >=0){
                                        if(iComplement.getSubType() == ClassComplement.TYPE_ENTIER){
                                            lResume = lResume + " " + (int)(iAs.getValFloat());
                                        }else{
                                            lResume = lResume + " " + iAs.getValFloat();
                                        }
                                    }
                                }
                                if(!TextUtils.isEmpty(iComplement.getUnite())){
                                    lResume = lResume + " " + iComplement.getUnite();
                                }
                            }
                            if(iAs.getComplementListeIdPrevi() > 0){
                                if(iAs.getComplementListeId() < 0){
                                    lColor = blue;
                                }else{
                                    lColor = orange;
                                }
                            }else{
                                lColor = grey;
                            }
                            break;

                        default:
                            break;

                    }
                    TextView iTvComplementAs = new TextView(getActivity());
                    iTvComplementAs.setText(lResume);
                    iTvComplementAs.setTextColor(lColor);
                    listComplement.addView(iTvComplementAs);
                    ImageView divider=new ImageView(getActivity());
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.height = 1;//1px
                    divider.setLayoutParams(lp);
                    divider.setBackgroundColor(getResources().getColor(R.color.lightGrey));
                    listComplement.addView(divider);
                }

                lComplementDS.close();


            }
        }

    }

    /**
     * Shows one row per CheckableString: planned ones use the bound blue and others use
     * Color.GRAY. The check image keeps whatever its layout gives it.
     */
    class CheckableTextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        List<CheckableString> cSList;

        public void setList(List<CheckableString> list)
        {
            this.cSList = list;

            // Replacing the list needs a full notify because the new list can differ in size and
            // content.
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_checkable_text, parent, false);

            return new CheckableTextViewHolder( view );
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            CheckableString item = cSList.get(position);
            CheckableTextViewHolder viewHolder = (CheckableTextViewHolder) holder;
            viewHolder.text.setText(item.text);
            viewHolder.text.setTextColor( item.isPlanned ? blue : Color.GRAY);
        }

        @Override
        public int getItemCount() {
            // Before setList is called the list is null, and the adapter then reports zero rows.
            return cSList == null ? 0 : cSList.size();
        }
    }

    /**
     * Static so it holds no reference to the fragment. Its two views are filled by ButterKnife
     * through the binding class for this holder.
     */
    static class CheckableTextViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.check) ImageView checkImage;
        @BindView(R.id.text) TextView text;

    public CheckableTextViewHolder(View itemView) {
            super(itemView);
            butterknife.ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Matches a tâche against the planned list by nature. prevuTacheList must have been filled by
     * refreshListeTaches first.
     */
    private boolean taskIsPrevu(String tache)
    {
        // Linear scan comparing with String.equals, so matching is exact and case-sensitive, and a
        // null tache would throw.
        for (CheckableTacheItem iTache : prevuTacheList)
        {
            if ( tache.equals( iTache.getTache().getNature()))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Needs planning mode, tâches enabled, a planning with an external key, and a usager with a
     * cleUsager; otherwise the whole bloc is hidden, and since nothing here shows it again, a
     * later update keeps it hidden. When these hold, it loads the planned and non-planned tâches,
     * and for a standard or portage repas planprevi it lists the done tâches, marking each one as
     * planned when its name matches a planned nature.
     */
    private void refreshListeTaches()
    {
        if (mode == DetailPlanningUsagerPagerAdapter.MODE_USAGER || !parameters.getTachesActive() || planning == null || planning.getClePlanPlanningAppliExt() == null || 
                mUsager == null || mUsager.getCleUsager() == null)
        {
            layoutBlocTaches.setVisibility(View.GONE);
            return;
        }
        // New lists are created on each call so that taskIsPrevu only sees this planning's tâches.
        prevuTacheList = new ArrayList<>();
        nonPrevuList = new ArrayList<>();

        ClassFicheMissionNatureAideDataSource tacheDataSource = new ClassFicheMissionNatureAideDataSource();
        tacheDataSource.open();
        tacheDataSource.getAllTachesList(planning.getClePlanPlanningAppliExt(),
                prevuTacheList, nonPrevuList);
        tacheDataSource.close();

        if (planPreviInfo != null && (planPreviInfo.isPlanningStandard() || planPreviInfo.isPlanningPortageRepas()))
        {
            ClassFicheMissionNatureAideDataSource natureAideDataSource = new ClassFicheMissionNatureAideDataSource();
            natureAideDataSource.open();
            List<String> tachesList = natureAideDataSource.getAllDoneTachesForPlanning(planning.getClePlanPlanningAppliExt());
            natureAideDataSource.close();

            // With no done tâche, the list is hidden, but an empty adapter is still attached
            // below.
            if (tachesList.size() == 0)
            {
                listeTaches.setVisibility(View.GONE);
            }
            else
            {
                listeTaches.setVisibility(View.VISIBLE);
            }

            List<CheckableString> csList = new ArrayList<>();

            for (String iTache: tachesList)
            {
                CheckableString item = new CheckableString();
                item.text = iTache;
                item.isPlanned = taskIsPrevu(iTache);
                csList.add(item);
            }

            // A new adapter and layout manager are attached on every refresh instead of reusing
            // the old ones.
            CheckableTextAdapter tacheAdapter = new CheckableTextAdapter();
            tacheAdapter.setList(csList);


            // use a linear layout manager
            LinearLayoutManager LayoutManager = new LinearLayoutManager(getActivity());
            listeTaches.setLayoutManager(LayoutManager);
            listeTaches.setAdapter(tacheAdapter);

        }
        else
        {
            listeTaches.setVisibility(View.GONE);
            Log.v("etchetag","ACTES GONE 1");
        }
    }

    /**
     * For a standard or portage repas planprevi, loads the actes for the planprevi and the
     * planning key, using "-1" when there is no planning or no key. Each acte that is to be done
     * or already done becomes a row with its label and a check image aligned right; actes that are
     * neither are skipped.
     */
    private void refreshListeActes()
    {
        if (mode == DetailPlanningUsagerPagerAdapter.MODE_USAGER){
            return;
        }

        // Rows are cleared first so that update rebuilds the list instead of appending to it.
        listeActes.removeAllViews();

        if (planPreviInfo != null && (planPreviInfo.isPlanningStandard() || planPreviInfo.isPlanningPortageRepas()))
        {

            String clePlan = "-1";
            if(planning != null){
                clePlan = planning.getClePlanPlanningAppliExt();
                if(clePlan == null){
                    clePlan = "-1";
                }
            }
            ClassActesDataSource actesDatasource = new ClassActesDataSource();
            actesDatasource.open();
            List<ClassActes> listactes = actesDatasource.getAllActes(planPreviInfo.getClePlanPrevi(), clePlan);
            actesDatasource.close();
            // The list is hidden when empty or when actes are disabled, yet the loop below still
            // builds rows into the hidden list.
            if(listactes.size() == 0 || ! parameters.getActesActive())
            {
                listeActes.setVisibility(View.GONE);
                Log.v("etchetag","ACTES GONE 2");
            }
            else{
                listeActes.setVisibility(View.VISIBLE);
                Log.v("etchetag","ACTES VISIBLE");
            }

            ClassActes acte;
            for ( int index = 0; index < listactes.size(); index++ )
            {
                acte = listactes.get(index);
                if(acte.getToBeDone() || acte.getDone()){
                    RelativeLayout acteLine = new RelativeLayout(getContext());
                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    acteLine.setLayoutParams(params1);
                    TextView tvLibelleActe = new TextView(getContext());

                    tvLibelleActe.setText(listactes.get(index).getLibelle());
                    Log.v("etchetag","ACTES FOR");
                    // To be done takes priority for the colour: an acte that is both to be done
                    // and done shows in blue with the check image.
                    if(acte.getToBeDone()) {
                        tvLibelleActe.setTextColor(Color.parseColor("#1ca1e2"));
                    } else {
                        tvLibelleActe.setTextColor(Color.GRAY);
                    }
                    ImageView myimgview = new ImageView(getContext());
                    if(acte.getDone())
                    {
                        myimgview.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        myimgview.setVisibility(View.GONE);
                    }
                    Drawable myDrawable = getResources().getDrawable(R.drawable.picto_acquitement_accept);
                    myimgview.setImageDrawable(myDrawable);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    myimgview.setLayoutParams(params);
                    // With adjustViewBounds, the image is capped at 20 by 20 pixels and keeps its
                    // aspect ratio.
                    myimgview.setMaxWidth(20);
                    myimgview.setMaxHeight(20);
                    myimgview.setAdjustViewBounds(true);

                    acteLine.addView(tvLibelleActe);
                    acteLine.addView(myimgview);



                    listeActes.addView(acteLine);
                }else{
                    Log.v("etchetag","ACTES CONTINUE");
                }

            }
            Log.v("etchetag","ACTES " + listeActes.getVisibility());
        }
        else
        {
            listeActes.setVisibility(View.GONE);
            Log.v("etchetag","ACTES GONE 1");
        }
    }





    /**
     * Toggles the legend of the pictos; the button is shown only when at least one picto exists.
     */
    @OnClick(R.id.btLegende)
    public void onClick() {
        if(legende.getVisibility() == View.VISIBLE){
            legende.setVisibility(View.GONE);
        }else{
            legende.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Replaces the data and reruns every refresh method, but does not call hideViews. Blocs hidden
     * at creation therefore stay hidden, and a bloc shown at creation is not hidden again when its
     * data goes away.
     */
    @Override
    public void update(PlanPreviInfo planPreviInfo, ClassPlanning planning, ClassUsager usager) {
        this.planPreviInfo = planPreviInfo;
        this.planning = planning;
        mUsager = usager;
        refreshBlocSaisieComplemntaire();
        refreshCommentaires();
        refreshCommentairesOperationnels();
        refreshListeTaches();
        refreshListeActes();
        refreshPictos();
    }



    /**
     * One row of CheckableTextAdapter: the tâche text and whether it matched a planned tâche.
     */
    public class CheckableString {
        public String text;
        public boolean isPlanned;
    }

}
