/*
 * Binds FragmentCalendarDay's mFooter to the footer view on construction, and findRequiredView
 * fails if it is missing. unbind clears the field and nulls the target first, so a second unbind
 * throws IllegalStateException.
 */
package com.obtabex.etchetag.View;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class FragmentCalendarDay_ViewBinding implements Unbinder {
  private FragmentCalendarDay target;

  @UiThread
  public FragmentCalendarDay_ViewBinding(FragmentCalendarDay target, View source) {
    this.target = target;

    target.mFooter = Utils.findRequiredView(source, R.id.footer, "field 'mFooter'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentCalendarDay target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFooter = null;
  }
}
