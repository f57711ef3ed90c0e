/*
 * Binds the list fragment's views and click handlers to a FragmentBeneficiaireList, and undoes
 * this on unbind. The search view, filter button and title button may be missing from the layout
 * and are then left null, while the list is required. When the two buttons are present they get
 * debounced click listeners that call onNewFilterClick and onClick. Each of those views is kept in
 * a field so unbind can detach its listener.
 */
package com.obtabex.etchetag.View.Beneficiaire;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class FragmentBeneficiaireList_ViewBinding implements Unbinder {
  private FragmentBeneficiaireList target;

  private View view7f0a020b;

  private View view7f0a0113;

  @UiThread
  public FragmentBeneficiaireList_ViewBinding(final FragmentBeneficiaireList target, View source) {
    this.target = target;

    View view;
    target.mSearchView = Utils.findOptionalViewAsType(source, R.id.searchView, "field 'mSearchView'", SearchView.class);
    view = source.findViewById(R.id.ib_new_filter);
    target.mNewFilterIb = Utils.castView(view, R.id.ib_new_filter, "field 'mNewFilterIb'", ImageButton.class);
    // The listener is attached only when the button exists, which matches the @Optional handler.
    if (view != null) {
      view7f0a020b = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onNewFilterClick();
        }
      });
    }
    // Unlike the optional lookups around it, this lookup fails if the layout has no list.
    target.mUsagersList = Utils.findRequiredViewAsType(source, R.id.liste, "field 'mUsagersList'", RecyclerView.class);
    view = source.findViewById(R.id.btTitle);
    target.btTitle = Utils.castView(view, R.id.btTitle, "field 'btTitle'", Button.class);
    if (view != null) {
      view7f0a0113 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentBeneficiaireList target = this.target;
    // Binding can be cleared only once; a second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchView = null;
    target.mNewFilterIb = null;
    target.mUsagersList = null;
    target.btTitle = null;

    if (view7f0a020b != null) {
      view7f0a020b.setOnClickListener(null);
      view7f0a020b = null;
    }
    if (view7f0a0113 != null) {
      view7f0a0113.setOnClickListener(null);
      view7f0a0113 = null;
    }
  }
}
