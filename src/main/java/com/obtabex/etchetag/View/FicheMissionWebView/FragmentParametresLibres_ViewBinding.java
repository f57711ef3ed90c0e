/*
 * Connects the WebView field of FragmentParametresLibres to the view with id webview, and clears
 * that field again on unbind. ButterKnife's required lookup throws if that view is missing or of
 * another type, and unbinding twice throws IllegalStateException because the target is nulled on
 * the first call.
 */
package com.obtabex.etchetag.View.FicheMissionWebView;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class FragmentParametresLibres_ViewBinding implements Unbinder {
  private FragmentParametresLibres target;

  @UiThread
  public FragmentParametresLibres_ViewBinding(FragmentParametresLibres target, View source) {
    this.target = target;

    target.wvParametresLibres = Utils.findRequiredViewAsType(source, R.id.webview, "field 'wvParametresLibres'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentParametresLibres target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wvParametresLibres = null;
  }
}
