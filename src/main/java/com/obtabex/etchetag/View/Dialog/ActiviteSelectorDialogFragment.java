/*
 * Lets the user pick one activity from a spinner in an alert dialog and passes the choice to a
 * listener. The host supplies the list through setActiviteList, before or after the dialog is
 * built, and registers an ActiviteSelectorListener. onCreateDialog binds the views and fills the
 * spinner. Spinner selection events keep selectedActivite current, and that field alone decides
 * whether btSuivant is enabled. Each button notifies the listener and then dismisses the dialog.
 */
package com.obtabex.etchetag.View.Dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obtabex.etchetag.Model.ClassActivite;
import com.obtabex.etchetag.R;

import java.util.List;

public class ActiviteSelectorDialogFragment extends DialogFragment implements AdapterView.OnItemSelectedListener {
    @BindView(R.id.spActivite)
    Spinner activiteSpinner;
    @BindView(R.id.bt_suivant)
    Button btSuivant;

    private ActiviteSelectorListener mListener = null;
    /**
     * May be set before the views exist, in which case onCreateDialog uses it to fill the spinner.
     */
    private List<ClassActivite> mActiviteList = null;
    /**
     * Null whenever no real activity is chosen; refreshButtonState enables btSuivant only when
     * this is non-null.
     */
    private ClassActivite selectedActivite = null;

    @OnClick(R.id.bt_suivant)
    public void onBtSuivantClick(){
        if (mListener != null && selectedActivite != null){
            mListener.onNextClick(this, selectedActivite);
        }

        dismiss();
    }

    @OnClick(R.id.bt_cancel)
    public void onBtCancelClick(){
        if (mListener != null){
            mListener.onCancelClick(this);
        }

        dismiss();
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.SimpleDialog);

        // Get the layout inflater
        LayoutInflater inflater = activity.getLayoutInflater();

        View v = inflater.inflate(R.layout.dialog_activite_selector, null);
        // Binding has to come before the calls below, because initActiviteSpinner and
        // refreshButtonState use both bound fields.
        ButterKnife.bind(this,v);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(v)
                .setIcon(R.drawable.legende_scan2);

        builder.setTitle("Sélection activité");

        AlertDialog ad = builder.create();
        activiteSpinner.setOnItemSelectedListener(this);

        initActiviteSpinner(mActiviteList);

        return ad;
    }

    public void setActiviteList(List<ClassActivite> activiteList){
        mActiviteList = activiteList;

        // Before onCreateDialog the spinner is still unbound, so the list is only stored and
        // filled in later; after that, the spinner is rebuilt at once.
        if (activiteSpinner != null){
            initActiviteSpinner(mActiviteList);
        }
    }

    /**
     * Callback implementation
     */
    public interface ActiviteSelectorListener {
        void onNextClick(ActiviteSelectorDialogFragment dialog, ClassActivite selectedActivite);
        void onCancelClick(ActiviteSelectorDialogFragment dialog);
    }

    public void setActiviteSelectorListener(ActiviteSelectorListener listener){
        mListener = listener;
    }

    /**
     * Rebuilds the adapter and resets the selection. A single activity is preselected, so
     * btSuivant is enabled at once. With zero or several activities, a blank placeholder goes
     * first and the selection stays cleared until a real entry is picked. A null list clears the
     * selection and leaves the adapter alone.
     */
    private void initActiviteSpinner(List<ClassActivite> listActivite){
        if (listActivite == null){
            selectedActivite = null;
            refreshButtonState();
            return;
        }

        if (listActivite.size() == 1){
            ArrayAdapter<ClassActivite> activiteAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, listActivite);
            activiteAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            activiteSpinner.setAdapter(activiteAdapter);

            selectedActivite = listActivite.get(0);
        } else {
            ArrayAdapter<ClassActivite> activiteAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item);

            // Add the first unset item
            ClassActivite activiteUnset = new ClassActivite();
            // onItemSelected relies on this negative id to recognise the placeholder and treat it
            // as no selection.
            activiteUnset.setId(-1L);
            activiteUnset.setLibelle("");

            activiteAdapter.add(activiteUnset);
            activiteAdapter.addAll(listActivite);
            activiteAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            activiteSpinner.setAdapter(activiteAdapter);

            selectedActivite = null;
        }

        refreshButtonState();
    }

    private void refreshButtonState(){
        btSuivant.setEnabled(selectedActivite != null);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        Object spinnerItem = parent.getItemAtPosition(pos);
        if (spinnerItem != null && spinnerItem instanceof ClassActivite){
            ClassActivite activite = (ClassActivite)spinnerItem;

            // Example: with three activities, position 0 is the placeholder with id -1, so the
            // selection becomes null and btSuivant stays disabled; position 2 is the second real
            // activity and enables it.
            if (activite.getId() < 0){
                // This is a fake item
                selectedActivite = null;
            } else {
                selectedActivite = activite;
            }
        } else {
            selectedActivite = null;
        }
        refreshButtonState();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        selectedActivite = null;
        refreshButtonState();
    }
}
