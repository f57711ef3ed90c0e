/*
 * Links `DetailPlanningFragment`'s fields to the views of its layout, attaches click handlers,
 * reads four colours, and undoes the view links and listeners in `unbind`. Required lookups fail
 * when their id is missing from the layout. `btTitle` and `ibMessage` are looked up with
 * `findViewById`, and they get a listener only when found. Every handler extends ButterKnife's
 * `DebouncingOnClickListener`, so a burst of taps on these views reaches the fragment as a single
 * call.
 */
package com.obtabex.etchetag.View.PlannindDetail;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.obtabex.etchetag.R;

public class DetailPlanningFragment_ViewBinding implements Unbinder {
  private DetailPlanningFragment target;

  /**
   * Kept so `unbind` can detach the listeners. The title and message entries stay null when those
   * views are absent.
   */
  private View btScanView;
  private View btTitleView;
  private View ibMessageView;

  @UiThread
  public DetailPlanningFragment_ViewBinding(final DetailPlanningFragment target, View source) {
    this.target = target;

    target.txtDate = Utils.findRequiredViewAsType(source, R.id.txtDate, "field 'txtDate'", TextView.class);
    View view;
    // The error text names both the field and the method, because this view feeds both.
    view = Utils.findRequiredView(source, R.id.btScan, "field 'btScan' and method 'onBtScanClick'");
    target.btScan = Utils.castView(view, R.id.btScan, "field 'btScan'", ImageButton.class);
    btScanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtScanClick();
      }
    });
    target.txtLibelleStatus = Utils.findRequiredViewAsType(source, R.id.txtLibelleStatus, "field 'txtLibelleStatus'", TextView.class);
    target.txtHeuresPrevues = Utils.findRequiredViewAsType(source, R.id.txtHeuresPrevues, "field 'txtHeuresPrevues'", TextView.class);
    target.txtHeuresEffectuees = Utils.findRequiredViewAsType(source, R.id.txtHeuresEffectuees, "field 'txtHeuresEffectuees'", TextView.class);
    target.viewStatus = Utils.findRequiredView(source, R.id.status, "field 'viewStatus'");
    target.txtChez = Utils.findRequiredViewAsType(source, R.id.txtChez, "field 'txtChez'", TextView.class);
    target.txtNomPrenom = Utils.findRequiredViewAsType(source, R.id.txtUsagerNomPrenom, "field 'txtNomPrenom'", TextView.class);
    target.txtTypePlanPrevi = Utils.findRequiredViewAsType(source, R.id.txtTypeIntervention, "field 'txtTypePlanPrevi'", TextView.class);
    target.txtTypePlanPreviLabel = Utils.findRequiredViewAsType(source, R.id.txtType, "field 'txtTypePlanPreviLabel'", TextView.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.planningSubFragbmentContainer, "field 'mViewPager'", ViewPager.class);
    target.mTabs = Utils.findRequiredViewAsType(source, R.id.planningSubFragbmentSlidingTabs, "field 'mTabs'", TabLayout.class);
    // Optional view: it may be missing from some layouts, so the listener below is attached only
    // when it is present.
    view = source.findViewById(R.id.btTitle);
    target.btTitle = Utils.castView(view, R.id.btTitle, "field 'btTitle'", TextView.class);
    if (view != null) {
      btTitleView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onTitleClick();
        }
      });
    }
    target.tvBirthDay = Utils.findRequiredViewAsType(source, R.id.birthday, "field 'tvBirthDay'", TextView.class);
    target.tvActivite = Utils.findRequiredViewAsType(source, R.id.tvActivite, "field 'tvActivite'", TextView.class);
    target.blocActivite = Utils.findRequiredView(source, R.id.lytActivite, "field 'blocActivite'");
    // Optional in the same way as the title view, with the same null check before attaching the
    // click handler.
    view = source.findViewById(R.id.ibMessage);
    target.ibMessage = Utils.castView(view, R.id.ibMessage, "field 'ibMessage'", ImageButton.class);
    if (view != null) {
      ibMessageView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onMessageClicked();
        }
      });
    }
    // Colours are resolved once against the view's context and stored as ints. `blue` comes from
    // the planning colour resource.
    Context context = source.getContext();
    target.orange = ContextCompat.getColor(context, R.color.orange);
    target.green = ContextCompat.getColor(context, R.color.green);
    target.blue = ContextCompat.getColor(context, R.color.planning);
    target.grey = ContextCompat.getColor(context, R.color.darkGrey);
  }

  @Override
  @CallSuper
  public void unbind() {
    DetailPlanningFragment target = this.target;
    // A second call throws, because the first call nulls the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtDate = null;
    target.btScan = null;
    target.txtLibelleStatus = null;
    target.txtHeuresPrevues = null;
    target.txtHeuresEffectuees = null;
    target.viewStatus = null;
    target.txtChez = null;
    target.txtNomPrenom = null;
    target.txtTypePlanPrevi = null;
    target.txtTypePlanPreviLabel = null;
    target.mViewPager = null;
    target.mTabs = null;
    target.btTitle = null;
    target.tvBirthDay = null;
    target.tvActivite = null;
    target.blocActivite = null;
    target.ibMessage = null;

    // `btScanView` is always set, because its lookup is required. The two optional views are
    // detached only if they were found.
    btScanView.setOnClickListener(null);
    btScanView = null;
    if (btTitleView != null) {
      btTitleView.setOnClickListener(null);
      btTitleView = null;
    }
    if (ibMessageView != null) {
      ibMessageView.setOnClickListener(null);
      ibMessageView = null;
    }
  }
}
