/*
 * Shows the DAR entries belonging to one transmission ciblée, identified by a numeric id, as list
 * rows. The constructor and refreshWithTcId both replace the whole list with the result of a query
 * on a data source that is opened just before the query and closed just after it. getView reuses
 * recycled rows through a ViewHolder stored in the row's tag. Missing or null values are turned
 * into display defaults before any text is set.
 */
package com.obtabex.etchetag.View.Adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obtabex.etchetag.Model.ClassTransmissionCibleeDar;
import com.obtabex.etchetag.Model.ClassTransmissionCibleeDarDataSource;
import com.obtabex.etchetag.R;

import java.util.List;

public class AdapterTransmissionCibleeDetailList extends BaseAdapter {
    private static final String LOG_TAG = AdapterTransmissionCibleeDetailList.class.getSimpleName();

    /**
     * Replaced as a whole on each load and may be null, which getCount reports as zero rows.
     */
    private List<ClassTransmissionCibleeDar> lstDAR;
    private final Context mContext;

    public AdapterTransmissionCibleeDetailList(Context c, long nuTc) {
        mContext = c;

        // The data source stays open only for this single query, so no connection is held between
        // loads; only the returned list is kept.
        ClassTransmissionCibleeDarDataSource tcDarDataSource = new ClassTransmissionCibleeDarDataSource();
        tcDarDataSource.open();
        lstDAR = tcDarDataSource.getDarListForTcId(nuTc);
        tcDarDataSource.close();
    }

    public void refreshWithTcId(long nuTc) {
        ClassTransmissionCibleeDarDataSource tcDarDataSource = new ClassTransmissionCibleeDarDataSource();
        tcDarDataSource.open();
        lstDAR = tcDarDataSource.getDarListForTcId(nuTc);
        tcDarDataSource.close();
        // Without this call the list view keeps drawing the rows of the previous id.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (lstDAR == null)
            return 0;
        else
            return lstDAR.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list or an out-of-range position returns null instead of throwing.
        ClassTransmissionCibleeDar dar = null;
        try {
            dar = lstDAR.get(position);
        } catch (Exception ex) {
        }

        return dar;
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids do not follow an entry across a refresh.
        return position;
    }

    /**
     * Holds the child views of one inflated row so findViewById runs once per row rather than on
     * every bind.
     */
    static class ViewHolder {
        TextView textViewAuteurDAR;
        TextView textViewTypeDAR;
        TextView textViewInfoDAR;
        TextView textViewDateDAR;
        TextView textViewTimeDAR;
        ImageView imgSignature;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ClassTransmissionCibleeDar dar = null;
        // A failed lookup is logged and null is returned in place of a row view.
        try {
            dar = lstDAR.get(position);
        } catch (Exception e) {
            Log.e("etchetag", LOG_TAG+" / getView : dar null --> should not happen");
            return null;
        }

        String libelleSalarie = "";
        // The author label is filled only when cleSalarie is non-empty and is not the literal text
        // "null"; otherwise the author line stays blank.
        if (!TextUtils.isEmpty(dar.getCleSalarie()) && !"null".equalsIgnoreCase(dar.getCleSalarie()))
            libelleSalarie = dar.getLibelleSalarie();
        String libelleTypeDAR = dar.getLibelleTypeTrans();
        String infoDAR = dar.getInfo();
        String dateDAR = dar.getLibelleDateDAR();
        String timeDAR = dar.getLibelleTimeDAR();
        String signaturePath = dar.getSignaturePath();

        if (libelleTypeDAR==null || libelleTypeDAR.length()<=0) {
            libelleTypeDAR = "Type inconnu";
        }
        // Java would print a null as the text "null", so a missing date would show as "Le null";
        // empty strings show "Le " instead.
        if (infoDAR==null) infoDAR="";
        if (dateDAR==null) dateDAR="";
        if (timeDAR==null) timeDAR="";

        // A new row is inflated only when no recycled view is offered; recycled views already
        // carry their holder.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.list_transmission_ciblee_detail_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.textViewAuteurDAR = (TextView) v.findViewById(R.id.textViewAuteurDAR);
            viewHolder.textViewTypeDAR = (TextView) v.findViewById(R.id.textViewTypeDAR);
            viewHolder.textViewInfoDAR = (TextView) v.findViewById(R.id.textViewInfoDAR);
            viewHolder.textViewDateDAR = (TextView) v.findViewById(R.id.textViewDateDAR);
            viewHolder.textViewTimeDAR = (TextView) v.findViewById(R.id.textViewTimeDAR);
            viewHolder.imgSignature = (ImageView) v.findViewById(R.id.signatureIcon);
            // mutate() gives this row its own drawable state, so the colour filter does not tint
            // other views sharing the same icon resource.
            Drawable icon = viewHolder.imgSignature.getDrawable().mutate();
            icon.setColorFilter(mContext.getResources().getColor(R.color.dark), PorterDuff.Mode.MULTIPLY);
            v.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) v.getTag();

        if (holder.textViewAuteurDAR != null) {
            holder.textViewAuteurDAR.setText(libelleSalarie);
            int txtColor = ContextCompat.getColor(mContext, R.color.black);
            // getEstNouveau returns a Boolean, so a null value is treated as not new and gets the
            // dark grey colour.
            if (dar.getEstNouveau() != null && dar.getEstNouveau())
                txtColor = ContextCompat.getColor(mContext, R.color.tc_color);
            else
                txtColor = ContextCompat.getColor(mContext, R.color.darkGrey);
            holder.textViewAuteurDAR.setTextColor(txtColor);
        }

        if (holder.textViewInfoDAR != null)
            holder.textViewInfoDAR.setText(infoDAR);
        if (holder.textViewTypeDAR != null)
            holder.textViewTypeDAR.setText(libelleTypeDAR+":");
        if (holder.textViewDateDAR != null)
            holder.textViewDateDAR.setText("Le " + dateDAR);
        if (holder.textViewTimeDAR != null)
            holder.textViewTimeDAR.setText("à " + timeDAR);
        if (holder.imgSignature != null) {
            // INVISIBLE keeps the icon's space, so rows with and without a signature stay aligned.
            if (signaturePath != null) {
                holder.imgSignature.setVisibility(View.VISIBLE);
            } else {
                holder.imgSignature.setVisibility(View.INVISIBLE);
            }
        }

        return v;
    }

}
