/*
 * Connects the tasks-history fragment to its layout and later disconnects it. The constructor
 * fills four required view fields and looks up three optional views. Each optional view that
 * exists gets a debounced click listener that calls one fragment method, and is remembered so that
 * unbind can detach it. unbind nulls every bound view field on the fragment, removes those
 * listeners and can run only once per binding.
 */
package com.obtabex.etchetag.View.TachesHistoriques;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class TachesHistoriquesActivityFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind relies on its null value to detect a second
   * call.
   */
  private TachesHistoriquesActivityFragment target;

  /**
   * These three fields hold the optional views only so that unbind can remove their listeners;
   * each stays null if its view is absent.
   */
  private View nbDaysFilterView;

  private View refreshView;

  private View titleView;

  @UiThread
  public TachesHistoriquesActivityFragment_ViewBinding(final TachesHistoriquesActivityFragment target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or has another type, so these four views
    // must be present in the layout.
    target.tvUsager = Utils.findRequiredViewAsType(source, R.id.tvUsager, "field 'tvUsager'", TextView.class);
    target.rvListeTaches = Utils.findRequiredViewAsType(source, R.id.rvListeTaches, "field 'rvListeTaches'", RecyclerView.class);
    target.weekBoardLayout = Utils.findRequiredViewAsType(source, R.id.weekBoardLayout, "field 'weekBoardLayout'", LinearLayout.class);
    target.tvSync = Utils.findRequiredViewAsType(source, R.id.tvSync, "field 'tvSync'", TextView.class);
    View view;
    view = source.findViewById(R.id.nbDaysFilter);
    // When the button is absent, view is null and ibFilterDays stays null; no listener is
    // attached.
    target.ibFilterDays = Utils.castView(view, R.id.nbDaysFilter, "field 'ibFilterDays'", ImageButton.class);
    if (view != null) {
      nbDaysFilterView = view;
      // DebouncingOnClickListener drops clicks that come too soon after the previous one.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onNbDaysClick();
        }
      });
    }
    // Refresh and title have no fragment field; they are bound only to a click handler.
    view = source.findViewById(R.id.refresh);
    if (view != null) {
      refreshView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.refreshData();
        }
      });
    }
    view = source.findViewById(R.id.tvTitle);
    if (view != null) {
      titleView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onTitleClick();
        }
      });
    }
  }

  /**
   * Clears the view fields and listeners so the fragment no longer holds views. A second call
   * throws, because target is already null.
   */
  @Override
  @CallSuper
  public void unbind() {
    TachesHistoriquesActivityFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvUsager = null;
    target.rvListeTaches = null;
    target.weekBoardLayout = null;
    target.tvSync = null;
    target.ibFilterDays = null;

    // Only the views that were found had listeners set, hence the null checks.
    if (nbDaysFilterView != null) {
      nbDaysFilterView.setOnClickListener(null);
      nbDaysFilterView = null;
    }
    if (refreshView != null) {
      refreshView.setOnClickListener(null);
      refreshView = null;
    }
    if (titleView != null) {
      titleView.setOnClickListener(null);
      titleView = null;
    }
  }
}
