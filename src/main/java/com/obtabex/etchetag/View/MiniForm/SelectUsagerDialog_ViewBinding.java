/*
 * Fills `SelectUsagerDialog`'s two view fields from the inflated layout and clears them again in
 * `unbind`. The search view is looked up as optional, so a missing view leaves a null. The list is
 * required, so the lookup fails if that view is absent.
 */
package com.obtabex.etchetag.View.MiniForm;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class SelectUsagerDialog_ViewBinding implements Unbinder {
  private SelectUsagerDialog target;

  @UiThread
  public SelectUsagerDialog_ViewBinding(SelectUsagerDialog target, View source) {
    this.target = target;

    target.mSearchView = Utils.findOptionalViewAsType(source, R.id.searchView, "field 'mSearchView'", SearchView.class);
    target.mUsagersList = Utils.findRequiredViewAsType(source, R.id.liste, "field 'mUsagersList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectUsagerDialog target = this.target;
    // Calling `unbind` a second time throws, because the first call nulls the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchView = null;
    target.mUsagersList = null;
  }
}
