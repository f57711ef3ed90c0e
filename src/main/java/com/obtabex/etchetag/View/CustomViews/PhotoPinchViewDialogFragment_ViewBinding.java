/*
 * Binds the view with id tivImage into the dialog fragment's vImage field on construction and
 * clears that field on unbind.
 */
package com.obtabex.etchetag.View.CustomViews;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ortiz.touchview.TouchImageView;
import com.obtabex.etchetag.R;

/**
 * <p>PhotoPinchViewDialogFragment_ViewBinding class.</p>
 */
public class PhotoPinchViewDialogFragment_ViewBinding implements Unbinder {
  private PhotoPinchViewDialogFragment target;

  /**
   * <p>Constructor for PhotoPinchViewDialogFragment_ViewBinding.</p>
   *
   * @param target a {@link com.obtabex.etchetag.View.CustomViews.PhotoPinchViewDialogFragment} object.
   * @param source a {@link android.view.View} object.
   */
  @UiThread
  public PhotoPinchViewDialogFragment_ViewBinding(PhotoPinchViewDialogFragment target, View source) {
    this.target = target;

    // Fails with an exception if the source has no view with this id, or if that view is not a
    // TouchImageView.
    target.vImage = Utils.findRequiredViewAsType(source, R.id.tivImage, "field 'vImage'", TouchImageView.class);
  }

  /** {@inheritDoc} */
  @Override
  @CallSuper
  public void unbind() {
    PhotoPinchViewDialogFragment target = this.target;
    // Unbinding twice throws, because the first call drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vImage = null;
  }
}
