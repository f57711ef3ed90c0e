/*
 * Binds a list of daily task journals to RecyclerView cards. onBindViewHolder writes a
 * relative-day label and the short date. It then calls fillSection three times, once per task
 * list. fillSection rebuilds the rows of that section from scratch with newTacheHistoriqueRow and
 * hides the section when its list is empty.
 */
package com.obtabex.etchetag.View.TachesHistoriques;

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

import com.obtabex.etchetag.Model.ClassTacheHistorique;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.DateUtility;

import java.util.List;

/**
 * Shows one card per day, with up to three sections of tasks: done as planned, done but not
 * planned, and not done.
 */
public class TachesJournauxAdapter extends RecyclerView.Adapter<TachesJournauxAdapter.TachesJournauxViewHolder> {

    /**
     * Kept by reference, not copied, so the owner of the list must notify the adapter after
     * changing it.
     */
    private final List<TachesHistoriquesActivityFragment.TachesJournaux> mList;
    /**
     * Used to inflate task rows; the card views use the parent's context instead.
     */
    private final Context mContext;

    public TachesJournauxAdapter(List<TachesHistoriquesActivityFragment.TachesJournaux> list, Context context) {
        this.mList = list;
        this.mContext = context;
    }

    @Override
    public TachesJournauxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.taches_journaux, parent, false);
        return new TachesJournauxViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TachesJournauxViewHolder holder, int position) {
        TachesHistoriquesActivityFragment.TachesJournaux iTachesJournaux = mList.get(position);
        int nbDays = DateUtility.hasBeenDays(iTachesJournaux.getTimestamp());
        if (nbDays != 0) {
            // Example: 1 gives "Il y a 1 jour" and 3 gives "Il y a 3 jours"; the s is added only
            // when the count is above 1.
            holder.tvDays.setText("Il y a " + nbDays + " jour" + ((nbDays > 1) ? "s" : ""));
        } else {
            holder.tvDays.setText("Aujourd'hui");
        }
        holder.tvDate.setText(DateUtility.getReadableShortStringFromTimestamp(iTachesJournaux.getTimestamp()));

        fillSection(holder.layoutRealise, holder.listRealise, iTachesJournaux.getListeRealisePrevu());
        fillSection(holder.layoutRealiseNonPrevus, holder.listRealiseNonPrevus, iTachesJournaux.getListeRealiseNonPrevu());
        fillSection(holder.layoutNonRealises, holder.listNonRealises, iTachesJournaux.getListeNonRealise());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Holders are recycled, so the section is emptied before its rows are added. An empty section
     * is hidden.
     */
    private void fillSection(LinearLayout layoutSection, LinearLayout listSection, List<ClassTacheHistorique> taches) {
        listSection.removeAllViews();
        // The list must not be null; an empty one hides the section header and body together
        // through layoutSection.
        if (taches.size() > 0) {
            layoutSection.setVisibility(View.VISIBLE);
            for (ClassTacheHistorique iTacheHistorique : taches) {
                listSection.addView(newTacheHistoriqueRow(iTacheHistorique));
            }
        } else {
            layoutSection.setVisibility(View.GONE);
        }
    }

    /**
     * For each section, the holder keeps the outer layout whose visibility is toggled and the
     * inner list that receives the rows.
     */
    static public class TachesJournauxViewHolder extends RecyclerView.ViewHolder {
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

        public TachesJournauxViewHolder(View itemView) {
            super(itemView);
            // ButterKnife fills the @BindView fields from itemView once per holder, not on each
            // bind.
            ButterKnife.bind(this, itemView);
        }
    }

    private View newTacheHistoriqueRow(ClassTacheHistorique tacheHistorique) {
        // Inflated without a parent, so the XML layout parameters of the row's root are not
        // applied; addView gives it the section's defaults.
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_tache_historique, null, false);

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        // A null or empty label falls back to the task key, for example "Tâche : 12".
        if (!TextUtils.isEmpty(tacheHistorique.getLibelle())) {
            tvTitle.setText(tacheHistorique.getLibelle());
        } else {
            tvTitle.setText("Tâche : " + tacheHistorique.getCleTache());
        }

        return view;
    }
}
