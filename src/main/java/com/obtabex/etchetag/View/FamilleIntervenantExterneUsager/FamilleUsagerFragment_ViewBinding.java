/*
 * Fills FamilleUsagerFragment's RecyclerView and empty-view fields from its inflated layout. On
 * unbind it clears both fields, and a second unbind throws.
 */
package com.obtabex.etchetag.View.FamilleIntervenantExterneUsager;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class FamilleUsagerFragment_ViewBinding implements Unbinder {
  private FamilleUsagerFragment target;

  @UiThread
  public FamilleUsagerFragment_ViewBinding(FamilleUsagerFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.familleUsagerList, "field 'mRecyclerView'", RecyclerView.class);
    target.emptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FamilleUsagerFragment target = this.target;
    // The null target marks that bindings were already cleared, so calling unbind twice fails
    // fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.emptyView = null;
  }
}
