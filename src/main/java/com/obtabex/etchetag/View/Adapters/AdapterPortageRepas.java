/*
 * Shows a list of planning entries as meal-delivery rows. Each row gets a running visit number, a
 * label chosen by the entry's kind, the client's address, and a meal count. The address and the
 * meal count are read from the local data sources each time a row is bound. The label turns green
 * once the entry has ended. Tapping a row that is a real client visit opens its planning detail
 * one fragment level deeper. The backing list is shared state and is replaced through
 * setListePlanPrevi.
 */
package com.obtabex.etchetag.View.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.obtabex.etchetag.Model.ClassPlanPreviDataSource;
import com.obtabex.etchetag.Model.ClassTournee;
import com.obtabex.etchetag.Model.ClassUsager;
import com.obtabex.etchetag.Model.ClassUsagerDataSource;
import com.obtabex.etchetag.Model.PlanPreviInfo;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.View.PlannindDetail.ActivityDetailsPlanning;
import com.obtabex.etchetag.View.PlannindDetail.DetailPlanningFragment;

import java.util.List;

public class AdapterPortageRepas extends RecyclerView.Adapter<AdapterPortageRepas.PortageRepasViewHolder> {

    private static final String LOG_TAG  = AdapterPortageRepas.class.getSimpleName();

    private final Context mContext;
    /**
     * Must never be null, because getItemCount and onBindViewHolder dereference it directly.
     */
    List<PlanPreviInfo> listePlanPrevi;
    private ClassTournee tournee = null;
    private boolean modeTournee = false;
    private int fragmentLevel = -1;
    /**
     * Overwritten on every bind whose entry has a client key and a server id, so it holds the
     * client of the last such row bound.
     */
    private ClassUsager usager = null;

    public AdapterPortageRepas(final Context context, List<PlanPreviInfo> listePlanPrevi, ClassTournee tournee, boolean modeTournee, int fragmentLevel) {
        this.mContext = context;
        this.listePlanPrevi = listePlanPrevi;
        this.tournee = tournee;
        this.modeTournee = modeTournee;
        this.fragmentLevel = fragmentLevel;
    }

    /**
     * Swaps the reference and redraws every row; there is no per-item diff.
     */
    public void setListePlanPrevi(List<PlanPreviInfo> listePlanPrevi) {
        this.listePlanPrevi = listePlanPrevi;
        notifyDataSetChanged();
    }

    @Override
    public PortageRepasViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_portage_repas_item,parent, false);
        PortageRepasViewHolder holder = new PortageRepasViewHolder(view);
        return holder;

    }

    @Override
    public void onBindViewHolder(PortageRepasViewHolder holder, int position) {

        Log.v("etchetag", LOG_TAG + " onBindViewHolder: called.");

        final PlanPreviInfo planPreviInfo = listePlanPrevi.get(position);

        Log.v("etchetag", LOG_TAG + " ClePlanPrevi: " + planPreviInfo.getClePlanPrevi());

        // set numéro de visite
        holder.textVisitNumber.setText(Integer.toString(position + 1));

        // set libelle principal : nom_prenom usager ou autre
        if (planPreviInfo.isMentionPlanning()) {
            // The checks run in this order, so the first match wins; for example, an entry that is
            // both a mention and a travel time shows "Mention planning".
            holder.textLibelle.setText("Mention planning");
        }
        else if (planPreviInfo.isTempsDeplacement()) {
            holder.textLibelle.setText("Déplacement: " + planPreviInfo.getCommentaire());
        }
        else if (planPreviInfo.cleUsager != null && planPreviInfo.isHeureSalarie() && planPreviInfo.getIdUsagerServeur() > 0) {
            // Needs a client key and a positive server id as well as the employee-hours flag;
            // otherwise the entry falls through to the client name.
            holder.textLibelle.setText("Heures salariés");
        }
        else {
            holder.textLibelle.setText(planPreviInfo.getNomPrenomUsagerLibelle());
        }

        // set sous-libelle : adresse usager ou vide
        if (planPreviInfo.cleUsager != null && planPreviInfo.getIdUsagerServeur() > 0) {
            // A data source is opened and closed for each bound row that has a client.
            ClassUsagerDataSource useDB = new ClassUsagerDataSource();
            useDB.open();
            usager = useDB.getUsagerByIdUsagerServeur(planPreviInfo.getIdUsagerServeur());
            useDB.close();
            holder.textSousLibelle.setText(usager.getAdresse1() + " - " + usager.getVille());
        } else {
            // Cleared explicitly because holders are recycled; without this, a reused row would
            // keep the previous row's address.
            holder.textSousLibelle.setText("");
        }

        // set couleur du libelle selon le statut
        switch (planPreviInfo.status) {
            // Only ENDED is green; every other status resets to black, which also undoes the color
            // left on a recycled holder.
            case ENDED:
                holder.textLibelle.setTextColor(holder.green);
                break;
            default:
                holder.textLibelle.setTextColor(holder.black);
                break;
        }
        // nombre de repas : valeur complémentaire du planPrevi
        ClassPlanPreviDataSource ppDB = new ClassPlanPreviDataSource();
        ppDB.open();
        // The meal count is the complementary value stored for this plan key.
        int value = ppDB.getValueComplementPP(planPreviInfo.getClePlanPrevi());
        ppDB.close();
        holder.textRepasNumber.setText(String.valueOf(value));

        // set événement du click sur la ligne
        holder.RblocLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only entries with a plan key, a client key, and a positive server id that are
                // neither travel times nor mentions open details; for example, a travel row
                // ignores the tap.
                if (planPreviInfo == null) return;
                if (planPreviInfo.clePlanPrevi == null) return;
                if (planPreviInfo.cleUsager == null) return;
                if (planPreviInfo.isTempsDeplacement()) return;
                if (planPreviInfo.isMentionPlanning()) return;
                if (planPreviInfo.getIdUsagerServeur() <= 0) return;

                // Seulement si le pp a une clé et une clé usager notifier l'activity pour afficher
                // son détail
                setPlanPreviSelected(planPreviInfo);
                Bundle objectBundle = new Bundle();
                objectBundle = DetailPlanningFragment.createBundleWithClePlanPrevi(planPreviInfo.getClePlanPrevi());
                // The detail opens at fragmentLevel + 1, and mContext must be an AppCompatActivity
                // for this cast to succeed.
                ActivityUtility.showFragmentWithBundle(objectBundle, (AppCompatActivity)mContext, ActivityDetailsPlanning.class, DetailPlanningFragment.class, false, true, fragmentLevel + 1, true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return (listePlanPrevi.size());
    }

    /**
     * Refreshes every row when the list is non-empty; an empty list skips the notify.
     */
    public void setPlanPreviSelected(PlanPreviInfo ppiSelected) {
        if (this.getItemCount() > 0) {
            notifyDataSetChanged();
        }
    }

    public static class PortageRepasViewHolder extends RecyclerView.ViewHolder {
        @Nullable
        @BindView(R.id.blocLine)
        RelativeLayout RblocLine;
        @Nullable
        @BindView(R.id.visiteNumber)
        TextView textVisitNumber;
        @Nullable
        @BindView(R.id.txtLibelle)
        TextView textLibelle;
        @Nullable
        @BindView(R.id.txtSousLibelle)
        TextView textSousLibelle;
        @Nullable
        @BindView(R.id.repasNumber)
        TextView textRepasNumber;
        @Nullable
        @BindView(R.id.icone_repas)
        ImageView icone_repas;
        @BindColor(R.color.green)
        int green;
        @BindColor(R.color.black)
        int black;

        public PortageRepasViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }
}
