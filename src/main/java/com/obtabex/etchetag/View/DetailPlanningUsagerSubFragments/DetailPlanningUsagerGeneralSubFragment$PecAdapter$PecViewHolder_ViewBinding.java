/*
 * Looks up each view of a PEC list row by id inside the given source view and stores it in the
 * matching PecViewHolder field, then clears those fields again in unbind. The constructor fills
 * the holder before any row is bound. unbind may run only once: a second call finds target null
 * and throws IllegalStateException.
 */
package com.obtabex.etchetag.View.DetailPlanningUsagerSubFragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class DetailPlanningUsagerGeneralSubFragment$PecAdapter$PecViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled; unbind sets it to null, which is how a repeated unbind is
   * detected.
   */
  private DetailPlanningUsagerGeneralSubFragment.PecAdapter.PecViewHolder target;

  @UiThread
  public DetailPlanningUsagerGeneralSubFragment$PecAdapter$PecViewHolder_ViewBinding(
      DetailPlanningUsagerGeneralSubFragment.PecAdapter.PecViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing from source or the view is not of the
    // given class; the quoted field name only serves that error message.
    target.tvNomOrganisme = Utils.findRequiredViewAsType(source, R.id.tvNomOrganisme, "field 'tvNomOrganisme'", TextView.class);
    // The three layout rows are bound as plain View, since the adapter only changes their
    // visibility.
    target.nbHeuresLayout = Utils.findRequiredView(source, R.id.nbHeuresLayout, "field 'nbHeuresLayout'");
    target.tvNbHeures = Utils.findRequiredViewAsType(source, R.id.nbHeures, "field 'tvNbHeures'", TextView.class);
    target.dateDebutLayout = Utils.findRequiredView(source, R.id.dateDebutLayout, "field 'dateDebutLayout'");
    target.tvDateDebut = Utils.findRequiredViewAsType(source, R.id.tvDateDebut, "field 'tvDateDebut'", TextView.class);
    target.dateFinLayout = Utils.findRequiredView(source, R.id.dateFinLayout, "field 'dateFinLayout'");
    target.tvDateFin = Utils.findRequiredViewAsType(source, R.id.tvDateFin, "field 'tvDateFin'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DetailPlanningUsagerGeneralSubFragment.PecAdapter.PecViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so a second unbind throws instead of passing
    // silently.
    this.target = null;

    target.tvNomOrganisme = null;
    target.nbHeuresLayout = null;
    target.tvNbHeures = null;
    target.dateDebutLayout = null;
    target.tvDateDebut = null;
    target.dateFinLayout = null;
    target.tvDateFin = null;
  }
}
