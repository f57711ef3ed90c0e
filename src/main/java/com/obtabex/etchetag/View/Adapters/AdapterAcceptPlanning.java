/*
 * Lists planned changes so the user can accept or refuse them. Each Item pairs a ClassPlanPreviLog
 * with a place and a refused flag. getView builds a two-line text of label, state, date and times,
 * and colours it red when refused. It also shows an icon for added, updated or deleted entries.
 * The checkbox appears only for logs that allow checking and are not deleted.
 */
package com.obtabex.etchetag.View.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtabex.etchetag.Model.ClassPlanPreviLog;
import com.obtabex.etchetag.R;

import java.util.ArrayList;

public class AdapterAcceptPlanning extends BaseAdapter {

    private final Context mContext;


    /**
     * Its fields are public and mutable; getView reads refused on every call, so a changed flag
     * shows once the list is redrawn.
     */
    public static final class Item {
        public ClassPlanPreviLog planPreviLog;
        public String lieu;
        public boolean refused;

        public Item(ClassPlanPreviLog planPreviLog, String lieu, boolean refused) {
            this.planPreviLog = planPreviLog;
            this.lieu = lieu;
            this.refused = refused;
        }
    }

    private ArrayList<Item> listItem;

    public AdapterAcceptPlanning(Context c) {
        mContext = c;
        listItem = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return listItem.size();
    }

    @Override
    public Object getItem(int position) {
        Item item = listItem.get(position);
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Takes the caller's list itself rather than a copy, so the caller and the adapter share it
     * afterwards.
     */
    public void setListPlanPreviInfo(ArrayList<Item> listItem) {
        this.listItem = listItem;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.item_accept_planning, parent, false);
        }

        Item item = listItem.get(position);

        TextView tvDate = v.findViewById(R.id.date);
        TextView tvLieu = v.findViewById(R.id.lieux);

        ImageView tvEtat = v.findViewById(R.id.picto_etat);

        CheckBox check = v.findViewById(R.id.checkBox);

        String dateLibelle = "";
        String etat = "";

        // A deletion takes priority over refusal. A log with estSupprime 1 that is also refused
        // shows "Suppression ", not "Refusée". When the log is null, the text stays empty.
        if (item.planPreviLog != null) {
            if (item.planPreviLog.getEstSupprime() == 1) {
                etat = "Suppression ";
            } else if (item.refused) {
                etat = "Refusée";
            }

            // Example shape: label, " : ", the state word, a line break, then the short start
            // date, a comma, and the start and end times joined by " à ".
            dateLibelle = item.planPreviLog.getLibelle() + " : " + etat + "\n" + item.planPreviLog.getReadableShortStartDate() + "," + item.planPreviLog.getReadableStartTime() + " à " + item.planPreviLog.getReadableEndTime();
        }
        tvDate.setText(dateLibelle);

        // The check state set here can be overwritten below: a hidden checkbox is always forced to
        // checked.
        if (item.refused) {
            check.setChecked(true);
            tvDate.setTextColor(mContext.getResources().getColor(R.color.red));
        } else {
            check.setChecked(false);
            tvDate.setTextColor(mContext.getResources().getColor(R.color.darker));
        }

        tvLieu.setText(item.lieu);

        // A null log counts as state 0, which takes the default branch unless one of the STATUS
        // constants is 0.
        int etat2 = item.planPreviLog != null ? item.planPreviLog.getEtat() : 0;

        switch (etat2) {
            case ClassPlanPreviLog.STATUS_ADDED:
                tvEtat.setImageResource(R.drawable.picto_add);
                tvEtat.setVisibility(View.VISIBLE);

                break;
            case ClassPlanPreviLog.STATUS_UPDATED:
                tvEtat.setImageResource(R.drawable.picto_update);
                tvEtat.setVisibility(View.VISIBLE);

                break;
            case ClassPlanPreviLog.STATUS_DELETED:
                tvEtat.setImageResource(R.drawable.picto_sup);
                tvEtat.setVisibility(View.VISIBLE);

                break;
            default:
                // INVISIBLE keeps the icon's space, so the text stays aligned with rows that show
                // an icon.
                tvEtat.setVisibility(View.INVISIBLE);
                break;
        }

        // Both branches set visibility, so a recycled row that had its checkbox GONE gets it back.
        // Rows without checkok, with a deletion, or with no log end up checked, disabled and
        // hidden, whatever their refused flag.
        if (item.planPreviLog != null && item.planPreviLog.getCheckokBoolean() && item.planPreviLog.getEstSupprime() != 1) {
            check.setVisibility(View.VISIBLE);
            check.setEnabled(true);
        } else {
            check.setChecked(true);
            check.setEnabled(false);
            check.setVisibility(View.GONE);
        }
        return v;
    }
}
