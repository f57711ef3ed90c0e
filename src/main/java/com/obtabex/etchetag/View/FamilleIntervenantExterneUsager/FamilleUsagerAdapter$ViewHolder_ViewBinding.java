/*
 * Looks up each view that FamilleUsagerAdapter.ViewHolder declares with @BindView in one inflated
 * item layout and stores it directly in the holder's package-private fields, then sets the same
 * fields back to null on unbind. ButterKnife.bind, called from the holder's constructor, finds
 * this class by the holder's binary name followed by _ViewBinding, so the class name has to keep
 * that form. The target reference is the only state: the constructor sets it and the first unbind
 * clears it, so a second unbind fails.
 */
package com.obtabex.etchetag.View.FamilleIntervenantExterneUsager;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class FamilleUsagerAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; it becomes null after unbind, and the guard in unbind relies on that.
   */
  private FamilleUsagerAdapter.ViewHolder target;

  @UiThread
  public FamilleUsagerAdapter$ViewHolder_ViewBinding(FamilleUsagerAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each required lookup searches the source view's tree for the id and casts the result to the
    // given type. If the id is absent, ButterKnife raises an error that includes the quoted field
    // description, so a layout missing any of these ids fails when the holder is built rather than
    // later on a null field.
    target.mNom = Utils.findRequiredViewAsType(source, R.id.nom, "field 'mNom'", TextView.class);
    target.mPrenom = Utils.findRequiredViewAsType(source, R.id.prenom, "field 'mPrenom'", TextView.class);
    target.mLienUsager = Utils.findRequiredViewAsType(source, R.id.lienUsager, "field 'mLienUsager'", TextView.class);
    // Blocks like this one are held as plain View because the adapter only toggles their
    // visibility.
    target.mBlocAge = Utils.findRequiredView(source, R.id.ll_bloc_age, "field 'mBlocAge'");
    target.mAge = Utils.findRequiredViewAsType(source, R.id.age, "field 'mAge'", TextView.class);
    target.mBlocNaissance = Utils.findRequiredView(source, R.id.ll_bloc_naissance, "field 'mBlocNaissance'");
    target.mDateNaissance = Utils.findRequiredViewAsType(source, R.id.dateNaissance, "field 'mDateNaissance'", TextView.class);
    target.mBlocDeces = Utils.findRequiredView(source, R.id.ll_bloc_deces, "field 'mBlocDeces'");
    target.mDateDeces = Utils.findRequiredViewAsType(source, R.id.dateDeces, "field 'mDateDeces'", TextView.class);
    target.mRepresentantLegal = Utils.findRequiredViewAsType(source, R.id.estRepresentantLegal, "field 'mRepresentantLegal'", TextView.class);
    target.mAdresse = Utils.findRequiredViewAsType(source, R.id.adresse, "field 'mAdresse'", TextView.class);
    target.mAdresse2 = Utils.findRequiredViewAsType(source, R.id.adresse2, "field 'mAdresse2'", TextView.class);
    target.mCodePostal = Utils.findRequiredViewAsType(source, R.id.codePostal, "field 'mCodePostal'", TextView.class);
    target.mVille = Utils.findRequiredViewAsType(source, R.id.ville, "field 'mVille'", TextView.class);
    target.mBlocMail = Utils.findRequiredView(source, R.id.ll_bloc_mail, "field 'mBlocMail'");
    target.mMail = Utils.findRequiredViewAsType(source, R.id.mail, "field 'mMail'", TextView.class);
    target.mBlocPortable = Utils.findRequiredView(source, R.id.ll_bloc_portable, "field 'mBlocPortable'");
    target.mPortable = Utils.findRequiredViewAsType(source, R.id.telPortable, "field 'mPortable'", TextView.class);
    target.mBlocTelDomicile = Utils.findRequiredView(source, R.id.ll_bloc_tel_domicile, "field 'mBlocTelDomicile'");
    target.mTelDomicile = Utils.findRequiredViewAsType(source, R.id.telDomicile, "field 'mTelDomicile'", TextView.class);
    target.mBlocTesTravail = Utils.findRequiredView(source, R.id.ll_bloc_tel_travail, "field 'mBlocTesTravail'");
    target.mTelTravail = Utils.findRequiredViewAsType(source, R.id.telTravail, "field 'mTelTravail'", TextView.class);
    target.ivApelDomicile = Utils.findRequiredViewAsType(source, R.id.iv_apel_telDomicile, "field 'ivApelDomicile'", ImageView.class);
    target.ivApelTelTravail = Utils.findRequiredViewAsType(source, R.id.iv_apel_telTravail, "field 'ivApelTelTravail'", ImageView.class);
    target.ivApelPortable = Utils.findRequiredViewAsType(source, R.id.iv_apel_portable, "field 'ivApelPortable'", ImageView.class);
    target.blocAdresse = Utils.findRequiredView(source, R.id.ll_bloc_adresse, "field 'blocAdresse'");
    target.mBlocContact = Utils.findRequiredView(source, R.id.ll_bloc_contact, "field 'mBlocContact'");
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying target into a local before nulling the field lets the method clear its own reference
    // and still reach the holder's fields below.
    FamilleUsagerAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field drops the holder's references to the item views, so any use of them
    // after unbind meets null.
    target.mNom = null;
    target.mPrenom = null;
    target.mLienUsager = null;
    target.mBlocAge = null;
    target.mAge = null;
    target.mBlocNaissance = null;
    target.mDateNaissance = null;
    target.mBlocDeces = null;
    target.mDateDeces = null;
    target.mRepresentantLegal = null;
    target.mAdresse = null;
    target.mAdresse2 = null;
    target.mCodePostal = null;
    target.mVille = null;
    target.mBlocMail = null;
    target.mMail = null;
    target.mBlocPortable = null;
    target.mPortable = null;
    target.mBlocTelDomicile = null;
    target.mTelDomicile = null;
    target.mBlocTesTravail = null;
    target.mTelTravail = null;
    target.ivApelDomicile = null;
    target.ivApelTelTravail = null;
    target.ivApelPortable = null;
    target.blocAdresse = null;
    target.mBlocContact = null;
  }
}
