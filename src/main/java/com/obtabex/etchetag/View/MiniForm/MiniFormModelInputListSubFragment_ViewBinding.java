/*
 * Attaches the sub-fragment's required RecyclerView to its field, throwing if the layout lacks
 * that id, and clears the field once on unbind.
 */
package com.obtabex.etchetag.View.MiniForm;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class MiniFormModelInputListSubFragment_ViewBinding implements Unbinder {
  private MiniFormModelInputListSubFragment target;

  @UiThread
  public MiniFormModelInputListSubFragment_ViewBinding(MiniFormModelInputListSubFragment target,
      View source) {
    this.target = target;

    target.rvInputList = Utils.findRequiredViewAsType(source, R.id.rvMiniFormInputList, "field 'rvInputList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MiniFormModelInputListSubFragment target = this.target;
    // Calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvInputList = null;
  }
}
