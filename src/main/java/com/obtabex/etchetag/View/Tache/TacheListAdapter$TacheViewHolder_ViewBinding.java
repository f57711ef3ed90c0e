/*
 * Attaches a TacheViewHolder's checkbox text and row layout from its item view, and sets them to
 * null on unbind.
 */
package com.obtabex.etchetag.View.Tache;

import android.view.View;
import android.widget.CheckedTextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class TacheListAdapter$TacheViewHolder_ViewBinding implements Unbinder {
  private TacheListAdapter.TacheViewHolder target;

  @UiThread
  public TacheListAdapter$TacheViewHolder_ViewBinding(TacheListAdapter.TacheViewHolder target,
      View source) {
    this.target = target;

    // Both views are required; the lookup fails when the row layout lacks either id.
    target.ctvTache = Utils.findRequiredViewAsType(source, R.id.cb_tache, "field 'ctvTache'", CheckedTextView.class);
    target.tacheItemLayout = Utils.findRequiredView(source, R.id.tache_item_layout, "field 'tacheItemLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TacheListAdapter.TacheViewHolder target = this.target;
    // Unbinding twice throws because the first call clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ctvTache = null;
    target.tacheItemLayout = null;
  }
}
