/*
 * Shows a professional card screen. At creation it reads the employee whose key is stored in
 * Parameters and the agency matching the stored service code, fills the name, profession and
 * agency text views, then tries to display a card background image and an identity photo.
 * ImageDownloadUtility checks each image against its hash; a missing, stale or failed file
 * triggers a download, and a Timer re-runs refreshImages 5 seconds later through the UI-thread
 * Handler until both images are shown. The two downloaded flags and timerRefreshImages are shared
 * by these methods; onPause stops the timer, and onResume restarts it and checks the storage write
 * permission.
 */
package com.obtabex.etchetag.View.CarteProfessionnelle;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.obtabex.etchetag.Model.ClassAgence;
import com.obtabex.etchetag.Model.ClassAgenceDataSource;
import com.obtabex.etchetag.Model.ClassSalarie;
import com.obtabex.etchetag.Model.ClassSalarieDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.ImageDownloadUtility;
import com.obtabex.etchetag.View.ActivityModel;
import com.obtabex.etchetag.View.Home.ActivityHOME;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.Nullable;

public class ActivityCarteProfessionnelleNew extends ActivityModel {

    private static final String LOG_TAG = ActivityCarteProfessionnelleNew.class.getSimpleName();

    // TITRE
    private static final String TITLE = "Carte professionnelle";

    /**
     * Bound optionally, so btTitle stays null in layouts without that view.
     */
    @Nullable
    @BindView(R.id.btTitle)
    Button btTitle;

    @BindView(R.id.ivCarteProfessionnelleBg)
    ImageView ivBackgroundImage;
    @BindView(R.id.ivPhotoIdentite)
    ImageView ivIdentityImage;
    @BindView(R.id.tvNomSalarie)
    TextView tvNomSalarie;
    @BindView(R.id.tvPrenomSalarie)
    TextView tvPrenomSalarie;
    @BindView(R.id.tvNomAgence)
    TextView tvNomAgence;
    @BindView(R.id.tvTelephoneAgence)
    TextView tvTelephoneAgence;
    @BindView(R.id.tvAdresseAgence)
    TextView tvAdresseAgence;
    @BindView(R.id.tvCodePostalAgence)
    TextView tvCodePostalAgence;
    @BindView(R.id.tvVilleAgence)
    TextView tvVilleAgence;
    @BindView(R.id.tvProfession)
    TextView tvProfession;


    @BindView(R.id.llheader)
    LinearLayout llHeader;
    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.toolbar)
    View toolbar;
    /**
     * Resolved from color resources at bind time; setTitleBar depends on these values, which holds
     * because ButterKnife.bind runs before it in onCreate.
     */
    @BindColor(R.color.white)
    int white;
    @BindColor(R.color.black)
    int black;

    // rafraichissement Image
    final Handler handlerRefreshImages = new Handler();
    // flags
    private boolean backgroundDownloaded = false;
    /**
     * Once a flag is true, refreshImages stops checking that image; nothing resets the flags, so
     * an image shown once is not checked again while this activity lives.
     */
    private boolean identityDownloaded = false;
    // Values
    private ClassSalarie salarie = null;
    // timer
    private Timer timerRefreshImages = new Timer();
    // Plateforme folder name
    private static final String SERVER_CARTE_REPERTORY = "carte";
    private static final String SERVER_PHOTO_SALARIE_REPERTORY = "photoSal";
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;

    /**
     * A single Runnable instance is kept so that the same object can be posted in scheduleRefresh
     * and removed in onPause.
     */
    final Runnable runnableRefreshImages = () -> refreshImages();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carte_professional_new);
        ButterKnife.bind(this);

        // Mettre l'image par défaut de la photo d'identité

        Drawable imageDrawable = this.getResources().getDrawable(R.drawable.ic_action_profile).mutate();
        // The drawable is mutated first so that the grey filter tints only this copy and not other
        // users of the same drawable resource.
        imageDrawable.setColorFilter(getResources().getColor(R.color.lightGrey), PorterDuff.Mode.MULTIPLY);
        ivIdentityImage.setImageDrawable(imageDrawable);

        setTitleBar();
        // Order matters: refreshImages returns at once while salarie is null, so the employee must
        // be loaded first.
        refreshDataSalarie();
        refreshImages();
    }

    private void setTitleBar() {
        llHeader.setVisibility(View.VISIBLE);
        ivBack.setColorFilter(white);
        tvTitle.setTextColor(white);
        toolbar.setBackgroundColor(black);
        tvTitle.setText(TITLE);
    }


