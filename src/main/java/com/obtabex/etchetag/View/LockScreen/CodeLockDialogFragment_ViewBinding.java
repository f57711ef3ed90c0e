/*
 * Wires CodeLockDialogFragment to its inflated layout. Each view is looked up by id and cast to
 * the declared field type. Utils.findRequiredView and findRequiredViewAsType throw when a view is
 * missing, so every bound view must exist in the layout. The validate, agency, emergency and
 * flashlight views get DebouncingOnClickListener wrappers that call the matching handler on the
 * fragment, and those views are kept here. unbind clears every field on the fragment and detaches
 * the four listeners.
 */
package com.obtabex.etchetag.View.LockScreen;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.poovam.pinedittextfield.LinePinField;
import com.obtabex.etchetag.R;

public class CodeLockDialogFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. unbind uses a null value here to detect a second
   * call.
   */
  private CodeLockDialogFragment target;

  /**
   * The clickable views are kept only so that unbind can remove their listeners.
   */
  private View btValiderView;
  private View btAppellerAgenceView;
  private View btUrgenceView;
  private View btFlashLightWikoView;

  @UiThread
  public CodeLockDialogFragment_ViewBinding(CodeLockDialogFragment target, View source) {
    this.target = target;

    // Reused for each view that is both a field and a click target: it is looked up once, cast,
    // stored and given its listener.
    View view;
    target.editCode = Utils.findRequiredViewAsType(source, R.id.editCodeDeverrouillage, "field 'editCode'", LinePinField.class);
    target.editNouveauCode = Utils.findRequiredViewAsType(source, R.id.editNouveauCodeDeverrouillage, "field 'editNouveauCode'", LinePinField.class);
    target.editNouveauCodeConfirm = Utils.findRequiredViewAsType(source, R.id.editNouveauCodeDeverrouillageConfirm, "field 'editNouveauCodeConfirm'", LinePinField.class);
    view = Utils.findRequiredView(source, R.id.btValider, "field 'btValider' and method 'onValiderClicked'");
    target.btValider = Utils.castView(view, R.id.btValider, "field 'btValider'", Button.class);
    btValiderView = view;
    // DebouncingOnClickListener drops a second click that arrives before the first one is
    // released. This prevents double submission of the code.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onValiderClicked();
      }
    });
    target.tvErrorMessage = Utils.findRequiredViewAsType(source, R.id.tvErrorMessage, "field 'tvErrorMessage'", TextView.class);
    target.layoutNouveauCode = Utils.findRequiredViewAsType(source, R.id.layoutNouveauCode, "field 'layoutNouveauCode'", RelativeLayout.class);
    target.layoutNouveauCode2 = Utils.findRequiredViewAsType(source, R.id.layoutNouveauCode2, "field 'layoutNouveauCode2'", RelativeLayout.class);
    target.checkBoxNouveauCode = Utils.findRequiredViewAsType(source, R.id.checkBoxNouveauCode, "field 'checkBoxNouveauCode'", CheckBox.class);
    target.layoutAppellerAgence = Utils.findRequiredViewAsType(source, R.id.layoutAppellerAgence, "field 'layoutAppellerAgence'", RelativeLayout.class);
    // Bound as a plain View with no cast, because the fragment only changes its visibility.
    target.tvAppellerAgence = Utils.findRequiredView(source, R.id.tvAppellerAgence, "field 'tvAppellerAgence'");
    view = Utils.findRequiredView(source, R.id.btAppelerAgence, "field 'btAppellerAgence' and method 'onAppellerAgenceClick'");
    target.btAppellerAgence = Utils.castView(view, R.id.btAppelerAgence, "field 'btAppellerAgence'", Button.class);
    btAppellerAgenceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAppellerAgenceClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btUrgence, "field 'btUrgence' and method 'onUrgenceButtonClicked'");
    target.btUrgence = Utils.castView(view, R.id.btUrgence, "field 'btUrgence'", Button.class);
    btUrgenceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUrgenceButtonClicked();
      }
    });
    target.ivLogo = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'ivLogo'", ImageView.class);
    target.chronoPlanningEnCours = Utils.findRequiredViewAsType(source, R.id.chrono_planing_en_cours, "field 'chronoPlanningEnCours'", Chronometer.class);
    // The flashlight button is an ImageView but still gets the same debounced click forwarding as
    // the real buttons.
    view = Utils.findRequiredView(source, R.id.btFlashLightWiko, "field 'btFlashLightWiko' and method 'onFlashLightButtonClicked'");
    target.btFlashLightWiko = Utils.castView(view, R.id.btFlashLightWiko, "field 'btFlashLightWiko'", ImageView.class);
    btFlashLightWikoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFlashLightButtonClicked();
      }
    });
    target.fabCallCodeLock = Utils.findRequiredViewAsType(source, R.id.fab_call_code_lock, "field 'fabCallCodeLock'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CodeLockDialogFragment target = this.target;
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields makes the fragment's null checks, such as those in onValiderClicked and
    // onCheckedChanged, treat the views as gone.
    target.editCode = null;
    target.editNouveauCode = null;
    target.editNouveauCodeConfirm = null;
    target.btValider = null;
    target.tvErrorMessage = null;
    target.layoutNouveauCode = null;
    target.layoutNouveauCode2 = null;
    target.checkBoxNouveauCode = null;
    target.layoutAppellerAgence = null;
    target.tvAppellerAgence = null;
    target.btAppellerAgence = null;
    target.btUrgence = null;
    target.ivLogo = null;
    target.chronoPlanningEnCours = null;
    target.btFlashLightWiko = null;
    target.fabCallCodeLock = null;

    // Listeners are removed so that the retained views no longer hold the fragment through the
    // anonymous classes.
    btValiderView.setOnClickListener(null);
    btValiderView = null;
    btAppellerAgenceView.setOnClickListener(null);
    btAppellerAgenceView = null;
    btUrgenceView.setOnClickListener(null);
    btUrgenceView = null;
    btFlashLightWikoView.setOnClickListener(null);
    btFlashLightWikoView = null;
  }
}
