/*
 * Binds the sub fragment's RecyclerView field to the inflated layout and clears it on unbind.
 */
package com.obtabex.etchetag.View.Tache;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class TacheListSubFragment_ViewBinding implements Unbinder {
  private TacheListSubFragment target;

  @UiThread
  public TacheListSubFragment_ViewBinding(TacheListSubFragment target, View source) {
    this.target = target;

    // The view is required, so binding fails when the layout has no rvTacheList.
    target.rvTacheList = Utils.findRequiredViewAsType(source, R.id.rvTacheList, "field 'rvTacheList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TacheListSubFragment target = this.target;
    // A second unbind throws, since the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvTacheList = null;
  }
}
