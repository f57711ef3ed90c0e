/*
 * Connects the dialog fragment's fields and click methods to views found in the given layout, and
 * undoes this in unbind. The constructor stores the spinner and btSuivant in the fragment and
 * sends clicks on bt_suivant and bt_cancel to onBtSuivantClick and onBtCancelClick. unbind clears
 * those fields and listeners and may be called only once.
 */
package com.obtabex.etchetag.View.Dialog;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class ActiviteSelectorDialogFragment_ViewBinding implements Unbinder {
  private ActiviteSelectorDialogFragment target;

  private View btSuivantView;
  private View btCancelView;

  @UiThread
  public ActiviteSelectorDialogFragment_ViewBinding(final ActiviteSelectorDialogFragment target, View source) {
    this.target = target;

    // Find views
    target.activiteSpinner = Utils.findRequiredViewAsType(source, R.id.spActivite, "field 'activiteSpinner'", Spinner.class);
    // bt_suivant is looked up once and serves both as the btSuivant field and as the click source.
    View suivantView = Utils.findRequiredView(source, R.id.bt_suivant, "field 'btSuivant' and method 'onBtSuivantClick'");
    target.btSuivant = Utils.castView(suivantView, R.id.bt_suivant, "field 'btSuivant'", Button.class);

    // Store the view and set onClick method
    this.btSuivantView = suivantView;
    // The debouncing listener ignores further clicks that arrive right after one is handled, so a
    // quick double tap calls the handler once.
    suivantView.setOnClickListener(new DebouncingOnClickListener() {

      @Override
      public void doClick(View p0) {
        target.onBtSuivantClick();
      }
    });
    // Find methods
    View cancelView = Utils.findRequiredView(source, R.id.bt_cancel, "method 'onBtCancelClick'");
    this.btCancelView = cancelView;
    cancelView.setOnClickListener(new DebouncingOnClickListener() {

      @Override
      public void doClick(View p0) {
        target.onBtCancelClick();
      }
    });
  }


  @Override
  @CallSuper
  public void unbind() {
    ActiviteSelectorDialogFragment target = this.target;
    // Clearing target first makes a second unbind fail with this exception rather than touch views
    // that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Unbind views
    target.activiteSpinner = null;
    target.btSuivant = null;

    // Remove listeners
    this.btSuivantView.setOnClickListener(null);
    this.btSuivantView = null;
    this.btCancelView.setOnClickListener(null);
    this.btCancelView = null;
  }
}
