/*
 * Performs the view lookups behind ButterKnife.bind on the adapter. Each bound field is assigned
 * from the row view, and findRequired* throws when an id is missing or has the wrong type. The
 * four colour ints are resolved from resources through the row's context. unbind clears the view
 * fields and refuses a second call.
 */
package com.obtabex.etchetag.View.Complement;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class AdapterSaisiesComplementaires_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a repeated unbind is detected.
     */
    private AdapterSaisiesComplementaires target;

    @UiThread
    public AdapterSaisiesComplementaires_ViewBinding(AdapterSaisiesComplementaires target, View source) {
        this.target = target;

        target.mTvLibelle = Utils.findRequiredViewAsType(source, R.id.tvcomplement_libelle, "field 'mTvLibelle'", TextView.class);
        target.mTvValeur = Utils.findRequiredViewAsType(source, R.id.tvcomplement_valeur, "field 'mTvValeur'", TextView.class);
        target.mTvUnite = Utils.findRequiredViewAsType(source, R.id.tvcomplement_unite, "field 'mTvUnite'", TextView.class);
        target.mIbSignature = Utils.findRequiredView(source, R.id.ib_signature, "field 'mIbSignature'");
        target.mTvSignature = Utils.findRequiredViewAsType(source, R.id.tv_signature, "field 'mTvSignature'", TextView.class);
        target.ivCheckMark = Utils.findRequiredViewAsType(source, R.id.iv_check_mark, "field 'ivCheckMark'", ImageView.class);
        target.mBlocSubValue = Utils.findRequiredView(source, R.id.blocSubValue, "field 'mBlocSubValue'");
        target.mTvSubValue = Utils.findRequiredViewAsType(source, R.id.tvSubValue, "field 'mTvSubValue'", TextView.class);
        target.mTvSubUnite = Utils.findRequiredViewAsType(source, R.id.tvSubUnite, "field 'mTvSubUnite'", TextView.class);

        // The colours are read through the row view's context, so they follow that context's
        // resources and theme.
        Context context = source.getContext();
        target.whiteColor = ContextCompat.getColor(context, R.color.white);
        target.previColor = ContextCompat.getColor(context, R.color.planning);
        target.saisiColor = ContextCompat.getColor(context, R.color.dark);
        target.previModifieColor = ContextCompat.getColor(context, R.color.orange);
    }

    @Override
    @CallSuper
    public void unbind() {
        AdapterSaisiesComplementaires target = this.target;
        // Calling unbind a second time throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only view references are released; the colour ints keep their values.
        target.mTvLibelle = null;
        target.mTvValeur = null;
        target.mTvUnite = null;
        target.mIbSignature = null;
        target.mTvSignature = null;
        target.ivCheckMark = null;
        target.mBlocSubValue = null;
        target.mTvSubValue = null;
        target.mTvSubUnite = null;
    }
}
