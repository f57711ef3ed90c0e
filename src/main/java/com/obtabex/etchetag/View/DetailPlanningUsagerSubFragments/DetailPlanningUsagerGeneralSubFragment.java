/*
 * Shows the general details of a usager: address, access comments, phones, visit stats, smart lock
 * and PEC list. Display switches come from the Parameters singleton, and data comes from local
 * data sources, each opened and closed around its query. onCreateView binds the views and loads
 * the displayable activity list. It then runs the init steps, which apply the Parameters switches,
 * before the refresh steps, which fill in values and hide rows that have no data. update()
 * replaces the usager and reruns the refresh steps. Click handlers dial a phone after
 * confirmation, open the map screen, or start Google Maps navigation.
 */
package com.obtabex.etchetag.View.DetailPlanningUsagerSubFragments;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obtabex.etchetag.Model.ClassActivite;
import com.obtabex.etchetag.Model.ClassActiviteDataSource;
import com.obtabex.etchetag.Model.ClassPEC;
import com.obtabex.etchetag.Model.ClassPECDataSource;
import com.obtabex.etchetag.Model.ClassPlanning;
import com.obtabex.etchetag.Model.ClassPlanningDataSource;
import com.obtabex.etchetag.Model.ClassSerrure;
import com.obtabex.etchetag.Model.ClassSerrureDataSource;
import com.obtabex.etchetag.Model.ClassUsager;
import com.obtabex.etchetag.Model.ClassUsagerDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.Model.PlanPreviInfo;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.View.ActivityMap;
import com.obtabex.etchetag.View.FragmentMap;
import com.obtabex.etchetag.View.SerrureConnectee.ActivitySerrureConnectee;
import com.obtabex.etchetag.View.SerrureConnectee.FragmentSerrureConnectee;

import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Created through newInstance; all display state depends on the usager field and on
 * Parameters.getInstance(), which is read anew in each step.
 */
public class DetailPlanningUsagerGeneralSubFragment extends Fragment implements DetailPlanningUsagerPagerAdapter.UpdatableViewPagerFragment {

    @BindView(R.id.txtAdresse1) TextView txtAdresse1;
    @BindView(R.id.txtAdresse2) TextView txtAdresse2;
    @BindView(R.id.txtAdresse3) TextView txtAdresse3;
    @BindView(R.id.txtCodePostalVille) TextView txtCodePostalVille;

    @BindView(R.id.txtCommentaireAcces) TextView txtCommentaireAcces;
    @BindView(R.id.txtCodeAccess) TextView txtCodeAccess;

    @BindView(R.id.txtTelDomicile) TextView txtTelDomicile;
    @BindView(R.id.layoutTelDomicile) RelativeLayout layoutTelDomicile;
    @BindView(R.id.btCallDomicile) ImageButton btTelDomicile;

    @BindView(R.id.txtTelTravail) TextView txtTelTravail;
    @BindView(R.id.layoutTelTravail) RelativeLayout layoutTelTravail;
    @BindView(R.id.btCallTravail) ImageButton btTelTravail;

    @BindView(R.id.txtTelMobile) TextView txtTelMobile;
    @BindView(R.id.layoutTelMobile) RelativeLayout layoutTelMobile;
    @BindView(R.id.btCallMobile) ImageButton btTelMobile;

    @BindView(R.id.txtNameSmartLock) TextView txtNameSmartLock;
    @BindView(R.id.icSmartLock) ImageView icSmartLock;

    @BindView(R.id.blocUnknown) View layoutBlocUnknown;
    @BindView(R.id.blocStat) View layoutBlocStat;
    @BindView(R.id.blocTelephone) View layoutBlocTelephone;
    @BindView(R.id.blocCommentaireAcces) View layoutBlocCommentairesAcces;
    @BindView(R.id.blocAdresse) View layoutBlocAdresse;
    @BindView(R.id.blocSmartLock) View layoutBlocSmartLock;
    @BindView(R.id.blocPec) View layoutBlocPec;

    @BindView(R.id.textVisite) TextView nbvisite;
    @BindView(R.id.textHeure) TextView heures;
    @BindView(R.id.rvPec) RecyclerView rvPec;

    @BindView(R.id.btMap) View btMap;
    @BindView(R.id.btNavigation) View btNavigation;

