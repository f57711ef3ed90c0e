/*
 * Connects an UsagerDetailFragment to the views of its inflated layout. The constructor looks up
 * each view under a root view, stores it in the fragment's fields and attaches click listeners
 * that call the fragment's handlers, and unbind undoes all of it. Required views must exist under
 * source or the lookup fails, while ibMessage and btTitle are optional and wired only when
 * present. The binder holds the target and the clicked views between the two calls, and unbind may
 * run only once.
 */
package com.obtabex.etchetag.View.BeneficiaireDetail;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.obtabex.etchetag.R;

public class UsagerDetailFragment_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind, so a null here marks that the bindings were already released.
     */
    private UsagerDetailFragment target;

    /**
     * These views are kept only so unbind can detach their listeners; ibMessageView and
     * btTitleView stay null when the layout lacks those views.
     */
    private View btScanView;
    private View ibMessageView;
    private View btTitleView;

    @UiThread
    public UsagerDetailFragment_ViewBinding(final UsagerDetailFragment target, View source) {
        this.target = target;

        target.titre = Utils.findRequiredViewAsType(source, R.id.title,
                "field 'titre'", TextView.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.usagerSubFragbmentContainer,
                "field 'mViewPager'", ViewPager.class);
        target.mTabs = Utils.findRequiredViewAsType(source, R.id.usagerSubFragbmentSlidingTabs,
                "field 'mTabs'", TabLayout.class);
        target.layoutBlocScanManuel = Utils.findRequiredViewAsType(source, R.id.blocScanManuel,
                "field 'layoutBlocScanManuel'", RelativeLayout.class);

        // One lookup serves both the btScan field and its click handler, hence the combined
        // description used in the error if the view is missing.
        View view = Utils.findRequiredView(source, R.id.btScan,
                "field 'btScan' and method 'onBtScanClick'");
        target.btScan = Utils.castView(view, R.id.btScan,
                "field 'btScan'", ImageButton.class);
        btScanView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onBtScanClick();
            }
        });

        target.tvLibelleScan = Utils.findRequiredViewAsType(source, R.id.tvLibelleScan,
                "field 'tvLibelleScan'", TextView.class);
        target.tvEnCours = Utils.findRequiredViewAsType(source, R.id.tvEnCoursWarning,
                "field 'tvEnCours'", TextView.class);
        target.tvBirthDay = Utils.findRequiredViewAsType(source, R.id.birthday,
                "field 'tvBirthDay'", TextView.class);
        // Plain findViewById returns null instead of failing, so a layout without ibMessage still
        // binds and onMessageClicked is simply never wired.
        view = source.findViewById(R.id.ibMessage);
        if (view != null) {
            ibMessageView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onMessageClicked();
                }
            });
        }
        view = source.findViewById(R.id.btTitle);
        if (view != null) {
            btTitleView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onTitleClick();
                }
            });
        }
    }

    @Override
    @CallSuper
    public void unbind() {
        UsagerDetailFragment target = this.target;
        // Throws on a second call, so the owner must call unbind exactly once after a successful
        // bind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titre = null;
        target.mViewPager = null;
        target.mTabs = null;
        target.layoutBlocScanManuel = null;
        target.btScan = null;
        target.tvLibelleScan = null;
        target.tvEnCours = null;
        target.tvBirthDay = null;

        // The constructor always sets btScanView, so unlike the two optional views below it needs
        // no null check.
        btScanView.setOnClickListener(null);
        btScanView = null;
        if (ibMessageView != null) {
            ibMessageView.setOnClickListener(null);
            ibMessageView = null;
        }
        if (btTitleView != null) {
            btTitleView.setOnClickListener(null);
            btTitleView = null;
        }
    }
}
