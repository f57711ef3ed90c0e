/*
 * Connects a menu-button view holder's five view fields to views looked up by id in an inflated
 * item, and clears them again. The constructor looks up each id as optional, so an id missing from
 * the layout leaves its field null instead of failing. unbind() nulls the same fields and drops
 * the target, so a second unbind() call throws because the target is already gone.
 */
package com.obtabex.etchetag.View.Adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.CustomViews.ProgressWheel;

public class AdapterMenuButton$MenuButtonViewHolder_ViewBinding implements Unbinder {
  private AdapterMenuButton.MenuButtonViewHolder target;

  @UiThread
  public AdapterMenuButton$MenuButtonViewHolder_ViewBinding(AdapterMenuButton.MenuButtonViewHolder target,
      View source) {
    this.target = target;

    // The quoted text names the field in the error raised when a view is found but has the wrong
    // type.
    target.RblocLine = Utils.findOptionalViewAsType(source, R.id.blocLine, "field 'RblocLine'", RelativeLayout.class);
    target.ImageButton = Utils.findOptionalViewAsType(source, R.id.imageButton, "field 'ImageButton'", ImageView.class);
    target.NotifButton = Utils.findOptionalViewAsType(source, R.id.notifButton, "field 'NotifButton'", TextView.class);
    target.NameButton = Utils.findOptionalViewAsType(source, R.id.nameButton, "field 'NameButton'", TextView.class);
    target.ProgressWheel = Utils.findOptionalViewAsType(source, R.id.progressWheel, "field 'ProgressWheel'", ProgressWheel.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdapterMenuButton.MenuButtonViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.RblocLine = null;
    target.ImageButton = null;
    target.NotifButton = null;
    target.NameButton = null;
    target.ProgressWheel = null;
  }
}
