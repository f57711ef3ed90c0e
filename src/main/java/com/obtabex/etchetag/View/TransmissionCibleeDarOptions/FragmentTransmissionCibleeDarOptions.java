/*
 * Lets the user enter data, action and result texts (D, A, R) for one target of a targeted
 * transmission, optionally signs them, and saves them locally before scheduling an upload job.
 * onCreateView reads the target key, user, activity and transmission id from the intent extras on
 * phones or from the fragment arguments on tablets, and a transmission id of zero or less switches
 * the screen into creation mode. Each modify button opens a DialogDarInput prefilled with the
 * current summary and that type's dictionary entries, and the dialog reports back through
 * validateInput, which fills the summary view and recolours its title and icon. On validation the
 * summaries either become a new transmission or are appended as DAR rows to the existing one, then
 * the fragment level is flagged for refresh and closed.
 */
package com.obtabex.etchetag.View.TransmissionCibleeDarOptions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.obtabex.etchetag.Model.ClassJob;
import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.Model.ClassSalarie;
import com.obtabex.etchetag.Model.ClassSalarieDataSource;
import com.obtabex.etchetag.Model.ClassTransmissionCiblee;
import com.obtabex.etchetag.Model.ClassTransmissionCibleeCibleDataSource;
import com.obtabex.etchetag.Model.ClassTransmissionCibleeDarDataSource;
import com.obtabex.etchetag.Model.ClassTransmissionCibleeDataSource;
import com.obtabex.etchetag.Model.ClassTransmissionCibleeDico;
import com.obtabex.etchetag.Model.ClassTransmissionCibleeDicoDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService.JobSchedulerService;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.View.Dialog.DialogDarInput;
import com.obtabex.etchetag.View.Dialog.SignatureDialogFragment;

import java.io.File;
import java.util.List;

