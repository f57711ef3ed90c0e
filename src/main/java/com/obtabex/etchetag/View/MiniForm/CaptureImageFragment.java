/*
 * Shows a live back-camera preview and takes one photo per shutter press. The camera is held only
 * while the fragment is resumed: onResume opens it and onPause releases it. Meanwhile the surface
 * callbacks start, restart or stop the preview as the SurfaceView's surface appears, resizes or
 * goes away. A press sets mIsTakingPicture and asks for a JPEG. savePicture writes the JPEG to a
 * temp file, compresses it, publishes the path through a static field and then closes this
 * fragment level; on failure it re-arms the button and restarts the preview.
 */
package com.obtabex.etchetag.View.MiniForm;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Prise de photo dans l'application (tablette) pour une zone photo d'un mini-formulaire : aperçu
 * de la caméra arrière et bouton de déclenchement. Le chemin de la photo compressée est déposé
 * dans MiniFormModelInputActivityFragment.File_Tablet, que le formulaire lit chaque seconde, puis
 * ce niveau de fragment est fermé.
 */
public class CaptureImageFragment extends Fragment implements SurfaceHolder.Callback, CameraButtonWidgets.RecordButtonListener {
    private static final String LOG_TAG = CaptureImageFragment.class.getSimpleName();

    /**
     * Stays -1 unless the bundle holds a "fragment_level" int; closeLevel passes this value to
     * closeFragmentLevel.
     */
    private int fragmentLevel = -1;
    private Camera mCamera;
    private SurfaceHolder mSurfaceHolder;
    private CameraButtonWidgets btCapture;
    /**
     * True from a shutter press until the capture fails or releaseCamera runs. While true it
     * blocks a second capture and keeps surfaceChanged from restarting the preview mid-capture.
     */
    private boolean mIsTakingPicture = false;

    public CaptureImageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_capture_image, container, false);

        Bundle objectBundle;
        // On a phone the fragment sits in its own activity, so its inputs are that activity's
        // intent extras; on a tablet they are the fragment arguments.
        if (!ActivityUtility.isTablet(getActivity())) {
            objectBundle = getActivity().getIntent().getExtras();
        } else {
            objectBundle = getArguments();
        }
        if (objectBundle != null && objectBundle.containsKey("fragment_level")) {
            fragmentLevel = objectBundle.getInt("fragment_level", -1);
        }

        SurfaceView surfaceView = rootView.findViewById(R.id.svCapturePreview);
        mSurfaceHolder = surfaceView.getHolder();
        mSurfaceHolder.addCallback(this);

        btCapture = rootView.findViewById(R.id.btCapture);
        btCapture.setRecordButtonListener(this);

        Button btTitle = rootView.findViewById(R.id.btTitle);
        if (btTitle != null) {
            btTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeLevel();
                }
            });
        }

        ActivityUtility.setFragmentRootViewWidth(rootView, getActivity(), 2);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseCamera();
    }

    private void openCamera() {
        // Calling this twice is harmless: a camera that is already held is kept.
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
        } catch (Exception e) {
            Log.e("etchetag", LOG_TAG + " / openCamera: " + e);
            mCamera = null;
        }
        if (mCamera == null) {
            Toast.makeText(getContext(), MiniFormModelInputActivityFragment.PHOTO_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
            return;
        }
        // If the surface does not exist yet, surfaceCreated starts the preview once it does.
        if (mSurfaceHolder.getSurface() != null && mSurfaceHolder.getSurface().isValid()) {
            startPreview();
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (Exception e) {
                Log.e("etchetag", LOG_TAG + " / stopPreview: " + e);
            }
            mCamera.release();
            mCamera = null;
        }
        // Clearing the flag here means a capture cut short by onPause does not leave the button
        // disabled after resume.
        mIsTakingPicture = false;
    }

    private void startPreview() {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setDisplayOrientation(getDisplayOrientation());
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e("etchetag", LOG_TAG + " / startPreview: " + e);
        }
    }

    /**
     * Rotation de l'aperçu de la caméra arrière selon la rotation de l'écran.
     */
    private int getDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        int degrees = 0;
        switch (getActivity().getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        // Adding 360 keeps the result non-negative. Example: sensor orientation 90 with the screen
        // at ROTATION_270 gives (90 − 270 + 360) % 360 = 180; with rotation 0 it gives 90.
        return (info.orientation - degrees + 360) % 360;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera == null || mIsTakingPicture) {
            return;
        }
        try {
            // The running preview is stopped so that startPreview can reapply the orientation and
            // the display to the changed surface.
            mCamera.stopPreview();
        } catch (Exception e) {
            // pas d'aperçu en cours
        }
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the preview stops here; the camera stays open until onPause releases it.
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (Exception e) {
                Log.e("etchetag", LOG_TAG + " / stopPreview: " + e);
            }
        }
    }

    @Override
    public void onRecordButtonClicked() {
        if (mCamera == null || mIsTakingPicture) {
            return;
        }
        // Set before takePicture so that taps arriving before the callback are ignored.
        mIsTakingPicture = true;
        try {
            // No shutter or raw callback is given; only the JPEG bytes come back, in
            // onPictureTaken.
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    savePicture(data);
                }
            });
        } catch (Exception e) {
            Log.e("etchetag", LOG_TAG + " / takePicture: " + e);
            mIsTakingPicture = false;
        }
    }

    /**
     * Écrit la photo dans le dossier Pictures de l'application, la compresse comme le fait la prise
     * de photo sur téléphone, et transmet le chemin au formulaire.
     */
    private void savePicture(byte[] data) {
        // A detached fragment or missing data ends the capture without a file, and the flag is
        // cleared so the button works again.
        if (getContext() == null || data == null) {
            mIsTakingPicture = false;
            return;
        }
        try {
            File photoMiniForm = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // createTempFile picks a unique name in the app's external Pictures folder, so
            // successive photos do not overwrite each other.
            File photo = File.createTempFile("photo", ".jpg", photoMiniForm);
            FileOutputStream outputStream = new FileOutputStream(photo);
            try {
                outputStream.write(data);
                outputStream.flush();
            } finally {
                // The stream is closed in finally even if the write fails; that exception then
                // reaches the outer catch.
                outputStream.close();
            }

            File compressedImageFile = new Compressor(getContext()).compressToFile(photo);
            MiniFormModelInputActivityFragment.File_Tablet = compressedImageFile.getPath();
        } catch (Exception e) {
            Log.e("etchetag", LOG_TAG + " / savePicture: " + e);
            Toast.makeText(getContext(), MiniFormModelInputActivityFragment.PHOTO_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
            mIsTakingPicture = false;
            // takePicture stopped the preview, so it is restarted here to let the user try again.
            startPreview();
            return;
        }

        closeLevel();
    }

    private void closeLevel() {
        ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(), fragmentLevel, fragmentLevel);
    }
}