// REFRESHIMAGES
    private void refreshImages() {
        // Checks each image not yet shown and schedules another pass if either is still pending.
        // Example: background reports STATUS_RUNNING and the photo STATUS_SUCCESSFUL;
        // backgroundDownloaded stays false, identityDownloaded becomes true, a pass is scheduled 5
        // seconds later, and only the background is checked then.
        Log.v("etchetag", LOG_TAG + " / refreshImages start");
        // Context
        Context ctx = getApplicationContext();
        if (ctx == null) {
            return;
        }
        // control salarie
        if (salarie == null) {
            // With no employee found, this pass returns without scheduling another one; the null
            // base url check below ends the pass the same way.
            return;
        }
        // params
        Parameters params = Parameters.getInstance();
        // --> carte background
        String bgImageFilename = params.getCarteProBackground();
        String bgImageHash = params.getCarteProBackgroundHash();
        // --> salarie
        String salarieImageFilename = salarie.getIdentityImage();
        String salarieImageHash = salarie.getIdentityImageHash();
        // base url
        String baseUrl = params.getPlatformUrlWithDataPush();
        // baseUrl is only tested here and not passed on; a null value stops the pass before any
        // download is started.
        if (baseUrl == null) {
            Log.e("etchetag", LOG_TAG + " / refreshImages: base url is not valid --> should not happen");
            return;
        }
        // refresh ImageView + download
        if (!this.backgroundDownloaded) {
            this.backgroundDownloaded = this.refreshCarteImageOnView(bgImageFilename, bgImageHash, this.ivBackgroundImage);
        }

        if (this.identityDownloaded == false) {
            this.identityDownloaded = this.refreshPhotoSalarieOnView(salarieImageFilename, salarieImageHash, this.ivIdentityImage);
        }


        // schedule
        if ((this.backgroundDownloaded == false) || (this.identityDownloaded == false)) {
            // schedule a new refresh
            this.scheduleRefresh();
        }
    }


    /**
     * A cancelled Timer cannot accept new tasks, so the old one is cancelled and a fresh one
     * created, leaving at most one pending refresh. The task fires once after 5000 ms and only
     * posts runnableRefreshImages to the handler.
     */
    private void scheduleRefresh() {
        if (this.timerRefreshImages != null) {
            this.timerRefreshImages.cancel();
        }
        this.timerRefreshImages = new Timer();
        this.timerRefreshImages.schedule(new TimerTask() {
            @Override
            public void run() {
                handlerRefreshImages.post(runnableRefreshImages);
            }
        }, 5000);
    }

    /**
     * Refresh the display in accordance with the state of the image.
     *
     * @param imageFilename: the image file name
     * @param hash the hash of the saved image
     * @param imageView the image view
     * @return true: nothing to do; false: some work to be done and a new schedule is needed
     */
    private boolean refreshCarteImageOnView(String imageFilename, String hash, ImageView imageView) {
        // check context
        Context ctx = this.getApplicationContext();
        // The early returns for a missing context, view, filename or hash all report true, so
        // refreshImages marks the image as done and stops retrying it.
        if (ctx == null) {
            return true;
        }
        // check imageview
        if (imageView == null) {
            return true;
        }
        // check filename
        if (TextUtils.isEmpty(imageFilename)) {
            Log.e("etchetag", LOG_TAG + " / refreshCarteImageOnView: imageFilename invalid --> No background");
            return true;
        }
        // check hash
        if (hash == null) {
            Log.e("etchetag", LOG_TAG + " / refreshCarteImageOnView: hash invalid --> No background");
            return true;
        }
        // log
        Log.v("etchetag", LOG_TAG + " / refreshCarteImageOnView: refresh of '" + imageFilename);
        // state of the image, as returned by ImageDownloadUtility.getImageFileStatusWithHash
        int status = ImageDownloadUtility.getImageFileStatusWithHash(ctx, imageFilename, hash);
        // Statuses split three ways: a missing, hash-mismatched or failed file starts a download
        // and returns false; invalid filename, paused, pending and running return false and wait
        // for the next pass; success displays the file and returns true, as does any other status.
        // The boolean given to fetchAndSaveCarte is true only when the file does not exist yet.
        switch (status) {
            case ImageDownloadUtility.STATUS_INVALID_FILENAME:
                return false;
            // ---------- Downloading management
            case ImageDownloadUtility.STATUS_FILE_DOES_NOT_EXIST:
                // fetch an save
                ImageDownloadUtility.fetchAndSaveCarte(ctx, imageFilename, true);
                Log.v("etchetag", LOG_TAG + " / refreshCarteImageOnView: image does not exist --> start download");
                return false;
            case ImageDownloadUtility.STATUS_FILE_HASH_INVALID:
                // fetch an save
                ImageDownloadUtility.fetchAndSaveCarte(ctx, imageFilename, false);
                Log.v("etchetag", LOG_TAG + " / refreshCarteImageOnView: image hash invalid --> restart download");
                return false;
            case ImageDownloadUtility.STATUS_FAILED:
                // fetch an save
                ImageDownloadUtility.fetchAndSaveCarte(ctx, imageFilename, false);
                Log.v("etchetag", LOG_TAG + " / refreshCarteImageOnView: image download failed --> restart download");
                return false;
            case ImageDownloadUtility.STATUS_PAUSED:
                return false;
            case ImageDownloadUtility.STATUS_PENDING:
                return false;
            case ImageDownloadUtility.STATUS_RUNNING:
                return false;
            case ImageDownloadUtility.STATUS_SUCCESSFUL:
                // filename
                File bgImageFile = new File(ImageDownloadUtility.getImageAbsolutePathFromFilename(imageFilename));
                // The image is set only if the file is still on disk, but true is returned in
                // either case.
                if ((imageView != null) && ImageDownloadUtility.imageFileExist(imageFilename)) {
                    // Clearing the drawable first makes setImageURI load the file even when the
                    // view already holds the same URI.
                    imageView.setImageDrawable(null);
                    imageView.setImageURI(Uri.fromFile(bgImageFile));
                    Log.v("etchetag", LOG_TAG + " / refreshCarteImageOnView: image is downloaded and displayed");
                }
                // no need to refresh
                return true;
            default:
                return true;
        }
    }

    /**
     * Same checks, statuses and return values as refreshCarteImageOnView, except that downloads go
     * through fetchAndSavePhotoSalarie, which also receives the expected hash.
     */
    private boolean refreshPhotoSalarieOnView(String imageFilename, String hash, ImageView imageView) {
        // check context
        Context ctx = this.getApplicationContext();
        if (ctx == null) {
            return true;
        }
        // check imageview
        if (imageView == null) {
            return true;
        }
        // check filename
        if (TextUtils.isEmpty(imageFilename)) {
            Log.e("etchetag", LOG_TAG + " / refreshPhotoSalarieOnView: imageFilename invalid --> No background");
            return true;
        }
        // check hash
        if (hash == null) {
            Log.e("etchetag", LOG_TAG + " / refreshPhotoSalarieOnView: hash invalid --> No background");
            return true;
        }
        // log
        Log.v("etchetag", LOG_TAG + " / refreshPhotoSalarieOnView: refresh of '" + imageFilename);
        // state of the image, as returned by ImageDownloadUtility.getImageFileStatusWithHash
        int status = ImageDownloadUtility.getImageFileStatusWithHash(ctx, imageFilename, hash);
        switch (status) {
            case ImageDownloadUtility.STATUS_INVALID_FILENAME:
                return false;
            // ---------- Downloading management
            case ImageDownloadUtility.STATUS_FILE_DOES_NOT_EXIST:
                // fetch an save
                ImageDownloadUtility.fetchAndSavePhotoSalarie(ctx, imageFilename, hash, true);
                Log.v("etchetag", LOG_TAG + " / refreshPhotoSalarieOnView: image does not exist --> start download");
                return false;
            case ImageDownloadUtility.STATUS_FILE_HASH_INVALID:
                // fetch an save
                ImageDownloadUtility.fetchAndSavePhotoSalarie(ctx, imageFilename, hash, false);
                Log.v("etchetag", LOG_TAG + " / refreshPhotoSalarieOnView: image hash invalid --> restart download");
                return false;
            case ImageDownloadUtility.STATUS_FAILED:
                // fetch an save
                ImageDownloadUtility.fetchAndSavePhotoSalarie(ctx, imageFilename, hash, false);
                Log.v("etchetag", LOG_TAG + " / refreshPhotoSalarieOnView: image download failed --> restart download");
                return false;
            case ImageDownloadUtility.STATUS_PAUSED:
                return false;
            case ImageDownloadUtility.STATUS_PENDING:
                return false;
            case ImageDownloadUtility.STATUS_RUNNING:
                return false;
            case ImageDownloadUtility.STATUS_SUCCESSFUL:
                // filename
                File bgImageFile = new File(ImageDownloadUtility.getImageAbsolutePathFromFilename(imageFilename));
                if ((imageView != null) && ImageDownloadUtility.imageFileExist(imageFilename)) {
                    imageView.setImageDrawable(null);
                    imageView.setImageURI(Uri.fromFile(bgImageFile));
                    Log.v("etchetag", LOG_TAG + " / refreshPhotoSalarieOnView: image is downloaded and displayed");
                }
                // no need to refresh
                return true;
            default:
                return true;
        }
    }

    /**
     * Each data source is opened for a single query and closed right after. Text views are written
     * only for non-null values, so a missing value leaves the layout's text in place.
     */
    private void refreshDataSalarie() {
        Parameters parameters = Parameters.getInstance();
        // Clé du salarié concerné depuis les paramètres
        String cleSalarie = parameters.getIdentifier();
        // Récupération du salarié correspondant
        ClassSalarieDataSource ds = new ClassSalarieDataSource();
        ds.open();
        this.salarie = ds.getSalarieByCle(cleSalarie);
        ds.close();
        // Récupération de l'agence du salarié
        ClassAgenceDataSource dsAgence = new ClassAgenceDataSource();
        dsAgence.open();
        ClassAgence agence = dsAgence.getAgenceByCodeService(parameters.getCodeService());
        dsAgence.close();

        if (this.salarie != null) {
            final String nomSalarie = this.salarie.getNom();
            final String prenomSalarie = this.salarie.getPrenom();
            final String adresseSalarie = this.salarie.getAdresseComplete();
            if (nomSalarie != null) tvNomSalarie.setText(nomSalarie);
            if (prenomSalarie != null) tvPrenomSalarie.setText(prenomSalarie);
            if (adresseSalarie != null) tvAdresseAgence.setText(adresseSalarie);
            // A null or empty profession hides its view with GONE so it takes no space in the
            // card.
            if (!TextUtils.isEmpty(this.salarie.getProfession())) {
                tvProfession.setVisibility(View.VISIBLE);
                tvProfession.setText(this.salarie.getProfession());
            } else {
                tvProfession.setVisibility(View.GONE);
            }

        }

        // Informations sur l'agence concernée
        if (agence != null) {
            // Agency values are written after the employee's, so where both set tvAdresseAgence,
            // the agency address is the one that remains.
            final String nomCompletAgence = agence.getNomComplet();
            final String adresseCompleteAgence = agence.getAdresseComplete();
            final String codePostalAgence = agence.getCodePostal();
            final String villeAgence = agence.getVille();
            final String telephonAgence = agence.getTelephone();
            if (nomCompletAgence != null) tvNomAgence.setText(nomCompletAgence);
            if (adresseCompleteAgence != null) tvAdresseAgence.setText(adresseCompleteAgence);
            if (codePostalAgence != null) tvCodePostalAgence.setText(codePostalAgence);
            if (villeAgence != null) tvVilleAgence.setText(villeAgence);
            if (telephonAgence != null) tvTelephoneAgence.setText(telephonAgence);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // stop timer
        if (this.timerRefreshImages != null) {
            this.timerRefreshImages.cancel();
            // Null marks the timer as stopped so that onResume knows to schedule again.
            this.timerRefreshImages = null;
        }
        handlerRefreshImages.removeCallbacks(runnableRefreshImages);
    }

    @Override
    public void onResume() {
        super.onResume();
        // refresh images
        if (this.timerRefreshImages == null) {
            this.scheduleRefresh();
        }

        // check file access
        ActivityUtility.checkDangerousPermissionsForActivity(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // On API 22 and lower the permission is granted at install time, so there is no result to
        // handle.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // not needed, we have the permission at install time
            return;
        }

        // Empty result arrays come from a cancelled request and are ignored.
        if (permissions.length != 0 && grantResults.length != 0) {

            Log.v("etchetag", LOG_TAG + " onRequestPermissionsResult");
            switch (requestCode) {
                case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // all is good, continue flow
                    } else {
                        // check if it was a NEVER ASK AGAIN case
                        boolean neverAskAgain = !shouldShowRequestPermissionRationale(permissions[0]);
                        // After a denial, a false rationale answer means the user chose never to
                        // be asked again; a PERMISSIONS_DENIED flag is then stored in the default
                        // shared preferences, and commit writes it synchronously.
                        if(neverAskAgain) {
                            Log.v("etchetag", LOG_TAG + " never ask again");
                            // Setting this flag to true
                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences (getApplicationContext());
                            sharedPreferences.edit().putBoolean("PERMISSIONS_DENIED", true).commit();
                        }
                        else {
                            // another denial case: need to continue
                            Log.v("etchetag", LOG_TAG + " ask me later");
                        }
                    }
                }
            }
        }
    }


    @Optional
    @OnClick(R.id.ivHome)
    public void onIvHomeClick() {
        // ivHome is bound optionally, so this handler is only wired when the layout contains that
        // view.
        finish();
    }

    @OnClick(R.id.ivBack)
    public void onivBackClick() {
        // On a tablet, back just closes this activity; on a phone, ActivityHOME is started before
        // finishing so that the user lands on the home screen.
        if(ActivityUtility.isTablet(this)) {
            finish();
        }
        else {
            Intent intent = new Intent(this, ActivityHOME.class);
            startActivity(intent);
            finish();
        }
    }

    @OnClick(R.id.rlback)
    public void onRlBackClick() {
        // Same tablet and phone behaviour as onivBackClick, reached through the rlback view.
        if (ActivityUtility.isTablet(this)) {
            finish();
        } else {
            Intent intent = new Intent(this, ActivityHOME.class);
            startActivity(intent);
            finish();
        }
    }


}
