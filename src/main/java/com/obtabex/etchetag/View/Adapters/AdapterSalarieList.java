/*
 * Lists employees under alphabetical headers. setSalarieList flattens the input into one list,
 * inserting a header item (one with no employee) each time the first letter of the name changes.
 * getItemViewType tells headers from employees by whether the item holds an employee, and getView
 * inflates the matching layout. The input order is kept, so the input must already be sorted by
 * name to get one header per letter. The selected employee is highlighted only on tablets.
 */
package com.obtabex.etchetag.View.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtabex.etchetag.Model.ClassSalarie;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;

import java.util.ArrayList;
import java.util.List;

public class AdapterSalarieList extends BaseAdapter {

    private static final String LOG_TAG  = AdapterSalarieList.class.getSimpleName();
    /**
     * ListView requires view type values in the range 0 to getViewTypeCount() - 1.
     */
    private static final int TYPE_SECTION = 0;
    private static final int TYPE_SALARIE = 1;

    /**
     * Matched against rows by getCleSalarie equality, not by object identity.
     */
    private ClassSalarie selectedSalarie = null;
    /**
     * Fixed at construction: highlighting happens only when ActivityUtility reports a tablet.
     */
    private final boolean isSelectable;
    /**
     * Holds header items and employee items together, in display order.
     */
    private final ArrayList<SalarieListItem> SalarieListItem = new ArrayList<>();
    private final Context mContext;

    public AdapterSalarieList(final Context pContext) {
        this.mContext = pContext;
        this.isSelectable = ActivityUtility.isTablet(pContext);
    }

    public void setSalarieList(List<ClassSalarie> salaries) {
        SalarieListItem.clear();
        if (salaries == null) {
            notifyDataSetChanged();
            return;
        }

        // Remplir la liste d'items
        String section = "";
        for (ClassSalarie salarie : salaries) {

            String nomPrenomLibelle = salarie.getLibelleNomPrenom();
            if (nomPrenomLibelle != null && nomPrenomLibelle.length() > 0) {
                String firstLetter = nomPrenomLibelle.substring(0, 1);
                // The comparison ignores case; for example, names starting "B", "b", "C" give
                // header "B", two items, header "C", one item. Unsorted input such as "A", "B",
                // "A" repeats the "A" header.
                if (firstLetter.equalsIgnoreCase(section) == false) {
                    SalarieListItem bliSect = new SalarieListItem(null, firstLetter);
                    SalarieListItem.add(bliSect);
                    section = firstLetter;
                }
                SalarieListItem bli = new SalarieListItem(salarie, firstLetter);
                SalarieListItem.add(bli);
            } else {
                Log.e("etchetag", LOG_TAG + " / setUsagersList : usager with empty name --> should not happen");
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Redraws so the highlight moves to the new selection.
     */
    public void setSalarieSelected(ClassSalarie selected) {
        selectedSalarie = selected;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (SalarieListItem != null)
            return SalarieListItem.size();
        else
            return 0;
    }

    @Override
    public SalarieListItem getItem(int position) {
        SalarieListItem bli;

        try {
            // An out-of-range position yields null instead of an exception.
            bli = SalarieListItem.get(position);
        } catch (Exception e) {
            bli = null;
        }
        return bli;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes whenever setSalarieList rebuilds the list.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return(2);
    }

    @Override
    public int getItemViewType(int position) {
        SalarieListItem bli = getItem(position);

        // Header items, and out-of-range positions for which getItem returns null, both count as
        // sections.
        if (bli != null && bli.salarie != null)
            return(TYPE_SALARIE);

        return(TYPE_SECTION);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A direct get, unlike getItem, so the position must be in range.
        SalarieListItem bli = SalarieListItem.get(position);

        int type_item = getItemViewType(position);
        if (type_item == TYPE_SALARIE) {
            // Because there are two view types, ListView only offers a convertView inflated for
            // this same type.
            if (v == null) {
                // Gonfler la vue
                LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.rows_items_salarie, parent, false);
            }

            ClassSalarie salarie = bli.salarie;
            // Selected only on a tablet when both keys are non-null and equal.
            boolean isSelected = (isSelectable && selectedSalarie != null && salarie != null && salarie.getCleSalarie() != null && salarie.getCleSalarie().equals(selectedSalarie.getCleSalarie()));
            String libelleNomPrenom = "";
            String libelleVille = "";
            if (salarie != null) {
                libelleNomPrenom = salarie.getLibelleNomPrenom();
            }

            final ImageView selector = (ImageView) v.findViewById(R.id.beneficiaire_item_selector);

            TextView textViewNomPrenom = (TextView) v.findViewById(R.id.textNomPrenom);
            TextView textViewVille = (TextView) v.findViewById(R.id.textVille);
            if (textViewNomPrenom != null) {
                // Both branches set a color, so a recycled row never keeps a stale highlight.
                if (isSelected ){
                    textViewNomPrenom.setTextColor(mContext.getResources().getColor(R.color.rose));
                }
                else {
                    textViewNomPrenom.setTextColor(Color.BLACK);
                }
                textViewNomPrenom.setText(libelleNomPrenom);
            }
            if (textViewVille != null) {
                textViewVille.setText(libelleVille);
            }

            if(isSelected && selector != null) {
                selector.setVisibility(View.VISIBLE);
            }
            else {
                selector.setVisibility(View.GONE);
            }
        } else if (type_item == TYPE_SECTION) {
            if (v == null) {
                // Gonfler la vue
                LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.rows_section_beneficiaire, parent, false);
            }

            // Afficher le titre de la section
            TextView textViewNomPrenom = (TextView) v.findViewById(R.id.section);
            String libelleNomPrenom = bli.section;
            if (textViewNomPrenom != null) {
                // The header text is the first letter exactly as it appears in the employee that
                // opened the section.
                textViewNomPrenom.setText(bli.section);
            }
        }
        return v;
    }

    /**
     * A null salarie marks a header; each instance also holds a reference to its adapter.
     */
    public class SalarieListItem {
        public ClassSalarie salarie;
        public String section;

        public SalarieListItem(ClassSalarie salarie, String section) {
            this.salarie = salarie;
            this.section = section;
        }
    }
}
