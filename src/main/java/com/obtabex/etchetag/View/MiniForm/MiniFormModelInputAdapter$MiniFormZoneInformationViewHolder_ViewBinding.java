/*
 * Fills the information row holder's label and required-marker fields from its row view; unbind
 * nulls both again.
 */
package com.obtabex.etchetag.View.MiniForm;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class MiniFormModelInputAdapter$MiniFormZoneInformationViewHolder_ViewBinding implements Unbinder {
  private MiniFormModelInputAdapter.MiniFormZoneInformationViewHolder target;

  /**
   * tvRequied is typed View, so only the presence of the id is checked, not the widget class.
   */
  @UiThread
  public MiniFormModelInputAdapter$MiniFormZoneInformationViewHolder_ViewBinding(MiniFormModelInputAdapter.MiniFormZoneInformationViewHolder target,
      View source) {
    this.target = target;

    target.tvLabel = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'tvLabel'", TextView.class);
    target.tvRequied = Utils.findRequiredView(source, R.id.tv_requis, "field 'tvRequied'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MiniFormModelInputAdapter.MiniFormZoneInformationViewHolder target = this.target;
    // Calling unbind a second time throws, because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLabel = null;
    target.tvRequied = null;
  }
}
