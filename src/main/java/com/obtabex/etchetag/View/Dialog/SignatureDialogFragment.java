/*
 * Opens a full-screen dialog where the user draws a signature on a ViewSignature. Clear and Save
 * are enabled only after ViewSignature reports through onSignatureStarted that drawing has begun.
 * Save takes the view's drawing cache as a bitmap and hands it to the listener, while Cancel
 * notifies the listener; both then dismiss. A static helper writes such a bitmap as a PNG into an
 * app-private directory and returns its path. Optional text can be shown above the pad, and a
 * non-cancelable mode hides Cancel.
 */
package com.obtabex.etchetag.View.Dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.View.CustomViews.ViewSignature;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class SignatureDialogFragment extends DialogFragment implements ViewSignature.ViewSignatureEventListener {
    private Button btClear;
    private Button btSave;
    private Button btCancel;
    private ViewSignature viewSignature;
    private TextView tvContent;
    private String mContentToSign;
    /**
     * Boxed flag, true by default; onCreateDialog reads it to choose the title and whether Cancel
     * is shown.
     */
    private Boolean mIsCancelable = true;
    private SignatureDialogListener mListener = null;

    /**
     * Returns the absolute path of the written PNG, or an empty string when the name is already
     * taken or any step fails.
     */
    public static String saveSignatureBitmap(Bitmap signatureBitmap, Context context) {
        String pngFilePath = "";

        try {
            ContextWrapper cw = new ContextWrapper(context);
            // getDir creates the named directory under the app's private data when it does not
            // exist yet.
            File signatureDirectory = cw.getDir(context.getResources().getString(R.string.external_dir), Context.MODE_PRIVATE);
            // A timestamp to the second plus a random double makes two files from the same second
            // unlikely to collide. An existing file is still refused rather than overwritten.
            String uniqueId = DateUtility.getStringFromDateAndFormat(new Date(), "yyyyMMdd_HHmmss") + "_" + Math.random();
            String pngFileName = uniqueId + ".png";
            File pngFile = new File(signatureDirectory, pngFileName);

            if (pngFile.exists()) {
                Log.e("etchetag", "Fichier signature existante, impossible de créer le fichier");
                return "";
            }

            // try-with-resources closes the stream on every path. For PNG the quality argument has
            // no effect, because the format is lossless.
            try (FileOutputStream mFileOutStream = new FileOutputStream(pngFile)) {
                signatureBitmap.compress(Bitmap.CompressFormat.PNG, 90, mFileOutStream);
                mFileOutStream.flush();
            } catch (Exception e) {
                // A partly written file is deleted before the error is rethrown, so a failed save
                // leaves no file behind; the outer catch logs the error and the empty path is
                // returned.
                pngFile.delete();
                throw e;
            }
            // The path is set only after the write succeeds.
            pngFilePath = pngFile.getAbsolutePath();

        } catch (Exception e) {
            Log.e("etchetag", "Erreur lors de l'enregistrement de la signature", e);
        }

        return pngFilePath;
    }

    /**
     * Runs once the dialog exists, so its window can be stretched to fill the screen in both
     * directions.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    private void retrieveGraphicalElements(View container) {
        this.btClear = (Button) container.findViewById(R.id.btClear);
        this.btSave = (Button) container.findViewById(R.id.btSave);
        this.btCancel = (Button) container.findViewById(R.id.btCancel);
        this.viewSignature = (ViewSignature) container.findViewById(R.id.signature);
        this.tvContent = (TextView) container.findViewById(R.id.tv_content);
    }

    /**
     * Each button is null-checked in case the layout lacks it. Registering this fragment on the
     * signature view is what later re-enables Clear and Save.
     */
    private void initListeners() {
        if (this.btClear != null) {
            this.btClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SignatureDialogFragment.this.onBtClearClick();
                }
            });
        }
        if (this.btSave != null) {
            this.btSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBtSaveClick();
                }
            });
        }
        if (this.btCancel != null) {
            this.btCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SignatureDialogFragment.this.onBtCancelClick();
                }
            });
        }
        if (this.viewSignature != null) {
            this.viewSignature.setEventListener(this);
        }
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.SimpleDialog);
        View v = activity.getLayoutInflater().inflate(R.layout.dialog_signature, null);
        retrieveGraphicalElements(v);
        // Must follow retrieveGraphicalElements, since the listeners are attached to the fields it
        // fills.
        initListeners();

        // The text above the pad is shown only when there is content to sign.
        if (TextUtils.isEmpty(mContentToSign)) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(mContentToSign);
        }

        // When not cancelable, Cancel is hidden and the title gets an asterisk.
        if (!mIsCancelable) {
            btCancel.setVisibility(View.GONE);
            builder.setTitle("Signature*");
        } else {
            btCancel.setVisibility(View.VISIBLE);
            builder.setTitle("Signature");
        }

        builder.setView(v).setIcon(R.drawable.ic_action_signature);

        Dialog dialog = builder.create();
        // The window is made full screen with a black background behind the signature pad.
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);

        return dialog;
    }

    public void setSignatureDialogListener(SignatureDialogListener listener) {
        this.mListener = listener;
    }

    /**
     * After clearing, Clear and Save are disabled at half opacity until the next stroke calls
     * onSignatureStarted.
     */
    private void onBtClearClick() {
        if (this.viewSignature != null) {
            this.viewSignature.clear();
        }
        btClear.setEnabled(false);
        btClear.setAlpha(0.5f);
        btSave.setEnabled(false);
        btSave.setAlpha(0.5f);
    }

    private void onBtSaveClick() {
        if (this.viewSignature == null) {
            return;
        }

        Bitmap bitmap;
        try {
            // The drawing cache gives a bitmap of the view's current content. If an exception
            // occurs, the method returns without dismissing, so the dialog stays open.
            viewSignature.setDrawingCacheEnabled(true);
            bitmap = this.viewSignature.getDrawingCache();
        } catch (Exception e) {
            return;
        }

        // The listener gets the bitmap only if both exist, but the dialog is dismissed in every
        // case that reaches this point.
        if (mListener != null && bitmap != null) {
            mListener.onSignatureSaved(bitmap);
        }
        this.dismiss();
    }

    private void onBtCancelClick() {
        // The listener is notified first, then the dialog closes.
        if (mListener != null) {
            mListener.onCancel();
        }
        this.dismiss();
    }

    @Override
    public void onSignatureStarted() {
        btClear.setAlpha(1f);
        btClear.setEnabled(true);
        btSave.setAlpha(1f);
        btSave.setEnabled(true);
    }

    public String getContentToSign() {
        return mContentToSign;
    }

    public void setContentToSign(String mContentToSign) {
        this.mContentToSign = mContentToSign;
    }

    /**
     * Stores the flag for onCreateDialog and also sets the fragment's cancelable state, so false
     * also prevents dismissing with back or an outside touch.
     */
    public void setIsCancelable(Boolean mIsCancelable) {
        this.mIsCancelable = mIsCancelable;
        super.setCancelable(mIsCancelable);
    }


    public interface SignatureDialogListener {
        void onSignatureSaved(Bitmap signatureBitmap);

        void onCancel();
    }
}
