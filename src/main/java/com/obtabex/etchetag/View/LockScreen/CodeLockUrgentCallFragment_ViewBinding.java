/*
 * Binds a code-lock fragment's title button and urgent-call list to its fields by finding them in
 * the given root view, and undoes that on unbind. The constructor fills the fields and attaches a
 * click handler to the button. unbind clears the fields and the handler, and it may run only once.
 */
package com.obtabex.etchetag.View.LockScreen;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class CodeLockUrgentCallFragment_ViewBinding implements Unbinder {
  private CodeLockUrgentCallFragment target;

  /**
   * Kept so unbind can remove the click listener from the same button.
   */
  private View btTitleView;

  @UiThread
  public CodeLockUrgentCallFragment_ViewBinding(final CodeLockUrgentCallFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btTitle, "field 'btTitle' and method 'onTitleClick'");
    target.btTitle = Utils.castView(view, R.id.btTitle, "field 'btTitle'", Button.class);
    btTitleView = view;
    // The debouncing listener drops clicks that come too close after another one, so a quick
    // double tap calls onTitleClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTitleClick();
      }
    });
    target.rvUrgence = Utils.findRequiredViewAsType(source, R.id.rvUrgence, "field 'rvUrgence'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CodeLockUrgentCallFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btTitle = null;
    target.rvUrgence = null;

    btTitleView.setOnClickListener(null);
    btTitleView = null;
  }
}
