/*
 * Fills the time row holder's view fields, sends taps on the value text and the picker button to
 * its onValueClick and onPickerClick, and loads two color resources into the holder. unbind nulls
 * the view fields and removes both click listeners; the color ints are left as they are.
 */
package com.obtabex.etchetag.View.MiniForm;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class MiniFormModelInputAdapter$MiniFormZoneTimeViewHolder_ViewBinding implements Unbinder {
  private MiniFormModelInputAdapter.MiniFormZoneTimeViewHolder target;

  /**
   * The clicked views are kept so unbind can remove the listeners from the same views.
   */
  private View valueClickView;

  private View pickerClickView;

  @UiThread
  public MiniFormModelInputAdapter$MiniFormZoneTimeViewHolder_ViewBinding(final MiniFormModelInputAdapter.MiniFormZoneTimeViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.tvLabel = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'tvLabel'", TextView.class);
    target.tvRequied = Utils.findRequiredView(source, R.id.tv_requis, "field 'tvRequied'");
    // One lookup serves both as the tvValue field, after a cast to TextView, and as the click
    // source.
    view = Utils.findRequiredView(source, R.id.tv_value, "field 'tvValue' and method 'onValueClick'");
    target.tvValue = Utils.castView(view, R.id.tv_value, "field 'tvValue'", TextView.class);
    valueClickView = view;
    // The click listener is the library's debouncing one and simply forwards to the holder.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onValueClick();
      }
    });
    target.lytValue = Utils.findRequiredView(source, R.id.lyt_value, "field 'lytValue'");
    view = Utils.findRequiredView(source, R.id.bt_picker, "method 'onPickerClick'");
    pickerClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPickerClick();
      }
    });
    // Colors are resolved once from the row's context at bind time and stored as plain ints.
    Context context = source.getContext();
    target.dark = ContextCompat.getColor(context, R.color.dark);
    target.blue = ContextCompat.getColor(context, R.color.planning);
  }

  @Override
  @CallSuper
  public void unbind() {
    MiniFormModelInputAdapter.MiniFormZoneTimeViewHolder target = this.target;
    // Throws if unbind already ran, since target is then null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLabel = null;
    target.tvRequied = null;
    target.tvValue = null;
    target.lytValue = null;

    valueClickView.setOnClickListener(null);
    valueClickView = null;
    pickerClickView.setOnClickListener(null);
    pickerClickView = null;
  }
}
