/*
 * Binds a meal-delivery row holder to its view: each field is looked up by resource id in the row
 * view, and the green and black colors are read from the view's context. The constructor fills the
 * holder, and unbind later clears its view references. Unbind may be called only once per binding.
 */
package com.obtabex.etchetag.View.Adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class AdapterPortageRepas$PortageRepasViewHolder_ViewBinding implements Unbinder {
  /**
   * Stays set until unbind runs; null afterwards marks the bindings as already cleared.
   */
  private AdapterPortageRepas.PortageRepasViewHolder target;

  @UiThread
  public AdapterPortageRepas$PortageRepasViewHolder_ViewBinding(
      AdapterPortageRepas.PortageRepasViewHolder target, View source) {
    this.target = target;

    // Optional lookup: if the row layout lacks this id, the field is left null instead of the
    // lookup failing, which matches the @Nullable fields in the holder.
    target.RblocLine = Utils.findOptionalViewAsType(source, R.id.blocLine, "field 'RblocLine'", RelativeLayout.class);
    target.textVisitNumber = Utils.findOptionalViewAsType(source, R.id.visiteNumber, "field 'textVisitNumber'", TextView.class);
    target.textLibelle = Utils.findOptionalViewAsType(source, R.id.txtLibelle, "field 'textLibelle'", TextView.class);
    target.textSousLibelle = Utils.findOptionalViewAsType(source, R.id.txtSousLibelle, "field 'textSousLibelle'", TextView.class);
    target.textRepasNumber = Utils.findOptionalViewAsType(source, R.id.repasNumber, "field 'textRepasNumber'", TextView.class);
    target.icone_repas = Utils.findOptionalViewAsType(source, R.id.icone_repas, "field 'icone_repas'", ImageView.class);
    // Colors are resolved once per holder, from the same context the row view was inflated with.
    Context context = source.getContext();
    target.green = ContextCompat.getColor(context, R.color.green);
    target.black = ContextCompat.getColor(context, R.color.black);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdapterPortageRepas.PortageRepasViewHolder target = this.target;
    // A second unbind call lands here because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the view references are cleared; green and black are plain ints and keep their values.
    target.RblocLine = null;
    target.textVisitNumber = null;
    target.textLibelle = null;
    target.textSousLibelle = null;
    target.textRepasNumber = null;
    target.icone_repas = null;
  }
}
