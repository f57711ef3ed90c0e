/*
 * Shows an alert dialog with a text field of at most 300 characters and hands the typed string to
 * a registered listener. Callers set the title, initial text and listener before the dialog is
 * created, because onCreateDialog reads them once while it builds the view. The text reaches the
 * listener in one of two ways: from the positive button, or from the keyboard's done action. The
 * negative button cancels without any callback.
 */
package com.obtabex.etchetag.View.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.obtabex.etchetag.R;

public class DialogStringInput extends DialogFragment implements TextView.OnEditorActionListener{
    /**
     * Applied below as a length filter, so typed or pasted text beyond 300 characters is cut off
     * by the field itself.
     */
    public static final int MAX_STRING_INPUT_LENHTH = 300;
    private EditText mEditText;
    private String mTitle;
    private String mInitialText;
    private EditNameDialogListener mListener;
    /**
     * Only stored and returned through its accessor pair; building the dialog does not read it.
     */
    private boolean mHasSignature = false;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.SimpleDialog);
        // A null or empty title falls back to the fixed default.
        if(TextUtils.isEmpty(mTitle))
            builder.setTitle("String input");
        else
            builder.setTitle(mTitle);

        // The field is created in code and kept in mEditText so that the button callback and
        // onEditorAction both read the same instance.
        mEditText = new EditText(activity);
        InputFilter[] inputFilters = {new InputFilter.LengthFilter(MAX_STRING_INPUT_LENHTH)};
        mEditText.setFilters(inputFilters);
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        mEditText.setTextColor(getResources().getColor(R.color.white));
        // Lets the text wrap over several lines, with three lines shown as a minimum height.
        mEditText.setSingleLine(false);
        mEditText.setMinLines(3);
        mEditText.setHorizontalScrollBarEnabled(false);
        // Registering this fragment routes keyboard actions from the field to onEditorAction.
        mEditText.setOnEditorActionListener(this);
        // The initial text is applied only when it is non-empty; otherwise the field starts blank.
        if(!TextUtils.isEmpty(mInitialText))
            mEditText.setText(mInitialText);

        builder.setView(mEditText);

        builder.setPositiveButton("Valider", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Passes the current text as it stands; the AlertDialog dismisses itself after a
                // button click.
                mListener.onFinishEditDialog(mEditText.getText().toString());
            }

        });
        builder.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancels without calling the listener, so the caller gets no result.
                dialogInterface.cancel();
            }
        });
        return builder.create();
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Only the done action is handled. There is no button click here, so the dialog has to be
        // dismissed explicitly. Returning true consumes the action, and any other action returns
        // false so the field's default handling runs.
        if (EditorInfo.IME_ACTION_DONE == i) {
            // Return input text back through the listener
            mListener.onFinishEditDialog(mEditText.getText().toString());
            dismiss();
            return true;
        }
        return false;
    }

    public interface EditNameDialogListener {
        void onFinishEditDialog(String inputText);
    }

    public void setTitle(String vTitle){
        mTitle = vTitle;
    }

    public String getInitialText() {
        return mInitialText;
    }

    public void setInitialText(String vInitialText) {
        this.mInitialText = vInitialText;
    }

    /**
     * Returns null until onCreateDialog has created the field.
     */
    public EditText getEditText() {
        return mEditText;
    }

    public EditNameDialogListener getmListener() {
        return mListener;
    }

    public void setListener(EditNameDialogListener vListener) {
        this.mListener = vListener;
    }

    public boolean isHasSignature() {
        return mHasSignature;
    }

    public void setHasSignature(boolean mHasSignature) {
        this.mHasSignature = mHasSignature;
    }
}
