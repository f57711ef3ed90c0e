/*
 * Binds three optional views of a ConsoDataViewHolder from its row by id, and clears them again on
 * unbind. An optional lookup leaves its field null when the id is absent from the layout.
 */
package com.obtabex.etchetag.View.Adapters;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class AdapterConsoData$ConsoDataViewHolder_ViewBinding implements Unbinder {
  private AdapterConsoData.ConsoDataViewHolder target;

  @UiThread
  public AdapterConsoData$ConsoDataViewHolder_ViewBinding(AdapterConsoData.ConsoDataViewHolder target,
      View source) {
    this.target = target;

    target.rlAppConso = Utils.findOptionalViewAsType(source, R.id.relativ_layout_app_conso, "field 'rlAppConso'", RelativeLayout.class);
    target.txtNameAppConso = Utils.findOptionalViewAsType(source, R.id.text_name_app_conso, "field 'txtNameAppConso'", TextView.class);
    target.txtConsoApp = Utils.findOptionalViewAsType(source, R.id.text_conso_app, "field 'txtConsoApp'", TextView.class);
  }

  /**
   * Clears the holder's fields and drops the target. A second call finds the target null and
   * throws IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    AdapterConsoData.ConsoDataViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlAppConso = null;
    target.txtNameAppConso = null;
    target.txtConsoApp = null;
  }
}
