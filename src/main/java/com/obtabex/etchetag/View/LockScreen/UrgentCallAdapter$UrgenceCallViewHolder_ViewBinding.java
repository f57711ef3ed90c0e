/*
 * Finds the name and number text views of one urgent-call row in the row view and stores them in
 * the holder; unbind nulls them again.
 */
package com.obtabex.etchetag.View.LockScreen;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class UrgentCallAdapter$UrgenceCallViewHolder_ViewBinding implements Unbinder {
  private UrgentCallAdapter.UrgenceCallViewHolder target;

  @UiThread
  public UrgentCallAdapter$UrgenceCallViewHolder_ViewBinding(
      UrgentCallAdapter.UrgenceCallViewHolder target, View source) {
    this.target = target;

    target.tvNom = Utils.findRequiredViewAsType(source, R.id.nom, "field 'tvNom'", TextView.class);
    target.tvNum = Utils.findRequiredViewAsType(source, R.id.num, "field 'tvNum'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UrgentCallAdapter.UrgenceCallViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvNom = null;
    target.tvNum = null;
  }
}
