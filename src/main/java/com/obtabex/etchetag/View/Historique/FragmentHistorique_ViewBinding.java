/*
 * Connects FragmentHistorique's view fields to a view hierarchy. The constructor finds each view
 * by id in source and assigns it to the target. Required lookups throw when the view is absent or
 * of another type, while optional ones leave null. unbind must be called at most once: it clears
 * the target reference first and then every bound field.
 */
package com.obtabex.etchetag.View.Historique;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

/**
 * Binds FragmentHistorique's fields. spinFiltre and btTitle are optional (tablet layout only; on a
 * phone the filter spinner comes from the action bar menu), the others are required.
 */
public class FragmentHistorique_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind and serves as the marker that the bindings are cleared.
   */
  private FragmentHistorique target;

  @UiThread
  public FragmentHistorique_ViewBinding(FragmentHistorique target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is not in source or the view is not of the given
    // type, so these five must exist in every layout this fragment uses.
    target.mydate = Utils.findRequiredViewAsType(source, R.id.txtdate, "field 'mydate'", TextView.class);
    target.listPlanPrevi = Utils.findRequiredViewAsType(source, R.id.listhist, "field 'listPlanPrevi'", ListView.class);
    target.bfld = Utils.findRequiredViewAsType(source, R.id.bt_fld, "field 'bfld'", Button.class);
    target.bflg = Utils.findRequiredViewAsType(source, R.id.bt_flg, "field 'bflg'", Button.class);
    target.btAcceptPlanning = Utils.findRequiredViewAsType(source, R.id.bt_acquitte, "field 'btAcceptPlanning'", Button.class);
    // Optional lookups give null when the id is absent, so code that uses spinner or btTitle must
    // check for null.
    target.spinner = Utils.findOptionalViewAsType(source, R.id.spinFiltre, "field 'spinner'", Spinner.class);
    target.btTitle = Utils.findOptionalViewAsType(source, R.id.btTitle, "field 'btTitle'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentHistorique target = this.target;
    // A second unbind throws, because the target reference was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields keeps the fragment from holding views of a hierarchy that is being
    // released.
    target.mydate = null;
    target.listPlanPrevi = null;
    target.bfld = null;
    target.bflg = null;
    target.btAcceptPlanning = null;
    target.spinner = null;
    target.btTitle = null;
  }
}
