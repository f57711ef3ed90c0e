/*
 * Backs a ListView of acts with one row per ClassActes. Each row shows the act's label and a
 * checkbox set from its done flag. Its background is the planning colour when the act is still to
 * be done, and white otherwise. setListeActes copies the given items into the adapter's own list
 * and refreshes the view.
 */
package com.obtabex.etchetag.View.Adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtabex.etchetag.Model.ClassActes;
import com.obtabex.etchetag.R;

import java.util.ArrayList;
import java.util.List;

public class AdaptaterListeActes extends BaseAdapter {

    private final Context mContext;
    private final List<ClassActes> listActes;


    public AdaptaterListeActes(Context c) {
        mContext = c;
        listActes = new ArrayList<>();
    }

    /**
     * Copies the elements one by one, so adding to or removing from newListe later does not change
     * what is shown. A null argument fails at size() after the current list has already been
     * cleared.
     */
    public void setListeActes(List<ClassActes> newListe){
        listActes.clear();

        int actesItemCount = newListe.size();
        for ( int i = 0; i < actesItemCount; i++){
            listActes.add(newListe.get(i));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listActes.size();
    }

    @Override
    public ClassActes getItem(int position) {
        return listActes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever the list is replaced or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is reused as is, which is why the text, check state and background are
        // all set below on every call; skipping any of them would show a stale value.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.item_list_actes, parent, false);
        }

        ClassActes acte = listActes.get(position);

        TextView txtLibelle = (TextView) v.findViewById(R.id.libelle);
        txtLibelle.setText(acte.getLibelle());

        CheckBox checkA = (CheckBox) v.findViewById(R.id.checkBox);
        LinearLayout ligne = (LinearLayout) v.findViewById(R.id.item);

        checkA.setChecked(acte.getDone());

        // Only the to-be-done flag picks the colour; the done flag affects only the checkbox.
        if (acte.getToBeDone()) {
            ligne.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.planning)));
        } else {
            ligne.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.white)));
        }
        return v;
    }
}
