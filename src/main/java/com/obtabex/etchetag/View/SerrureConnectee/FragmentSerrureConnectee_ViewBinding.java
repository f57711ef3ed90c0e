/*
 * Connects FragmentSerrureConnectee to its inflated layout. The constructor looks up each view by
 * id, stores it in the matching fragment field and attaches a click handler to the optional title
 * view. unbind reverses all of it. ButterKnife.bind in the fragment uses this class, so the fields
 * are filled before onCreateView reads them.
 */
package com.obtabex.etchetag.View.SerrureConnectee;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class FragmentSerrureConnectee_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the binding as cleared.
   */
  private FragmentSerrureConnectee target;

  /**
   * Kept only when the title view exists, so unbind can detach its listener.
   */
  private View btTitleView;

  @UiThread
  public FragmentSerrureConnectee_ViewBinding(final FragmentSerrureConnectee target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws, naming the field, if the id is absent from the layout or the
    // view has another type.
    target.txtChez = Utils.findRequiredViewAsType(source, R.id.txtChez, "field 'txtChez'", TextView.class);
    target.txtDate = Utils.findRequiredViewAsType(source, R.id.txtDate, "field 'txtDate'", TextView.class);
    target.btLock = Utils.findRequiredViewAsType(source, R.id.lockLayoutButton, "field 'btLock'", RelativeLayout.class);
    target.lockIndicator = Utils.findRequiredViewAsType(source, R.id.lockIndicator, "field 'lockIndicator'", ImageView.class);
    target.iconLock = Utils.findRequiredViewAsType(source, R.id.ic_lock, "field 'iconLock'", ImageView.class);
    target.iconUnlock = Utils.findRequiredViewAsType(source, R.id.ic_unlock, "field 'iconUnlock'", ImageView.class);
    target.iconError = Utils.findRequiredViewAsType(source, R.id.ic_error, "field 'iconError'", ImageView.class);
    target.nameLock = Utils.findRequiredViewAsType(source, R.id.lockNameText, "field 'nameLock'", TextView.class);
    target.icoBattery = Utils.findRequiredViewAsType(source, R.id.ic_battery, "field 'icoBattery'", ImageView.class);
    target.icoBatteryCritical = Utils.findRequiredViewAsType(source, R.id.ic_battery_critical, "field 'icoBatteryCritical'", ImageView.class);
    target.progressBarLock = Utils.findRequiredViewAsType(source, R.id.lockButtonProgressBar, "field 'progressBarLock'", ProgressBar.class);
    target.textInfo = Utils.findRequiredViewAsType(source, R.id.txtInfo, "field 'textInfo'", TextView.class);
    target.unlockButton = Utils.findRequiredViewAsType(source, R.id.unlockButton, "field 'unlockButton'", Button.class);
    target.lockButton = Utils.findRequiredViewAsType(source, R.id.lockButton, "field 'lockButton'", Button.class);
    // The title is optional, matching @Optional on onTitleClick: without it no listener is set and
    // no error is raised.
    view = source.findViewById(R.id.btTitle);
    if (view != null) {
      btTitleView = view;
      // DebouncingOnClickListener drops rapid repeated clicks, so a double tap calls onTitleClick
      // only once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onTitleClick();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentSerrureConnectee target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the fragment's references to the old view tree.
    target.txtChez = null;
    target.txtDate = null;
    target.btLock = null;
    target.lockIndicator = null;
    target.iconLock = null;
    target.iconUnlock = null;
    target.iconError = null;
    target.nameLock = null;
    target.icoBattery = null;
    target.icoBatteryCritical = null;
    target.progressBarLock = null;
    target.textInfo = null;
    target.unlockButton = null;
    target.lockButton = null;

    if (btTitleView != null) {
      btTitleView.setOnClickListener(null);
      btTitleView = null;
    }
  }
}
