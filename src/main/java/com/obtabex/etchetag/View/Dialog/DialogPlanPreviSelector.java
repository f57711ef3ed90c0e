/*
 * Shows a non-cancelable dialog where the user either picks one planned item from a list or ticks
 * the cbNonPrevu checkbox, then validates or cancels. The caller supplies the list, an optional
 * usager and the listener before the dialog is created. onCreateDialog binds the views with
 * ButterKnife and builds the list adapter. Picking an item unticks the checkbox, and ticking the
 * checkbox asks the adapter to deselect everything. Validate reports selectedPlanPrevi, which may
 * be null, to the listener. Both buttons dismiss the dialog.
 */
package com.obtabex.etchetag.View.Dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.obtabex.etchetag.Model.ClassPlanPrevi;
import com.obtabex.etchetag.Model.ClassUsager;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.Adapters.AdapterPlanPreviChoice;

import java.util.List;

public class DialogPlanPreviSelector extends DialogFragment implements AdapterPlanPreviChoice.OnItemClickListener {
    public interface DialogPlanPreviSelectorListener
    {
        void onPlanPreviSelected(@Nullable ClassPlanPrevi vPlanPrevi);
        void onCancelClicked();
    }

    @BindView(R.id.btValidate)
    Button btValidate;

    @BindView(R.id.btAnnuler)
    Button btAnnuler;

    @BindView(R.id.cbNonPrevu)
    CheckBox cbNonPrevu;

    @BindView(R.id.planPreviList)
    RecyclerView planPreviList;

    /**
     * Read only in initListeners, so setPlanPreviChoiceList must be called before the dialog is
     * created.
     */
    private List<ClassPlanPrevi> planPreviChoiceList;

    private ClassUsager usager;

    AdapterPlanPreviChoice mAdapterPlanPreviChoice;

    private DialogPlanPreviSelectorListener mListener = null;
    /**
     * Holds the last item reported by the adapter; it is null until one is chosen.
     */
    private ClassPlanPrevi selectedPlanPrevi = null;

    public DialogPlanPreviSelector() {
        super();
    }

    public void setPlanPreviChoiceList(@NonNull List<ClassPlanPrevi> vPlanPreviChoiceList, @Nullable ClassUsager vUsager) {
        planPreviChoiceList = vPlanPreviChoiceList;
        usager = vUsager;
    }

    private void initListeners(Context ivContext) {
        if ( planPreviList != null ) {
            planPreviList.setHasFixedSize(true);
            planPreviList.setLayoutManager(new LinearLayoutManager(ivContext));

            mAdapterPlanPreviChoice = new AdapterPlanPreviChoice(ivContext, planPreviChoiceList, usager);
            mAdapterPlanPreviChoice.setOnItemClickListener(this);

            planPreviList.setAdapter(mAdapterPlanPreviChoice);
        }
    }

    @OnCheckedChanged(R.id.cbNonPrevu)
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        onNonPrevuCheckChanged(isChecked);
    }

    @OnClick(R.id.btValidate)
    public void onValidateClick() {
        if ( mListener != null ) {
            mListener.onPlanPreviSelected(selectedPlanPrevi);
        }
        dismiss();
    }

    @OnClick(R.id.btAnnuler)
    public void onCancelClick() {
        if ( mListener != null ) {
            mListener.onCancelClicked();
        }
        dismiss();
    }

    @SuppressLint("InflateParams")
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity context = getActivity();

        LayoutInflater inflater = context.getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_plan_previ_selector, null);

        // Binding must come first, since initListeners reads planPreviList.
        ButterKnife.bind(this, v);

        initListeners(context);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.SimpleDialog);

        builder.setTitle("Choix de l'intervention");
        builder.setCancelable(false);
        builder.setView(v);

        Dialog dialog = builder.create();

        // DialogFragment applies its own cancelable flag to the dialog it shows, overriding the
        // builder's. With both set to false, back presses and outside taps do nothing, and only
        // the two buttons close the dialog.
        setCancelable(false);

        return dialog;
    }

    public void setDialogPlanPreviSelectorListener(DialogPlanPreviSelectorListener newListener)
    {
        mListener = newListener;
    }

    @Override
    public void onSelectedItemChange(ClassPlanPrevi vPlanPrevi) {
        // The item is assigned before the checkbox is unticked because that change calls
        // onNonPrevuCheckChanged(false), which keeps Validate enabled only when an item is set.
        selectedPlanPrevi = vPlanPrevi;

        if ( selectedPlanPrevi != null ) {
            cbNonPrevu.setChecked(false);
        }
        // Validate is enabled even when the adapter reports null.
        btValidate.setEnabled(true);
    }

    public void onNonPrevuCheckChanged(boolean nonPrevuChecked) {
        // Unticking disables Validate only when no item is selected.
        if ( nonPrevuChecked ) {
            btValidate.setEnabled(true);

            mAdapterPlanPreviChoice.deselectAll();
        } else if ( selectedPlanPrevi == null ){
            btValidate.setEnabled(false);
        }
    }
}
