/*
 * Turns a list of external contributors into RecyclerView rows and shows only the fields that have
 * a value. onBindViewHolder fills each row's ViewHolder, which ButterKnife binds to its widgets.
 * It hides any text that is empty or null, and hides the address and contact group containers when
 * none of their children remains visible. How phone numbers appear depends on a global setting
 * read from Parameters on every bind. When call icons are shown, a tap on one passes through
 * callNumber, which asks for confirmation before it places a call.
 */
package com.obtabex.etchetag.View.FamilleIntervenantExterneUsager;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obtabex.etchetag.Model.ClassIntervExtUsager;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;

import java.util.List;

public class IntervenantExtAdapter extends RecyclerView.Adapter<IntervenantExtAdapter.ViewHolder> {
    /**
     * Kept as the caller's own list and not copied, so changes the caller makes after construction
     * appear only once the adapter is told to refresh.
     */
    private final List<ClassIntervExtUsager> mValues;
    /**
     * Used both as the themed context for the confirmation dialog and to check the permission and
     * start the call, so it must be able to show dialogs, for example an Activity.
     */
    private final Context mContext;


    public IntervenantExtAdapter(List<ClassIntervExtUsager> items, Context context) {
        mValues = items;
        mContext = context;
    }

    /**
     * Every row uses the item_interv_ext layout. It is inflated with attachToRoot false because
     * the RecyclerView attaches rows itself.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_interv_ext, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Every branch sets visibility both ways (VISIBLE or GONE), because a recycled holder may
     * still carry the state of another contributor. TextUtils.isEmpty treats null and "" alike, so
     * a missing value never shows as an empty line.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ClassIntervExtUsager intervExtUsager = mValues.get(position);

        if(!TextUtils.isEmpty(intervExtUsager.getCivilite())) {
            holder.civilite.setVisibility(View.VISIBLE);
            holder.civilite.setText(intervExtUsager.getCivilite());
        }
        else {
            holder.civilite.setVisibility(View.GONE);
        }
        holder.nom.setText(intervExtUsager.getNom());
        holder.prenom.setText(intervExtUsager.getPrenom());
        if (!TextUtils.isEmpty(intervExtUsager.getProfession())) {
            holder.profession.setText(intervExtUsager.getProfession());
            holder.profession.setVisibility(View.VISIBLE);
        }
        else {
            holder.profession.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(intervExtUsager.getAdresse1())) {
            holder.adresse.setVisibility(View.VISIBLE);
            holder.adresse.setText(intervExtUsager.getAdresse1());
        }
        else holder.adresse.setVisibility(View.GONE);

        if(!TextUtils.isEmpty(intervExtUsager.getAdresse2())) {
            holder.adresse2.setVisibility(View.VISIBLE);
            holder.adresse2.setText(intervExtUsager.getAdresse2());
        }
        else holder.adresse2.setVisibility(View.GONE);

        if(!TextUtils.isEmpty(intervExtUsager.getCodePostal())) {
            holder.codePostale.setVisibility(View.VISIBLE);
            holder.codePostale.setText(intervExtUsager.getCodePostal());
        }
        else holder.codePostale.setVisibility(View.GONE);

        if(!TextUtils.isEmpty(intervExtUsager.getVille())) {
            holder.ville.setVisibility(View.VISIBLE);
            holder.ville.setText(intervExtUsager.getVille());
        }
        else holder.ville.setVisibility(View.GONE);

        // The mail and fax checks must come before both group checks below, because those checks
        // read the resulting visibility of the blocks rather than the data.
        if(!TextUtils.isEmpty(intervExtUsager.getMail())) {
            holder.blocMail.setVisibility(View.VISIBLE);
            holder.mail.setText(intervExtUsager.getMail());
        }
        else holder.blocMail.setVisibility(View.GONE);
        //if no address
        if(holder.adresse.getVisibility() == View.GONE && holder.adresse2.getVisibility() == View.GONE && holder.ville.getVisibility() == View.GONE && holder.codePostale.getVisibility() == View.GONE)
            holder.blocAdresse.setVisibility(View.GONE);
        else holder.blocAdresse.setVisibility(View.VISIBLE);

        // Fax is not treated as a phone number, so it stays visible even when the setting hides
        // phones. This is why it also counts toward blocContact in the early-return path.
        if(!TextUtils.isEmpty(intervExtUsager.getFax())) {
            holder.blocFax.setVisibility(View.VISIBLE);
            holder.fax.setText(intervExtUsager.getFax());
        }
        else holder.blocFax.setVisibility(View.GONE);


        //Phone numbers display, depending on the settings (0: hidden, 1: shown without call button)
        final Parameters parameters = Parameters.getInstance();
        // With setting 0 the three phone blocks are hidden and the method returns before any call
        // listener is attached. blocContact then depends on mail and fax alone. For example, a
        // contributor with only a mobile number ends up with blocContact GONE.
        if(parameters.getAfficheTelContactIntervExt() == 0) {
            holder.blocTelDomicile.setVisibility(View.GONE);
            holder.blocPortable.setVisibility(View.GONE);
            holder.blocTelTravail.setVisibility(View.GONE);
            if(holder.blocMail.getVisibility() == View.GONE && holder.blocFax.getVisibility() == View.GONE)
                holder.blocContact.setVisibility(View.GONE);
            else holder.blocContact.setVisibility(View.VISIBLE);
            return;
        }

        // With setting 1 the numbers stay readable but the call icons are hidden, so no call can
        // start. With any other value the icons keep their layout visibility and can be tapped.
        if(parameters.getAfficheTelContactIntervExt() == 1) {
            holder.ivApelTelDomicile.setVisibility(View.GONE);
            holder.ivApelPortable.setVisibility(View.GONE);
            holder.ivApelTelTravail.setVisibility(View.GONE);
        }

        // The listener captures this row's item, so a tap always dials the number of the
        // contributor the holder was last bound to. Binding again replaces the listener rather
        // than adding a second one.
        if(!TextUtils.isEmpty(intervExtUsager.getTelDomicile())) {
            holder.blocTelDomicile.setVisibility(View.VISIBLE);
            holder.telDomicile.setText(intervExtUsager.getTelDomicile());
            holder.ivApelTelDomicile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callNumber(intervExtUsager.getTelDomicile());
                }
            });
        }
        else holder.blocTelDomicile.setVisibility(View.GONE);

        if(!TextUtils.isEmpty(intervExtUsager.getTelPortable())) {
            holder.blocPortable.setVisibility(View.VISIBLE);
            holder.telPortable.setText(intervExtUsager.getTelPortable());
            holder.ivApelPortable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callNumber(intervExtUsager.getTelPortable());
                }
            });
        }
        else holder.blocPortable.setVisibility(View.GONE);

        if(!TextUtils.isEmpty(intervExtUsager.getTelTravail())) {
            holder.blocTelTravail.setVisibility(View.VISIBLE);
            holder.telTravail.setText(intervExtUsager.getTelTravail());
            holder.ivApelTelTravail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callNumber(intervExtUsager.getTelTravail());
                }
            });
        }
        else holder.blocTelTravail.setVisibility(View.GONE);

        //no contact
        if(holder.blocMail.getVisibility() == View.GONE && holder.blocFax.getVisibility() == View.GONE && holder.blocTelDomicile.getVisibility() == View.GONE && holder.blocPortable.getVisibility() == View.GONE && holder.blocTelTravail.getVisibility() == View.GONE)
            holder.blocContact.setVisibility(View.GONE);
        else holder.blocContact.setVisibility(View.VISIBLE);
    }

    /**
     * Opens a confirmation dialog, and only its positive button tries to call. Cancel does
     * nothing. The number goes into the tel: URI unchanged, so any formatting left in the stored
     * string is passed through to the dialer.
     */
    private void callNumber(final String number) {
        new AlertDialog.Builder(mContext, R.style.SimpleDialog)
                .setTitle("Appel numéro")
                .setMessage("Etes vous sûr de vouloir appeler le " + number + " ?")
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The permission is checked when the user confirms, not when the row is
                        // bound. ACTION_CALL starts only if CALL_PHONE is granted at that moment.
                        // Otherwise the dialog simply closes and nothing is requested.
                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        }
                        else {
                            mContext.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+number)));
                        }

                    }
                })
                .setNegativeButton("annuler", null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * This equals the size of the shared list at the time of the call, so an empty list gives zero
     * rows.
     */
    @Override
    public int getItemCount() {
        return mValues.size();
    }


    /**
     * It is an inner, non-static class, and its fields are package-visible so that the binding
     * class can assign them. Each annotated id must exist in item_interv_ext, or binding fails
     * when the holder is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.civilite) TextView civilite;
        @BindView(R.id.nom) TextView nom;
        @BindView(R.id.prenom) TextView prenom;
        @BindView(R.id.profession) TextView profession;
        @BindView(R.id.adresse) TextView adresse;
        @BindView(R.id.adresse2) TextView adresse2;
        @BindView(R.id.codePostal) TextView codePostale;
        @BindView(R.id.ville) TextView ville;

        @BindView(R.id.ll_bloc_mail) View blocMail;
        @BindView(R.id.mail) TextView mail;
        @BindView(R.id.ll_bloc_portable) View blocPortable;
        @BindView(R.id.telPortable) TextView telPortable;
        @BindView(R.id.ll_bloc_tel_travail) View blocTelTravail;
        @BindView(R.id.telTravail) TextView telTravail;
        @BindView(R.id.ll_bloc_tel_domicile) View blocTelDomicile;
        @BindView(R.id.telDomicile) TextView telDomicile;
        @BindView(R.id.ll_bloc_fax) View blocFax;
        @BindView(R.id.fax) TextView fax;

        @BindView(R.id.iv_apel_telTravail) ImageView ivApelTelTravail;
        @BindView(R.id.iv_apel_telDomicile) ImageView ivApelTelDomicile;
        @BindView(R.id.iv_apel_portable) ImageView ivApelPortable;

        @BindView(R.id.ll_bloc_adresse) View blocAdresse;
        @BindView(R.id.ll_bloc_contact) View blocContact;

        /**
         * The holder is bound once per inflated row. Later binds only change the content and
         * visibility of these cached widgets.
         */
        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
