/*
 * Collects a manual scan declaration for the start or end of an intervention. The user picks one
 * scan type from radio buttons built from the host's list, may type a comment, and may capture a
 * signature through SignatureDialogFragment. The host calls setManualScanTypeList,
 * setInterventionStarted and setNoticeDialogListener before the dialog is created, since
 * onCreateDialog reads them once. Each radio click decides which signature and comment controls
 * are visible and whether btValider is enabled. btValider passes the saved signature path to the
 * listener, which can read the chosen type and comment through the public getters.
 */
package com.obtabex.etchetag.View.Dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.obtabex.etchetag.Model.ClassManualScanType;
import com.obtabex.etchetag.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DetailPlanningScanDialogFragment extends DialogFragment implements View.OnClickListener, SignatureDialogFragment.SignatureDialogListener {

    private final static String LOG_TAG = DetailPlanningScanDialogFragment.class.getSimpleName();
    // Widgets.
    private RadioGroup radioGroup;
    private EditText editTextAutre;
    private ImageView signatureImage;
    private Button btSignature;
    private Button btValider;
    private Button btAnnuler;
    private TextView tvCommentaire;

    /**
     * Read only when the dialog is built; changing it afterwards does not add or remove radio
     * buttons.
     */
    private List<ClassManualScanType> listeManualScanType;
    private List<RadioButton> lstRadioButton = null;
    /**
     * Defaults to true, which gives the dialog the end-of-intervention title.
     */
    private boolean interventionStarted = true;

    /**
     * Absolute path of the last signature file confirmed on disk; stays null until one is saved
     * and keeps its old value if a later save fails.
     */
    private String signaturePath = null;
    private NoticeDialogListener mListener = null;

    private void retrieveGraphicalElements(View rootView) {
        radioGroup = rootView.findViewById(R.id.radio_group);
        editTextAutre = rootView.findViewById(R.id.edit_text_autre);
        signatureImage = rootView.findViewById(R.id.img_signature_aff);
        btSignature = rootView.findViewById(R.id.btLaunchSignature);
        btValider = rootView.findViewById(R.id.btValider);
        btAnnuler = rootView.findViewById(R.id.btAnnuler);
        tvCommentaire = rootView.findViewById(R.id.tvCommentaire);
    }

    /**
     * btValider starts disabled, so a scan type must be picked first; from then on showSignature
     * or hideSignature sets its state.
     */
    private void initListeners(){
        if (btAnnuler != null) {
            btAnnuler.setOnClickListener((v) -> {
                if (mListener != null) {
                    mListener.onScanDialogNegativeClick(DetailPlanningScanDialogFragment.this);
                }
                dismiss();
            });
        }

        if (btValider != null) {
            btValider.setOnClickListener((v) -> {
                if (mListener != null) {
                    // The listener is called before dismiss, so the current selection and comment
                    // can still be read through getManualScanTypeSelected and getCommentaireScan.
                    mListener.onScanDialogPositiveClick(DetailPlanningScanDialogFragment.this, signaturePath);
                }
                dismiss();
            });

            btValider.setEnabled(false);
        }

        if (btSignature != null){
            btSignature.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSignatureClick();
                }
            });
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder;

        // Get the layout inflater
        Activity activity = getActivity();
        builder = new AlertDialog.Builder(activity, R.style.SimpleDialog);
        LayoutInflater inflater = activity.getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View ad_ll = inflater.inflate(R.layout.dialog_manual_scan_declaration, null);

        // Retrieve activity widgets.
        retrieveGraphicalElements(ad_ll);

        // Called right after the views are found, because initListeners skips any view that is
        // still null.
        initListeners();

        // Create radio buttons.
        lstRadioButton = new ArrayList<>();
        if (listeManualScanType != null && listeManualScanType.size() > 0) {
            // Create new radio button.
            for (ClassManualScanType manualScanType : listeManualScanType) {
                RadioButton newRadioButton = new RadioButton(activity);
                newRadioButton.setText(manualScanType.getLibelle());
                newRadioButton.setEllipsize(TextUtils.TruncateAt.END);
                newRadioButton.setTextColor(getResources().getColor(R.color.darkGrey));

                newRadioButton.setOnClickListener(this);

                // getManualScanTypeSelected and onClick read the scan type back from this tag.
                // RadioGroup gives each child added without an id a generated one, which
                // getCheckedRadio depends on.
                newRadioButton.setTag(manualScanType);

                // Add view to the radio group.
                radioGroup.addView(newRadioButton);

                lstRadioButton.add(newRadioButton);
            }
        }

        builder.setView(ad_ll)
                .setIcon(R.drawable.legende_scan2);

        if (interventionStarted) {
            builder.setTitle("Déclaration fin d'intervention");
        } else {
            builder.setTitle("Déclaration début d'intervention");
        }

        // Show the existing signature, if any
        if (signaturePath != null) {
            // Shows a signature kept from an earlier save when the dialog is rebuilt; if the file
            // no longer exists, nothing is shown and signaturePath is left as it is.
            File imgFile = new File(signaturePath);

            if (imgFile.exists()) {
                // Decode the file to a bitmap.
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                signatureImage.setImageBitmap(myBitmap);
                signatureImage.setVisibility(View.VISIBLE);

                signaturePath = imgFile.getAbsolutePath();
            }
        }

        return builder.create();
    }

    public void setManualScanTypeList(List<ClassManualScanType> newListeManualScanType) {
        listeManualScanType = newListeManualScanType;
    }

    public void setInterventionStarted(boolean interventionStarted) {
        this.interventionStarted = interventionStarted;
    }

    public void setNoticeDialogListener(NoticeDialogListener listener){
        mListener = listener;
    }

    /**
     * Returns the typed text only for the two "other" option numbers; any other type, or no
     * selection, gives an empty string even if text was typed earlier.
     */
    public String getCommentaireScan() {
        ClassManualScanType manualScanSelected = getManualScanTypeSelected();
        if (manualScanSelected != null && (manualScanSelected.getOptionNumber() == ClassManualScanType.OPTION_NUMBER_AUTRE || manualScanSelected.getOptionNumber() == ClassManualScanType.OPTION_NUMBER_AUTRE_SIX)) {
            return editTextAutre.getText().toString();
        } else {
            return "";
        }
    }

    private RadioButton getCheckedRadio() {
        // getCheckedRadioButtonId returns -1 when nothing is checked, which the negative test
        // catches.
        int radioButtonID = radioGroup.getCheckedRadioButtonId();

        if (radioButtonID < 0) {
            return null;
        }

        View radioButton = radioGroup.findViewById(radioButtonID);

        if (radioButton == null || !(radioButton instanceof RadioButton)) {
            return null;
        } else {
            return (RadioButton) radioButton;
        }
    }

    public ClassManualScanType getManualScanTypeSelected() {
        RadioButton checkedRadio = getCheckedRadio();
        if (checkedRadio == null) {
            return null;
        }

        Object tag = checkedRadio.getTag();
        if (tag != null && tag instanceof ClassManualScanType) {
            return (ClassManualScanType)tag;
        }

        return null;
    }

    @Override
    public void onClick(View view) {
        if (!(view instanceof RadioButton)) {
            return;
        }

        RadioButton radio = (RadioButton)view;
        boolean checked = radio.isChecked();

        Object tag = radio.getTag();
        if (!(tag instanceof ClassManualScanType)) {
            return;
        }

        ClassManualScanType manualScanSelected = (ClassManualScanType)tag;

        // Only a checked radio changes the layout, and it follows the signature and comment flags
        // of the scan type just chosen.
        if (checked) {
            if (manualScanSelected.getSignature()) {
                showSignature(manualScanSelected.getSignatureObligatoire());
            } else {
                hideSignature();
            }

            if (manualScanSelected.getOptionNumber() == ClassManualScanType.OPTION_NUMBER_AUTRE || manualScanSelected.getOptionNumber() == ClassManualScanType.OPTION_NUMBER_AUTRE_SIX) {
                showCommentaire();
            } else {
                hideCommentaire();
            }
        }
    }

    /**
     * Shows the signature button and sets btValider from the stored signature. If signaturePath
     * decodes to a bitmap, the image is shown and btValider is enabled. Otherwise the image is
     * hidden and btValider is enabled only when the signature is optional. Example: a type with a
     * mandatory signature and none saved keeps btValider disabled until onSignatureSaved calls
     * here again with a readable file.
     */
    private void showSignature(boolean signatureObligatoire){
        if (btSignature != null) {
            btSignature.setVisibility(View.VISIBLE);
        }

        if (signatureImage != null){
            File imgFile = null;
            Bitmap signatureFile = null;

            if (signaturePath != null) {
                imgFile = new File(signaturePath);

                // decodeFile returns null for a missing or unreadable file, which the check below
                // treats as no signature.
                signatureFile = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                //now load it to ImageView
                signatureImage.setImageBitmap(signatureFile);
            }

            if (signatureFile != null){
                signatureImage.setVisibility(View.VISIBLE);

                btValider.setEnabled(true);
            } else {
                signatureImage.setVisibility(View.GONE);

                btValider.setEnabled(!signatureObligatoire);
            }
        }
    }

    private void hideSignature(){
        if (btSignature != null) {
            btSignature.setVisibility(View.GONE);
        }
        if (signatureImage != null){
            signatureImage.setVisibility(View.GONE);
        }

        // A scan type that asks for no signature never blocks validation.
        btValider.setEnabled(true);
    }

    private void showCommentaire(){
        tvCommentaire.setVisibility(View.VISIBLE);
        editTextAutre.setVisibility(View.VISIBLE);
        editTextAutre.requestFocus();
    }
    private void hideCommentaire(){
        tvCommentaire.setVisibility(View.GONE);
        editTextAutre.setVisibility(View.GONE);
    }

    /**
     * Opens the signature pad with this fragment as its listener, so a finished drawing comes back
     * through onSignatureSaved and a cancel through onCancel.
     */
    public void onSignatureClick(){
        SignatureDialogFragment signatureDialog = new SignatureDialogFragment();
        signatureDialog.setSignatureDialogListener(this);

        signatureDialog.show(getActivity().getSupportFragmentManager(), "");
    }

    @Override
    public void onCancel(){

    }

    /**
     * Writes the bitmap to a file and keeps its path only if the file exists, then reapplies
     * showSignature with the selected type's mandatory flag. With no type selected the flag is
     * false, so btValider becomes enabled. On a null or empty path the error is logged and the
     * earlier state is kept.
     */
    @Override
    public void onSignatureSaved(Bitmap signatureBitmap) {
        // Save bitmap to disk.
        String signaturePngPath = SignatureDialogFragment.saveSignatureBitmap(signatureBitmap, getActivity());
        if (signaturePngPath == null || signaturePngPath.length() <= 0){
            Log.e("etchetag", LOG_TAG + " / Impossible de sauvegarder le fichier signature");
            return;
        }

        // Bitmap written to disk? If so, keep its path.
        File signatureFile = new File(signaturePngPath);
        if (signatureFile.exists()) {
            signaturePath = signaturePngPath;

            // Refresh signature display.
            ClassManualScanType manualScanSelected = getManualScanTypeSelected();
            boolean signatureObligatoire = false;
            if (manualScanSelected != null) {
                signatureObligatoire = manualScanSelected.getSignatureObligatoire();
            }
            showSignature(signatureObligatoire);
        }
    }

    /**
     * The positive callback carries the signature path, which is null when no signature was saved.
     */
    public interface NoticeDialogListener {
        void onScanDialogPositiveClick(DetailPlanningScanDialogFragment scanDialogFragment, String signaturePath);
        void onScanDialogNegativeClick(DetailPlanningScanDialogFragment scanDialogFragment);
    }
}
