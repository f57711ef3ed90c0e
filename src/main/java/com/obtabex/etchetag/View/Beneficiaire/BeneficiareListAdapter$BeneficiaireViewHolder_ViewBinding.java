/*
 * Connects a BeneficiaireViewHolder to the views of one row. The constructor finds each required
 * child by id and stores it in the holder's fields. It also hooks the optional row container's
 * click to the holder's onClick and reads two colours from resources. unbind clears the same
 * fields and removes the click listener, and it may run only once per binding.
 */
package com.obtabex.etchetag.View.Beneficiaire;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class BeneficiareListAdapter$BeneficiaireViewHolder_ViewBinding implements Unbinder {
  /**
   * Set back to null by unbind, which marks the bindings as released.
   */
  private BeneficiareListAdapter.BeneficiaireViewHolder target;

  /**
   * Kept only so unbind can detach its click listener. It stays null when the layout has no row
   * container.
   */
  private View rowBeneficiareView;

  @UiThread
  public BeneficiareListAdapter$BeneficiaireViewHolder_ViewBinding(
      final BeneficiareListAdapter.BeneficiaireViewHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, naming the field in the message, so the layout
    // must hold each of these views.
    target.vModif = Utils.findRequiredView(source, R.id.v_modif, "field 'vModif'");
    target.tvNomPrenom = Utils.findRequiredViewAsType(source, R.id.textNomPrenom, "field 'tvNomPrenom'", TextView.class);
    target.tvVille = Utils.findRequiredViewAsType(source, R.id.textVille, "field 'tvVille'", TextView.class);
    target.ivTcModified = Utils.findRequiredViewAsType(source, R.id.iv_tc_modified, "field 'ivTcModified'", ImageView.class);
    target.ivLoading = Utils.findRequiredViewAsType(source, R.id.iv_loading, "field 'ivLoading'", ImageView.class);
    target.selector = Utils.findRequiredView(source, R.id.beneficiaire_item_selector, "field 'selector'");
    // A plain lookup, because this click binding is optional. Without the container the row simply
    // gets no click handling.
    view = source.findViewById(R.id.rl_row_beneficiare);
    if (view != null) {
      rowBeneficiareView = view;
      // The debouncing listener filters rapid repeated clicks before calling doClick, which
      // forwards to the holder.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick();
        }
      });
    }
    // Both colours are resolved once per holder, from the row view's context.
    Context context = source.getContext();
    target.tcColor = ContextCompat.getColor(context, R.color.tc_color);
    target.black = ContextCompat.getColor(context, R.color.black);
  }

  @Override
  @CallSuper
  public void unbind() {
    BeneficiareListAdapter.BeneficiaireViewHolder target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vModif = null;
    target.tvNomPrenom = null;
    target.tvVille = null;
    target.ivTcModified = null;
    target.ivLoading = null;
    target.selector = null;

    if (rowBeneficiareView != null) {
      rowBeneficiareView.setOnClickListener(null);
      rowBeneficiareView = null;
    }
  }
}
