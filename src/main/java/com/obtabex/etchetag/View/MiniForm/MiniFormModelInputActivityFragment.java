/*
 * Shows one mini-form so that it can be filled in and saved, or opened read-only when it was
 * already submitted. onCreateView reads the launch bundle (activity extras on phones, fragment
 * arguments on tablets) and then calls initDisplay or initInput, which load the records from their
 * data sources, set the header, usager and signature views, and attach an adapter over the input's
 * zone list. The adapter reports edits and photo requests back through callbacks that change those
 * same zone objects, and validateMiniForm checks them before storing the input and scheduling an
 * upload job. Photos come either from the camera app through onActivityResult or, on tablets, from
 * a capture fragment whose file path is picked up by a one-second poll of File_Tablet.
 */
package com.obtabex.etchetag.View.MiniForm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.obtabex.etchetag.Model.ClassJob;
import com.obtabex.etchetag.Model.ClassMiniFormCategory;
import com.obtabex.etchetag.Model.ClassMiniFormCategoryDataSource;
import com.obtabex.etchetag.Model.ClassMiniFormModel;
import com.obtabex.etchetag.Model.ClassMiniFormModelDataSource;
import com.obtabex.etchetag.Model.ClassMiniFormModelInput;
import com.obtabex.etchetag.Model.ClassMiniFormModelInputDataSource;
import com.obtabex.etchetag.Model.ClassMiniFormZoneInput;
import com.obtabex.etchetag.Model.ClassMiniFormZoneListItemInput;
import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.Model.ClassUsager;
import com.obtabex.etchetag.Model.ClassUsagerDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService.JobSchedulerService;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.Utils.StringUtility;
import com.obtabex.etchetag.View.CustomViews.PhotoPinchViewDialogFragment;
import com.obtabex.etchetag.View.Dialog.SignatureDialogFragment;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.util.List;

/**
 * Acts as the listener for three sources: the zone adapter (value, selection and photo events),
 * the usager picker dialog and the signature dialog.
 */
public class MiniFormModelInputActivityFragment extends Fragment implements MiniFormModelInputAdapter.OnMiniFormInputChangedListener, SelectUsagerDialog.SelectUsagerDialogListener, SignatureDialogFragment.SignatureDialogListener {
    /**
     * Request code passed to startActivityForResult; onActivityResult only handles a result
     * carrying this code.
     */
    public static final int REQUEST_PHOTO_CAPTURE = 1323;
    public static final String PHOTO_NOT_AVAILABLE = "Votre appareil ne peut pas prendre de photo.";
    public static final String PHOTO_NOT_EXIST = "La photo n'existe plus sur votre appareil. Elle est consultable dans la console Exemplia Suite.";
    private static final String LOG_TAG = MiniFormModelInputActivityFragment.class.getSimpleName();
    /**
     * Path of a photo taken on a tablet. It is static, so any class can set it; the poll in
     * onCreateView applies a non-empty value to the pending zone and then empties it again, and an
     * empty string means nothing is waiting.
     */
    public static String File_Tablet = "";
    /**
     * Only logs the file it is given; it changes no state.
     */
    public static void updateList(File file)
    {
        Log.e("compressed file","" + file);
    }
    /**
     * Nullable and bound optionally because the layout may lack this button; it only serves as a
     * back-style title when the activity has no action bar.
     */
    @Nullable
    @BindView(R.id.btTitle)
    Button btTitle;
    /**
     * Temporary file the camera app writes into. It is non-null only while a capture is pending,
     * is saved across re-creation, and is set back to null by every onActivityResult call.
     */
    private File photo;
    /**
     * Last tablet photo file picked up by the poll.
     */
    private File file;
    /**
     * Level of this fragment in the activity's fragment stack; it stays -1 when the bundle has no
     * "fragment_level". Closing uses this level, and a successful save asks level fragmentLevel -
     * 1 to refresh.
     */
    private int fragmentLevel = -1;
    /**
     * Launch bundle, also passed on to the adapter and to the tablet capture fragment.
     */
    private Bundle objectBundle;
    @BindView(R.id.ibSelectUsager) ImageView ibSelectUsager;
    @BindView(R.id.tvUsager) TextView tvUsager;
    @BindView(R.id.btAnnuler)
    Button btAnnuler;
    @BindView(R.id.btValider)
    Button btValider;
    @BindView(R.id.usagerLayout)
    LinearLayout usagerLayout;

