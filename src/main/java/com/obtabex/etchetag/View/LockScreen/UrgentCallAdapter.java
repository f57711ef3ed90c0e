/*
 * Shows directory contacts as name-and-number rows and lets a tap place a call. setList swaps in
 * the data and refreshes the list, and onBindViewHolder fills each row and attaches a tap handler.
 * That handler opens a confirmation dialog whose OK button calls callNumber. Nothing happens when
 * the shared parameters are missing or calls are blocked.
 */
package com.obtabex.etchetag.View.LockScreen;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obtabex.etchetag.Model.ClassRepertory;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;

import java.util.ArrayList;
import java.util.List;

public class UrgentCallAdapter extends RecyclerView.Adapter<UrgentCallAdapter.UrgenceCallViewHolder> {
    private List<ClassRepertory> mRepertoireList = new ArrayList<>();

    /**
     * A null list empties the current list instead of being stored, so getItemCount and
     * onBindViewHolder always have a list to read.
     */
    public void setList(List<ClassRepertory> list) {
        if (list != null) {
            mRepertoireList = list;
        } else {
            mRepertoireList.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public UrgenceCallViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemcontact, parent, false);
        return new UrgenceCallViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UrgenceCallViewHolder holder, int position) {
        ClassRepertory rep = mRepertoireList.get(position);
        // A null entry leaves the row showing whatever texts the recycled holder last displayed.
        if (rep == null)
            return;

       String ligne = rep.getNom() + " " + rep.getPrenom();
        holder.tvNom.setText(ligne);
        holder.tvNum.setText(rep.getTelephone1());

        holder.itemView.setOnClickListener(v -> {
            Parameters param = Parameters.getInstance();
            // Parameters are read when the row is tapped, not when it is bound, so a change to
            // call blocking also applies to rows already on screen.
            if (param == null || param.getAppelBloques())
                return;
            TextView numtel = v.findViewById(R.id.num);

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(holder.itemView.getContext(),R.style.SimpleDialog);

            alertDialog.setTitle("Appel Téléphonique");
            alertDialog.setMessage("Etes vous sûr d\'appeler le " + rep.getTelephone1() + " ?");
            // The number dialed is read again from the entry rather than from the row's text, so
            // it matches the number named in the dialog.
            alertDialog.setPositiveButton("ok", (dialogInterface, i) -> callNumber(numtel, rep.getTelephone1()));
            alertDialog.setNegativeButton("annuler", null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        });
    }

    /**
     * Dials straight away with ACTION_CALL, and v only supplies the context. Without the
     * CALL_PHONE permission it returns quietly and nothing is dialed.
     */
    private void callNumber(View v, String telephone) {
        if (ActivityCompat.checkSelfPermission(v.getContext().getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        v.getContext().startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telephone)));
    }
    @Override
    public int getItemCount() {
        if (mRepertoireList == null)
            return 0;
        return mRepertoireList.size();
    }

    static class UrgenceCallViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.nom)
        TextView tvNom;

        @BindView(R.id.num)
        TextView tvNum;

        public UrgenceCallViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
