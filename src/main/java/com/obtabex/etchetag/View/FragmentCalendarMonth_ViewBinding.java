/*
 * Binds FragmentCalendarMonth's mFooter field to the view with id footer, and clears that field
 * again on unbind.
 */
package com.obtabex.etchetag.View;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class FragmentCalendarMonth_ViewBinding implements Unbinder {
  private FragmentCalendarMonth target;

  @UiThread
  public FragmentCalendarMonth_ViewBinding(FragmentCalendarMonth target, View source) {
    this.target = target;

    target.mFooter = Utils.findRequiredView(source, R.id.footer, "field 'mFooter'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentCalendarMonth target = this.target;
    // A second unbind throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFooter = null;
  }
}
