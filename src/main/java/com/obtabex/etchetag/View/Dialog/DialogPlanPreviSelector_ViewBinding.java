/*
 * Attaches DialogPlanPreviSelector's views from its inflated layout and routes the two button
 * clicks and the checkbox change to its handler methods. unbind reverses this by clearing the
 * target's view fields and removing the listeners, and it may be called only once.
 */
package com.obtabex.etchetag.View.Dialog;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class DialogPlanPreviSelector_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which marks the bindings as cleared.
   */
  private DialogPlanPreviSelector target;

  /**
   * Each view given a listener is kept so unbind can remove that listener.
   */
  private View view7f0a0117;

  private View view7f0a00f0;

  private View view7f0a014d;

  @UiThread
  public DialogPlanPreviSelector_ViewBinding(final DialogPlanPreviSelector target, View source) {
    this.target = target;

    View view;
    // findRequiredView puts the description text into the error it raises when the id is absent.
    view = Utils.findRequiredView(source, R.id.btValidate, "field 'btValidate' and method 'onValidateClick'");
    target.btValidate = Utils.castView(view, R.id.btValidate, "field 'btValidate'", Button.class);
    view7f0a0117 = view;
    // ButterKnife's debouncing listener forwards clicks to doClick and drops repeated clicks that
    // arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onValidateClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btAnnuler, "field 'btAnnuler' and method 'onCancelClick'");
    target.btAnnuler = Utils.castView(view, R.id.btAnnuler, "field 'btAnnuler'", Button.class);
    view7f0a00f0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.cbNonPrevu, "field 'cbNonPrevu' and method 'onCheckedChanged'");
    target.cbNonPrevu = Utils.castView(view, R.id.cbNonPrevu, "field 'cbNonPrevu'", CheckBox.class);
    view7f0a014d = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChanged(p0, p1);
      }
    });
    // The list gets no listener, so no extra view field is kept for it.
    target.planPreviList = Utils.findRequiredViewAsType(source, R.id.planPreviList, "field 'planPreviList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogPlanPreviSelector target = this.target;
    // A second call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the fragment drop its references to the views.
    target.btValidate = null;
    target.btAnnuler = null;
    target.cbNonPrevu = null;
    target.planPreviList = null;

    view7f0a0117.setOnClickListener(null);
    view7f0a0117 = null;
    view7f0a00f0.setOnClickListener(null);
    view7f0a00f0 = null;
    ((CompoundButton) view7f0a014d).setOnCheckedChangeListener(null);
    view7f0a014d = null;
  }
}
