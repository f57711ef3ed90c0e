/*
 * Displays a professional card for the current employee. When the view is created, it loads the
 * employee record and the agency record using keys from Parameters and fills the text views with
 * them. It then tries to show a card background and an identity photo, checking each file against
 * its stored hash through ImageDownloadUtility. refreshImages re-runs itself five seconds later
 * until both images are settled. A Timer thread posts to a Handler so that the view updates happen
 * on the Handler's thread. onPause stops that polling and onResume restarts it. refreshDataSalarie
 * must run before refreshImages, which does nothing while salarie is null.
 */
package com.obtabex.etchetag.View.CarteProfessionnelle;

import android.Manifest;
import android.content.Context;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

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

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.Nullable;

public class FragmentCarteProfessionnelle extends Fragment{

    private static final String LOG_TAG = FragmentCarteProfessionnelle.class.getSimpleName();
    private static final String  SERVER_PHOTO_SALARIE_REPERTORY = "photoSal";
    private static final String  SERVER_CARTE_REPERTORY = "carte";

    @BindView(R.id.btTitle) @Nullable Button btTitle;
    @BindView(R.id.ivCarteProfessionnelleBg) ImageView ivBackgroundImage;
    @BindView(R.id.ivPhotoIdentite) ImageView ivIdentityImage;

    @BindView(R.id.tvNomSalarie) TextView tvNomSalarie;
    @BindView(R.id.tvPrenomSalarie) TextView tvPrenomSalarie;
    @BindView(R.id.tvNomAgence) TextView tvNomAgence;
    @BindView(R.id.tvTelephoneAgence) TextView tvTelephoneAgence;
    @BindView(R.id.tvAdresseAgence) TextView tvAdresseAgence;
    @BindView(R.id.tvCodePostalAgence) TextView tvCodePostalAgence;
    @BindView(R.id.tvVilleAgence) TextView tvVilleAgence;
    @BindView(R.id.tvProfession) TextView tvProfession;

    /**
     * Stays -1 unless the bundle carries "fragment_level"; it is passed to closeFragmentLevel when
     * the title is clicked.
     */
    private int fragmentLevel = -1;

    /**
     * Each flag is set from the result of refreshImageOnView and is never reset here, so a settled
     * image is not checked again for this fragment instance.
     */
    private boolean backgroundDownloaded = false;
    private boolean identityDownloaded = false;

    private ClassSalarie salarie = null;

