/*
 * Connects a SectionViewHolder to the section header row. The constructor stores the required
 * header TextView in the holder, and unbind clears that field.
 */
package com.obtabex.etchetag.View.Beneficiaire;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class BeneficiareListAdapter$SectionViewHolder_ViewBinding implements Unbinder {
  private BeneficiareListAdapter.SectionViewHolder target;

  @UiThread
  public BeneficiareListAdapter$SectionViewHolder_ViewBinding(
      BeneficiareListAdapter.SectionViewHolder target, View source) {
    this.target = target;

    // Throws if the header layout lacks the section id.
    target.tvSection = Utils.findRequiredViewAsType(source, R.id.section, "field 'tvSection'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BeneficiareListAdapter.SectionViewHolder target = this.target;
    // Calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSection = null;
  }
}
