/*
 * Binds the CheckableTextViewHolder's text and checkImage fields to the R.id.text and R.id.check
 * views found in the row view. unbind clears both fields so the holder no longer refers to the
 * views.
 */
package com.obtabex.etchetag.View.DetailPlanningUsagerSubFragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class DetailPlanningUsagerInformationsSubFragment$CheckableTextViewHolder_ViewBinding implements Unbinder {
  private DetailPlanningUsagerInformationsSubFragment.CheckableTextViewHolder target;

  @UiThread
  public DetailPlanningUsagerInformationsSubFragment$CheckableTextViewHolder_ViewBinding(
      DetailPlanningUsagerInformationsSubFragment.CheckableTextViewHolder target, View source) {
    this.target = target;

    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    target.checkImage = Utils.findRequiredViewAsType(source, R.id.check, "field 'checkImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DetailPlanningUsagerInformationsSubFragment.CheckableTextViewHolder target = this.target;
    // A second unbind call finds target already null and throws, so each binding can be released
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
    target.checkImage = null;
  }
}
