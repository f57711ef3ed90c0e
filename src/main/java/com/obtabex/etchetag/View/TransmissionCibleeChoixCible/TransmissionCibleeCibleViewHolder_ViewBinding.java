/*
 * Assigns the label text and the clickable block of a target row holder. Both are required, so a
 * missing view throws when the holder is created. unbind nulls both fields, and a second call
 * throws.
 */
package com.obtabex.etchetag.View.TransmissionCibleeChoixCible;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class TransmissionCibleeCibleViewHolder_ViewBinding implements Unbinder {
  private TransmissionCibleeCibleViewHolder target;

  @UiThread
  public TransmissionCibleeCibleViewHolder_ViewBinding(TransmissionCibleeCibleViewHolder target,
      View source) {
    this.target = target;

    target.tvLibelle = Utils.findRequiredViewAsType(source, R.id.tv_libelle, "field 'tvLibelle'", TextView.class);
    // Looked up as a plain View because the holder only attaches a click listener to it.
    target.blocCibleItem = Utils.findRequiredView(source, R.id.blocCibleItem, "field 'blocCibleItem'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TransmissionCibleeCibleViewHolder target = this.target;
    // Guards against a second unbind, since target is cleared just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLibelle = null;
    target.blocCibleItem = null;
  }
}
