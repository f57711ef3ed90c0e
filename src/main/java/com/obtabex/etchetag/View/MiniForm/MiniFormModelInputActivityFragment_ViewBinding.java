/*
 * Binds the mini-form input fragment's views by id, attaches click handlers that call the
 * fragment's methods, and copies color resources into its int fields. btTitle is optional and the
 * other views are required. unbind nulls every field and removes every listener it attached, so it
 * must run only once per binding.
 */
package com.obtabex.etchetag.View.MiniForm;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class MiniFormModelInputActivityFragment_ViewBinding implements Unbinder {
  private MiniFormModelInputActivityFragment target;

  /**
   * Each clickable view is kept so unbind can detach its listener.
   */
  private View btTitleClickView;
  private View tvUsagerClickView;
  private View usagerLayoutClickView;
  private View btValiderClickView;
  private View btAnnulerClickView;

  @UiThread
  public MiniFormModelInputActivityFragment_ViewBinding(final MiniFormModelInputActivityFragment target,
      View source) {
    this.target = target;

    View view;
    // Looked up with plain findViewById rather than as required, so a layout without btTitle
    // leaves the field null and gets no listener.
    view = source.findViewById(R.id.btTitle);
    target.btTitle = Utils.castView(view, R.id.btTitle, "field 'btTitle'", Button.class);
    if (view != null) {
      btTitleClickView = view;
      // ButterKnife's debouncing listener drops rapid repeat clicks before doClick runs.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onTitleClick();
        }
      });
    }
    // The text and its surrounding layout both respond to taps, but each calls its own fragment
    // method.
    view = Utils.findRequiredView(source, R.id.tvUsager, "field 'tvUsager' and method 'onSelectUsagerTextClick'");
    target.tvUsager = Utils.castView(view, R.id.tvUsager, "field 'tvUsager'", TextView.class);
    tvUsagerClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectUsagerTextClick();
      }
    });
    // Bound without a click handler here.
    target.ibSelectUsager = Utils.findRequiredViewAsType(source, R.id.ibSelectUsager, "field 'ibSelectUsager'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.usagerLayout, "field 'usagerLayout' and method 'onSelectUsagerClick'");
    target.usagerLayout = Utils.castView(view, R.id.usagerLayout, "field 'usagerLayout'", LinearLayout.class);
    usagerLayoutClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectUsagerClick();
      }
    });
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tvStatus, "field 'tvStatus'", TextView.class);
    target.tvDateCreation = Utils.findRequiredViewAsType(source, R.id.tvDateCreation, "field 'tvDateCreation'", TextView.class);
    target.tvDateCloture = Utils.findRequiredViewAsType(source, R.id.tvDateCloture, "field 'tvDateCloture'", TextView.class);
    target.rvListesZones = Utils.findRequiredViewAsType(source, R.id.rvListeZones, "field 'rvListesZones'", RecyclerView.class);
    // Kept as a plain View, with no cast to a specific widget type.
    target.headerLayout = Utils.findRequiredView(source, R.id.headerLayout, "field 'headerLayout'");
    // Valider calls validateMiniForm, and Annuler calls cancel.
    view = Utils.findRequiredView(source, R.id.btValider, "field 'btValider' and method 'validateMiniForm'");
    target.btValider = Utils.castView(view, R.id.btValider, "field 'btValider'", Button.class);
    btValiderClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.validateMiniForm();
      }
    });
    view = Utils.findRequiredView(source, R.id.btAnnuler, "field 'btAnnuler' and method 'cancel'");
    target.btAnnuler = Utils.castView(view, R.id.btAnnuler, "field 'btAnnuler'", Button.class);
    btAnnulerClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
    // The signature control is bound as a plain View and gets no listener here.
    target.btSignature = Utils.findRequiredView(source, R.id.ib_signature, "field 'btSignature'");
    target.tvSignature = Utils.findRequiredViewAsType(source, R.id.tv_signature, "field 'tvSignature'", TextView.class);
    target.ivCheck = Utils.findRequiredViewAsType(source, R.id.iv_check_mark, "field 'ivCheck'", ImageView.class);

    // Each color is resolved once from the layout's context. Some field names differ from their
    // resources: blue reads R.color.planning and grey reads R.color.gris.
    Context context = source.getContext();
    target.classicRose = ContextCompat.getColor(context, R.color.classicRose);
    target.sweetCorn = ContextCompat.getColor(context, R.color.sweetCorn);
    target.white = ContextCompat.getColor(context, R.color.white);
    target.blue = ContextCompat.getColor(context, R.color.planning);
    target.orange = ContextCompat.getColor(context, R.color.orange);
    target.green = ContextCompat.getColor(context, R.color.green);
    target.black = ContextCompat.getColor(context, R.color.black);
    target.grey = ContextCompat.getColor(context, R.color.gris);
    target.dark = ContextCompat.getColor(context, R.color.dark);
  }

  @Override
  @CallSuper
  public void unbind() {
    MiniFormModelInputActivityFragment target = this.target;
    // Calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btTitle = null;
    target.tvUsager = null;
    target.ibSelectUsager = null;
    target.usagerLayout = null;
    target.tvStatus = null;
    target.tvDateCreation = null;
    target.tvDateCloture = null;
    target.rvListesZones = null;
    target.headerLayout = null;
    target.btValider = null;
    target.btAnnuler = null;
    target.btSignature = null;
    target.tvSignature = null;
    target.ivCheck = null;

    // Only btTitle needs a null check, since the other click views were found as required.
    if (btTitleClickView != null) {
      btTitleClickView.setOnClickListener(null);
      btTitleClickView = null;
    }
    tvUsagerClickView.setOnClickListener(null);
    tvUsagerClickView = null;
    usagerLayoutClickView.setOnClickListener(null);
    usagerLayoutClickView = null;
    btValiderClickView.setOnClickListener(null);
    btValiderClickView = null;
    btAnnulerClickView.setOnClickListener(null);
    btAnnulerClickView = null;
  }
}