public class FragmentTransmissionCibleeDarOptions extends Fragment implements
        SignatureDialogFragment.SignatureDialogListener, DialogDarInput.DarInputListener {

    private static final String LOG_TAG = FragmentTransmissionCibleeDarOptions.class.getSimpleName();
    /**
     * Bundle keys read in onCreateView; callers must put the values under these same keys in the
     * intent extras or the fragment arguments.
     */
    public static final String BUNDLE_CLE_USAGER = "cleUsager";
    public static final String BUNDLE_ID_USAGER_SERVEUR = "idUsagerServeur";
    public static final String BUNDLE_CLE_CIBLE = "cleCible";
    public static final String BUNDLE_ID_TC = "tcId";
    public static final String BUNDLE_ACTIVITE_ID_SERVER = "activiteIdServer";
    /**
     * Long rather than long so that null can mean no bundle was found; Bundle.getLong returns 0
     * for a missing key, so with a bundle these become 0 instead of null.
     */
    private String cleUsager, cleCible;
    private Long idUsagerServeur, activiteIdServer;
    /**
     * Id of an existing targeted transmission: -1 until read, and any value of zero or less means
     * a new transmission must be created.
     */
    private long tcId;
    /**
     * Stays -1 unless the bundle carries "fragment_level"; it is passed as both arguments of
     * closeFragmentLevel whenever this screen is left.
     */
    private int fragmentLevel = -1;
    /**
     * Set once in onCreateView from tcId and chooses between the two save paths in onValiderClick.
     */
    private boolean needCreationOfTransCiblee;
    private String nomCible;

    /**
     * Path of the saved signature image, passed with every DAR saved; it stays null if no
     * signature was captured or if its file was not found.
     */
    private String signaturePath = null;

    @BindView(R.id.tv_cible)
    TextView tvCible;
    @BindView(R.id.iv_icon_action)
    ImageView ivIconAction;
    @BindView(R.id.iv_icon_donnee)
    ImageView ivIconDonnee;
    @BindView(R.id.iv_icon_resultat)
    ImageView ivIconResultat;
    @BindView(R.id.tv_action_titre)
    TextView tvTitreAction;
    @BindView(R.id.tv_donnee_titre)
    TextView tvTitreDonnee;
    @BindView(R.id.tv_resultat_titre)
    TextView tvTitreResultat;
    @BindView(R.id.tv_resume_action)
    TextView tvResumeAction;
    @BindView(R.id.tv_resume_donnee)
    TextView tvResumeDonnee;
    @BindView(R.id.tv_resume_resultat)
    TextView tvResumeResultat;
    @BindView(R.id.ib_modyfier_action)
    ImageButton ibModifAction;
    @BindView(R.id.ib_modyfier_donnee)
    ImageButton ibModifDonnee;
    @BindView(R.id.ib_modyfier_resultat)
    ImageButton ibModifResultat;
    @BindView(R.id.ib_icon_signature)
    ImageButton ibSignature;
    /**
     * Colour for a section whose summary holds text and for the signature icon once signed;
     * emptyColor marks a section whose summary is empty.
     */
    @BindColor(R.color.tc_color)
    int tcColor;
    @BindColor(R.color.grey)
    int emptyColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_transmission_ciblee_dar_options, container, false);
        ButterKnife.bind(this, rootView);
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        // After re-creation the DAR dialog comes back by tag with no listener, or with the
        // previous instance of this fragment. Reattaching here lets its text reach this one.
        DialogDarInput darInput = (DialogDarInput) activity.getSupportFragmentManager().findFragmentByTag(DialogDarInput.TAG);
        if (darInput != null) {
            darInput.setListener(this);
        }

        // 1. Handle bundle data
        cleUsager = null;
        idUsagerServeur = null;
        cleCible = null;
        tcId = -1;
        Bundle _bundle;
        // Phones read the extras of the hosting activity's intent, while tablets read this
        // fragment's arguments and also tint the title bar.
        if (!ActivityUtility.isTablet(activity)) {
            _bundle = activity.getIntent().getExtras();
        } else {
            _bundle = getArguments();
            // Couleur du bandeau
            RelativeLayout mbandeau = (RelativeLayout) rootView.findViewById(R.id.titlebar);
            ClassParametersDisplayFunctionsDataSource mFuncSource = new ClassParametersDisplayFunctionsDataSource();
            mFuncSource.open();
            // The banner takes the colour of the "journalTc" display function, and the data source
            // is closed right after it is read.
            int icolor = mFuncSource.getDisplayFunctionByName("journalTc").getColor();
            mbandeau.setBackgroundDrawable(new ColorDrawable(icolor));
            mFuncSource.close();
        }
        if (_bundle != null) {
            cleUsager = _bundle.getString(BUNDLE_CLE_USAGER);
            // Bundle.getLong gives 0 for an absent key, so a missing tcId yields 0 and selects
            // creation mode below.
            idUsagerServeur = _bundle.getLong(BUNDLE_ID_USAGER_SERVEUR);
            cleCible = _bundle.getString(BUNDLE_CLE_CIBLE);
            tcId = _bundle.getLong(BUNDLE_ID_TC);
            activiteIdServer = _bundle.getLong(BUNDLE_ACTIVITE_ID_SERVER);

            // The level key is optional, and without it fragmentLevel keeps its default of -1.
            if (_bundle.containsKey("fragment_level")) {
                fragmentLevel = _bundle.getInt("fragment_level");
            }
        }

        // Worked example: tcId 42 appends to transmission 42, while the default -1 or a missing
        // key (0) both give true and a new transmission is built on validation.
        needCreationOfTransCiblee = tcId <= 0;
        if (needCreationOfTransCiblee) {
            // In creation mode both server ids are written into the new transmission, so they are
            // required; a bundle without activiteIdServer gives 0, which fails the < 1 test.
            if (idUsagerServeur == null || idUsagerServeur <= 0 || activiteIdServer == null || activiteIdServer < 1) {
                Log.e("etchetag", LOG_TAG + " / onCreateView : idUsagerServeur or activiteIdServer not found in bundle --> should not happen");
                ActivityUtility.closeFragmentLevel(activity, fragmentLevel, fragmentLevel);
            }
        }

        // The target key is needed in both modes: it gives the label shown at the top and selects
        // the dictionaries offered by each dialog.
        if (cleCible == null || cleCible.length() <= 0) {
            Log.e("etchetag", LOG_TAG + " / onCreateView : cleParamCible not found in bundle --> should not happen");
            ActivityUtility.closeFragmentLevel(activity, fragmentLevel, fragmentLevel);
        } else {
            ClassTransmissionCibleeCibleDataSource mTCibleDataSource = new ClassTransmissionCibleeCibleDataSource();
            mTCibleDataSource.open();
            nomCible = mTCibleDataSource.getLibelleFromCleCible(cleCible);
            // An unknown key falls back to "-" so the target label is never left blank.
            if (nomCible == null) {
                Log.e("etchetag", LOG_TAG + " Cible " + cleCible + " not found, should not happen");
                nomCible = "-";
            }
            mTCibleDataSource.close();
        }

        // Runs only after nomCible has been resolved above, since refreshData just copies it into
        // tvCible.
        refreshData();

        // 2. Set root view width
        ActivityUtility.setFragmentRootViewWidth(rootView, getActivity(), 2);

        // Set Title
        Parameters p = Parameters.getInstance();
        // The title joins the renamed labels for data, action and result with " / ", and the same
        // labels head the three sections.
        activity.setTitle("" + p.getRenameTcData() + " / " + p.getRenameTcAction() + " / " + p.getRenameTcResult());
        tvTitreDonnee.setText(p.getRenameTcData());
        tvTitreAction.setText(p.getRenameTcAction());
        tvTitreResultat.setText(p.getRenameTcResult());

        return rootView;
    }

    private void refreshData() {
        // Cible
        if (!TextUtils.isEmpty(nomCible)) {
            tvCible.setText(nomCible);
        } else {
            tvCible.setText("");
        }

    }

    /**
     * Renvoie les dicos D, A ou R pour la cible donnee
     */
    @Nullable
    private List<ClassTransmissionCibleeDico> getListDico(String cleCible, String typeDar) {

        // Both the target key and the type are required; if either is empty, nothing is queried
        // and null is returned.
        if (!TextUtils.isEmpty(cleCible) && !TextUtils.isEmpty(typeDar)) {
            ClassTransmissionCibleeDicoDataSource mTCibleDicoDataSource = new ClassTransmissionCibleeDicoDataSource();
            List<ClassTransmissionCibleeDico> mList = null;
            mTCibleDicoDataSource.open();
            // "D", "A" and "R" select the data, action and result dictionaries; any other type is
            // logged and leaves mList null.
            switch (typeDar) {
                case "D":
                    mList = mTCibleDicoDataSource.getListDicosDonneesByCible(cleCible);
                    break;
                case "A":
                    mList = mTCibleDicoDataSource.getListDicosActionsByCible(cleCible);
                    break;
                case "R":
                    mList = mTCibleDicoDataSource.getListDicosResultatsByCible(cleCible);
                    break;
                default:
                    Log.e("etchetag", LOG_TAG + "/getListDico failed ");
            }
            // The data source is closed on every branch of the switch before the list, possibly
            // null, is returned.
            mTCibleDicoDataSource.close();
            return mList;
        } else {
            Log.e("etchetag", LOG_TAG + " /getListDico failed");
            return null;
        }
    }

    @Optional
    @OnClick(R.id.btTitle)
    void onTitleClick() {
        // @Optional lets ButterKnife bind layouts that have no btTitle; when present it leaves the
        // screen like the cancel button.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActivityUtility.closeFragmentLevel(activity, fragmentLevel, fragmentLevel);
    }

    @OnClick(R.id.ib_modyfier_donnee)
    void onModifierDonneeClick() {
        // The dialog is prefilled with the current summary, so reopening a section edits the text
        // already entered; the dictionary list may be null if getListDico fails.
        DialogDarInput input = DialogDarInput.newInstance(cleCible, "D",
                getListDico(cleCible, "D"), tvResumeDonnee.getText().toString());

        // The result of newInstance is checked before use, so a null dialog simply shows nothing.
        if (input != null) {
            // The listener is set before show so the text returns through validateInput, and
            // DialogDarInput.TAG is what onCreateView uses to find the dialog again after
            // re-creation.
            input.setListener(FragmentTransmissionCibleeDarOptions.this);
            input.show(getActivity().getSupportFragmentManager(), DialogDarInput.TAG);
        }

    }

    @OnClick(R.id.ib_modyfier_action)
    void onModifierActionClick() {
        // Same flow as the data button, for the action section and its dictionary.
        DialogDarInput input = DialogDarInput.newInstance(cleCible, "A",
                getListDico(cleCible, "A"), tvResumeAction.getText().toString());

        if (input != null) {
            input.setListener(FragmentTransmissionCibleeDarOptions.this);
            input.show(getActivity().getSupportFragmentManager(), DialogDarInput.TAG);
        }

    }

    @OnClick(R.id.ib_modyfier_resultat)
    void onModifierResultatClick() {
        // Same flow as the data button, for the result section and its dictionary.
        DialogDarInput input = DialogDarInput.newInstance(cleCible, "R",
                getListDico(cleCible, "R"), tvResumeResultat.getText().toString());

        if (input != null) {
            input.setListener(FragmentTransmissionCibleeDarOptions.this);
            input.show(getActivity().getSupportFragmentManager(), DialogDarInput.TAG);
        }

    }

    @Override
    public void validateInput(@NonNull String value, String typeDar) {

        // Without a type the value cannot be routed to a section, so it is dropped after logging.
        if (TextUtils.isEmpty(typeDar)) {
            Log.e("etchetag", LOG_TAG + " /validateInput typeDar is null");
            return;
        }

        // Worked example: value "" with type "A" clears tvResumeAction and greys its title and
        // icon, so emptying a section in the dialog returns it to its empty look.
        switch (typeDar) {
            case "D":
                tvResumeDonnee.setText(value);
                if (value.length() == 0) {
                    tvTitreDonnee.setTextColor(emptyColor);
                    ivIconDonnee.setColorFilter(emptyColor);
                } else {
                    tvTitreDonnee.setTextColor(tcColor);
                    ivIconDonnee.setColorFilter(tcColor);
                }
                break;

            case "A":
                tvResumeAction.setText(value);
                if (value.length() == 0) {
                    tvTitreAction.setTextColor(emptyColor);
                    ivIconAction.setColorFilter(emptyColor);
                } else {
                    tvTitreAction.setTextColor(tcColor);
                    ivIconAction.setColorFilter(tcColor);
                }
                break;

            case "R":
                tvResumeResultat.setText(value);
                if (value.length() == 0) {
                    tvTitreResultat.setTextColor(emptyColor);
                    ivIconResultat.setColorFilter(emptyColor);
                } else {
                    tvTitreResultat.setTextColor(tcColor);
                    ivIconResultat.setColorFilter(tcColor);
                }
                break;
            default:
                Log.e("etchetag", LOG_TAG + "/validateInput failed ");
        }
    }

    /**
     * Cancelling the dialog leaves all three summaries as they were.
     */
    @Override
    public void onCancel() {
    }

    @OnClick(R.id.bt_annuler_dar)
    void onAnnulerClick() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActivityUtility.closeFragmentLevel(activity, fragmentLevel, fragmentLevel);
    }

    @OnClick(R.id.ib_icon_signature)
    public void onSignatureClick() {
        // The fragment registers itself so the drawn bitmap comes back through onSignatureSaved.
        SignatureDialogFragment signature = new SignatureDialogFragment();
        signature.setSignatureDialogListener(this);
        signature.show(getActivity().getSupportFragmentManager(), "");
    }

    @OnClick(R.id.bt_valider_dar)
    void onValiderClick() {
        // At least one summary must hold text: an action alone is enough, while three empty
        // summaries show the toast and nothing is saved.
        if (TextUtils.isEmpty(tvResumeAction.getText())
                && TextUtils.isEmpty(tvResumeDonnee.getText())
                && TextUtils.isEmpty(tvResumeResultat.getText())) {
            Toast.makeText(getActivity(), " Veuillez saisir des données, des actions, des résultats valides", Toast.LENGTH_LONG).show();
            return;
        }

        // The mode was fixed in onCreateView from tcId.
        if (needCreationOfTransCiblee) {
            validateNewTransmissionCiblee();
        } else {
            addDarToTransmissionCiblee();
        }
    }

    private void validateNewTransmissionCiblee() {
        AppCompatActivity mainActivity = (AppCompatActivity) getActivity();
        // Without an attached activity the method returns early, so it neither saves nor closes.
        if (mainActivity == null) return;

        // Repeats the mode check, so a call outside creation mode only refreshes and closes.
        if (needCreationOfTransCiblee) {

            Parameters p = Parameters.getInstance();
            String cleSalarie = p.getIdentifier();
            ClassSalarieDataSource mSalarieDataSource = new ClassSalarieDataSource();
            mSalarieDataSource.open();
            // The author is the current employee, looked up by the Parameters identifier; if none
            // is found, the name fields stay empty and the server id stays null.
            ClassSalarie mSalarie = mSalarieDataSource.getSalarieByCle(cleSalarie);
            mSalarieDataSource.close();
            String nom = "";
            String prenom = "";
            Long idSalarieServeur = null;
            if (mSalarie != null) {
                nom = mSalarie.getNom();
                prenom = mSalarie.getPrenom();
                idSalarieServeur = mSalarie.getIdSalarieServeur();
            }

            // The new transmission starts open and not deleted, linked to the target, the user and
            // the activity read from the bundle.
            ClassTransmissionCiblee mTransmissionCiblee = new ClassTransmissionCiblee();

            mTransmissionCiblee.setCleCible(cleCible);
            mTransmissionCiblee.setCleUsager(cleUsager);
            mTransmissionCiblee.setIdUsagerServeur(idUsagerServeur);
            mTransmissionCiblee.setEstCloture(false);
            mTransmissionCiblee.setEstSupprime(false);
            mTransmissionCiblee.setActiviteIdServer(activiteIdServer);

            ClassTransmissionCibleeDataSource mTransmissionCibleeDataSource = new ClassTransmissionCibleeDataSource();
            mTransmissionCibleeDataSource.open();
            // All three summaries are passed as they are, empty ones included, together with
            // signaturePath, which may be null.
            mTransmissionCibleeDataSource.createWithDAR(mTransmissionCiblee, p.getIdentifier(),
                    idSalarieServeur, nom, prenom,
                    tvResumeDonnee.getText().toString(),
                    tvResumeAction.getText().toString(),
                    tvResumeResultat.getText().toString(),
                    signaturePath
            );
            mTransmissionCibleeDataSource.close();

            // A JSON upload job is scheduled only after the local write is done and the data
            // source is closed.
            ClassJob lJob = new ClassJob(ClassJob.JOB_TYPE_JSON_UPLOAD, false, 1);
            JobSchedulerService.schedule(lJob, JobSchedulerService.SCHEDULE_MODE_UPDATE, getActivity());
        }

        // Flagging the level for refresh and closing it happen after the save block, so they run
        // even when that block is skipped.
        ActivityUtility.needFragmentRefresh(fragmentLevel, (AppCompatActivity) getActivity());
        ActivityUtility.closeFragmentLevel(mainActivity, fragmentLevel, fragmentLevel);
    }

    private void addDarToTransmissionCiblee() {
        AppCompatActivity mainActivity = (AppCompatActivity) getActivity();
        if (mainActivity == null) return;

        // Appending needs an existing id; the tcId > 0 test mirrors the creation test made in
        // onCreateView.
        if (!needCreationOfTransCiblee && tcId > 0) {

            Parameters p = Parameters.getInstance();
            String cleSalarie = p.getIdentifier();
            ClassSalarieDataSource mSalarieDataSource = new ClassSalarieDataSource();
            mSalarieDataSource.open();
            ClassSalarie mSalarie = mSalarieDataSource.getSalarieByCle(cleSalarie);
            mSalarieDataSource.close();
            String nom = "";
            String prenom = "";
            Long idSalarieServeur = null;
            if (mSalarie != null) {
                nom = mSalarie.getNom();
                prenom = mSalarie.getPrenom();
                idSalarieServeur = mSalarie.getIdSalarieServeur();
            }

            ClassTransmissionCibleeDarDataSource mDarDataSource = new ClassTransmissionCibleeDarDataSource();
            mDarDataSource.open();
            String data = tvResumeDonnee.getText().toString();
            String action = tvResumeAction.getText().toString();
            String result = tvResumeResultat.getText().toString();

            // One row is inserted per non-empty summary: data "x", action "" and result "y" give
            // two rows, D then R, each with its own timestamp and the same signaturePath.
            if (!TextUtils.isEmpty(data)) {
                mDarDataSource.insertWithTcId(
                        "D",
                        cleSalarie,
                        idSalarieServeur,
                        nom,
                        prenom,
                        tcId,
                        data,
                        DateUtility.getNowTimestamp(),
                        signaturePath);
            }
            if (!TextUtils.isEmpty(action)) {
                mDarDataSource.insertWithTcId(
                        "A",
                        cleSalarie,
                        idSalarieServeur,
                        nom,
                        prenom,
                        tcId,
                        action,
                        DateUtility.getNowTimestamp(),
                        signaturePath);
            }
            if (!TextUtils.isEmpty(result)) {
                mDarDataSource.insertWithTcId(
                        "R",
                        cleSalarie,
                        idSalarieServeur,
                        nom,
                        prenom,
                        tcId,
                        result,
                        DateUtility.getNowTimestamp(),
                        signaturePath);
            }

            // The source is closed only after all inserts are done, and before the upload job is
            // scheduled.
            mDarDataSource.close();

            ClassJob lJob = new ClassJob(ClassJob.JOB_TYPE_JSON_UPLOAD, false, 1);
            JobSchedulerService.schedule(lJob, JobSchedulerService.SCHEDULE_MODE_UPDATE, getActivity());
        }

        ActivityUtility.needFragmentRefresh(fragmentLevel, (AppCompatActivity) getActivity());
        ActivityUtility.closeFragmentLevel(mainActivity, fragmentLevel, fragmentLevel);
    }

    @Override
    public void onSignatureSaved(Bitmap bitmap) {

        Context context = getActivity();
        // The bitmap is written through the dialog's helper; a null or empty path is only logged,
        // and signaturePath keeps its previous value.
        String path = SignatureDialogFragment.saveSignatureBitmap(bitmap, context);

        if (path != null && path.length() > 0) {
            File imgFile = new File(path);
            // The path is kept only if the file exists on disk, while the icon is tinted for any
            // non-empty path returned.
            if (imgFile.exists()) {
                signaturePath = path;
            }
            ibSignature.setColorFilter(tcColor);
        } else {
            Log.e("etchetag", LOG_TAG + " / Impossible de sauvegarder le fichier signature");
        }
    }
}
