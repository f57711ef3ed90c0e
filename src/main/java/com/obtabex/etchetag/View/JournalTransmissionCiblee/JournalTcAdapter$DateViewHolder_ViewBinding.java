/*
 * Binds the date-header row's single text view for a DateViewHolder and releases that reference on
 * unbind. Lookup is required, so a layout without that id fails at construction.
 */
package com.obtabex.etchetag.View.JournalTransmissionCiblee;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class JournalTcAdapter$DateViewHolder_ViewBinding implements Unbinder {
  private JournalTcAdapter.DateViewHolder target;

  @UiThread
  public JournalTcAdapter$DateViewHolder_ViewBinding(JournalTcAdapter.DateViewHolder target,
      View source) {
    this.target = target;

    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    JournalTcAdapter.DateViewHolder target = this.target;
    // Unbinding is allowed once: the target is cleared before its field, so a second call throws
    // instead of touching a released holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDate = null;
  }
}
