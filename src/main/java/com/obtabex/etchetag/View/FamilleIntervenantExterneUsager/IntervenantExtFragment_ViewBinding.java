/*
 * Connects IntervenantExtFragment's list and empty-state fields to its inflated layout, and clears
 * them again on unbind. Both lookups are required and fail at once if the id is missing.
 */
package com.obtabex.etchetag.View.FamilleIntervenantExterneUsager;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class IntervenantExtFragment_ViewBinding implements Unbinder {
  private IntervenantExtFragment target;

  @UiThread
  public IntervenantExtFragment_ViewBinding(IntervenantExtFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.intervExtList, "field 'mRecyclerView'", RecyclerView.class);
    target.emptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
  }

  /**
   * Clears the target first, so a second call throws IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    IntervenantExtFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.emptyView = null;
  }
}
