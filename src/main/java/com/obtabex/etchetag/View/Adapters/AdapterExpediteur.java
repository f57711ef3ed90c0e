/*
 * Turns a list of ClassExpediteur senders into rows showing the sender label, the short date and
 * the content of the last message. A parallel list of unacknowledged counts, set separately, is
 * used only when its size equals the sender list's size. Senders with unread messages are drawn in
 * bold. Unread or unacknowledged messages show an indicator and color the message text. On
 * tablets, the row whose content key matches the selected key shows a selector.
 */
package com.obtabex.etchetag.View.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtabex.etchetag.Model.ClassExpediteur;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;

import java.util.ArrayList;
import java.util.List;

public class AdapterExpediteur extends BaseAdapter {
    private final Context mContext;
    private String selectedContentKey = null;
    private List<ClassExpediteur> listItem;
    private List<Integer> listNbNonAck;
    private boolean isSelectable = true;

    public AdapterExpediteur(Context context) {
        mContext = context;
        listItem = new ArrayList<>();
        listNbNonAck = new ArrayList<>();
        // Selection is shown only on tablets; on other devices isSelected in getView is always
        // false.
        isSelectable = ActivityUtility.isTablet(context);
    }

    /**
     * Does not notify the list, so the counts take effect on the next rebind, such as after
     * setListe or setSelectedContent.
     */
    public void setListNonAck(List<Integer> vListNonAck) {
        listNbNonAck = vListNonAck;
    }

    public void setListe(List<ClassExpediteur> lstMessages) {
        Log.v("msm", "Adapter Exp set list " + lstMessages.size());
        listItem = lstMessages;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listItem.size();
    }

    @Override
    public Object getItem(int position) {
        return listItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ClassExpediteur expediteur = listItem.get(position);

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.fragment_expediteur_item, parent, false);
            holder.expediteur = (TextView) convertView.findViewById(R.id.textExpediteur);
            holder.date = (TextView) convertView.findViewById(R.id.textDate);
            holder.texte = (TextView) convertView.findViewById(R.id.textMessage);
            holder.selector = (ImageView) convertView.findViewById(R.id.expediteur_item_selector);
            holder.hasnonack = (ImageView) convertView.findViewById(R.id.hasNonAck);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        boolean isSelected = (isSelectable && selectedContentKey != null && selectedContentKey.equals(expediteur.getContentKey()));

        holder.texte.setText(expediteur.getLastMessageContent());
        holder.date.setText(expediteur.getLastMessageShortDate());
        holder.expediteur.setText(expediteur.getExpediteurLibelle());

        // Typefaces are reset to normal first because a recycled row may still be bold from a
        // sender with unread messages.
        holder.texte.setTypeface(null, Typeface.NORMAL);
        holder.date.setTypeface(null, Typeface.NORMAL);
        holder.expediteur.setTypeface(null, Typeface.NORMAL);

        // The selector view may be absent from the layout, so it is checked for null before use.
        if (holder.selector != null) {
            if (isSelected)
                holder.selector.setVisibility(View.VISIBLE);
            else
                holder.selector.setVisibility(View.GONE);
        }
        if (expediteur.getHasNonRead()) {
            holder.texte.setTypeface(null, Typeface.BOLD);
            holder.date.setTypeface(null, Typeface.BOLD);
            holder.expediteur.setTypeface(null, Typeface.BOLD);
        }

        // Counts are read by position only when both lists have the same size. Otherwise -1 is
        // kept and only the unread flag drives the indicator.
        int lNbNonAck = -1;
        if (listNbNonAck.size() == listItem.size())
            lNbNonAck = listNbNonAck.get(position);
        if (lNbNonAck > 0 || expediteur.getHasNonRead()) {
            holder.hasnonack.setVisibility(View.VISIBLE);
            holder.texte.setTextColor(mContext.getResources().getColor(R.color.communication));
        } else {
            holder.texte.setTextColor(Color.BLACK);
            // INVISIBLE keeps the indicator's space in the layout, unlike the GONE used for the
            // selector.
            holder.hasnonack.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    public void setSelectedContent(String contentKey) {
        selectedContentKey = contentKey;
        notifyDataSetChanged();
    }

    /**
     * Returns null for a null list or an out-of-range position, where getItem would throw.
     */
    public ClassExpediteur getExpediteurAtPosition(int position) {
        if (listItem != null && position >= 0 && position < listItem.size())
            return listItem.get(position);
        return null;
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView expediteur;
        TextView date;
        TextView texte;
        ImageView selector;
        ImageView hasnonack;
    }
}
