/*
 * Connects a FamilleIntervExtFragment to its inflated view. The constructor looks up the tab
 * layout and pager, hooks the optional title button to onTitleClick, and resolves the two colours;
 * unbind undoes the view links. The constructor must run before the fragment uses its view fields,
 * and unbind may run only once per binding.
 */
package com.obtabex.etchetag.View.FamilleIntervenantExterneUsager;

import android.content.Context;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.obtabex.etchetag.R;

public class FamilleIntervExtFragment_ViewBinding implements Unbinder {
  private FamilleIntervExtFragment target;

  private View btTitleView;

  @UiThread
  public FamilleIntervExtFragment_ViewBinding(final FamilleIntervExtFragment target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or has the wrong type, so both views must
    // exist in the layout.
    target.mTabs = Utils.findRequiredViewAsType(source, R.id.tb_famille_interv_ext, "field 'mTabs'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_famille_interv_ext, "field 'mViewPager'", ViewPager.class);
    View view;
    view = source.findViewById(R.id.btTitle);
    // btTitle may be absent; the view is kept only when it is found, so that unbind can remove its
    // listener.
    if (view != null) {
      btTitleView = view;
      // The debouncing listener drops clicks that arrive in quick succession.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onTitleClick();
        }
      });
    }
    Context context = source.getContext();
    target.normalColor = ContextCompat.getColor(context, R.color.gris);
    target.selectedColor = ContextCompat.getColor(context, R.color.darkBeneficiaire);
  }

  @Override
  @CallSuper
  public void unbind() {
    FamilleIntervExtFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabs = null;
    target.mViewPager = null;

    if (btTitleView != null) {
      btTitleView.setOnClickListener(null);
      btTitleView = null;
    }
  }
}