    /**
     * Timer tasks run on the Timer's own thread, so they post this runnable to the Handler instead
     * of touching views directly.
     */
    final Handler handlerRefreshImages = new Handler();
    /**
     * Null means polling was stopped by onPause. The initial non-null Timer makes the first
     * onResume skip scheduling, because onCreateView has already called refreshImages, which
     * reschedules on its own.
     */
    private Timer timerRefreshImages = new Timer();
    final Runnable runnableRefreshImages = new Runnable() {
        @Override
        public void run() {
            refreshImages();
        }
    };

    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE   = 1;


    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_carte_professionnelle, container, false);
        FragmentActivity activity =getActivity();
        ButterKnife.bind(this,rootView);

        Bundle objectBundle;
        // On phones the extras come from the host activity's intent; on tablets they come from
        // this fragment's arguments.
        if(!ActivityUtility.isTablet(activity)){
            objectBundle = activity.getIntent().getExtras();
        }else{
            objectBundle = getArguments();
        }
        if(objectBundle!=null){
            if(objectBundle.containsKey("fragment_level")){
                this.fragmentLevel = objectBundle.getInt("fragment_level", -1);
            }
        }

        // set default background of the identity image

        Drawable profileDefaultDrawable = activity.getResources().getDrawable(R.drawable.ic_action_profile).mutate();
        // mutate() gives this drawable its own state, so the grey multiply filter does not tint
        // other uses of the same resource. The placeholder stays until a downloaded image replaces
        // it.
        profileDefaultDrawable.setColorFilter(activity.getResources().getColor(R.color.lightGrey), PorterDuff.Mode.MULTIPLY);
        ivIdentityImage.setImageDrawable(profileDefaultDrawable);

        // initialize data of the card

        refreshDataSalarie();

        // initialize the background and identity photo

        refreshImages();

        // A tap anywhere on the card calls showAccueil.
        rootView.setOnClickListener(v -> ActivityUtility.showAccueil((AppCompatActivity)getActivity()));

        ActivityUtility.setFragmentRootViewWidth(rootView,getActivity(),1);

        return rootView;
    }



    @Override
    public void onPause() {super.onPause(); // Always call the superclass method first
        // Nulling the timer tells onResume to reschedule. removeCallbacks drops a refresh that was
        // already posted but has not yet run.
        if (timerRefreshImages != null) {
            timerRefreshImages.cancel();
            timerRefreshImages = null;
        }
        handlerRefreshImages.removeCallbacks(runnableRefreshImages);
    }

    @Override
    public void onResume() {super.onResume();
        // Polling restarts only if onPause stopped it. The storage permission is checked on every
        // resume.
        if(timerRefreshImages == null){scheduleRefresh();}
        ActivityUtility.checkDangerousPermissionsForFragment(this,new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE} , MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Returns at once on API 22 or lower.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) return;
        // Both arrays are empty when the request was interrupted, so there is nothing to read.
        if(permissions.length==0 ||grantResults.length==0){return;}    // if permissions is interrupted the length of this two arrays is 0  ==> do nothing
        Log.v("etchetag", LOG_TAG + " onRequestPermissionsResult");
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // After a denial, a false rationale result is treated as "never ask again" and
                    // saved as PERMISSIONS_DENIED in the default preferences; commit() writes
                    // synchronously.
                    boolean shouldOtherMaySee = shouldShowRequestPermissionRationale(permissions[0]);
                    if(!shouldOtherMaySee){
                        Log.v("etchetag", LOG_TAG + " never ask again");
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        sharedPref.edit().putBoolean("PERMISSIONS_DENIED", true).commit();
                    }else{
                        Log.v("etchetag", LOG_TAG + " ask me later");
                    }
                }
                break;
            }
        }
    }

    @OnClick(R.id.btTitle)
    @Optional
    public void onTitleClick() {
        // The same level is passed as both arguments.
        ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(),fragmentLevel,fragmentLevel);
    }


    /**
     * Makes a one-shot run 5000 ms later. A cancelled java.util.Timer cannot take new tasks, so a
     * fresh Timer is created each time, and the previous one is cancelled so that two polls never
     * overlap.
     */
    private void scheduleRefresh() {
        if (timerRefreshImages != null) {timerRefreshImages.cancel();}
        timerRefreshImages = new Timer();
        timerRefreshImages.schedule(new TimerTask() {
            @Override
            public void run() {
                handlerRefreshImages.post(runnableRefreshImages);
            }
        }, 5000);
    }

    /**
     * Opens each data source only around its single query. A null value leaves that view's layout
     * text unchanged. tvAdresseAgence is first given the employee's address, then overwritten by
     * the agency's address when that address is non-null.
     */
    private void refreshDataSalarie(){

        Parameters parameters = Parameters.getInstance();

        String cleSalarie = parameters.getIdentifier();

        ClassSalarieDataSource salarieDataSource = new ClassSalarieDataSource();
        salarieDataSource.open();
        salarie = salarieDataSource.getSalarieByCle(cleSalarie);
        salarieDataSource.close();

        ClassAgenceDataSource agenceDataSource = new ClassAgenceDataSource();
        agenceDataSource.open();
        ClassAgence agence = agenceDataSource.getAgenceByCodeService(parameters.getCodeService());
        agenceDataSource.close();

        if(salarie != null) {
            String name = salarie.getNom();
            String firstName = salarie.getPrenom();
            String address = salarie.getAdresseComplete();

            if(name != null){tvNomSalarie.setText(name);}
            if(firstName != null){tvPrenomSalarie.setText(firstName);}
            if(address != null){tvAdresseAgence.setText(address);}

            // Null or empty profession hides the view so it takes no space.
            if(!TextUtils.isEmpty(salarie.getProfession())) {
                tvProfession.setVisibility(View.VISIBLE);
                tvProfession.setText(salarie.getProfession());
            }else{
                tvProfession.setVisibility(View.GONE);
            }

        }

        if(agence != null) {
            String agenceName = agence.getNomComplet();
            String agenceAddress = agence.getAdresseComplete();
            String agenceCodePostal = agence.getCodePostal();
            String agenceVille = agence.getVille();
            String agenceTelephone = agence.getTelephone();

            if(agenceName != null){tvNomAgence.setText(agenceName);}
            if(agenceAddress != null){tvAdresseAgence.setText(agenceAddress);}
            if(agenceCodePostal != null){tvCodePostalAgence.setText(agenceCodePostal);}
            if(agenceVille != null){tvVilleAgence.setText(agenceVille);}
            if(agenceTelephone != null){tvTelephoneAgence.setText(agenceTelephone);}

        }
    }

    // returns true when the image no longer needs to be refreshed
    private boolean refreshImageOnView(String imageFilename, String hash , ImageView imageView ,String baseUrl){
        // Returns true to stop polling this image. That happens when an input is missing, on
        // SUCCESSFUL, and on any unlisted status. Returns false when a download was started or is
        // in progress, so the caller checks again in 5 s.
        Context context = getActivity();
        if(context == null){return true;}   // remove this image from list of image to download

        if(imageView == null){return true;} // remove this image from list of image to download
        if( TextUtils.isEmpty(imageFilename)){Log.e("etchetag",LOG_TAG +" / refreshImageOnView: imageFilename invalid --> No background");return true;} // remove this image from list of image to download
        if(hash == null){Log.e("etchetag",LOG_TAG +" / refreshImageOnView: hash invalid --> No background");return true;} // remove this image from list of image to download
        if(baseUrl == null){Log.e("etchetag",LOG_TAG +" / refreshImageOnView: base url invalid --> No background");return true;} // remove this image from list of image to download
        Log.v("etchetag",LOG_TAG +" / refreshImageOnView: refresh of '"+imageFilename+"' on url "+baseUrl);
        boolean downloaded = false;

        // Example: a file whose stored hash no longer matches gives STATUS_FILE_HASH_INVALID; the
        // download restarts with false as the last argument, and the method returns false.
        switch(ImageDownloadUtility.getImageFileStatusWithHash(context,imageFilename,hash)){
            // Returns false, so this file is looked up again on every poll.
            case ImageDownloadUtility.STATUS_INVALID_FILENAME: {
                break;
            }
            case ImageDownloadUtility.STATUS_FILE_DOES_NOT_EXIST:{   // download the image
                // The URL is the base plus "/" plus the file name. The last argument is true here
                // and false for the two restart cases below.
                String url = baseUrl +"/"+imageFilename;
                ImageDownloadUtility.startDownloadImageFromUrl(context, imageFilename,url, true);
                Log.v("etchetag",LOG_TAG +" / refreshImageOnView: image does not exist --> start download");
                break;
            }
            case ImageDownloadUtility.STATUS_FILE_HASH_INVALID:{   // restart the download
                String url = baseUrl +"/"+imageFilename;
                ImageDownloadUtility.startDownloadImageFromUrl(context, imageFilename,url, false);
                Log.v("etchetag",LOG_TAG +" / refreshImageOnView: image hash invalid --> restart download");
                break;
            }
            case ImageDownloadUtility.STATUS_FAILED:{   // restart the download
                String url = baseUrl +"/"+imageFilename;
                ImageDownloadUtility.startDownloadImageFromUrl(context, imageFilename,url, false);
                Log.v("etchetag",LOG_TAG +" / refreshImageOnView: image download failed --> restart download");
                break;
            }
            case ImageDownloadUtility.STATUS_PAUSED:{
                break; // do nothing
            }
            case ImageDownloadUtility.STATUS_PENDING:{
                break; // do nothing
            }
            case ImageDownloadUtility.STATUS_RUNNING:{
                break; // do nothing
            }

            case ImageDownloadUtility.STATUS_SUCCESSFUL:{
                // This is the only status that puts the image on screen.
                File bgImageFile = new File(ImageDownloadUtility.getImageAbsolutePathFromFilename(imageFilename));
                if (imageView != null) {
                    if(ImageDownloadUtility.imageFileExist(imageFilename)) {
                        // Clearing the drawable first makes the ImageView reload even when the new
                        // URI equals the one already set.
                        imageView.setImageDrawable(null);
                        imageView.setImageURI(Uri.fromFile(bgImageFile));
                        Log.v("etchetag",LOG_TAG +" / refreshImageOnView: image is downloaded and displayed");
                    }
                }
                downloaded = true;
                break;
            }
            default:{
                // Any status not listed above also ends polling for this image.
                downloaded = true;
                break;
            }
        }
        return downloaded;
    }

    /**
     * Each pass checks only images not yet settled, and reschedules itself while either one is
     * pending.
     */
    private void refreshImages(){
        Log.v("etchetag",LOG_TAG + " / refreshImages start");
        Context context = getActivity();
        if(context == null){return;}
        if(salarie == null){return;}

        Parameters parameters = Parameters.getInstance();

        // The background name and hash come from Parameters; the photo name and hash come from the
        // employee record.
        String imageFilenameBg = parameters.getCarteProBackground();
        String hashBg = parameters.getCarteProBackgroundHash();

        String imageFilenameProfile = salarie.getIdentityImage();
        String hashProfile = salarie.getIdentityImageHash();

        String baseImagesLocationWithDataPush= parameters.getPlatformUrlWithDataPush();
        if(baseImagesLocationWithDataPush == null){
            Log.e("etchetag",LOG_TAG + " / refreshImages: base url is not valid --> should not happen");
            return;
        }

        if(!backgroundDownloaded) {
            // The folder is appended without a separator, and refreshImageOnView adds "/" plus the
            // file name. A base B and file bg.png give B + "carte/bg.png", so B must end with its
            // own separator.
            backgroundDownloaded = refreshImageOnView(imageFilenameBg,hashBg,ivBackgroundImage ,baseImagesLocationWithDataPush+ SERVER_CARTE_REPERTORY);
        }

        if(!identityDownloaded) {
            identityDownloaded = refreshImageOnView(imageFilenameProfile,hashProfile,ivIdentityImage ,baseImagesLocationWithDataPush+ SERVER_PHOTO_SALARIE_REPERTORY);
        }
        // Example: the background is SUCCESSFUL but the photo is RUNNING, so one flag stays false
        // and another run is scheduled 5 s later.
        if(!backgroundDownloaded ||!identityDownloaded) {
            scheduleRefresh();
        }
    }

}
