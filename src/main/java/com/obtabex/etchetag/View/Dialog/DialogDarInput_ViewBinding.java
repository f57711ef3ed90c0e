/*
 * Connects DialogDarInput to its inflated layout. The constructor looks up each required view by
 * id, stores it in the target's fields and sets click and focus listeners that call the target's
 * handler methods. Each view that gets a listener is also kept in a field here, so unbind can take
 * the listener off later. unbind clears the target's view fields and those listeners and may run
 * only once; a second call throws IllegalStateException.
 */
package com.obtabex.etchetag.View.Dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class DialogDarInput_ViewBinding implements Unbinder {
  private DialogDarInput target;

  private View view7f0a01b4;

  private View view7f0a02f3;

  private View view7f0a011e;

  private View view7f0a0133;

  private View view7f0a0206;

  /**
   * findRequiredView fails when an id is missing from the layout; the string passed with each
   * lookup names the fields and methods that needed that view, for the error message.
   */
  @UiThread
  public DialogDarInput_ViewBinding(DialogDarInput target, View source) {
    this.target = target;

    View view;
    // et_dar_input gets three bindings: the etDar field, a click handler and a focus handler.
    view = Utils.findRequiredView(source, R.id.et_dar_input, "field 'etDar', method 'onEditTextClick', and method 'onFocusChange'");
    target.etDar = Utils.castView(view, R.id.et_dar_input, "field 'etDar'", EditText.class);
    view7f0a01b4 = view;
    // DebouncingOnClickListener ignores clicks that come before its posted re-enable runs, so a
    // quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditTextClick();
      }
    });
    // The focus flag p1 is not passed on; onFocusChange reads etDar.hasFocus() itself.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange();
      }
    });
    target.lvListDico = Utils.findRequiredViewAsType(source, R.id.lv_dico, "field 'lvListDico'", ListView.class);
    target.icDownArrow = Utils.findRequiredViewAsType(source, R.id.ic_down_arrow, "field 'icDownArrow'", ImageView.class);
    target.tvTitleInput = Utils.findRequiredViewAsType(source, R.id.tv_title_dar_input, "field 'tvTitleInput'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_dico, "field 'dicoLayout' and method 'onDicoClick'");
    target.dicoLayout = Utils.castView(view, R.id.ll_dico, "field 'dicoLayout'", LinearLayout.class);
    view7f0a02f3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDicoClick();
      }
    });
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon_dar_input, "field 'ivIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.bt_annuler_dar_input, "method 'onCancelClick'");
    view7f0a011e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_valider_dar_input, "method 'onOkClick'");
    view7f0a0133 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_hide_keyboard, "method 'onHideKeyboardClick'");
    view7f0a0206 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHideKeyboardClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogDarInput target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before anything else, so any later unbind call hits the exception above.
    this.target = null;

    target.etDar = null;
    target.lvListDico = null;
    target.icDownArrow = null;
    target.tvTitleInput = null;
    target.dicoLayout = null;
    target.ivIcon = null;

    // Listeners are removed through the views stored here, because the target's fields were just
    // set to null.
    view7f0a01b4.setOnClickListener(null);
    view7f0a01b4.setOnFocusChangeListener(null);
    view7f0a01b4 = null;
    view7f0a02f3.setOnClickListener(null);
    view7f0a02f3 = null;
    view7f0a011e.setOnClickListener(null);
    view7f0a011e = null;
    view7f0a0133.setOnClickListener(null);
    view7f0a0133 = null;
    view7f0a0206.setOnClickListener(null);
    view7f0a0206 = null;
  }
}
