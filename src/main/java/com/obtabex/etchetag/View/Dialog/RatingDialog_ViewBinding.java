/*
 * Connects RatingDialog's fields and click methods to the views of an inflated layout, and later
 * disconnects them. The constructor looks up each required view by id, casts it, stores it in the
 * target's field and registers click listeners that forward to onOkClick and onNoCommentClick. It
 * also resolves three colors from the source view's context. unbind clears the view fields and
 * listeners and can succeed only once.
 */
package com.obtabex.etchetag.View.Dialog;

import android.content.Context;
import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class RatingDialog_ViewBinding implements Unbinder {
  /**
   * Cleared to null by unbind, which serves as the marker that bindings are gone.
   */
  private RatingDialog target;

  /**
   * Kept so unbind can remove the listener from this view.
   */
  private View view7f0a0365;

  private View view7f0a00e9;

  @UiThread
  public RatingDialog_ViewBinding(final RatingDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.rating_ok, "field 'okButton' and method 'onOkClick'");
    target.okButton = Utils.castView(view, R.id.rating_ok, "field 'okButton'", Button.class);
    view7f0a0365 = view;
    // The debouncing listener filters out repeated clicks in quick succession, so a double tap
    // does not run the save path twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onOkClick(clicked);
      }
    });
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.ratingbar, "field 'ratingBar'", RatingBar.class);
    target.tvConsigne = Utils.findRequiredViewAsType(source, R.id.tv_consigne, "field 'tvConsigne'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btNoComment, "field 'btNoComment' and method 'onNoCommentClick'");
    target.btNoComment = view;
    view7f0a00e9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNoCommentClick(clicked);
      }
    });

    Context context = source.getContext();
    target.transparent = ContextCompat.getColor(context, R.color.transparent);
    target.red = ContextCompat.getColor(context, R.color.red);
    target.dark = ContextCompat.getColor(context, R.color.dark);
  }

  @Override
  @CallSuper
  public void unbind() {
    RatingDialog target = this.target;
    // A second call fails here, since the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The color fields are ints and stay as they are; only the view references are released.
    target.okButton = null;
    target.ratingBar = null;
    target.tvConsigne = null;
    target.btNoComment = null;

    // Detaching the listeners stops the views from holding references back to the dialog.
    view7f0a0365.setOnClickListener(null);
    view7f0a0365 = null;
    view7f0a00e9.setOnClickListener(null);
    view7f0a00e9 = null;
  }
}
