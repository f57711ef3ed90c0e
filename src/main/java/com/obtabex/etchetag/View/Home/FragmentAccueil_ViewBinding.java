/*
 * Binds FragmentAccueil's views, click handlers and permission string arrays to a root view using
 * ButterKnife helpers, and undoes the view part on unbind. The constructor looks up each view in
 * source, stores it in the fragment's fields, keeps the three clickable views in its own fields
 * and attaches debounced listeners that call back into the fragment. unbind clears the fragment's
 * view fields and those listeners, and may be called only once per binding.
 */
package com.obtabex.etchetag.View.Home;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.CustomViews.ViewBandeauEtat;

public class FragmentAccueil_ViewBinding implements Unbinder {
  /**
   * Fragment receiving the bindings; unbind sets it to null, which is how a second unbind is
   * detected.
   */
  private FragmentAccueil target;

  private View rlProgresslayoutView;

  private View parameterLayoutView;

  /**
   * The Bluetooth block has no field on the fragment, so this is the only reference unbind can use
   * to remove its listener.
   */
  private View blocBluetoothView;

  @UiThread
  public FragmentAccueil_ViewBinding(final FragmentAccueil target, View source) {
    this.target = target;

    target.progress_BarStatus = Utils.findRequiredViewAsType(source, R.id.progressBarStatus, "field 'progress_BarStatus'", ProgressBar.class);
    View view;
    // findRequiredView throws IllegalStateException quoting this description if the id is absent,
    // so the layout must contain Rlprogresslayout.
    view = Utils.findRequiredView(source, R.id.Rlprogresslayout, "field 'Rl_progresslayout' and method 'openFragmentPlanning'");
    target.Rl_progresslayout = Utils.castView(view, R.id.Rlprogresslayout, "field 'Rl_progresslayout'", RelativeLayout.class);
    rlProgresslayoutView = view;
    // DebouncingOnClickListener drops further clicks until the main thread re-enables them, so a
    // quick double tap opens the planning only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openFragmentPlanning();
      }
    });
    target.txt_ProgressStatus = Utils.findRequiredViewAsType(source, R.id.txtProgressStatus, "field 'txt_ProgressStatus'", TextView.class);
    target.gridViewButtons = Utils.findRequiredViewAsType(source, R.id.gridview_buttons, "field 'gridViewButtons'", RecyclerView.class);
    // Optional lookup: viewBandeauEtat is null when the layout has no bandeauEtatTablet, so
    // fragment code must check it before use.
    target.viewBandeauEtat = Utils.findOptionalViewAsType(source, R.id.bandeauEtatTablet, "field 'viewBandeauEtat'", ViewBandeauEtat.class);
    view = Utils.findRequiredView(source, R.id.parameter_layout, "field 'parameterLayout' and method 'onParameterClick'");
    target.parameterLayout = view;
    parameterLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onParameterClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_bloc_bluetooth, "method 'onBluetoothClick'");
    blocBluetoothView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBluetoothClick();
      }
    });
    // The permission arrays come from the resources of the source view's context and are read once
    // per bind.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.calendarPermissions = res.getStringArray(R.array.calendarPermissions);
    target.callPermissions = res.getStringArray(R.array.callPermissions);
    target.storagePermissions = res.getStringArray(R.array.storagePermissions);
    target.locationPermissions = res.getStringArray(R.array.locationPermissions);
    target.contactPermissions = res.getStringArray(R.array.contactPermissions);
    target.smsPermissions = res.getStringArray(R.array.smsPermissions);
    target.appareilPhotoPermissions = res.getStringArray(R.array.appareilPhotoPermissions);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentAccueil target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progress_BarStatus = null;
    target.Rl_progresslayout = null;
    target.txt_ProgressStatus = null;
    target.gridViewButtons = null;
    target.viewBandeauEtat = null;
    target.parameterLayout = null;

    // Removing the listeners stops the views from keeping the anonymous listeners, and through
    // them the fragment, reachable after unbind.
    rlProgresslayoutView.setOnClickListener(null);
    rlProgresslayoutView = null;
    parameterLayoutView.setOnClickListener(null);
    parameterLayoutView = null;
    blocBluetoothView.setOnClickListener(null);
    blocBluetoothView = null;
  }
}
