/*
 * Fills the checkbox row holder's label, checkbox container and required-marker fields from its
 * row view, and unbind sets those fields back to null.
 */
package com.obtabex.etchetag.View.MiniForm;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class MiniFormModelInputAdapter$MiniFormZoneCheckboxesViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being filled. unbind nulls it, which is how a repeated unbind is detected.
   */
  private MiniFormModelInputAdapter.MiniFormZoneCheckboxesViewHolder target;

  @UiThread
  public MiniFormModelInputAdapter$MiniFormZoneCheckboxesViewHolder_ViewBinding(MiniFormModelInputAdapter.MiniFormZoneCheckboxesViewHolder target, View source) {
    this.target = target;

    // Each required lookup fails with an error quoting the description string when the id is
    // absent or the view has another type, so the row layout must hold all three ids.
    target.tvLabel = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'tvLabel'", TextView.class);
    target.lytCheckboxes = Utils.findRequiredViewAsType(source, R.id.lyt_checkboxes, "field 'lytCheckboxes'", LinearLayout.class);
    target.tvRequied = Utils.findRequiredView(source, R.id.tv_requis, "field 'tvRequied'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MiniFormModelInputAdapter.MiniFormZoneCheckboxesViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLabel = null;
    target.lytCheckboxes = null;
    target.tvRequied = null;
  }
}
