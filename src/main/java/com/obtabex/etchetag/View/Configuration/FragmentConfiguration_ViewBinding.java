/*
 * Binds a FragmentConfiguration fragment to its inflated layout and later unbinds it. The
 * constructor looks up each view under source and stores it in the target's fields. It attaches
 * DebouncingOnClickListener callbacks that forward clicks to the target's handler methods, then
 * reads four colors through the source view's context. The five clickable views are also kept in
 * this object's own fields, so unbind() can detach their listeners without going through the
 * target. unbind() may run only once; afterwards the target's view fields are null.
 */
package com.obtabex.etchetag.View.Configuration;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class FragmentConfiguration_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind(), so it also marks whether bindings are still live.
   */
  private FragmentConfiguration target;

  /**
   * Stays null when the layout has no btTitle view, because that view is looked up as optional.
   */
  private View btTitleView;

  /**
   * These view fields exist only so unbind() can remove the click listeners it attached.
   */
  private View rlWifiBlocView;

  private View rlBluetoothBlocView;

  private View swichNfcView;

  private View writeSettingsView;

  @UiThread
  public FragmentConfiguration_ViewBinding(final FragmentConfiguration target, View source) {
    this.target = target;

    View view;
    // Plain findViewById makes btTitle optional: a missing view leaves the target field null
    // instead of throwing, and no listener is attached.
    view = source.findViewById(R.id.btTitle);
    target.btTitle = Utils.castView(view, R.id.btTitle, "field 'btTitle'", Button.class);
    if (view != null) {
      btTitleView = view;
      // Forwards the clicked view to the handler; rapid repeat clicks are dropped by the
      // debouncing base class.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onTitleClick(p0);
        }
      });
    }
    // Required lookup: throws if the view is missing or has another type, and the message names
    // the field.
    target.sbLuminosite = Utils.findRequiredViewAsType(source, R.id.seekbar_luminosite, "field 'sbLuminosite'", SeekBar.class);
    target.sbSonnerie = Utils.findRequiredViewAsType(source, R.id.seekbar_son_sonnerie, "field 'sbSonnerie'", SeekBar.class);
    target.sbNotification = Utils.findRequiredViewAsType(source, R.id.seekbar_son_notification, "field 'sbNotification'", SeekBar.class);
    target.sbMedia = Utils.findRequiredViewAsType(source, R.id.seekbar_son_media, "field 'sbMedia'", SeekBar.class);
    target.sbAlarme = Utils.findRequiredViewAsType(source, R.id.seekbar_son_alarme, "field 'sbAlarme'", SeekBar.class);
    target.swichWifi = Utils.findRequiredViewAsType(source, R.id.switch_wifi, "field 'swichWifi'", Switch.class);
    target.tvBluetooth = Utils.findRequiredViewAsType(source, R.id.tv_bluetooth, "field 'tvBluetooth'", TextView.class);
    target.spinnerMiseEnVeille = Utils.findRequiredViewAsType(source, R.id.spinner_mise_en_veille, "field 'spinnerMiseEnVeille'", Spinner.class);
    target.permissionInfoLayout = Utils.findRequiredViewAsType(source, R.id.ll_permission_info, "field 'permissionInfoLayout'", LinearLayout.class);
    // The view is fetched untyped first so the same reference can be cast for the field, kept for
    // unbind() and given a listener; the description names both uses for error messages.
    view = Utils.findRequiredView(source, R.id.rl_bloc_wifi, "field 'rlWifiBloc' and method 'onWifiBlockClick'");
    target.rlWifiBloc = Utils.castView(view, R.id.rl_bloc_wifi, "field 'rlWifiBloc'", RelativeLayout.class);
    rlWifiBlocView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWifiBlockClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_bloc_bluetooth, "field 'rlbluetoothBloc' and method 'onBluetoothBlockClick'");
    target.rlbluetoothBloc = Utils.castView(view, R.id.rl_bloc_bluetooth, "field 'rlbluetoothBloc'", RelativeLayout.class);
    rlBluetoothBlocView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBluetoothBlockClick(p0);
      }
    });
    target.rlNfcBloc = Utils.findRequiredViewAsType(source, R.id.rl_bloc_nfc, "field 'rlNfcBloc'", RelativeLayout.class);
    target.llNfcBloc = Utils.findRequiredViewAsType(source, R.id.ll_nfc_bloc, "field 'llNfcBloc'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.switch_nfc, "field 'swichNFC' and method 'onNfcSwitchClick'");
    target.swichNFC = Utils.castView(view, R.id.switch_nfc, "field 'swichNFC'", Switch.class);
    swichNfcView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNfcSwitchClick(p0);
      }
    });
    target.affichageBlockLayout = Utils.findRequiredViewAsType(source, R.id.ll_bloc_affichage, "field 'affichageBlockLayout'", LinearLayout.class);
    // Bound only to a handler, with no target field, and the handler is called without the view
    // argument.
    view = Utils.findRequiredView(source, R.id.bt_config_write_settings, "method 'onConfigWriteSettingsButtonClick'");
    writeSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfigWriteSettingsButtonClick();
      }
    });
    // Colors are resolved once at bind time from the source view's context, so later theme or
    // configuration changes are not picked up here.
    Context context = source.getContext();
    target.whiteColor = ContextCompat.getColor(context, R.color.white);
    target.lightGreyColor = ContextCompat.getColor(context, R.color.grey);
    target.blue = ContextCompat.getColor(context, R.color.dialogBlue);
    target.darkGrey = ContextCompat.getColor(context, R.color.darkGrey);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentConfiguration target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so a second call hits the exception above.
    this.target = null;

    target.btTitle = null;
    target.sbLuminosite = null;
    target.sbSonnerie = null;
    target.sbNotification = null;
    target.sbMedia = null;
    target.sbAlarme = null;
    target.swichWifi = null;
    target.tvBluetooth = null;
    target.spinnerMiseEnVeille = null;
    target.permissionInfoLayout = null;
    target.rlWifiBloc = null;
    target.rlbluetoothBloc = null;
    target.rlNfcBloc = null;
    target.llNfcBloc = null;
    target.swichNFC = null;
    target.affichageBlockLayout = null;

    // Only btTitle needs a null check; the other four views were required lookups, so the
    // constructor guarantees they are non-null.
    if (btTitleView != null) {
      btTitleView.setOnClickListener(null);
      btTitleView = null;
    }
    rlWifiBlocView.setOnClickListener(null);
    rlWifiBlocView = null;
    rlBluetoothBlocView.setOnClickListener(null);
    rlBluetoothBlocView = null;
    swichNfcView.setOnClickListener(null);
    swichNfcView = null;
    writeSettingsView.setOnClickListener(null);
    writeSettingsView = null;
  }
}
