/*
 * Attaches the list fragment's header views and pager widgets to the fields of its target and
 * routes button clicks to the target's handlers, then undoes all of it in unbind. The constructor
 * must run on the UI thread with the inflated root as source. The title, menu and new-filter
 * buttons are optional: each is looked up with findViewById, so a layout without one leaves the
 * field null and registers no click handler. The text view, tab strip and pager are required.
 * unbind clears every field and detaches every listener, and works only once per binding.
 */
package com.obtabex.etchetag.View.MiniForm;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.obtabex.etchetag.R;

public class MiniFormModelInputListActivityFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private MiniFormModelInputListActivityFragment target;

  /**
   * Kept only so unbind can remove the click listener; stays null when the layout has no title
   * button.
   */
  private View viewBtTitle;

  private View viewBtMenu;

  private View viewNewFilter;

  @UiThread
  public MiniFormModelInputListActivityFragment_ViewBinding(
      final MiniFormModelInputListActivityFragment target, View source) {
    this.target = target;

    View view;
    // Optional lookup: when the id is absent the field becomes null and the click wiring below is
    // skipped.
    view = source.findViewById(R.id.btTitle);
    target.btTitle = Utils.castView(view, R.id.btTitle, "field 'btTitle'", Button.class);
    if (view != null) {
      viewBtTitle = view;
      // The debouncing listener suppresses rapid repeated clicks before calling the handler.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onTitleClick();
        }
      });
    }
    // Required lookups throw if the view is missing or has the wrong type, so the layout must
    // contain all three.
    target.tvUsager = Utils.findRequiredViewAsType(source, R.id.tvUsager, "field 'tvUsager'", TextView.class);
    target.mTabs = Utils.findRequiredViewAsType(source, R.id.miniformStatusTabs, "field 'mTabs'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.miniformContainer, "field 'mViewPager'", ViewPager.class);
    view = source.findViewById(R.id.btMenu);
    target.btMenu = Utils.castView(view, R.id.btMenu, "field 'btMenu'", ImageButton.class);
    if (view != null) {
      viewBtMenu = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          // Unlike the other two handlers, the menu handler is given the clicked view.
          target.onShowMenuClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.ib_new_filter);
    target.mNewFilterIb = Utils.castView(view, R.id.ib_new_filter, "field 'mNewFilterIb'", ImageButton.class);
    if (view != null) {
      viewNewFilter = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onNewFilterClick();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    MiniFormModelInputListActivityFragment target = this.target;
    // A second unbind fails fast instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btTitle = null;
    target.tvUsager = null;
    target.mTabs = null;
    target.mViewPager = null;
    target.btMenu = null;
    target.mNewFilterIb = null;

    // Removing each listener drops the anonymous handler, which captures the target, so the view
    // no longer keeps the fragment reachable.
    View viewBtTitle = this.viewBtTitle;
    if (viewBtTitle != null) {
      viewBtTitle.setOnClickListener(null);
      this.viewBtTitle = null;
    }
    View viewBtMenu = this.viewBtMenu;
    if (viewBtMenu != null) {
      viewBtMenu.setOnClickListener(null);
      this.viewBtMenu = null;
    }
    View viewNewFilter = this.viewNewFilter;
    if (viewNewFilter != null) {
      viewNewFilter.setOnClickListener(null);
      this.viewNewFilter = null;
    }
  }
}
