/*
 * Fills the select row holder's label, required marker and spinner fields from its row view;
 * unbind nulls them.
 */
package com.obtabex.etchetag.View.MiniForm;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatSpinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class MiniFormModelInputAdapter$MiniFormZoneSelectViewHolder_ViewBinding implements Unbinder {
  private MiniFormModelInputAdapter.MiniFormZoneSelectViewHolder target;

  @UiThread
  public MiniFormModelInputAdapter$MiniFormZoneSelectViewHolder_ViewBinding(MiniFormModelInputAdapter.MiniFormZoneSelectViewHolder target,
      View source) {
    this.target = target;

    target.tvLabel = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'tvLabel'", TextView.class);
    target.tvRequied = Utils.findRequiredView(source, R.id.tv_requis, "field 'tvRequied'");
    // The spinner must be an AppCompatSpinner; the holder's constructor sets its item listener
    // right after this binding runs.
    target.spinner = Utils.findRequiredViewAsType(source, R.id.spinner_select, "field 'spinner'", AppCompatSpinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MiniFormModelInputAdapter.MiniFormZoneSelectViewHolder target = this.target;
    // A repeated unbind throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLabel = null;
    target.tvRequied = null;
    target.spinner = null;
  }
}
