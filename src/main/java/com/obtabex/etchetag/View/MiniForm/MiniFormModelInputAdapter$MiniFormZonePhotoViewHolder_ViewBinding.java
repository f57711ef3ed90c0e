/*
 * Fills the seven view fields of the photo row holder from its row view, and unbind nulls them
 * again. No click handling is wired here; the holder's constructor attaches its own listeners
 * right after binding, so it depends on these fields being set first.
 */
package com.obtabex.etchetag.View.MiniForm;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class MiniFormModelInputAdapter$MiniFormZonePhotoViewHolder_ViewBinding implements Unbinder {
  private MiniFormModelInputAdapter.MiniFormZonePhotoViewHolder target;

  @UiThread
  public MiniFormModelInputAdapter$MiniFormZonePhotoViewHolder_ViewBinding(MiniFormModelInputAdapter.MiniFormZonePhotoViewHolder target,
      View source) {
    this.target = target;

    target.tvLabel = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'tvLabel'", TextView.class);
    target.tvRequied = Utils.findRequiredView(source, R.id.tv_requis, "field 'tvRequied'");
    target.tvFile = Utils.findRequiredViewAsType(source, R.id.tv_file, "field 'tvFile'", TextView.class);
    target.ibPhoto = Utils.findRequiredViewAsType(source, R.id.ib_take_photo, "field 'ibPhoto'", ImageButton.class);
    // photoLayout is looked up as a plain View, so any widget type with that id is accepted, while
    // the other lookups also check the class.
    target.photoLayout = Utils.findRequiredView(source, R.id.photoLayout, "field 'photoLayout'");
    target.ivPhotoPreview = Utils.findRequiredViewAsType(source, R.id.iv_photo_preview, "field 'ivPhotoPreview'", ImageView.class);
    target.btDisplayPhoto = Utils.findRequiredViewAsType(source, R.id.button_display_photo, "field 'btDisplayPhoto'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MiniFormModelInputAdapter.MiniFormZonePhotoViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before the fields so a second unbind throws rather than clearing twice.
    this.target = null;

    target.tvLabel = null;
    target.tvRequied = null;
    target.tvFile = null;
    target.ibPhoto = null;
    target.photoLayout = null;
    target.ivPhotoPreview = null;
    target.btDisplayPhoto = null;
  }
}
