/*
 * Connects ActesFragment to its views. The constructor looks up the tab layout and the pager as
 * required views. If the layout contains the title button, it attaches a debouncing click listener
 * that calls onTitleClick. unbind clears those references and the listener.
 */
package com.obtabex.etchetag.View.Actes;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.obtabex.etchetag.R;

public class ActesFragment_ViewBinding implements Unbinder {
  private ActesFragment target;

  private View view7f0a0113;

  @UiThread
  public ActesFragment_ViewBinding(final ActesFragment target, View source) {
    this.target = target;

    target.mTabs = Utils.findRequiredViewAsType(source, R.id.slidingTabs, "field 'mTabs'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.fragmentViewPager, "field 'mViewPager'", ViewPager.class);
    View view;
    // The title button is looked up without the required check, matching the @Optional on
    // onTitleClick, so layouts without it still bind.
    view = source.findViewById(R.id.btTitle);
    if (view != null) {
      view7f0a0113 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onTitleClick();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    ActesFragment target = this.target;
    // A second call to unbind throws, because target is nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabs = null;
    target.mViewPager = null;

    if (view7f0a0113 != null) {
      view7f0a0113.setOnClickListener(null);
      view7f0a0113 = null;
    }
  }
}
