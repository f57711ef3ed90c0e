/*
 * Lists user candidates for an autocorrect choice and ticks the one that is selected. A selection
 * can be given by user key, by server id, or both; it is stored here and checked against each row
 * in getView. The label colour follows the candidate's priority. Replacing the list clears the
 * selection, and each setter refreshes the list so the ticks are redrawn.
 */
package com.obtabex.etchetag.View.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.UsagerAutocorrectCandidate;

import java.util.ArrayList;

public class AdapterAutocorrectUsager extends BaseAdapter {

    /**
     * Both selection values start null, meaning nothing is ticked; each is changed only by its own
     * setter or reset by setAutocorrectUsagerList.
     */
    private String selectedCleUsager = null;
    private Long selectedIdUsagerServeur = null;
    private final Context mContext;
    private ArrayList<UsagerAutocorrectCandidate> usagerAutocorrectList;

    public AdapterAutocorrectUsager(Context c) {
        mContext = c;
        usagerAutocorrectList = new ArrayList<>();
    }

    public void setAutocorrectUsagerList(ArrayList<UsagerAutocorrectCandidate> newListe) {
        // The old list is cleared before the reference is replaced, unless it is null or is the
        // list passed in.
        if (usagerAutocorrectList != null && usagerAutocorrectList != newListe) {
            usagerAutocorrectList.clear();
        }
        usagerAutocorrectList = newListe;
        // The selection is reset because it named a candidate from the previous list.
        selectedCleUsager = null;
        selectedIdUsagerServeur = null;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // setAutocorrectUsagerList accepts null, so the count falls back to 0 instead of failing.
        if (usagerAutocorrectList == null) return 0;

        return usagerAutocorrectList.size();
    }

    @Override
    public UsagerAutocorrectCandidate getItem(int position) {
        return usagerAutocorrectList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        Resources resources = mContext.getResources();

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.item_list_autocorrect_usager, parent, false);
        }

        UsagerAutocorrectCandidate candidate = usagerAutocorrectList.get(position);

        TextView txtLibelle = v.findViewById(R.id.libelle);
        CheckBox cbSelected = v.findViewById(R.id.cbSelected);

        txtLibelle.setText(candidate.getLibelle());

        boolean selected = false;
        String cleUsager = candidate.getCleUsager();
        Long idUsagerServeur = candidate.getIdUsagerServeur();

        // The key match is computed first, and the id match then overrides it when both ids are
        // positive. Example: equal keys but ids 5 and 7 leave the row unticked. When either id is
        // null or not positive, the key result stands.
        if (cleUsager != null && selectedCleUsager != null) {
            selected = cleUsager.equals(selectedCleUsager);
        }
        if (idUsagerServeur != null && idUsagerServeur > 0 && selectedIdUsagerServeur != null && selectedIdUsagerServeur > 0) {
            selected = idUsagerServeur.equals(selectedIdUsagerServeur);
        }

        cbSelected.setChecked(selected);

        int priorite = candidate.getPriority();
        // darkGrey is both the start value and the low-priority colour, so any priority other than
        // PRIORITY_HIGH ends up darkGrey.
        int textColor = resources.getColor(R.color.darkGrey);

        switch (priorite) {
            case UsagerAutocorrectCandidate.PRIORITY_LOW:
                textColor = resources.getColor(R.color.darkGrey);
                break;

            case UsagerAutocorrectCandidate.PRIORITY_HIGH:
                textColor = resources.getColor(R.color.planning);
                break;

            default:
                break;
        }
        txtLibelle.setTextColor(textColor);

        return v;
    }

    /**
     * Does not clear the id selection, so a previously set id can still override the key match in
     * getView.
     */
    public void setSelectedCleUsager(String selectedCleUsager) {
        this.selectedCleUsager = selectedCleUsager;
        notifyDataSetChanged();
    }

    /**
     * Only ids above 0 take part in matching; null or 0 leaves the key comparison in charge.
     */
    public void setSelectedIdUsagerServeur(Long selectedIdUsagerServeur) {
        this.selectedIdUsagerServeur = selectedIdUsagerServeur;
        notifyDataSetChanged();
    }
}
