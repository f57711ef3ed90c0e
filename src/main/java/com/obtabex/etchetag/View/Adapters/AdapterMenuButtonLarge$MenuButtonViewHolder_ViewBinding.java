/*
 * Binds the five optional views of a large menu button row to the matching fields of its view
 * holder, and clears them again. The constructor fills each field by resource id from the row
 * view. unbind nulls the same fields. unbind works only once: a second call finds target already
 * null and throws IllegalStateException.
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

public class AdapterMenuButtonLarge$MenuButtonViewHolder_ViewBinding implements Unbinder {
  private AdapterMenuButtonLarge.MenuButtonViewHolder target;

  @UiThread
  public AdapterMenuButtonLarge$MenuButtonViewHolder_ViewBinding(
      AdapterMenuButtonLarge.MenuButtonViewHolder target, View source) {
    this.target = target;

    // findOptionalViewAsType returns null when the id is not in the inflated layout, which is why
    // the holder fields are @Nullable. The quoted text names the field in the error raised when a
    // view has the wrong type.
    target.RblocLine = Utils.findOptionalViewAsType(source, R.id.blocLine, "field 'RblocLine'", RelativeLayout.class);
    target.ImageButton = Utils.findOptionalViewAsType(source, R.id.imageButton, "field 'ImageButton'", ImageView.class);
    target.NotifButton = Utils.findOptionalViewAsType(source, R.id.notifButton, "field 'NotifButton'", TextView.class);
    target.NameButton = Utils.findOptionalViewAsType(source, R.id.nameButton, "field 'NameButton'", TextView.class);
    target.ProgressWheel = Utils.findOptionalViewAsType(source, R.id.progressWheel, "field 'ProgressWheel'", ProgressWheel.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is copied and the field is nulled before the views are cleared, so the holder is
    // released even though its own fields are reset afterwards.
    AdapterMenuButtonLarge.MenuButtonViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.RblocLine = null;
    target.ImageButton = null;
    target.NotifButton = null;
    target.NameButton = null;
    target.ProgressWheel = null;
  }
}