    @BindView(R.id.btMapsCar) View btMapsCar;
    @BindView(R.id.btMapsBike) View btMapsBike;
    @BindView(R.id.btMapsWalk) View btMapsWalk;

    /**
     * Depth handed to the screens opened from here, which get fragmentLevel + 1 (map, navigation
     * and, on tablets, the smart lock screen).
     */
    private int fragmentLevel;
    private ClassUsager usager;
    /**
     * The PEC block can only become visible when this is true; otherwise refreshPec hides it.
     */
    private boolean isUsagerMode;
    /**
     * Cached PEC rows for the current usager, where null means not loaded yet. PecAdapter reads
     * this field directly, so it must be non-null whenever an adapter is attached to rvPec.
     */
    private List<ClassPEC> pecList;
    /**
     * Loaded once per created view and passed to the PEC query in refreshPec.
     */
    private List<ClassActivite> activitesList;

    /**
     * The values are assigned straight to the new instance's fields; nothing is put in the
     * fragment arguments.
     */
    public static DetailPlanningUsagerGeneralSubFragment newInstance(ClassUsager usager, int fragmentLevel, boolean isUsagerMode) {
        DetailPlanningUsagerGeneralSubFragment fragment = new DetailPlanningUsagerGeneralSubFragment();
        fragment.usager = usager;
        fragment.fragmentLevel = fragmentLevel;
        fragment.isUsagerMode = isUsagerMode;
        return fragment;
    }