    /**
     * Chosen usager; both are null when none is chosen or when the chosen usager can no longer be
     * found locally.
     */
    private String mCleUsager;
    private Long mIdUsagerServeur;
    /**
     * Category of the model; it is only loaded in input mode, so in display mode it stays null and
     * every usager check is skipped.
     */
    private ClassMiniFormCategory mCategory;

    private MiniFormModelInputAdapter mAdapter;

    @BindView(R.id.headerLayout) View headerLayout;
    @BindView(R.id.ib_signature) View btSignature;
    @BindView(R.id.rvListeZones) RecyclerView rvListesZones;

    @BindView(R.id.tvStatus) TextView tvStatus;
    @BindView(R.id.tvDateCreation) TextView tvDateCreation;
    @BindView(R.id.tvDateCloture) TextView tvDateCloture;
    @BindView(R.id.tv_signature) TextView tvSignature;
    @BindView(R.id.iv_check_mark) ImageView ivCheck;

    /**
     * True when an existing input is shown read-only; it picks initDisplay over initInput and
     * makes the photo and signature callbacks return early.
     */
    private boolean isDisplayMode = false;

    /**
     * -1 until the bundle supplies a model id; initInput treats any value of 0 or less as missing.
     */
    private long idModel = -1;
    private ClassMiniFormModel mModel;
    /**
     * The input being filled or shown. Its zone list is the same list the adapter displays, so
     * edits made through the callbacks are exactly what validation checks and what create stores.
     */
    private ClassMiniFormModelInput mModelInput;

    /**
     * -1 until the bundle supplies an input id; initDisplay treats any value of 0 or less as
     * missing.
     */
    private long idInput = -1;

    // usager select
    private SelectUsagerDialog mUsagerDialog;

    private Uri fileUri;

    // photo
    private int photoTakingPosition;
    /**
     * Zone and adapter row waiting for a photo; both are set before capture starts and read when
     * the photo comes back.
     */
    private ClassMiniFormZoneInput photoTakingZone;

    /**
     * Colours injected by ButterKnife, used for the status text and for the rose warning and white
     * reset tints in validation.
     */
    @BindColor(R.color.green) int green;
    @BindColor(R.color.orange) int orange;
    @BindColor(R.color.planning) int blue;
    @BindColor(R.color.gris) int grey;
    @BindColor(R.color.black) int black;

    @BindColor(R.color.classicRose) int classicRose;
    @BindColor(R.color.dark) int dark;
    @BindColor(R.color.white) int white;
    @BindColor(R.color.sweetCorn) int sweetCorn;
    /**
     * Created only on tablets, so both stay null on phones; they drive the File_Tablet poll.
     */
    private Handler handler;
    private Thread thread;

    public MiniFormModelInputActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views must be bound before anything below reads a bound field.
        View rootView = inflater.inflate(R.layout.fragment_mini_form_model_input, container, false);
        ButterKnife.bind(this,rootView);
        //---------------------------------------------------------------------------
        //recuperation du bundle d'objet qui a été envoyé
        if(!ActivityUtility.isTablet(getActivity())){
            objectBundle = getActivity().getIntent().getExtras();
        }
        else {
            objectBundle = getArguments();
            RelativeLayout bandeau = (RelativeLayout) rootView.findViewById(R.id.bandeau);

            // The tablet banner takes the colour stored for the "miniform" display function.
            ClassParametersDisplayFunctionsDataSource PDFsource = new ClassParametersDisplayFunctionsDataSource();
            PDFsource.open();
            int titleColor = PDFsource.getDisplayFunctionByName("miniform").getColor();
            bandeau.setBackgroundDrawable(new ColorDrawable(titleColor));
            PDFsource.close();
        }
        //---------------------------------------------------------------------------

