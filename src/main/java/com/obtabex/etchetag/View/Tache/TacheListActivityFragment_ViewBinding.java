/*
 * Connects TacheListActivityFragment's view fields and its synthese click to the inflated layout,
 * and undoes both on unbind.
 */
package com.obtabex.etchetag.View.Tache;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.obtabex.etchetag.R;

public class TacheListActivityFragment_ViewBinding implements Unbinder {
  private TacheListActivityFragment target;

  private View syntheseView;

  @UiThread
  public TacheListActivityFragment_ViewBinding(final TacheListActivityFragment target, View source) {
    this.target = target;

    // The tabs may be absent and then stay null; the pager is required, and the lookup fails when
    // it is missing.
    target.mTabs = Utils.findOptionalViewAsType(source, R.id.tacheStatusTabs, "field 'mTabs'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.tacheContainer, "field 'mViewPager'", ViewPager.class);
    // The synthese button is optional: only when it exists does it get a debounced click that
    // calls onSyntheseClick, and it is kept so unbind can detach the listener.
    View view = source.findViewById(R.id.ibSynthese);
    if (view != null) {
      syntheseView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onSyntheseClick();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    TacheListActivityFragment target = this.target;
    // A second unbind throws, since the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabs = null;
    target.mViewPager = null;

    if (syntheseView != null) {
      syntheseView.setOnClickListener(null);
      syntheseView = null;
    }
  }
}
