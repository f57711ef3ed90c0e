/*
 * Fills the date row holder's label, value, value layout, required marker and message fields from
 * its row view, and forwards taps on the value text and on the picker button to onValueClick and
 * onPickerClick. unbind reverses all of it: fields nulled, both click listeners removed, stored
 * views dropped.
 */
package com.obtabex.etchetag.View.MiniForm;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class MiniFormModelInputAdapter$MiniFormZoneDateViewHolder_ViewBinding implements Unbinder {
  private MiniFormModelInputAdapter.MiniFormZoneDateViewHolder target;

  /**
   * valueClickView and pickerClickView keep the views whose listeners unbind must remove.
   */
  private View valueClickView;

  private View pickerClickView;

  @UiThread
  public MiniFormModelInputAdapter$MiniFormZoneDateViewHolder_ViewBinding(final MiniFormModelInputAdapter.MiniFormZoneDateViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.tvLabel = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'tvLabel'", TextView.class);
    // The description names both the field and the method because this one view is stored in
    // tvValue and also made clickable.
    view = Utils.findRequiredView(source, R.id.tv_value, "field 'tvValue' and method 'onValueClick'");
    target.tvValue = Utils.castView(view, R.id.tv_value, "field 'tvValue'", TextView.class);
    valueClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onValueClick();
      }
    });
    target.lytValue = Utils.findRequiredView(source, R.id.lyt_value, "field 'lytValue'");
    target.tvRequied = Utils.findRequiredView(source, R.id.tv_requis, "field 'tvRequied'");
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'tvMessage'", TextView.class);
    // The picker button is only a click source; no holder field is bound to it.
    view = Utils.findRequiredView(source, R.id.bt_picker, "method 'onPickerClick'");
    pickerClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPickerClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MiniFormModelInputAdapter.MiniFormZoneDateViewHolder target = this.target;
    // target is copied to a local and the field nulled before anything else, so a repeated call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLabel = null;
    target.tvValue = null;
    target.lytValue = null;
    target.tvRequied = null;
    target.tvMessage = null;

    valueClickView.setOnClickListener(null);
    valueClickView = null;
    pickerClickView.setOnClickListener(null);
    pickerClickView = null;
  }
}
