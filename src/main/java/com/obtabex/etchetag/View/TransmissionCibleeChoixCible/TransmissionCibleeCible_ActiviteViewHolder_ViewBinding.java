/*
 * Fills the title text view and the state icon of the group header holder. Both are required, so a
 * layout missing either one, or holding a view of the wrong type, throws at bind time. unbind
 * nulls both fields and can run only once.
 */
package com.obtabex.etchetag.View.TransmissionCibleeChoixCible;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class TransmissionCibleeCible_ActiviteViewHolder_ViewBinding implements Unbinder {
  private TransmissionCibleeCible_ActiviteViewHolder target;

  @UiThread
  public TransmissionCibleeCible_ActiviteViewHolder_ViewBinding(
      TransmissionCibleeCible_ActiviteViewHolder target, View source) {
    this.target = target;

    target.activityLibelle = Utils.findRequiredViewAsType(source, R.id.activity_libelle, "field 'activityLibelle'", TextView.class);
    target.pictoEtat = Utils.findRequiredViewAsType(source, R.id.picto_etat, "field 'pictoEtat'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TransmissionCibleeCible_ActiviteViewHolder target = this.target;
    // A second call throws because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.activityLibelle = null;
    target.pictoEtat = null;
  }
}
