/*
 * Fills UsagerDetailActivity's beneColor field. The two shorter constructors both delegate to the
 * context form, which reads the beneficiaire color resource through ContextCompat. Only a resource
 * value is bound, so unbind has nothing to release.
 */
package com.obtabex.etchetag.View.BeneficiaireDetail;

import android.content.Context;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;

import com.obtabex.etchetag.R;

public class UsagerDetailActivity_ViewBinding implements Unbinder {

    @UiThread
    public UsagerDetailActivity_ViewBinding(UsagerDetailActivity target) {
        this(target, target);
    }

    @Deprecated
    @UiThread
    public UsagerDetailActivity_ViewBinding(UsagerDetailActivity target, View source) {
        this(target, source.getContext());
    }

    @UiThread
    public UsagerDetailActivity_ViewBinding(UsagerDetailActivity target, Context context) {
        target.beneColor = ContextCompat.getColor(context, R.color.beneficiaire);
    }

    @Override
    @CallSuper
    public void unbind() {
    }
}
