/*
 * Fills a list row holder's text views from its item view and resolves the five status colours
 * from that view's context. The five text views are required, so a row layout missing any of them
 * throws. The selection overlay is optional and stays null when absent. Colours are resolved once
 * per holder and read by the adapter when it binds rows. unbind clears only the view fields; the
 * colour ints are plain values and stay as they are.
 */
package com.obtabex.etchetag.View.MiniForm;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class MiniFormModelInputListAdapter$MiniFormModelInputViewHolder_ViewBinding implements Unbinder {
  private MiniFormModelInputListAdapter.MiniFormModelInputViewHolder target;

  @UiThread
  public MiniFormModelInputListAdapter$MiniFormModelInputViewHolder_ViewBinding(
      MiniFormModelInputListAdapter.MiniFormModelInputViewHolder target, View source) {
    this.target = target;

    // Required lookups throw if the row layout lacks the id or the view is not a TextView.
    target.tvDateCreation = Utils.findRequiredViewAsType(source, R.id.tvDateCreation, "field 'tvDateCreation'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    // The id is spelled tvSubTilte in the resources while the field is tvSubTitle.
    target.tvSubTitle = Utils.findRequiredViewAsType(source, R.id.tvSubTilte, "field 'tvSubTitle'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tvStatus, "field 'tvStatus'", TextView.class);
    target.tvDateStatus = Utils.findRequiredViewAsType(source, R.id.tvDateStatus, "field 'tvDateStatus'", TextView.class);
    // Plain findViewById: a null result is allowed and the adapter checks for it.
    target.selectedInput = source.findViewById(R.id.selectedInput);

    // The item view's context is used, so colours follow its theme and resources.
    Context context = source.getContext();
    target.blue = ContextCompat.getColor(context, R.color.planning);
    target.orange = ContextCompat.getColor(context, R.color.orange);
    target.green = ContextCompat.getColor(context, R.color.green);
    target.black = ContextCompat.getColor(context, R.color.black);
    target.grey = ContextCompat.getColor(context, R.color.gris);
  }

  @Override
  @CallSuper
  public void unbind() {
    MiniFormModelInputListAdapter.MiniFormModelInputViewHolder target = this.target;
    // A second unbind call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDateCreation = null;
    target.tvTitle = null;
    target.tvSubTitle = null;
    target.tvStatus = null;
    target.tvDateStatus = null;
    target.selectedInput = null;
  }
}
