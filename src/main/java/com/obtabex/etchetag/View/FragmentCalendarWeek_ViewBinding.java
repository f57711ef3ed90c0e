/*
 * Binds FragmentCalendarWeek's mFooter to the required footer view inside the given root; unbind
 * nulls that field, and a second unbind throws IllegalStateException because the target reference
 * has already been cleared.
 */
package com.obtabex.etchetag.View;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class FragmentCalendarWeek_ViewBinding implements Unbinder {
  private FragmentCalendarWeek target;

  @UiThread
  public FragmentCalendarWeek_ViewBinding(FragmentCalendarWeek target, View source) {
    this.target = target;

    target.mFooter = Utils.findRequiredView(source, R.id.footer, "field 'mFooter'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentCalendarWeek target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFooter = null;
  }
}