        if(objectBundle != null)
        {
            // Each key is optional, so a missing key leaves the field at its default.
            if(objectBundle.containsKey("fragment_level") ) {
                fragmentLevel = objectBundle.getInt("fragment_level");
            }
            if(objectBundle.containsKey("idUsagerServeur")) {
                mIdUsagerServeur = objectBundle.getLong("idUsagerServeur");
                // onSelectUsagerTextClick checks this enabled flag, so when the usager comes
                // preset, tapping the name no longer opens the picker.
                usagerLayout.setEnabled(false);
            }
            if(objectBundle.containsKey("cleUsager")) {
                mCleUsager = objectBundle.getString("cleUsager");
            }
            if(objectBundle.containsKey("isDisplayMode")) {
                isDisplayMode = objectBundle.getBoolean("isDisplayMode");
            }
            // Input mode only needs the model id and display mode only needs the input id; the
            // other one stays at -1.
            if(!isDisplayMode) {
                if (objectBundle.containsKey("idModel")) {
                    // 1- récuperer l'objet en bdd grace à son id (avec les zones)
                    idModel = objectBundle.getLong("idModel");
                }
            }
            else {
                if (objectBundle.containsKey("idInput")) {
                    idInput = objectBundle.getLong("idInput");
                }
            }


        }

        if(isDisplayMode) {
            initDisplay();
        }
        else {
            initInput();
        }

        // A photo asked before the fragment was re-created: its zone is taken again from the
        // re-built list, at the row it was asked from.
        if(savedInstanceState != null && savedInstanceState.containsKey("photo")) {
            // Rebuilds the pending capture so that a camera result reaching the new instance still
            // finds its file, URI and zone.
            photo = new File(savedInstanceState.getString("photo"));
            fileUri = savedInstanceState.getParcelable("fileUri");
            photoTakingPosition = savedInstanceState.getInt("photoTakingPosition");
            // The zone is looked up again by its row index, which relies on the rebuilt list
            // having the same order as before.
            photoTakingZone = mModelInput.getZoneInputList().get(photoTakingPosition);
        }

