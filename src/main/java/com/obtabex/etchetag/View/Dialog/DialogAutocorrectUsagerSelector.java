/*
 * Shows a non-cancellable dialog that lets the user pick a match for an unrecognised badge from
 * two candidate lists, one for high priority and one for low priority, or pick an "inconnu" row
 * instead. The caller calls setUsagerAutocorrectCandidateList and
 * setDialogAutocorrectUsagerSelectorListener, then shows the dialog. onCreateDialog binds the
 * views, builds one adapter per list and applies the visibility rules in initViewDisplay. Row
 * clicks and the "inconnu" row update selectedCandidate, the adapters' highlighted id and the
 * validate button together. The validate, cancel and dismiss paths report the result through the
 * listener.
 */
package com.obtabex.etchetag.View.Dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.Adapters.AdapterAutocorrectUsager;
import com.obtabex.etchetag.View.UsagerAutocorrectCandidate;

import java.util.ArrayList;
import java.util.List;

public class DialogAutocorrectUsagerSelector extends DialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Labels for the validate button: the first is shown when a choice has been made, the second
     * while validation is still disabled.
     */
    private static final String LIBELLE_BT_VALIDER_ENABLED = "Continuer";
    private static final String LIBELLE_BT_VALIDER_DISABLED = "Choisissez un usager au-dessus";

    /**
     * These view fields stay null until the dialog is built and are set back to null on unbind, so
     * the methods that can run before that check them first.
     */
    @BindView(R.id.autocorrectUsagerHightPriorityList)   ListView lvAutocorrectUsagerHighPriorityList;
    @BindView(R.id.autocorrectUsagerLowPriorityList)     ListView lvAutocorrectUsagerLowPriorityList;
    @BindView(R.id.btValidate)                           Button btValidate;
    @BindView(R.id.txtUsagerHighPriorityList)            TextView tvUsagerHighPriority;
    @BindView(R.id.txtUsagerLowPriorityList)             TextView tvUsagerLowPriority;
    @BindView(R.id.cbInconnu)                            CheckBox cbInconnu;
    @BindView(R.id.inconnuSelectorItem)                  RelativeLayout lytInconnuSelector;

    /**
     * Both lists are replaced, never edited, by setUsagerAutocorrectCandidateList.
     * selectedCandidate stays null both when nothing is picked and when the "inconnu" row is
     * picked.
     */
    private DialogAutocorrectUsagerSelectorListener mListener                       = null;
    private ArrayList<UsagerAutocorrectCandidate>   autocorrectUsagerHighPriorityList = null;
    private ArrayList<UsagerAutocorrectCandidate>   autocorrectUsagerLowPriorityList = null;
    private AdapterAutocorrectUsager                autocorrectUsagerHighPriorityAdapter = null;
    private AdapterAutocorrectUsager                autocorrectUsagerLowPriorityAdapter = null;
    private UsagerAutocorrectCandidate              selectedCandidate = null;

    /**
     * Only the "inconnu" row is wired here, to this.onClick. The list rows use onItemClick, and
     * the two buttons are wired by the view binding.
     */
    private void initListeners() {
        if (lytInconnuSelector != null)     { lytInconnuSelector.setOnClickListener(this); }
    }

    @OnClick(R.id.btAnnuler)
    public void onCancelClick()     {
        // dismiss runs even when no listener is set, so the dialog always closes.
        if (mListener != null)      { mListener.onDialogAutocorrectUsagerCancelClick(); }
        dismiss();
    }

    @OnClick(R.id.btValidate)
    public void onValidateClick()   {
        // Validate is enabled only after a row pick or the "inconnu" row. With a candidate the
        // listener gets a positive click; after "inconnu", selectedCandidate is null and it gets a
        // negative click.
        if (mListener != null) {
            if (selectedCandidate != null)  { mListener.onDialogAutocorrectUsagerSelectorPositiveClick(selectedCandidate); }
            else                            { mListener.onDialogAutocorrectUsagerSelectorNegativeClick(); }
        }
        dismiss();
    }

    @Override
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity localActivity      = getActivity();
        LayoutInflater inflater     = localActivity.getLayoutInflater();
        View viewAutocorrectUsager  = inflater.inflate(R.layout.dialog_autocorrect_usager_selector, null);
        // Binding must come first: initListeners, the adapter setup and initViewDisplay all use
        // the bound views.
        ButterKnife.bind(this, viewAutocorrectUsager);
        initListeners();

        // The lists stored by an earlier setUsagerAutocorrectCandidateList call reach the views
        // here. That call cannot reach them itself while the adapters are still null.
        autocorrectUsagerHighPriorityAdapter = new AdapterAutocorrectUsager(getActivity());
        autocorrectUsagerHighPriorityAdapter.setAutocorrectUsagerList(autocorrectUsagerHighPriorityList);
        lvAutocorrectUsagerHighPriorityList.setAdapter(autocorrectUsagerHighPriorityAdapter);
        lvAutocorrectUsagerHighPriorityList.setOnItemClickListener(this);

        autocorrectUsagerLowPriorityAdapter = new AdapterAutocorrectUsager(getActivity());
        autocorrectUsagerLowPriorityAdapter.setAutocorrectUsagerList(autocorrectUsagerLowPriorityList);
        lvAutocorrectUsagerLowPriorityList.setAdapter(autocorrectUsagerLowPriorityAdapter);
        lvAutocorrectUsagerLowPriorityList.setOnItemClickListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(localActivity, R.style.SimpleDialog);
        builder.setTitle("Badge non reconnu");
        builder.setCancelable(false);
        builder.setView(viewAutocorrectUsager);
        Dialog  dialog = builder.create();

        // Runs after binding, so the null guard inside passes and the starting state applies:
        // validate disabled, "inconnu" unchecked.
        initViewDisplay();

        // The builder's flag only covers the AlertDialog itself. The fragment flag also blocks
        // back-press and outside-touch dismissal, so the user must go through validate or cancel.
        setCancelable(false);
        return dialog ;
    }

    public void initViewDisplay() {
        // If called before onCreateDialog, these views are still null and the method does nothing.
        // The display is then set when the dialog is built.
        if (tvUsagerHighPriority == null || tvUsagerLowPriority == null ||
                lvAutocorrectUsagerHighPriorityList == null || lvAutocorrectUsagerLowPriorityList == null) return;

        if (cbInconnu != null)  { cbInconnu.setChecked(false); }
        if (btValidate != null) { btValidate.setText(LIBELLE_BT_VALIDER_DISABLED); btValidate.setEnabled(false); }

        boolean hasHighPriorityCandidate = false, hasLowPriorityCandidate = false;
        if (autocorrectUsagerHighPriorityList != null && autocorrectUsagerHighPriorityList.size() > 0)
            { hasHighPriorityCandidate = true; }
        if (autocorrectUsagerLowPriorityList != null && autocorrectUsagerLowPriorityList.size() > 0)
            { hasLowPriorityCandidate = true; }

        // Both headings are shown only when both lists have entries. If the high list is empty,
        // only the low list and the high heading are visible. If only the low list is empty, the
        // high list and high heading are visible.
        if (!hasHighPriorityCandidate) {
            tvUsagerLowPriority.setVisibility(View.GONE);                tvUsagerHighPriority.setVisibility(View.VISIBLE);
            lvAutocorrectUsagerHighPriorityList.setVisibility(View.GONE);lvAutocorrectUsagerLowPriorityList.setVisibility(View.VISIBLE);

        } else if (!hasLowPriorityCandidate) {
            tvUsagerLowPriority.setVisibility(View.GONE);                tvUsagerHighPriority.setVisibility(View.VISIBLE);
            lvAutocorrectUsagerHighPriorityList.setVisibility(View.VISIBLE); lvAutocorrectUsagerLowPriorityList.setVisibility(View.GONE);

        } else {
            tvUsagerLowPriority.setVisibility(View.VISIBLE);                tvUsagerHighPriority.setVisibility(View.VISIBLE);
            lvAutocorrectUsagerHighPriorityList.setVisibility(View.VISIBLE); lvAutocorrectUsagerLowPriorityList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A new list always clears the current choice. It rebuilds both lists, so entries from an
     * earlier call do not carry over.
     */
    public void setUsagerAutocorrectCandidateList(List<UsagerAutocorrectCandidate> newListe) {
        selectedCandidate = null;
        autocorrectUsagerHighPriorityList = new ArrayList<>();
        autocorrectUsagerLowPriorityList = new ArrayList<>();

        if (newListe != null) {
            // priority 1 = high, priority 0 = low
            for (UsagerAutocorrectCandidate ucc : newListe) {
                // Candidates whose priority is neither PRIORITY_HIGH nor PRIORITY_LOW go into
                // neither list and are not shown. For example, three entries with priorities high,
                // low and some other value give one entry in each list.
                if      (ucc.getPriority() == UsagerAutocorrectCandidate.PRIORITY_HIGH)
                    { autocorrectUsagerHighPriorityList.add(ucc); }
                else if (ucc.getPriority() == UsagerAutocorrectCandidate.PRIORITY_LOW)
                    { autocorrectUsagerLowPriorityList.add(ucc); }
            }
        }

        // The adapters exist only after onCreateDialog. Before that, the lists are just stored and
        // picked up when the dialog is built.
        if (autocorrectUsagerHighPriorityAdapter != null)
            { autocorrectUsagerHighPriorityAdapter.setAutocorrectUsagerList(autocorrectUsagerHighPriorityList); }
        if (autocorrectUsagerLowPriorityAdapter != null)
            { autocorrectUsagerLowPriorityAdapter.setAutocorrectUsagerList(autocorrectUsagerLowPriorityList); }

        initViewDisplay();
    }

    public void setDialogAutocorrectUsagerSelectorListener(DialogAutocorrectUsagerSelectorListener newListener) {
        mListener = newListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both adapters must exist because a pick in one list clears the highlight in the other,
        // so at most one row is marked across the two lists.
        if (parent == lvAutocorrectUsagerHighPriorityList && autocorrectUsagerLowPriorityAdapter != null && autocorrectUsagerHighPriorityAdapter != null) {
            try {
                UsagerAutocorrectCandidate choosenCandidate = autocorrectUsagerHighPriorityAdapter.getItem(position);
                selectedCandidate = choosenCandidate;
                autocorrectUsagerHighPriorityAdapter.setSelectedIdUsagerServeur(selectedCandidate.getIdUsagerServeur());
                autocorrectUsagerLowPriorityAdapter.setSelectedIdUsagerServeur(null);
                btValidate.setEnabled(true);
                btValidate.setText(LIBELLE_BT_VALIDER_ENABLED);

            } catch (Exception e) {
                selectedCandidate = null;
                autocorrectUsagerHighPriorityAdapter.setSelectedIdUsagerServeur(null);
                autocorrectUsagerLowPriorityAdapter.setSelectedIdUsagerServeur(null);
                btValidate.setEnabled(false);
                btValidate.setText(LIBELLE_BT_VALIDER_DISABLED);
            }
        }

        if (parent == lvAutocorrectUsagerLowPriorityList && autocorrectUsagerLowPriorityAdapter != null && autocorrectUsagerHighPriorityAdapter != null) {
            try {
                UsagerAutocorrectCandidate choosenCandidate = autocorrectUsagerLowPriorityAdapter.getItem(position);
                selectedCandidate = choosenCandidate;
                autocorrectUsagerLowPriorityAdapter.setSelectedIdUsagerServeur(selectedCandidate.getIdUsagerServeur());
                autocorrectUsagerHighPriorityAdapter.setSelectedIdUsagerServeur(null);
                btValidate.setEnabled(true);
                btValidate.setText(LIBELLE_BT_VALIDER_ENABLED);

            } catch (Exception e) {
                selectedCandidate = null;
                autocorrectUsagerHighPriorityAdapter.setSelectedIdUsagerServeur(null);
                autocorrectUsagerLowPriorityAdapter.setSelectedIdUsagerServeur(null);
                btValidate.setEnabled(false);
                btValidate.setText(LIBELLE_BT_VALIDER_DISABLED);
            }
        }
        // Any row click unchecks "inconnu", which makes a row and "inconnu" mutually exclusive.
        cbInconnu.setChecked(false);
    }

    /**
     * Exactly one method is called for each validate or cancel press, and only if a listener is
     * set.
     */
    public interface DialogAutocorrectUsagerSelectorListener {
        void onDialogAutocorrectUsagerSelectorNegativeClick();
        void onDialogAutocorrectUsagerSelectorPositiveClick(UsagerAutocorrectCandidate candidate);
        void onDialogAutocorrectUsagerCancelClick();
    }

    /**
     * The "inconnu" choice clears the candidate and both highlights but still enables validate, so
     * validating afterwards sends a negative click.
     */
    @Override
    public void onClick(View v) {
        selectedCandidate = null;
        btValidate.setEnabled(true);
        cbInconnu.setChecked(true);
        btValidate.setText(LIBELLE_BT_VALIDER_ENABLED);
        autocorrectUsagerHighPriorityAdapter.setSelectedIdUsagerServeur(null);
        autocorrectUsagerLowPriorityAdapter.setSelectedIdUsagerServeur(null);
    }
}
