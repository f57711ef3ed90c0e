/*
 * Binds the category/model dialog's five views by id into the fragment's fields, and unbind clears
 * them again. Both spinners and all three text views are required, so a layout missing any of them
 * fails at bind time.
 */
package com.obtabex.etchetag.View.MiniForm;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class MiniFormChosesCategoryModelDialogFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value means the bindings have already been released.
   */
  private MiniFormChosesCategoryModelDialogFragment target;

  @UiThread
  public MiniFormChosesCategoryModelDialogFragment_ViewBinding(
      MiniFormChosesCategoryModelDialogFragment target, View source) {
    this.target = target;

    // The quoted field name is used in the error raised if the id is missing or the view has
    // another type.
    target.categorySpinner = Utils.findRequiredViewAsType(source, R.id.spCategory, "field 'categorySpinner'", Spinner.class);
    target.modelSpinner = Utils.findRequiredViewAsType(source, R.id.spModel, "field 'modelSpinner'", Spinner.class);
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tvInfo, "field 'tvInfo'", TextView.class);
    target.tvCategory = Utils.findRequiredViewAsType(source, R.id.tvCategory, "field 'tvCategory'", TextView.class);
    target.tvModel = Utils.findRequiredViewAsType(source, R.id.tvModel, "field 'tvModel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MiniFormChosesCategoryModelDialogFragment target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.categorySpinner = null;
    target.modelSpinner = null;
    target.tvInfo = null;
    target.tvCategory = null;
    target.tvModel = null;
  }
}
