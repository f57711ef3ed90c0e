/*
 * Turns a list of family-member records into cards in a RecyclerView, one record per card. Each
 * optional value hides its own view or block when it is null or empty. The address and contact
 * group blocks are hidden when all the views inside them are hidden. Phone display follows a
 * global setting read from the Parameters singleton: 0 hides every phone block, 1 shows the
 * numbers without call icons, and any other value shows the numbers with call icons. Tapping a
 * call icon goes through callNumber, which asks for confirmation and then starts a call only if
 * the CALL_PHONE permission is already granted.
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

import com.obtabex.etchetag.Model.ClassFamilleUsager;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.DateUtility;

import java.util.List;

public class FamilleUsagerAdapter extends RecyclerView.Adapter<FamilleUsagerAdapter.ViewHolder> {
  /**
   * The caller's list is kept by reference, not copied, and getItemCount reads its size on each
   * call.
   */
  private final List<ClassFamilleUsager> mValues;
  /**
   * Used to build the confirmation dialog and to start the call activity, so it must be able to
   * host a dialog; the fragment passes its activity.
   */
  private final Context mContext;

  public FamilleUsagerAdapter(List<ClassFamilleUsager> items, Context context) {
    mValues = items;
    mContext = context;
  }

  @Override
  public FamilleUsagerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // attachToRoot is false because the RecyclerView attaches item views itself.
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_famille_usager, parent, false);
    return new FamilleUsagerAdapter.ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(final FamilleUsagerAdapter.ViewHolder holder, int position) {
    // Holders are recycled across rows, so every branch below sets visibility in both directions;
    // otherwise a block hidden for one record would stay hidden when the holder shows another.
    final ClassFamilleUsager iFamilleUsager = mValues.get(position);
    holder.mNom.setText(iFamilleUsager.getNom());
    holder.mPrenom.setText(iFamilleUsager.getPrenom());
    holder.mLienUsager.setText(iFamilleUsager.getLienUsager());


    // A null date hides the whole block, including its label; a present value is formatted as a
    // timestamp by DateUtility.
    if (iFamilleUsager.getDateNaissance() != null) {
      holder.mBlocNaissance.setVisibility(View.VISIBLE);
      holder.mDateNaissance.setText(DateUtility.getReadableDateStringFromTimestamp(iFamilleUsager.getDateNaissance()));
    } else {
      holder.mBlocNaissance.setVisibility(View.GONE);
    }

    if (iFamilleUsager.getDateDeces() != null) {
      holder.mBlocDeces.setVisibility(View.VISIBLE);
      holder.mDateDeces.setText(DateUtility.getReadableDateStringFromTimestamp(iFamilleUsager.getDateDeces()));
    } else {
      holder.mBlocDeces.setVisibility(View.GONE);
    }

    // A negative age hides the block, while zero is still shown: age -1 gives GONE, and age 0
    // gives the text "0".
    if (iFamilleUsager.getAge() >= 0) {
      holder.mBlocAge.setVisibility(View.VISIBLE);
      holder.mAge.setText(String.valueOf(iFamilleUsager.getAge()));
    } else {
      holder.mBlocAge.setVisibility(View.GONE);
    }

    // This flag only shows or hides its view; no text is set here.
    holder.mRepresentantLegal.setVisibility(iFamilleUsager.isRepresentantLegal() ? View.VISIBLE : View.GONE);

    //Adresse
    if (!TextUtils.isEmpty(iFamilleUsager.getAdresse1())) {
      // TextUtils.isEmpty is true for both null and "", so either one hides the line.
      holder.mAdresse.setVisibility(View.VISIBLE);
      holder.mAdresse.setText(iFamilleUsager.getAdresse1());
    } else {
      holder.mAdresse.setVisibility(View.GONE);
    }

    if (!TextUtils.isEmpty(iFamilleUsager.getAdresse2())) {
      holder.mAdresse2.setVisibility(View.VISIBLE);
      holder.mAdresse2.setText(iFamilleUsager.getAdresse2());
    } else {
      holder.mAdresse2.setVisibility(View.GONE);
    }

    if (!TextUtils.isEmpty(iFamilleUsager.getCodePostal())) {
      holder.mCodePostal.setVisibility(View.VISIBLE);
      holder.mCodePostal.setText(iFamilleUsager.getCodePostal());
    } else {
      holder.mCodePostal.setVisibility(View.GONE);
    }

    if (!TextUtils.isEmpty(iFamilleUsager.getVille())) {
      holder.mVille.setVisibility(View.VISIBLE);
      holder.mVille.setText(iFamilleUsager.getVille());
    } else {
      holder.mVille.setVisibility(View.GONE);
    }

    // This test reads the visibilities set just above, so it must run after all four address
    // checks. For example, with only a city set, mVille is VISIBLE and blocAdresse stays shown.
    if (holder.mAdresse.getVisibility() == View.GONE && holder.mAdresse2.getVisibility() == View.GONE
        && holder.mVille.getVisibility() == View.GONE && holder.mCodePostal.getVisibility() == View.GONE) {
      holder.blocAdresse.setVisibility(View.GONE);
    } else {
      holder.blocAdresse.setVisibility(View.VISIBLE);
    }

    //Contact
    if (!TextUtils.isEmpty(iFamilleUsager.getMail())) {
      // Mail is handled before the phone setting, because mode 0 still needs the mail visibility
      // to decide the contact block.
      holder.mBlocMail.setVisibility(View.VISIBLE);
      holder.mMail.setText(iFamilleUsager.getMail());
    } else {
      holder.mBlocMail.setVisibility(View.GONE);
    }

    // The setting is read again on every bind, so a change to it shows on rows bound afterwards.
    final Parameters parameters = Parameters.getInstance();
    // 0: phone numbers hidden
    if (parameters.getAfficheTelContactFamille() == 0) {
      // Mode 0 hides all three phone blocks whatever the record holds, and the contact block then
      // depends on mail alone.
      holder.mBlocTelDomicile.setVisibility(View.GONE);
      holder.mBlocPortable.setVisibility(View.GONE);
      holder.mBlocTesTravail.setVisibility(View.GONE);
      if (holder.mBlocMail.getVisibility() == View.GONE) {
        holder.mBlocContact.setVisibility(View.GONE);
      } else {
        holder.mBlocContact.setVisibility(View.VISIBLE);
      }
      // Returning here skips the shared contact check at the end, which is why mode 0 sets
      // mBlocContact itself just above.
      return;
    }

    // 1: phone numbers shown without call buttons
    if (parameters.getAfficheTelContactFamille() == 1) {
      // Mode 1 hides only the call icons and then falls through, so the numbers below are still
      // filled and shown.
      holder.ivApelDomicile.setVisibility(View.GONE);
      holder.ivApelPortable.setVisibility(View.GONE);
      holder.ivApelTelTravail.setVisibility(View.GONE);
    }

    if (!TextUtils.isEmpty(iFamilleUsager.getTelPortable())) {
      holder.mBlocPortable.setVisibility(View.VISIBLE);
      holder.mPortable.setText(iFamilleUsager.getTelPortable());
      // The listener is reattached on every bind, so a recycled icon calls the number of the
      // record now in that row; it reads the getter at click time.
      holder.ivApelPortable.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          callNumber(iFamilleUsager.getTelPortable());
        }
      });
    } else {
      holder.mBlocPortable.setVisibility(View.GONE);
    }

    if (!TextUtils.isEmpty(iFamilleUsager.getTelDomicile())) {
      holder.mBlocTelDomicile.setVisibility(View.VISIBLE);
      holder.mTelDomicile.setText(iFamilleUsager.getTelDomicile());
      holder.ivApelDomicile.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          callNumber(iFamilleUsager.getTelDomicile());
        }
      });
    } else {
      holder.mBlocTelDomicile.setVisibility(View.GONE);
    }

    if (!TextUtils.isEmpty(iFamilleUsager.getTelTravail())) {
      holder.mBlocTesTravail.setVisibility(View.VISIBLE);
      holder.mTelTravail.setText(iFamilleUsager.getTelTravail());
      holder.ivApelTelTravail.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          callNumber(iFamilleUsager.getTelTravail());
        }
      });
    } else {
      holder.mBlocTesTravail.setVisibility(View.GONE);
    }

    // The contact block is hidden only when mail and all three phone blocks are GONE, so it must
    // come after the phone branches have set them.
    if (holder.mBlocMail.getVisibility() == View.GONE && holder.mBlocTelDomicile.getVisibility() == View.GONE
        && holder.mBlocTesTravail.getVisibility() == View.GONE && holder.mBlocPortable.getVisibility() == View.GONE) {
      holder.mBlocContact.setVisibility(View.GONE);
    } else {
      holder.mBlocContact.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Shows a confirmation dialog with the number. Choosing OK starts an ACTION_CALL intent on a
   * "tel:" URI built from the raw number. If CALL_PHONE is not granted, it returns silently
   * without requesting the permission. Cancel has a null listener, so it only closes the dialog.
   */
  private void callNumber(final String number) {
    new AlertDialog
        .Builder(mContext, R.style.SimpleDialog)
        .setTitle("Appel numéro")
        .setMessage("Etes vous sûr de vouloir appeler le " + number + " ?")
        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            // ACTION_CALL dials directly, so the permission is checked at click time, just before
            // starting it.
            if (ActivityCompat.checkSelfPermission(mContext,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
              return;
            mContext.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
          }
        })
        .setNegativeButton("annuler", null)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .show();
  }

  @Override
  public int getItemCount() {
    return mValues.size();
  }

  /**
   * Fields are package-private so that FamilleUsagerAdapter$ViewHolder_ViewBinding can assign them
   * directly.
   */
  public class ViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.nom)
    TextView mNom;
    @BindView(R.id.prenom)
    TextView mPrenom;
    @BindView(R.id.lienUsager)
    TextView mLienUsager;
    @BindView(R.id.ll_bloc_age)
    View mBlocAge;
    @BindView(R.id.age)
    TextView mAge;
    @BindView(R.id.ll_bloc_naissance)
    View mBlocNaissance;
    @BindView(R.id.dateNaissance)
    TextView mDateNaissance;
    @BindView(R.id.ll_bloc_deces)
    View mBlocDeces;
    @BindView(R.id.dateDeces)
    TextView mDateDeces;
    @BindView(R.id.estRepresentantLegal)
    TextView mRepresentantLegal;

    @BindView(R.id.adresse)
    TextView mAdresse;
    @BindView(R.id.adresse2)
    TextView mAdresse2;
    @BindView(R.id.codePostal)
    TextView mCodePostal;
    @BindView(R.id.ville)
    TextView mVille;
    @BindView(R.id.ll_bloc_mail)
    View mBlocMail;
    @BindView(R.id.mail)
    TextView mMail;
    @BindView(R.id.ll_bloc_portable)
    View mBlocPortable;
    @BindView(R.id.telPortable)
    TextView mPortable;
    @BindView(R.id.ll_bloc_tel_domicile)
    View mBlocTelDomicile;
    @BindView(R.id.telDomicile)
    TextView mTelDomicile;
    @BindView(R.id.ll_bloc_tel_travail)
    View mBlocTesTravail;
    @BindView(R.id.telTravail)
    TextView mTelTravail;

    @BindView(R.id.iv_apel_telDomicile)
    ImageView ivApelDomicile;
    @BindView(R.id.iv_apel_telTravail)
    ImageView ivApelTelTravail;
    @BindView(R.id.iv_apel_portable)
    ImageView ivApelPortable;
    @BindView(R.id.ll_bloc_adresse)
    View blocAdresse;
    @BindView(R.id.ll_bloc_contact)
    View mBlocContact;

    public ViewHolder(View view) {
      super(view);
      // Binding in the constructor fills every field before onBindViewHolder first uses the
      // holder.
      ButterKnife.bind(this, view);
    }
  }
}
