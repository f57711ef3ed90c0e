/*
 * Shows one card per journal entry in a RecyclerView, each headed by how long ago it was and a
 * short date. Each card has up to three sections: planned acts that were done, unplanned acts that
 * were done, and acts not done. Each section is rebuilt on every bind from a fresh row per
 * ClassActeHistorique, made by newActeHistoriqueRow. Whether a row shows its time period or its
 * author name depends on flags read from the Parameters singleton each time a row is built.
 */
package com.obtabex.etchetag.View.ActesHistoriques;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obtabex.etchetag.Model.ClassActeHistorique;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.DateUtility;

import java.util.List;

public class ActesJournauxAdapter extends RecyclerView.Adapter<ActesJournauxAdapter.ActesJournauxViewHolder> {

    /**
     * Kept as the reference passed in; getItemCount and onBindViewHolder read it directly on each
     * call.
     */
    private final List<ActesHistoriquesActivityFragment.ActesJournaux> mList;
    /**
     * Used only by newActeHistoriqueRow to inflate rows; when it is null that method returns null
     * instead of a row.
     */
    private final Context mContext;

    public ActesJournauxAdapter(List<ActesHistoriquesActivityFragment.ActesJournaux> list, Context context) {
        this.mList = list;
        this.mContext = context;
    }

    @Override
    public ActesJournauxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.actes_journaux, parent, false);
        return new ActesJournauxViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ActesJournauxViewHolder holder, int position) {
        ActesHistoriquesActivityFragment.ActesJournaux iActesJournaux = mList.get(position);
        // Example: 0 days gives "Aujourd'hui", 1 gives "Il y a 1 jour", and 3 gives "Il y a 3
        // jours", because the plural "s" is added only above 1.
        int nbDays = DateUtility.hasBeenDays(iActesJournaux.getTimestamp());
        if (nbDays != 0) {
            holder.tvDays.setText("Il y a " + nbDays + " jour" + ((nbDays > 1) ? "s" : ""));
        } else {
            holder.tvDays.setText("Aujourd'hui");
        }
        holder.tvDate.setText(DateUtility.getReadableShortStringFromTimestamp(iActesJournaux.getTimestamp()));

        // A section is shown only when its list has items, and is otherwise GONE. The list is
        // emptied before refilling because a recycled holder still has the rows of the entry it
        // showed before, which would pile up.
        if (iActesJournaux.getListeRealisePrevu().size() > 0) {
            holder.layoutRealise.setVisibility(View.VISIBLE);
            holder.listRealise.removeAllViews();
            for (ClassActeHistorique iActeHistorique : iActesJournaux.getListeRealisePrevu()) {
                // This label only matters through newActeHistoriqueRow, which checks for
                // "NonRealises" alone, so rows here keep their date/time block visible.
                holder.listRealise.addView(newActeHistoriqueRow(iActeHistorique, "Actes réalisés"));
            }
        } else {
            holder.layoutRealise.setVisibility(View.GONE);
        }

        if (iActesJournaux.getListeRealiseNonPrevu().size() > 0) {
            holder.layoutRealiseNonPrevus.setVisibility(View.VISIBLE);
            holder.listRealiseNonPrevus.removeAllViews();
            for (ClassActeHistorique iActeHistorique : iActesJournaux.getListeRealiseNonPrevu()) {
                holder.listRealiseNonPrevus.addView(newActeHistoriqueRow(iActeHistorique, "RealiseNonPrevus"));
            }
        } else {
            holder.layoutRealiseNonPrevus.setVisibility(View.GONE);
        }

        if (iActesJournaux.getListeNonRealise().size() > 0) {
            holder.layoutNonRealises.setVisibility(View.VISIBLE);
            holder.listNonRealises.removeAllViews();
            for (ClassActeHistorique iActeHistorique : iActesJournaux.getListeNonRealise()) {
                holder.listNonRealises.addView(newActeHistoriqueRow(iActeHistorique, "NonRealises"));
            }
        } else {
            holder.layoutNonRealises.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * ButterKnife fills these fields in the constructor. Each section pairs an outer layout, whose
     * visibility is toggled, with an inner LinearLayout that receives the rows.
     */
    static public class ActesJournauxViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvDays)
        TextView tvDays;
        @BindView(R.id.tvDate)
        TextView tvDate;

        @BindView(R.id.layoutRealise)
        LinearLayout layoutRealise;
        @BindView(R.id.llListRealise)
        LinearLayout listRealise;

        @BindView(R.id.layoutRealiseNonPrevus)
        LinearLayout layoutRealiseNonPrevus;
        @BindView(R.id.llListRealiseNonPrevus)
        LinearLayout listRealiseNonPrevus;

        @BindView(R.id.layoutNonRealises)
        LinearLayout layoutNonRealises;
        @BindView(R.id.llListNonRealises)
        LinearLayout listNonRealises;

        public ActesJournauxViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Builds one detached row per call. Because the root is null, the layout parameters of the
     * row's XML root are not applied until addView gives it its parent's defaults.
     */
    private LinearLayout newActeHistoriqueRow(ClassActeHistorique acteHistorique, String categories) {
        if (mContext == null) return null;

        Parameters parameters = Parameters.getInstance();

        LinearLayout view = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.row_acte_historique, null, false);

        LinearLayout llDateTime = view.findViewById(R.id.llDateTime);
        TextView result = view.findViewById(R.id.tvTitle);
        TextView tvPeriode = view.findViewById(R.id.tvPeriode);
        TextView tvNom = view.findViewById(R.id.tvNom);
        TextView tvPar = view.findViewById(R.id.tvPar);

        // TextUtils.isEmpty treats null and "" alike, so a missing label falls back to the code,
        // as in "Acte code : " followed by the code.
        if (!TextUtils.isEmpty(acteHistorique.getLibelle())) {
            result.setText(acteHistorique.getLibelle());
        } else {
            result.setText("Acte code : " + acteHistorique.getCode());
        }

        // INVISIBLE, unlike GONE, keeps the space of the date/time block, so the not-done rows
        // keep the same layout as the other sections.
        if (categories.equals("NonRealises")) {
            llDateTime.setVisibility(View.INVISIBLE);
        } else {
            llDateTime.setVisibility(View.VISIBLE);
        }

        // The period shows only when the parameter flag is on and there is text to show; if either
        // fails, the view is GONE and takes no space.
        if (parameters.getActesAfficheHeure() && !TextUtils.isEmpty(acteHistorique.getReadablePeriod())) {
            tvPeriode.setVisibility(View.VISIBLE);
            tvPeriode.setText(acteHistorique.getReadablePeriod());
        } else {
            tvPeriode.setVisibility(View.GONE);
        }

        // The "par" label and the name are toggled together, so the label never appears without a
        // name after it.
        if (parameters.getActesAfficheNom() && !TextUtils.isEmpty(acteHistorique.getNom())) {
            tvPar.setVisibility(View.VISIBLE);
            tvNom.setVisibility(View.VISIBLE);
            tvNom.setText(acteHistorique.getNom());
        } else {
            tvPar.setVisibility(View.GONE);
            tvNom.setVisibility(View.GONE);
        }

        return view;
    }
}
