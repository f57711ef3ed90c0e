/*
 * Binds FragmentHome's views, five click handlers and seven permission string arrays to a root
 * view, and reverses the view bindings on unbind. Each clickable view is stored in a field of this
 * class and given a debounced listener that forwards the clicked view to the fragment, except the
 * Bluetooth block, whose handler takes no argument. The digital clock is the one clickable view
 * the layout may lack, and both the constructor and unbind handle its absence. unbind may run only
 * once.
 */
package com.obtabex.etchetag.View.Home;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class FragmentHome_ViewBinding implements Unbinder {
  /**
   * Null after unbind; used to reject a second unbind.
   */
  private FragmentHome target;

  private View rlProgresslayoutView;

  private View ivDrawerView;

  private View digitalClockView;

  private View parameterLayoutView;

  private View blocBluetoothView;

  @UiThread
  public FragmentHome_ViewBinding(final FragmentHome target, View source) {
    this.target = target;

    target.iv_Home = Utils.findRequiredViewAsType(source, R.id.ivHome, "field 'iv_Home'", ImageView.class);
    target.progress_BarStatus = Utils.findRequiredViewAsType(source, R.id.progressBarStatus, "field 'progress_BarStatus'", ProgressBar.class);
    View view;
    // Required: a layout without Rlprogresslayout makes the bind throw IllegalStateException
    // naming this field and method.
    view = Utils.findRequiredView(source, R.id.Rlprogresslayout, "field 'Rl_progresslayout' and method 'openFragmentPlanning'");
    target.Rl_progresslayout = Utils.castView(view, R.id.Rlprogresslayout, "field 'Rl_progresslayout'", RelativeLayout.class);
    rlProgresslayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passes the clicked view, unlike the Accueil binding, whose openFragmentPlanning takes no
        // argument.
        target.openFragmentPlanning(p0);
      }
    });
    target.ivLogo = Utils.findRequiredViewAsType(source, R.id.logoImage, "field 'ivLogo'", ImageView.class);
    target.txt_ProgressStatus = Utils.findRequiredViewAsType(source, R.id.txtProgressStatus, "field 'txt_ProgressStatus'", TextView.class);
    target.llfooter = Utils.findRequiredViewAsType(source, R.id.llfooter, "field 'llfooter'", LinearLayout.class);
    target.layoutHomeMenuContent = Utils.findRequiredViewAsType(source, R.id.home_menu_content, "field 'layoutHomeMenuContent'", LinearLayout.class);
    target.gridViewButtons = Utils.findRequiredViewAsType(source, R.id.gridview_buttons, "field 'gridViewButtons'", RecyclerView.class);
    // Unlike the Accueil binding, the status banner is required here, so viewBandeauEtat is never
    // null after a successful bind.
    target.viewBandeauEtat = Utils.findRequiredViewAsType(source, R.id.bandeauEtat, "field 'viewBandeauEtat'", ViewBandeauEtat.class);
    // The drawer icon and parameter_layout are bound to methods only; no fragment field holds
    // them.
    view = Utils.findRequiredView(source, R.id.ivDrawer, "method 'openDrawer'");
    ivDrawerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openDrawer(p0);
      }
    });
    // Plain findViewById: layouts without digital_clock skip the listener and leave
    // digitalClockView null.
    view = source.findViewById(R.id.digital_clock);
    if (view != null) {
      digitalClockView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.digitalClockClick(p0);
        }
      });
    }
    view = Utils.findRequiredView(source, R.id.parameter_layout, "method 'onBtParamClick'");
    parameterLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtParamClick(p0);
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
    // The permission arrays are resolved from the source view's resources at bind time; unbind
    // leaves them set.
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
    FragmentHome target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_Home = null;
    target.progress_BarStatus = null;
    target.Rl_progresslayout = null;
    target.ivLogo = null;
    target.txt_ProgressStatus = null;
    target.llfooter = null;
    target.layoutHomeMenuContent = null;
    target.gridViewButtons = null;
    target.viewBandeauEtat = null;

    // The listeners are removed so that the views no longer reference the fragment through them.
    rlProgresslayoutView.setOnClickListener(null);
    rlProgresslayoutView = null;
    ivDrawerView.setOnClickListener(null);
    ivDrawerView = null;
    // Mirrors the optional lookup in the constructor, because the clock may never have been bound.
    if (digitalClockView != null) {
      digitalClockView.setOnClickListener(null);
      digitalClockView = null;
    }

    parameterLayoutView.setOnClickListener(null);
    parameterLayoutView = null;
    blocBluetoothView.setOnClickListener(null);
    blocBluetoothView = null;
  }
}