    /**
     * Public no-arg constructor. An instance built this way has a null usager, so onCreateView
     * shows only the unknown block.
     */
    public DetailPlanningUsagerGeneralSubFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment host adds the returned view to the container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_detail_planning_usager_general_sub, container, false);
        // Binding must come first, because every init and refresh step below works on bound views.
        ButterKnife.bind(this, rootView);

        ClassActiviteDataSource activiteDataSource = new ClassActiviteDataSource();
        activiteDataSource.open();
        // Read before the PEC block is built, since refreshPec passes this list to the PEC query.
        activitesList = activiteDataSource.getDisplayableSalarieActiviteList();
        activiteDataSource.close();

        // Hidden by default. Only initSmartLock and refreshSmartLock show it, when lock rights
        // equal 2 and the usager has a lock id other than 0.
        layoutBlocSmartLock.setVisibility(View.GONE);

        // The init steps set whole blocks and rows from the Parameters switches; the refresh steps
        // then fill values and hide empty rows. A phone or address row therefore stays visible
        // only if its switch allows it and the usager has data for it.
        if(usager != null) {
            initAdresse();
            initCommentaireAccess();
            initTelephone();
            initSmartLock();
            refreshPec();
            refreshAdresse();
            refreshCommentaireAccess();
            refreshTelephone();
            refreshStats();
            refreshSmartLock();
        } else {
            // Without a usager only the unknown block is shown; the smart lock block was hidden
            // above, and the PEC block keeps its layout default.
            layoutBlocUnknown.setVisibility(View.VISIBLE);
            layoutBlocAdresse.setVisibility(View.GONE);
            layoutBlocCommentairesAcces.setVisibility(View.GONE);
            layoutBlocTelephone.setVisibility(View.GONE);
            layoutBlocStat.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * The PEC block is shown when Parameters is null or PEC is visible, and only in usager mode.
     * pecList is loaded once and reused until update() clears it for a new usager.
     */
    private void refreshPec() {
        Parameters parameters = Parameters.getInstance();
        if(parameters == null || parameters.isPecVisible()) {
            if(isUsagerMode) {
                layoutBlocPec.setVisibility(View.VISIBLE);
                if(pecList == null){
                    ClassPECDataSource pecDataSource = new ClassPECDataSource();
                    pecDataSource.open();
                    pecList = pecDataSource.getPecForUsager(usager.getId(), activitesList, parameters.getModeAffichagePEC());
                    pecDataSource.close();
                }

                // A new layout manager and adapter are set on every call, so each refreshPec call
                // rebinds all rows from the current pecList.
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                rvPec.setLayoutManager(layoutManager);
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rvPec.getContext(),
                        layoutManager.getOrientation());
                // The divider is added only once per created view.
                if(rvPec.getItemDecorationCount() == 0)
                    rvPec.addItemDecoration(dividerItemDecoration);

                PecAdapter adaper = new PecAdapter();
                rvPec.setAdapter(adaper);
                rvPec.setNestedScrollingEnabled(false);

            } else {
                layoutBlocPec.setVisibility(View.GONE);
            }
        } else {
            layoutBlocPec.setVisibility(View.GONE);
        }
    }

    /**
     * When Parameters is null nothing changes here, and the views keep their layout visibility.
     * The car, bike and walk buttons all follow the single voice guidance switch, which
     * googleMapsNavigate checks again before launching.
     */
    private void initAdresse() {
        // initialisation de l'affichage de l'adresse
        Parameters parameters = Parameters.getInstance();
        if(parameters != null) {
            layoutBlocAdresse.setVisibility(parameters.getAfficheAdresse() ? View.VISIBLE : View.GONE);
            btNavigation.setVisibility(parameters.getAfficheNavigation() ? View.VISIBLE : View.GONE);
            btMap.setVisibility(parameters.getAfficheCarte() ? View.VISIBLE : View.GONE);
            btMapsBike.setVisibility(parameters.isGuidageVocalActive() ? View.VISIBLE : View.GONE);
            btMapsCar.setVisibility(parameters.isGuidageVocalActive() ? View.VISIBLE : View.GONE);
            btMapsWalk.setVisibility(parameters.isGuidageVocalActive() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * An address line is hidden when empty and shown again when the usager has data for it.
     */
    private void refreshAdresse() {
        // verrue pour éviter qu'un crash se produise...
        if(usager == null) {
            layoutBlocAdresse.setVisibility(View.GONE);
            return;
        }

        // remplissage des champs d'adresse avec les données du client
        Parameters parameters = Parameters.getInstance();
        if(parameters != null && parameters.getAfficheAdresse()) {
            layoutBlocAdresse.setVisibility(View.VISIBLE);

            if (usager.isAdresse1Valid()) {
                txtAdresse1.setVisibility(View.VISIBLE);
                txtAdresse1.setText(usager.getAdresse1());
            } else {
                txtAdresse1.setVisibility(View.GONE);
            }

            if (usager.isAdresse2Valid()) {
                txtAdresse2.setVisibility(View.VISIBLE);
                txtAdresse2.setText(usager.getAdresse2());
            } else {
                txtAdresse2.setVisibility(View.GONE);
            }

            if (usager.isAdresse3Valid()) {
                txtAdresse3.setVisibility(View.VISIBLE);
                txtAdresse3.setText(usager.getAdresse3());
            } else {
                txtAdresse3.setVisibility(View.GONE);
            }

            // As elsewhere in this class, the literal string "null" counts as empty. Only the
            // postal code is checked; the city is appended as it is, so "75001" and "Paris" give
            // "75001 Paris".
            if (TextUtils.isEmpty(usager.getCodePostal()) || usager.getCodePostal().equals("null")) {
                txtCodePostalVille.setVisibility(View.GONE);
            } else {
                txtCodePostalVille.setVisibility(View.VISIBLE);
                txtCodePostalVille.setText(usager.getCodePostal() + " " + usager.getVille());
            }
        } else {
            layoutBlocAdresse.setVisibility(View.GONE);
        }
    }

    /**
     * The block is hidden only when all three visible switches are off. Otherwise each row follows
     * its own visible switch, and each call button follows its callable switch whether or not its
     * row is shown.
     */
    private void initTelephone() {
        // verrue pour éviter qu'un crash se produise...
        if(usager == null)
            return;

        // Initialisation des paramètres du téléphone
        Parameters parameters = Parameters.getInstance();
        boolean afficheTelDomicile = parameters.getTelDomicileVisible();
        boolean afficheTelMobile = parameters.getTelMobileVisible();
        boolean afficheTelTravail = parameters.getTelTravailVisible();
        if(!afficheTelDomicile && !afficheTelMobile && !afficheTelTravail) {
            layoutBlocTelephone.setVisibility(View.GONE);
        } else {
            layoutBlocTelephone.setVisibility(View.VISIBLE);

            layoutTelDomicile.setVisibility(afficheTelDomicile ? View.VISIBLE : View.GONE);
            btTelDomicile.setVisibility(parameters.getTelDomicileCallable() ? View.VISIBLE : View.GONE);

            layoutTelTravail.setVisibility(afficheTelTravail ? View.VISIBLE : View.GONE);
            btTelTravail.setVisibility(parameters.getTelTravailCallable() ? View.VISIBLE : View.GONE);

            layoutTelMobile.setVisibility(afficheTelMobile ? View.VISIBLE : View.GONE);
            btTelMobile.setVisibility(parameters.getTelMobileCallable() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * There is no null check on usager. Both callers reach this only with a non-null usager. Rows
     * with a number are shown again when their Parameters flag allows it.
     */
    private void refreshTelephone() {
        // remplissage des champs téléphone avec les données du client
        Parameters parameters = Parameters.getInstance();
        String telDomicileStr = usager.getTelDomicile();
        if(TextUtils.isEmpty(telDomicileStr) || telDomicileStr.equals("null")) {
            layoutTelDomicile.setVisibility(View.GONE);
        } else {
            layoutTelDomicile.setVisibility(parameters.getTelDomicileVisible() ? View.VISIBLE : View.GONE);
            // The label is fixed French text followed by the raw number, e.g. "Tél. domicile :
            // 0102030405"; the call handlers dial that same raw string.
            txtTelDomicile.setText("Tél. domicile : " + telDomicileStr);
        }
        String telMobileStr = usager.getTelMobile();
        if(TextUtils.isEmpty(telMobileStr) || telMobileStr.equals("null")) {
            layoutTelMobile.setVisibility(View.GONE);
        } else {
            layoutTelMobile.setVisibility(parameters.getTelMobileVisible() ? View.VISIBLE : View.GONE);
            txtTelMobile.setText("Tél. mobile : " + telMobileStr);
        }
        String telTravailStr = usager.getTelTravail();
        if(TextUtils.isEmpty(telTravailStr) || telTravailStr.equals("null")) {
            layoutTelTravail.setVisibility(View.GONE);
        } else {
            layoutTelTravail.setVisibility(parameters.getTelTravailVisible() ? View.VISIBLE : View.GONE);
            txtTelTravail.setText("Tél. travail : " + telTravailStr);
        }
    }

    /**
     * Here the block follows only the access comment switch; refreshCommentaireAccess later hides
     * the comment and building code lines when they are empty.
     */
    private void initCommentaireAccess() {
        // initialisation de l'affichage des commentaires d'accès
        Parameters parameters = Parameters.getInstance();
        layoutBlocCommentairesAcces.setVisibility(parameters.getAfficheCommentaireAcces() ? View.VISIBLE : View.GONE);
    }

    private void refreshCommentaireAccess() {
        // verrue pour éviter qu'un crash se produise...
        if(usager == null)
            return;

        Parameters parameters = Parameters.getInstance();
        if (parameters != null && parameters.getAfficheCommentaireAcces()) {
            layoutBlocCommentairesAcces.setVisibility(View.VISIBLE);
            // remplissage des champs commentaires/code d'accès
            if (TextUtils.isEmpty(usager.getCommentaireAcces()) || usager.getCommentaireAcces().equals("null"))
                txtCommentaireAcces.setVisibility(View.GONE);
            else {
                txtCommentaireAcces.setVisibility(View.VISIBLE);
                txtCommentaireAcces.setText(usager.getCommentaireAcces());
            }

            if (TextUtils.isEmpty(usager.getCodeImmeuble()) || usager.getCodeImmeuble().equals("null"))
                txtCodeAccess.setVisibility(View.GONE);
            else {
                txtCodeAccess.setVisibility(View.VISIBLE);
                txtCodeAccess.setText(usager.getCodeImmeuble());
            }
        } else {
            layoutBlocCommentairesAcces.setVisibility(View.GONE);
        }
    }

    private void refreshStats() {
        // verrue pour éviter qu'un crash se produise...
        if(usager == null) {
            layoutBlocStat.setVisibility(View.GONE);
            return;
        }

        layoutBlocStat.setVisibility(View.VISIBLE);

        String libelleNbVisites;
        ClassPlanningDataSource dataplanning = new ClassPlanningDataSource();
        dataplanning.open();
        // Stats are requested by the usager's server id and the current date and time; how the
        // date bounds the result is decided by the data source.
        ClassPlanningDataSource.PlanningStat stats = dataplanning.getStatByUsager(usager.getIdUsagerServeur(), new GregorianCalendar());
        dataplanning.close();
        if(stats != null) {
            // The plural is used only above one: 0 or 1 gives "visite", 3 gives "3 visites". A
            // null result shows "0 visite".
            if (stats.nbPlanning > 1) {
                libelleNbVisites = stats.nbPlanning + " visites";
            } else {
                libelleNbVisites = stats.nbPlanning + " visite";
            }
        } else {
            libelleNbVisites = "0 visite";
        }
        nbvisite.setText(libelleNbVisites);

        long hours = 0;
        long minutes = 0;
        if(stats != null) {
            // totalDuration is split as minutes: 135 gives 2 and 15, shown as "02h15 effectuées".
            // Null stats show "00h00 effectuées".
            hours = stats.totalDuration / 60;
            minutes = stats.totalDuration % 60;
        }
        heures.setText(String.format("%02dh%02d effectuées", hours, minutes));
    }

    /**
     * Only lock rights equal to 2 show a lock. The lock id is looked up by the usager's server id,
     * and 0 means none; in that case this method leaves the block's visibility unchanged, and
     * refreshSmartLock hides it.
     */
    private void initSmartLock() {
        // verrue pour éviter qu'un crash se produise...
        if(usager == null)
            return;

        Parameters parameters = Parameters.getInstance();

        if(parameters.getDroitsSerrure() == 2) {
            ClassUsagerDataSource myusource = new ClassUsagerDataSource();
            myusource.open();
            int idSerrure = myusource.getIdSerrureByIdUsagerServeur(usager.getIdUsagerServeur());
            myusource.close();
            if(idSerrure != 0) {
                layoutBlocSmartLock.setVisibility(View.VISIBLE);

                ClassSerrureDataSource serrureDataSource = new ClassSerrureDataSource();
                serrureDataSource.open();

                ClassSerrure serrure = serrureDataSource.get(idSerrure);
                serrureDataSource.close();

                txtNameSmartLock.setText(serrure.getName());

                // The bundle is built once here, so the click opens the lock found during this
                // call; a later initSmartLock call replaces the listener.
                Bundle objectBundle = FragmentSerrureConnectee.createBundleWithIdSerrure(idSerrure);
                icSmartLock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On tablets the lock screen opens at fragmentLevel + 1 from the host
                        // activity; otherwise level 0 is passed and the context is cast to
                        // AppCompatActivity.
                        if(ActivityUtility.isTablet(DetailPlanningUsagerGeneralSubFragment.this.getContext())) {
                            ActivityUtility.showFragmentWithBundle(objectBundle, (AppCompatActivity)DetailPlanningUsagerGeneralSubFragment.this.getActivity(),
                                    ActivitySerrureConnectee.class, FragmentSerrureConnectee.class, false, true, fragmentLevel+1, true);
                        } else {
                            ActivityUtility.showFragmentWithBundle(objectBundle, (AppCompatActivity)DetailPlanningUsagerGeneralSubFragment.this.getContext(),
                                    ActivitySerrureConnectee.class, FragmentSerrureConnectee.class, false, true, 0, true);
                        }

                    }
                });
            }
        } else {
            layoutBlocSmartLock.setVisibility(View.GONE);
        }
    }

    /**
     * Repeats the lock lookup and decides visibility from both conditions. This also hides a block
     * left visible for an earlier usager who had a lock, which initSmartLock alone does not do.
     */
    private void refreshSmartLock() {
        // verrue pour éviter qu'un crash se produise...
        if(usager == null)
            return;

        Parameters parameters = Parameters.getInstance();
        ClassUsagerDataSource myusource = new ClassUsagerDataSource();
        myusource.open();
        int idSerrure = myusource.getIdSerrureByIdUsagerServeur(usager.getIdUsagerServeur());
        myusource.close();

        if(parameters.getDroitsSerrure() == 2 && idSerrure != 0) {
            layoutBlocSmartLock.setVisibility(View.VISIBLE);
        } else {
            layoutBlocSmartLock.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for confirmation, then dials directly with ACTION_CALL. If CALL_PHONE is not granted at
     * that moment, the confirm does nothing, since no permission request is made here. The number
     * is read from the usager that is current when OK is pressed.
     */
    @OnClick(R.id.btCallDomicile)
    public void onBtCallDomicileClick() {
        new AlertDialog.Builder(getActivity(), R.style.SimpleDialog)
                .setTitle("Appel Domicile")
                .setMessage("Etes vous sûr de vouloir appeler le " + usager.getTelDomicile() + " ?")
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + usager.getTelDomicile())));
                    }
                })
                .setNegativeButton("annuler", null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Same flow as the home call, using the work number.
     */
    @OnClick(R.id.btCallTravail)
    public void onBtCallTravailClick() {
        new AlertDialog.Builder(getActivity(), R.style.SimpleDialog)
                .setTitle("Appel Travail")
                .setMessage("Etes vous sûr de vouloir appeler le " + usager.getTelTravail() + " ?")
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + usager.getTelTravail())));
                    }
                })
                .setNegativeButton("annuler", null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Same flow as the home call, using the mobile number.
     */
    @OnClick(R.id.btCallMobile)
    public void onBtCallMobileClick() {
        new AlertDialog.Builder(getActivity(), R.style.SimpleDialog)
                .setTitle("Appel Mobile")
                .setMessage("Etes vous sûr de vouloir appeler le " + usager.getTelMobile() + " ?")
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + usager.getTelMobile())));
                    }
                })
                .setNegativeButton("annuler", null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * The letters b, w and d are Google Maps navigation modes for bicycling, walking and driving,
     * matching the bike, walk and car buttons.
     */
    @OnClick(R.id.btMapsBike)
    public void onGuideClick() {
       googleMapsNavigate("b");
    }
    @OnClick(R.id.btMapsWalk)
    public void onMapsWalkClick() {
        googleMapsNavigate("w");
    }

    @OnClick(R.id.btMapsCar)
    public void onMapsCarClick() {
        googleMapsNavigate("d");
    }

    @OnClick(R.id.btMap)
    public void onBtMapClick() {
        // Needs a usager with a non-null, positive server id, because that id is put into the
        // bundle as a long.
        if(usager == null || usager.getIdUsagerServeur() == null || usager.getIdUsagerServeur() <= 0)
            return;

        Log.i("TAG", "BRAND: " +Build.BRAND);
        // The brand is lower-cased before the check, so letter case in Build.BRAND does not
        // matter; a matching device gets a dialog instead of the map screen.
        if(Build.BRAND.toLowerCase().contains("famoco")) {
            ActivityUtility.showFamocoDeviceDialog(getActivity());
        } else {
            // parametres
            Bundle objectBundle = new Bundle();
            objectBundle.putCharSequence("cleUsager", usager.getCleUsager());
            objectBundle.putLong("idUsagerServeur", usager.getIdUsagerServeur());
            // The map screen gets modeNavigation 0 here and 1 from onBtNavigationClick; apart from
            // that the two handlers are identical.
            objectBundle.putInt("modeNavigation", 0);
            ActivityUtility.showFragmentWithBundle(objectBundle, (AppCompatActivity) getActivity(),
                    ActivityMap.class, FragmentMap.class, false, true, fragmentLevel + 1, false);
        }
    }

    @OnClick(R.id.btNavigation)
    public void onBtNavigationClick() {
        if(usager == null || usager.getIdUsagerServeur() == null || usager.getIdUsagerServeur() <= 0)
            return;

        Log.i("TAG", "BRAND: " +Build.BRAND);
        if(Build.BRAND.toLowerCase().contains("famoco")) {
            ActivityUtility.showFamocoDeviceDialog(getActivity());
        } else {
            // parametres
            Bundle objectBundle = new Bundle();
            objectBundle.putCharSequence("cleUsager", usager.getCleUsager());
            objectBundle.putLong("idUsagerServeur", usager.getIdUsagerServeur());
            objectBundle.putInt("modeNavigation", 1);
            ActivityUtility.showFragmentWithBundle(objectBundle, (AppCompatActivity) getActivity(),
                    ActivityMap.class, FragmentMap.class, false, true, fragmentLevel + 1, false);
        }
    }

    @Override
    public void update(PlanPreviInfo planPreviInfo, ClassPlanning planning, ClassUsager usager) {
        // The usager is stored before the null check. After a null update, the old content stays
        // on screen while the map, navigation and guidance handlers return early. Only the smart
        // lock init and PEC are rerun among the init steps.
        this.usager = usager;
        if(usager == null)
            return;

        // Stats are reloaded from the data source for the new usager; the text rows are refilled
        // from the usager object.
        refreshStats();     // visites
        refreshTelephone();
        refreshAdresse();
        refreshCommentaireAccess();
        // initSmartLock is rerun so that the click listener points at the new usager's lock;
        // refreshSmartLock then hides the block if that usager has none.
        initSmartLock();
        refreshSmartLock();
        // Clearing the cache forces refreshPec to query the PEC rows again instead of showing the
        // previous ones.
        pecList = null;
        refreshPec();
    }

    private void googleMapsNavigate(String mode) {
        // verrue pour éviter qu'un crash se produise...
        if(usager == null)
            return;

        Parameters parameters = Parameters.getInstance();
        if(parameters == null || !parameters.isGuidageVocalActive())
            return;

        Uri gmmIntentUri;
        // Coordinates are used only when both latitude and longitude are non-zero; a point with
        // either value at exactly 0 falls back to the address.
        if(usager.getLatitude() != 0 && usager.getLongitude() != 0) {
            // search by gps point
            Log.v("etchetag", "google maps search by gps point " + usager.getLatitude() + "," + usager.getLongitude());
            gmmIntentUri = Uri.parse("google.navigation:q=" + usager.getLatitude() + "," + usager.getLongitude()+"&mode="+mode);
        } else {
            // search by name
            String address = usager.getConbinedAddress().replace(" ", "+");
            gmmIntentUri = Uri.parse("google.navigation:q=" + address+"&mode="+mode);
            Log.v("etchetag", "google maps search by name " + address);
        }
        try {

            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // With the package set, the intent can only be handled by Google Maps. If that app is
            // missing, startActivity throws ActivityNotFoundException, which is caught below to
            // show a dialog.
            mapIntent.setPackage("com.google.android.apps.maps");
            mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(mapIntent);


        }  catch (ActivityNotFoundException e) {


            ActivityUtility.showFamocoDeviceMapCheckDialog(getActivity());


        }

    }

    /**
     * Keeps no list of its own: the item count and each row come from the enclosing fragment's
     * pecList as it is at the time of the call.
     */
    class PecAdapter extends RecyclerView.Adapter<PecAdapter.PecViewHolder>  {

        @NonNull
        @Override
        public PecViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rows_pec, parent, false);
            return new PecViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DetailPlanningUsagerGeneralSubFragment.PecAdapter.PecViewHolder holder, int position) {
            // A position beyond the list leaves the row with whatever it showed before.
            if(position >= pecList.size())
                return;

            ClassPEC pec = pecList.get(position);
            holder.tvNomOrganisme.setText(pec.getNomOrganisme());

            // Monthly hours use two decimals and a French decimal comma, so 12.5 shows as "12,50";
            // zero or a negative value hides the row.
            if(pec.getNbreHeuresMois() > 0) {
                holder.nbHeuresLayout.setVisibility(View.VISIBLE);
                holder.tvNbHeures.setText(String.format(Locale.FRANCE, "%.2f", pec.getNbreHeuresMois()));
            } else {
                holder.nbHeuresLayout.setVisibility(View.GONE);
            }

            // Each date row is hidden when its date is null; otherwise DateUtility formats the
            // date's getTime() value.
            if(pec.getDateDebut() != null) {
                holder.dateDebutLayout.setVisibility(View.VISIBLE);
                holder.tvDateDebut.setText(DateUtility.getReadableDateStringFromDate(pec.getDateDebut().getTime()));
            } else {
                holder.dateDebutLayout.setVisibility(View.GONE);
            }

            if(pec.getDateFin() != null) {
                holder.dateFinLayout.setVisibility(View.VISIBLE);
                holder.tvDateFin.setText(DateUtility.getReadableDateStringFromDate(pec.getDateFin().getTime()));
            } else {
                holder.dateFinLayout.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            return pecList.size();
        }

        /**
         * ButterKnife.bind in the constructor fills these fields from the rows_pec layout, and
         * onBindViewHolder reads them.
         */
        class PecViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.tvNomOrganisme) TextView tvNomOrganisme;
            @BindView(R.id.nbHeuresLayout) View nbHeuresLayout;
            @BindView(R.id.nbHeures) TextView tvNbHeures;
            @BindView(R.id.dateDebutLayout) View dateDebutLayout;
            @BindView(R.id.tvDateDebut) TextView tvDateDebut;
            @BindView(R.id.dateFinLayout) View dateFinLayout;
            @BindView(R.id.tvDateFin) TextView tvDateFin;
            public PecViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
