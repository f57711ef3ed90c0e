/*
 * Connects a DomeFragment to its layout: it sets the required WebView wvDome and, when present,
 * wires the title button so that clicks call onTitleClick through a debouncing listener. unbind
 * clears both and can run only once per binding.
 */
package com.obtabex.etchetag.View.Dome;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class DomeFragment_ViewBinding implements Unbinder {
  private DomeFragment target;

  private View btTitleView;

  @UiThread
  public DomeFragment_ViewBinding(final DomeFragment target, View source) {
    this.target = target;

    View view;
    target.wvDome = Utils.findRequiredViewAsType(source, R.id.wvDome, "field 'wvDome'", WebView.class);
    // Uses plain findViewById rather than a required lookup, so layouts without btTitle still
    // bind.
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
    DomeFragment target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wvDome = null;

    if (btTitleView != null) {
      btTitleView.setOnClickListener(null);
      btTitleView = null;
    }
  }
}
