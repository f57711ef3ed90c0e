/*
 * Binds DomeDocumentFragment's views: the constructor assigns the required text and recycler
 * views, failing if either is missing, and wires an optional title button to onTitleClick through
 * a debouncing listener. unbind clears these fields and the listener, and a second call throws.
 */
package com.obtabex.etchetag.View.DomeDocument;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class DomeDocumentFragment_ViewBinding implements Unbinder {
  private DomeDocumentFragment target;

  private View btTitleView;

  @UiThread
  public DomeDocumentFragment_ViewBinding(final DomeDocumentFragment target, View source) {
    this.target = target;

    target.txUsager = Utils.findRequiredViewAsType(source, R.id.txt_usager, "field 'txUsager'", TextView.class);
    target.rvDocument = Utils.findRequiredViewAsType(source, R.id.recyclerViewDoc, "field 'rvDocument'", RecyclerView.class);
    View view;
    // btTitle is optional, so a layout without it leaves btTitleView null and sets no click
    // handler.
    view = source.findViewById(R.id.btTitle);
    if (view != null) {
      btTitleView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onTitleClick();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    DomeDocumentFragment target = this.target;
    // Nulling target after this check is what makes a repeated unbind fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txUsager = null;
    target.rvDocument = null;

    if (btTitleView != null) {
      btTitleView.setOnClickListener(null);
      btTitleView = null;
    }
  }
}
