/*
 * Shows an AlertDialog with one text field for editing a comment, filled with the value given to
 * setInitialValue. Valider passes the field's text to an EditCommentsDialogListener and Annuler
 * calls its negative method. setInitialValue must be called before the dialog is built, since
 * onCreateDialog copies the value into the field only then. Both buttons close the dialog, with or
 * without a listener.
 */
package com.obtabex.etchetag.View.Dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.obtabex.etchetag.R;

public class DialogEditComments extends DialogFragment {

    public static final String TAG = "DialogEditComments";

    /**
     * Receives the events of the dialog's buttons.
     */
    public interface EditCommentsDialogListener {
        void onEditCommentsPositiveClick(String value);
        void onEditCommentsNegativeClick();
    }

    private EditText editTextCommentaire;
    /**
     * Read only in onCreateDialog; later changes do not reach a dialog already built.
     */
    private String initialValue;
    // Use this instance of the interface to deliver action events
    private EditCommentsDialogListener mListener = null;

    public void setEditCommentsDialogListener(EditCommentsDialogListener newListener){
        mListener = newListener;
    }

    private void retrieveGraphicalElements(View container){
        editTextCommentaire = container.findViewById(R.id.editComment);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        Activity activity = getActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_edit_comments, null);
        retrieveGraphicalElements(v);
        // A null initial value leaves the field empty.
        editTextCommentaire.setText(initialValue);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.SimpleDialog);
        builder.setTitle("Modifier commentaire");
        // The listener gets the text as typed, which may be empty.
        builder.setPositiveButton(R.string.valider, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Send the positive button event back to the listener
                if(mListener!=null) mListener.onEditCommentsPositiveClick(editTextCommentaire.getText().toString());
            }
        });
        builder.setNegativeButton(R.string.annuler, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Send the negative button event back to the listener
                if(mListener!=null) mListener.onEditCommentsNegativeClick();
            }
        });
        builder.setView(v);

        return builder.create();
    }


    public void setInitialValue(String newInitialValue) {
        this.initialValue = newInitialValue;
    }
}
