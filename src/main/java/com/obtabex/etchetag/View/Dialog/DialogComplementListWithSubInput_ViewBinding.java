/*
 * Links each view field of DialogComplementListWithSubInput to its view in the inflated layout by
 * id, and clears those fields when unbound.
 */
package com.obtabex.etchetag.View.Dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

import kankan.wheel.widget.WheelView;

public class DialogComplementListWithSubInput_ViewBinding implements Unbinder {
  private DialogComplementListWithSubInput target;

  @UiThread
  public DialogComplementListWithSubInput_ViewBinding(DialogComplementListWithSubInput target, View source) {
    this.target = target;

    // Each lookup is required: ButterKnife throws if the id is missing or has the wrong type,
    // naming the field in the message.
    target.wvListeItem = Utils.findRequiredViewAsType(source, R.id.wvListeItem, "field 'wvListeItem'", WheelView.class);
    // The two blocks are kept as plain View, with no type cast.
    target.blocSubNum = Utils.findRequiredView(source, R.id.blocSubNumeric, "field 'blocSubNum'");
    target.wvPartieEntiere = Utils.findRequiredViewAsType(source, R.id.wvSubPartieEntiere, "field 'wvPartieEntiere'", WheelView.class);
    target.wvPartieDecimale = Utils.findRequiredViewAsType(source, R.id.wvSubPartieDecimale, "field 'wvPartieDecimale'", WheelView.class);
    target.tvSubSeparateur = Utils.findRequiredViewAsType(source, R.id.tvSubSeparator, "field 'tvSubSeparateur'", TextView.class);
    target.tvSubUnite = Utils.findRequiredViewAsType(source, R.id.tvSubUnite, "field 'tvSubUnite'", TextView.class);
    target.blocSubString = Utils.findRequiredView(source, R.id.blocSubString, "field 'blocSubString'");
    target.edSubString = Utils.findRequiredViewAsType(source, R.id.etSubString, "field 'edSubString'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogComplementListWithSubInput target = this.target;
    // A second unbind throws instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first so that a later call is detected.
    this.target = null;

    // Nulling the fields drops the dialog's references to the views.
    target.wvListeItem = null;
    target.blocSubNum = null;
    target.wvPartieEntiere = null;
    target.wvPartieDecimale = null;
    target.tvSubSeparateur = null;
    target.tvSubUnite = null;
    target.blocSubString = null;
    target.edSubString = null;
  }
}
