/*
 * Connects an IntervenantExtAdapter.ViewHolder to the widgets of one inflated list row, and later
 * releases them. The constructor looks up each widget in the row view by its resource id and
 * writes it straight into the holder's package-visible fields. unbind() reverses this by nulling
 * the same fields. It relies on a single link to the holder, which is cleared on the first unbind
 * so that a second call fails instead of running silently.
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

public class IntervenantExtAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are written. It is non-null from construction until the first unbind(),
   * and that null state is what tells unbind() it has already run.
   */
  private IntervenantExtAdapter.ViewHolder target;

  /**
   * Must run on the UI thread. Each lookup is a required one: if source has no view with that id,
   * or the view is not of the requested class, ButterKnife fails at once, and the quoted field
   * name appears in its error message.
   */
  @UiThread
  public IntervenantExtAdapter$ViewHolder_ViewBinding(IntervenantExtAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.civilite = Utils.findRequiredViewAsType(source, R.id.civilite, "field 'civilite'", TextView.class);
    target.nom = Utils.findRequiredViewAsType(source, R.id.nom, "field 'nom'", TextView.class);
    target.prenom = Utils.findRequiredViewAsType(source, R.id.prenom, "field 'prenom'", TextView.class);
    target.profession = Utils.findRequiredViewAsType(source, R.id.profession, "field 'profession'", TextView.class);
    target.adresse = Utils.findRequiredViewAsType(source, R.id.adresse, "field 'adresse'", TextView.class);
    target.adresse2 = Utils.findRequiredViewAsType(source, R.id.adresse2, "field 'adresse2'", TextView.class);
    // The field named codePostale is filled from the view with id codePostal, so renaming either
    // one means keeping this pairing in step.
    target.codePostale = Utils.findRequiredViewAsType(source, R.id.codePostal, "field 'codePostale'", TextView.class);
    target.ville = Utils.findRequiredViewAsType(source, R.id.ville, "field 'ville'", TextView.class);
    // The bloc views are typed as plain View because the adapter only toggles their visibility and
    // never reads their content.
    target.blocMail = Utils.findRequiredView(source, R.id.ll_bloc_mail, "field 'blocMail'");
    target.mail = Utils.findRequiredViewAsType(source, R.id.mail, "field 'mail'", TextView.class);
    target.blocPortable = Utils.findRequiredView(source, R.id.ll_bloc_portable, "field 'blocPortable'");
    target.telPortable = Utils.findRequiredViewAsType(source, R.id.telPortable, "field 'telPortable'", TextView.class);
    target.blocTelTravail = Utils.findRequiredView(source, R.id.ll_bloc_tel_travail, "field 'blocTelTravail'");
    target.telTravail = Utils.findRequiredViewAsType(source, R.id.telTravail, "field 'telTravail'", TextView.class);
    target.blocTelDomicile = Utils.findRequiredView(source, R.id.ll_bloc_tel_domicile, "field 'blocTelDomicile'");
    target.telDomicile = Utils.findRequiredViewAsType(source, R.id.telDomicile, "field 'telDomicile'", TextView.class);
    target.blocFax = Utils.findRequiredView(source, R.id.ll_bloc_fax, "field 'blocFax'");
    target.fax = Utils.findRequiredViewAsType(source, R.id.fax, "field 'fax'", TextView.class);
    target.ivApelTelTravail = Utils.findRequiredViewAsType(source, R.id.iv_apel_telTravail, "field 'ivApelTelTravail'", ImageView.class);
    target.ivApelTelDomicile = Utils.findRequiredViewAsType(source, R.id.iv_apel_telDomicile, "field 'ivApelTelDomicile'", ImageView.class);
    target.ivApelPortable = Utils.findRequiredViewAsType(source, R.id.iv_apel_portable, "field 'ivApelPortable'", ImageView.class);
    target.blocAdresse = Utils.findRequiredView(source, R.id.ll_bloc_adresse, "field 'blocAdresse'");
    target.blocContact = Utils.findRequiredView(source, R.id.ll_bloc_contact, "field 'blocContact'");
  }

  /**
   * Subclasses that override this must call super. The holder link is cleared before the fields,
   * so a second call throws IllegalStateException instead of nulling an already released holder.
   */
  @Override
  @CallSuper
  public void unbind() {
    IntervenantExtAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.civilite = null;
    target.nom = null;
    target.prenom = null;
    target.profession = null;
    target.adresse = null;
    target.adresse2 = null;
    target.codePostale = null;
    target.ville = null;
    target.blocMail = null;
    target.mail = null;
    target.blocPortable = null;
    target.telPortable = null;
    target.blocTelTravail = null;
    target.telTravail = null;
    target.blocTelDomicile = null;
    target.telDomicile = null;
    target.blocFax = null;
    target.fax = null;
    target.ivApelTelTravail = null;
    target.ivApelTelDomicile = null;
    target.ivApelPortable = null;
    target.blocAdresse = null;
    target.blocContact = null;
  }
}
