/*
 * Binds FragmentJournalTransmissionCiblee's views and two optional click handlers to a root view,
 * and reverses them on unbind. The title button and the day-count filter are looked up with plain
 * findViewById, so either may be absent, and their listeners are attached, and later removed, only
 * when they are found. The search view is optional too, while the list and the today label are
 * required.
 */
package com.obtabex.etchetag.View.JournalTransmissionCiblee;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class FragmentJournalTransmissionCiblee_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second call is rejected.
   */
  private FragmentJournalTransmissionCiblee target;

  private View btTitleView;

  private View nbDaysFilterView;

  @UiThread
  public FragmentJournalTransmissionCiblee_ViewBinding(
      final FragmentJournalTransmissionCiblee target, View source) {
    this.target = target;

    View view;
    view = source.findViewById(R.id.btTitle);
    // castView lets a missing view through as null, which the @Nullable btTitle field allows.
    target.btTitle = Utils.castView(view, R.id.btTitle, "field 'btTitle'", Button.class);
    if (view != null) {
      btTitleView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick();
        }
      });
    }
    target.svSearchView = Utils.findOptionalViewAsType(source, R.id.sv_usager_filter, "field 'svSearchView'", SearchView.class);
    // These required lookups throw IllegalStateException naming the field if the layout lacks it.
    target.rvDarList = Utils.findRequiredViewAsType(source, R.id.rv_dar_list, "field 'rvDarList'", RecyclerView.class);
    target.tvToday = Utils.findRequiredViewAsType(source, R.id.tvToday, "field 'tvToday'", TextView.class);
    view = source.findViewById(R.id.nbDaysFilter);
    target.ibFilterDays = Utils.castView(view, R.id.nbDaysFilter, "field 'ibFilterDays'", ImageButton.class);
    if (view != null) {
      nbDaysFilterView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onNbDaysClick();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentJournalTransmissionCiblee target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btTitle = null;
    target.svSearchView = null;
    target.rvDarList = null;
    target.tvToday = null;
    target.ibFilterDays = null;

    // Only views found at bind time have listeners to remove.
    if (btTitleView != null) {
      btTitleView.setOnClickListener(null);
      btTitleView = null;
    }
    if (nbDaysFilterView != null) {
      nbDaysFilterView.setOnClickListener(null);
      nbDaysFilterView = null;
    }
  }
}
