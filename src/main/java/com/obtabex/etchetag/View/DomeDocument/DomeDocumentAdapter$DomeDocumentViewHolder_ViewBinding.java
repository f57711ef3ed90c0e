/*
 * Fills the four view fields of a DomeDocumentViewHolder from its item layout and clears them
 * again in unbind. Each lookup is required, so the layout must hold all four ids, and unbind may
 * run only once.
 */
package com.obtabex.etchetag.View.DomeDocument;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class DomeDocumentAdapter$DomeDocumentViewHolder_ViewBinding implements Unbinder {
  private DomeDocumentAdapter.DomeDocumentViewHolder target;

  @UiThread
  public DomeDocumentAdapter$DomeDocumentViewHolder_ViewBinding(
      DomeDocumentAdapter.DomeDocumentViewHolder target, View source) {
    this.target = target;

    // findRequiredView throws when the id is absent, so binding fails on any layout lacking
    // layout_dome_document.
    target.layout = Utils.findRequiredView(source, R.id.layout_dome_document, "field 'layout'");
    target.tv_libelle = Utils.findRequiredViewAsType(source, R.id.tv_item_libelle, "field 'tv_libelle'", TextView.class);
    target.iv_file = Utils.findRequiredViewAsType(source, R.id.iv_icon_file, "field 'iv_file'", ImageView.class);
    target.tv_date = Utils.findRequiredViewAsType(source, R.id.tv_item_date, "field 'tv_date'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DomeDocumentAdapter.DomeDocumentViewHolder target = this.target;
    // Calling unbind twice throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.tv_libelle = null;
    target.iv_file = null;
    target.tv_date = null;
  }
}
