/*
 * Butterknife binder for FicheMissionListeActivityFragment: it binds the list container as a
 * required view and wires an optional title button to onTitleClick with a debounced listener.
 * unbind clears the field and detaches the listener, and it throws if called a second time.
 */
package com.obtabex.etchetag.View.FicheMissionListe;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class FicheMissionListeActivityFragment_ViewBinding implements Unbinder {
  private FicheMissionListeActivityFragment target;

  private View btTitleView;

  @UiThread
  public FicheMissionListeActivityFragment_ViewBinding(
      final FicheMissionListeActivityFragment target, View source) {
    this.target = target;

    View view;
    // Required view: binding throws if the layout lacks ficheMissionList.
    target.layoutFicheMissionList = Utils.findRequiredViewAsType(source, R.id.ficheMissionList, "field 'layoutFicheMissionList'", LinearLayout.class);
    // btTitle is optional, matching @Optional on onTitleClick, so a listener is attached only when
    // the layout contains it.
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
    FicheMissionListeActivityFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutFicheMissionList = null;

    if (btTitleView != null) {
      btTitleView.setOnClickListener(null);
      btTitleView = null;
    }
  }
}