        if (ActivityUtility.isTablet(getActivity()))
        {
             // The Handler is bound to the thread running onCreateView, so the poll and the
             // adapter update below run on that thread.
             handler = new Handler();
             // polls every second for a photo taken by the tablet capture fragment
             thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if(!TextUtils.isEmpty(File_Tablet)){

                        Log.e("File_Tablet==",""+File_Tablet);
                        file = new File(File_Tablet);
                        // Uses the zone saved by onMiniFormZonePhotoActionTablet before the
                        // capture fragment was shown.
                        photoTakingZone.setValue(file.getPath());
                        mAdapter.notifyItemChanged(photoTakingPosition);
                        // Clearing the path makes each photo apply once; polling stops until the
                        // next capture posts the runnable again.
                        File_Tablet = "";
                        handler.removeCallbacksAndMessages(null);
                        return;
                    }

                    // Nothing has arrived yet, so it checks again one second later; onDestroy
                    // removes this callback.
                    handler.postDelayed(this,1000);
                }
            });

        }

        // initialisation de la taille des fragments des tablettes
        ActivityUtility.setFragmentRootViewWidth(rootView,getActivity(), 2);
        return rootView;
    }

    @Optional
    @OnClick(R.id.btTitle)
    public void onTitleClick(){
        // Closes this form's own level, both bounds being fragmentLevel.
        ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(), fragmentLevel, fragmentLevel);
    }

    @Override
    public void onDestroy() {
        // Removes any queued poll so that it does not run after the fragment is gone; on phones
        // handler is null.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app's result may reach a re-created fragment, so a pending photo is kept.
        if(photo != null) {
            outState.putString("photo", photo.getPath());
            outState.putParcelable("fileUri", fileUri);
            outState.putInt("photoTakingPosition", photoTakingPosition);
        }
    }

    // cas où le questionnaire n'a pas encore été validé par l'utilisateur
    private void initInput() {
        // recherche de l'objet miniform
        // le cas où l'id n'est pas accessible est bloquant
        if(idModel <= 0){
            // Without a model id nothing is loaded and no adapter is attached.
            Log.e("etchetag", LOG_TAG + ":miniform id model not available");
            return;
        }
        // Loads the model, starts a new input from it carrying the bundle's usager, then sets the
        // title, usager row, signature button and zone list for editing.
        ClassMiniFormModelDataSource dataSource = new ClassMiniFormModelDataSource();
        dataSource.open();
        mModel = dataSource.get(idModel);
        dataSource.close();

        mModelInput = new ClassMiniFormModelInput(mModel);
        mModelInput.setCleUsager(mCleUsager);
        mModelInput.setIdUsagerServeur(mIdUsagerServeur);

        if(mModel == null) {
            Log.e("etchetag", LOG_TAG + ":miniform model not available");
            return;
        }

        // set title
        // AppcompatActivity
        ActionBar action = ((AppCompatActivity)getActivity()).getSupportActionBar(); //get the actionbar
        // Without an action bar the title goes on btTitle, prefixed with "< ".
        if(action != null){
            action.setTitle(mModel.getLabel());
        }
        else{
            if(btTitle != null) {
                btTitle.setText("< " + mModel.getLabel());
            }
        }

        // The category decides whether this form must be linked to an usager.
        ClassMiniFormCategoryDataSource sourceCateg = new ClassMiniFormCategoryDataSource();
        sourceCateg.open();
        mCategory = sourceCateg.get(mModel.getIdCategory());
        sourceCateg.close();

        if(mCategory != null && mCategory.isUsager()) {
            usagerLayout.setVisibility(View.VISIBLE);
            tvUsager.setVisibility(View.VISIBLE);
            ibSelectUsager.setVisibility(View.VISIBLE);

            // A usager given in the bundle is looked up by its server id so its name can be shown.
            if(mIdUsagerServeur != null && mIdUsagerServeur > 0L){
                ClassUsagerDataSource source = new ClassUsagerDataSource();
                source.open();
                ClassUsager usager  = source.getUsagerByIdUsagerServeur(mIdUsagerServeur);
                source.close();

                if(usager != null){
                    tvUsager.setTextColor(dark);
                    tvUsager.setText(usager.getNomPrenomLibelle());
                }
                else { // l'usager avait été supprmié entre temps
                    // Clearing these makes zonesAndUsagerOK fail until a new usager is picked.
                    mCleUsager = null;
                    mIdUsagerServeur = null;
                }

            }
            else {
                tvUsager.setText("Sélectionnez un usager");
                tvUsager.setTextColor(grey);
            }
        } else{
            tvUsager.setVisibility(View.GONE);
            ibSelectUsager.setVisibility(View.GONE);
        }

        // A single picker dialog is created here and reused by every onSelectUsagerClick.
        mUsagerDialog = SelectUsagerDialog.newInstance(MiniFormModelInputActivityFragment.this);

        if(mModel.getSignature() == null) {
            btSignature.setVisibility(View.GONE);
        }
        else {
            // OBLIGATROIE has no break, so it marks the label with an asterisk and then shares the
            // OPTIONEL code that shows and wires the button.
            switch (mModel.getSignature()) {
                case NON:
                    btSignature.setVisibility(View.GONE);
                    break;
                case OBLIGATROIE:
                    tvSignature.setText("Signature*");
                case OPTIONEL:
                    btSignature.setVisibility(View.VISIBLE);
                    ivCheck.setVisibility(View.INVISIBLE);
                    btSignature.setOnClickListener(view -> {
                        SignatureDialogFragment signatureDialog = new SignatureDialogFragment();
                        signatureDialog.setSignatureDialogListener(this);
                        // The dialog can only be dismissed without signing when the signature is
                        // optional.
                        signatureDialog.setIsCancelable(mModel.getSignature() != ClassMiniFormModel.SignatureOption.OBLIGATROIE);
                        signatureDialog.show(getActivity().getSupportFragmentManager(), "");
                    });
                    break;
            }
        }

        // 3. Set info header
        tvStatus.setVisibility(View.GONE);
        tvDateCreation.setVisibility(View.GONE);
        tvDateCloture.setVisibility(View.GONE);

        // DISPLAY LIST
        rvListesZones.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(getActivity());
        rvListesZones.setLayoutManager(mLayoutManager);

        // The adapter gets the input's zone list itself, not a copy made here.
        mAdapter = new MiniFormModelInputAdapter(mModelInput.getZoneInputList(), isDisplayMode, fragmentLevel, objectBundle);
        mAdapter.setOnMiniFormInputChangerListener(this);

        rvListesZones.setAdapter(mAdapter);
    }

    /**
     * Loads a stored input and shows it read-only: the action buttons are hidden, the status and
     * dates are shown, and the signature button only indicates whether a signature exists.
     */
    private void initDisplay() {
        // recherche de l'objet miniform
        // le cas où l'id n'est pas accessible est bloquant
        if(idInput <= 0){
            Log.e("etchetag", LOG_TAG + ":miniform id input not available");
            return;
        }

        btAnnuler.setVisibility(View.GONE);
        btValider.setVisibility(View.GONE);
        ibSelectUsager.setVisibility(View.GONE);

        // affichage de l'usager s'il a été renseigné
        if(mIdUsagerServeur == null || mIdUsagerServeur <= 0){
            // No usager was given, so the row is hidden.
            tvUsager.setVisibility(View.GONE);
        }
        else {
            tvUsager.setVisibility(View.VISIBLE);
            ClassUsagerDataSource source = new ClassUsagerDataSource();
            source.open();
            ClassUsager usager  = source.getUsagerByIdUsagerServeur(mIdUsagerServeur);
            source.close();

            if(usager != null){
                tvUsager.setText(usager.getNomPrenomLibelle());
            }
            else { // l'usager avait été supprmié entre temps
                mCleUsager = null;
                mIdUsagerServeur = null;
                // The stored input points to an usager that is no longer found locally, so a
                // placeholder is shown.
                tvUsager.setText("Usager inconnu");
            }
        }

        // The input and its zones come from storage; no model or category is loaded in this mode.
        ClassMiniFormModelInputDataSource dataSource = new ClassMiniFormModelInputDataSource();
        dataSource.open();
        mModelInput = dataSource.get(idInput);
        dataSource.close();

        if(mModelInput == null) {
            Log.e("etchetag", LOG_TAG + ": miniform input not available");
            return;
        }

        // set title
        // AppcompatActivity
        ActionBar action = ((AppCompatActivity)getActivity()).getSupportActionBar(); //get the actionbar
        if(action != null){
            action.setTitle(mModelInput.getLabel());
        }
        else{
            if(btTitle != null) {
                btTitle.setText("< " + mModelInput.getLabel());
            }
        }

        // set status color and text

        tvStatus.setVisibility(View.VISIBLE);
        // The status text is the enum constant's name as returned by toString.
        tvStatus.setText(mModelInput.getStatus().toString());

        tvDateCloture.setText("le " + DateUtility.getReadableDateStringFromTimestamp(mModelInput.getDateStatus()) + " à " + DateUtility.getReadableTimeStringFromTimestamp(mModelInput.getDateStatus()*1000));

       // Once the input is flagged as read, grey wins over every status colour.
       if(mModelInput.isStatusRead()) {
            tvStatus.setTextColor(grey);
            tvDateCloture.setTextColor(grey);
        }
        else {
            // Status colours: for example TRANSMITTED gives blue, MANAGED green, and CLOSED black
            // for both the status and the closing date.
            switch (mModelInput.getStatus()) {
                case CREATED:
                case RECEIVED:
                case TRANSMITTED:
                    tvStatus.setTextColor(blue);
                    break;
                case READ:
                    tvStatus.setTextColor(orange);
                    break;
                case MANAGED:
                    tvStatus.setTextColor(green);
                    break;
                case CLOSED:
                    tvStatus.setTextColor(black);
                    tvDateCloture.setTextColor(black);
                    break;
                default:
                    tvStatus.setTextColor(grey);
                    tvDateCloture.setTextColor(grey);
                    break;
            }
        }

        // 3. Set info header
        // create date
        tvDateCreation.setVisibility(View.VISIBLE);
        tvDateCreation.setText("Créé le " + DateUtility.getReadableDateStringFromTimestamp(mModelInput.getDateCreation()) + " à " + DateUtility.getReadableTimeStringFromTimestamp(mModelInput.getDateCreation()*1000));

        // A stored signature shows the button with its check mark; it is not clickable here.
        if(mModelInput.getSignaturePath() == null)  btSignature.setVisibility(View.GONE);
        else {
            btSignature.setVisibility(View.VISIBLE);
            ivCheck.setVisibility(View.VISIBLE);
        }
        btSignature.setClickable(false);

        // DISPLAY LIST
        rvListesZones.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(getActivity());
        rvListesZones.setLayoutManager(mLayoutManager);

        mAdapter = new MiniFormModelInputAdapter(mModelInput.getZoneInputList(), isDisplayMode, fragmentLevel, objectBundle);
        mAdapter.setOnMiniFormInputChangerListener(this);

        rvListesZones.setAdapter(mAdapter);
    }

    /**
     * The name text opens the picker only while usagerLayout is enabled, that is when no usager
     * came in the bundle.
     */
    @OnClick(R.id.tvUsager)
    public void onSelectUsagerTextClick() {
        if(usagerLayout.isEnabled()) {
            onSelectUsagerClick();
        }
    }

    /**
     * The picker is only shown for categories that need an usager, and not a second time while it
     * is already open.
     */
    @OnClick(R.id.ibSelectUsager)
    public void onSelectUsagerClick() {
        if(mCategory != null && mCategory.isUsager()) {
            // show dialog
            Dialog dialog = mUsagerDialog.getDialog();
            if (dialog != null && dialog.isShowing() && mUsagerDialog.isAdded()) {
                // do nothing
            } else {
                mUsagerDialog.show(getActivity().getSupportFragmentManager(), "");
            }
        }
    }

    /**
     * Saves the input only after validation passes, then queues an upload and closes the form.
     */
    @OnClick(R.id.btValider)
    public void validateMiniForm(){

        if(!zonesAndUsagerOK()) return;

        // enregistre toutes les données
        ClassMiniFormModelInputDataSource dataSource = new ClassMiniFormModelInputDataSource();
        dataSource.open();
        // A negative id means the insert failed; the form then stays open with its data.
        long newId = dataSource.create(mModelInput);
        dataSource.close();

        if(newId < 0) {
            Toast.makeText(getContext(), "Impossible de créer le formulaire !", Toast.LENGTH_SHORT).show();
            return;
        }

        // create job
        ClassJob job = new ClassJob(ClassJob.JOB_TYPE_JSON_UPLOAD, false, 1);
        JobSchedulerService.schedule(job, JobSchedulerService.SCHEDULE_MODE_UPDATE, getActivity());
        // force refresh on the previous fragment level
        ActivityUtility.needFragmentRefresh(fragmentLevel - 1, (AppCompatActivity) getActivity());
        // close form
        ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(), fragmentLevel, fragmentLevel);

    }

    @OnClick(R.id.btAnnuler)
    public void cancel(){
        ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(), fragmentLevel, fragmentLevel);
    }

    /**
     * Checks the usager, every zone and the signature, tints the fields that fail, shows one
     * toast, and returns true only when all three checks pass.
     */
    private boolean zonesAndUsagerOK() {
        // check usager
        boolean usagerOK = true;
        if(mCategory != null && mCategory.isUsager()) {
            if(mIdUsagerServeur == null || mIdUsagerServeur <= 0) {
                // A rose tint on the picker icon marks the missing usager; white clears an earlier
                // warning.
                ibSelectUsager.setColorFilter(classicRose);
                usagerOK = false;
            }
            else {
                ibSelectUsager.setColorFilter(white);
            }
        }
        else {
            ibSelectUsager.setColorFilter(white);
        }

        // check zones
        int i = 0;
        List<ClassMiniFormZoneInput> zoneListe = mModelInput.getZoneInputList();
        boolean hasMissingInput = false;
        // Stops at the first invalid zone; for example with zones valid, invalid, valid it checks
        // two and leaves hasMissingInput true.
        while(!hasMissingInput && i < zoneListe.size()) {
            hasMissingInput = !zoneListe.get(i).isValid();
            i++;
        }

        // check signature
        boolean signatureOK = true;
        // Only a mandatory signature can fail; an optional one passes even when its path is null.
        if(mModel.getSignature() == ClassMiniFormModel.SignatureOption.OBLIGATROIE){
            if(mModelInput.getSignaturePath() == null){
                signatureOK = false;
            }
        }

        if(!signatureOK){
            tvSignature.setTextColor(classicRose);
        }
        else {
            tvSignature.setTextColor(white);
        }

        // The usager and zone message takes priority, so the signature message only appears when
        // the other two checks passed.
        if(!usagerOK || hasMissingInput ) {
            Toast.makeText(getContext(), "Validation impossible. Certains champs du formulaire sont mal renseignés", Toast.LENGTH_LONG).show();
        }
        else {
            if(!signatureOK) {
                Toast.makeText(getContext(), "Veuillez ajouter votre signature.", Toast.LENGTH_LONG).show();
            }
        }

        Log.v("etchetag", "usagerCheck :" + usagerOK + " missingInput : " + hasMissingInput + " signatureCheck : " + signatureOK);

        // Asks the adapter to show its warnings on every call, even when validation succeeds.
        mAdapter.showWarning();
        // For example a missing usager on a category that needs one gives false even when every
        // zone is valid and the form is signed.
        return (usagerOK && !hasMissingInput && signatureOK);
    }

    // Adapter interface callbacks
    @Override
    public void onMiniFormZoneValueChanged(ClassMiniFormZoneInput zone, String newValue, int position) {
        // Writes straight into the shared zone object, so no separate save step is needed before
        // validation.
        zone.setValue(newValue);
    }

    @Override
    public void onMiniFormZoneItemSelectChanged(ClassMiniFormZoneInput zone, ClassMiniFormZoneListItemInput item, boolean isSelected, int position) {
        // Item choices are also stored on the zone object itself.
        zone.setItemSelection(item, isSelected);
    }

    @Override
    public void onUsagerSelected(String cleUsager, Long idServeur) {
        // An empty key is ignored and the current choice is kept.
        if(!TextUtils.isEmpty(cleUsager)) {
            mCleUsager = cleUsager;
            mIdUsagerServeur = idServeur;

            ClassUsagerDataSource source = new ClassUsagerDataSource();
            source.open();
            ClassUsager usager  = source.getUsagerByIdUsagerServeur(mIdUsagerServeur);
            source.close();

            if(usager != null){
                // The key stored on the input comes from the local record found by server id, not
                // from the dialog.
                mCleUsager = usager.getCleUsager();  // key taken from the database record
                tvUsager.setTextColor(dark);
                tvUsager.setText(usager.getNomPrenomLibelle());
                mModelInput.setCleUsager(mCleUsager);
                mModelInput.setIdUsagerServeur(mIdUsagerServeur);
            }
            else {
                // An id with no local record clears the selection, so validation will ask again.
                mCleUsager = null;
                mIdUsagerServeur = null;
                mModelInput.setCleUsager(null);
            }

        }
    }

    @Override
    public void onSignatureSaved(Bitmap signatureToSave) {
        // Signatures are ignored in display mode, before the model and input are loaded, and when
        // the model asks for none.
        if(isDisplayMode || mModelInput == null || mModel == null || mModel.getSignature() == ClassMiniFormModel.SignatureOption.NON ) return;

        String signaturePath = SignatureDialogFragment.saveSignatureBitmap(signatureToSave, getActivity());
        // A null or empty path means the bitmap could not be written to a file.
        if(signaturePath == null || signaturePath.length() <= 0){
            Log.e("etchetag", LOG_TAG + " / Impossible de sauvegarder le fichier signature");
            return;
        }

        File file = new File(signaturePath);
        // The path is only stored when the file is really there; the white text then clears the
        // rose warning set by validation.
        if(file.exists()){
            mModelInput.setSignaturePath(signaturePath);

            tvSignature.setTextColor(white);  // REMOVE ALARM IF ANY
            ivCheck.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onMiniFormZonePhotoActionTablet(ClassMiniFormZoneInput zone, int Position) {

        // Saved first so that the poll knows which zone and row the tablet photo belongs to.
        photoTakingZone = zone;
        photoTakingPosition = Position;

        ActivityUtility.showFragmentWithBundle(objectBundle, (AppCompatActivity) getActivity(), MiniFormModelInputActivity.class, CaptureImageFragment.class, false, true, fragmentLevel + 1, true);
        // Starts the one-second File_Tablet poll set up in onCreateView.
        handler.post(thread);

    }

    @Override
    public void onMiniFormZonePhotoAction(ClassMiniFormZoneInput zone, int Position) {
        // Photos can only be added while editing a loaded input.
        if(isDisplayMode || mModelInput == null) return;

        // check if camera is available
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without any app able to handle the capture intent, a toast is shown and nothing is
        // created.
        if(takePhotoIntent.resolveActivity(getActivity().getPackageManager()) == null){
            Toast.makeText(getContext(),PHOTO_NOT_AVAILABLE,Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            File photoMiniForm = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // The camera writes into an empty temporary .jpg in the app's external pictures
            // directory, shared through the FileProvider authority below.
            photo = File.createTempFile("photo", ".jpg", photoMiniForm);
            fileUri = FileProvider.getUriForFile(
                    getContext(),
                    "com.obtabex.etchetag.Utils.GenericFileProvider",
                    photo);
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

            // Set only once the file and URI exist, right before the camera app is launched.
            photoTakingPosition = Position;
            photoTakingZone = zone;

            takePhotoIntent.putExtra("Test",Position);
            startActivityForResult(takePhotoIntent, REQUEST_PHOTO_CAPTURE);
        }
        catch (Exception e){
            // Any failure while preparing the file is only logged; no capture is started.
            Log.v("etchetag", " photo exception " + e);
        }

    }

    @Override
    public void onMiniFormZonePhotoClicked(ClassMiniFormZoneInput zoneInput, int position) {
        // Nothing opens for a zone that has no photo path yet.
        if(mModelInput == null || zoneInput == null || TextUtils.isEmpty(zoneInput.getValue())) {
            return;
        }
        File photo = new File(zoneInput.getValue());
        if (photo.exists()) {
            // A file that cannot be decoded opens no viewer, although the "file exists" log line
            // is still written.
            Bitmap photoBitmap = BitmapFactory.decodeFile(photo.getPath());
            if (photoBitmap != null) {
                PhotoPinchViewDialogFragment newFragment = PhotoPinchViewDialogFragment.newInstance(zoneInput.getLabel(), photoBitmap);
                newFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
                newFragment.show(getActivity().getSupportFragmentManager(), null);
            }
            Log.v("etchetag", " file exists");

        }
        else {
            Log.v("etchetag", "file doesn't exist.");
            Toast.makeText(getActivity(), PHOTO_NOT_EXIST, Toast.LENGTH_LONG).show();
        }
    }

    // photo
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed capture skips all of this, but still clears the pending fields
        // below.
        if (requestCode == REQUEST_PHOTO_CAPTURE && resultCode == Activity.RESULT_OK) {
            // Notifies observers of the URI that its content has changed now that the camera has
            // written the file.
            getContext().getContentResolver().notifyChange(fileUri, null);

            try {
                // The zone stores the compressed copy's path produced by the Compressor library,
                // not the camera's original file.
                File compressedImageFile = new Compressor(getContext()).compressToFile(photo);
                Log.v("etchetag", " photo size " + StringUtility.humanReadableByteCount(compressedImageFile.length(), true));
                photoTakingZone.setValue(compressedImageFile.getPath());

                // refresh view info
                mAdapter.notifyItemChanged(photoTakingPosition);
            }
            catch (Exception e){
                Log.v("etchetag", " photo read error " + e);
                Toast.makeText(getContext(), "Impossible d'enregistrer la photo.", Toast.LENGTH_SHORT).show();
                // When compression or storing fails, the camera's file is deleted.
                if (photo != null) {
                    photo.delete();
                }
            }
        }

        // reset field
        photo = null;
        photoTakingPosition = -1;
        photoTakingZone = null;
    }
}
