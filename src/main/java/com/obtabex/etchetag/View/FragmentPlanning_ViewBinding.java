/*
 * Ties a FragmentPlanning's ibMessage field to the R.id.ibMessage view from the source layout and
 * sends clicks on it to target.onMessageClick(). unbind() undoes both steps and may run only once
 * per binding.
 */
package com.obtabex.etchetag.View;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class FragmentPlanning_ViewBinding implements Unbinder {
  private FragmentPlanning target;

  /**
   * Kept apart from target.ibMessage so unbind can still remove the listener after the target
   * reference is cleared.
   */
  private View ibMessageView;

  @UiThread
  public FragmentPlanning_ViewBinding(final FragmentPlanning target, View source) {
    this.target = target;

    View view;
    view = source.findViewById(R.id.ibMessage);
    target.ibMessage = Utils.castView(view, R.id.ibMessage, "field 'ibMessage'", ImageButton.class);
    // When the layout has no ibMessage view, no listener is attached and ibMessageView stays null,
    // which unbind checks for.
    if (view != null) {
      ibMessageView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onMessageClick();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentPlanning target = this.target;
    // A second unbind call fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ibMessage = null;

    if (ibMessageView != null) {
      ibMessageView.setOnClickListener(null);
      ibMessageView = null;
    }
  }
}
