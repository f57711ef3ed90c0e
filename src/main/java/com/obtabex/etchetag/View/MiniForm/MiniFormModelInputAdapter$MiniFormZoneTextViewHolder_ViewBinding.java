/*
 * Fills the text row holder's label, required marker and edit field from its row view; unbind
 * nulls them.
 */
package com.obtabex.etchetag.View.MiniForm;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class MiniFormModelInputAdapter$MiniFormZoneTextViewHolder_ViewBinding implements Unbinder {
  private MiniFormModelInputAdapter.MiniFormZoneTextViewHolder target;

  @UiThread
  public MiniFormModelInputAdapter$MiniFormZoneTextViewHolder_ViewBinding(MiniFormModelInputAdapter.MiniFormZoneTextViewHolder target,
      View source) {
    this.target = target;

    target.tvLabel = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'tvLabel'", TextView.class);
    target.tvRequied = Utils.findRequiredView(source, R.id.tv_requis, "field 'tvRequied'");
    // editValue must be set once binding returns, since the holder's constructor then attaches its
    // text watcher to it.
    target.editValue = Utils.findRequiredViewAsType(source, R.id.edit_value, "field 'editValue'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MiniFormModelInputAdapter.MiniFormZoneTextViewHolder target = this.target;
    // target doubles as the bound flag: null means unbind already ran, and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLabel = null;
    target.tvRequied = null;
    target.editValue = null;
  }
}
