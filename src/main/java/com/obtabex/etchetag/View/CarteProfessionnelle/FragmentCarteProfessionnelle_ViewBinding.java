/*
 * Connects the fragment's annotated fields to views in an inflated layout and wires the title
 * button to onTitleClick; unbind undoes all of it. The constructor looks up each id in the source
 * view. btTitle goes through castView, which accepts a null view, and gets a listener only when it
 * is present. Every other field uses findRequiredViewAsType, which in Butter Knife throws when the
 * view is absent or of the wrong type. unbind may run once: it nulls every bound field and removes
 * the click listener.
 */
package com.obtabex.etchetag.View.CarteProfessionnelle;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class FragmentCarteProfessionnelle_ViewBinding implements Unbinder {
    private FragmentCarteProfessionnelle target;

    /**
     * Kept only so that unbind can detach the listener from the same view.
     */
    private View btTitleView;

    @UiThread
    public FragmentCarteProfessionnelle_ViewBinding(final FragmentCarteProfessionnelle target, View source) {
        this.target = target;

        View view;
        view = source.findViewById(R.id.btTitle);
        target.btTitle = Utils.castView(view, R.id.btTitle, "field 'btTitle'", Button.class);
        if (view != null) {
            btTitleView = view;
            // Butter Knife's debouncing listener ignores repeat clicks that arrive before the
            // current click has been handled, so rapid taps close the level only once.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onTitleClick();
                }
            });
        }
        target.ivBackgroundImage = Utils.findRequiredViewAsType(source, R.id.ivCarteProfessionnelleBg, "field 'ivBackgroundImage'", ImageView.class);
        target.ivIdentityImage = Utils.findRequiredViewAsType(source, R.id.ivPhotoIdentite, "field 'ivIdentityImage'", ImageView.class);
        target.tvNomSalarie = Utils.findRequiredViewAsType(source, R.id.tvNomSalarie, "field 'tvNomSalarie'", TextView.class);
        target.tvPrenomSalarie = Utils.findRequiredViewAsType(source, R.id.tvPrenomSalarie, "field 'tvPrenomSalarie'", TextView.class);
        target.tvNomAgence = Utils.findRequiredViewAsType(source, R.id.tvNomAgence, "field 'tvNomAgence'", TextView.class);
        target.tvTelephoneAgence = Utils.findRequiredViewAsType(source, R.id.tvTelephoneAgence, "field 'tvTelephoneAgence'", TextView.class);
        target.tvAdresseAgence = Utils.findRequiredViewAsType(source, R.id.tvAdresseAgence, "field 'tvAdresseAgence'", TextView.class);
        target.tvCodePostalAgence = Utils.findRequiredViewAsType(source, R.id.tvCodePostalAgence, "field 'tvCodePostalAgence'", TextView.class);
        target.tvVilleAgence = Utils.findRequiredViewAsType(source, R.id.tvVilleAgence, "field 'tvVilleAgence'", TextView.class);
        target.tvProfession = Utils.findRequiredViewAsType(source, R.id.tvProfession, "field 'tvProfession'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FragmentCarteProfessionnelle target = this.target;
        // Clearing target right after this check makes a second unbind throw instead of nulling
        // fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btTitle = null;
        target.ivBackgroundImage = null;
        target.ivIdentityImage = null;
        target.tvNomSalarie = null;
        target.tvPrenomSalarie = null;
        target.tvNomAgence = null;
        target.tvTelephoneAgence = null;
        target.tvAdresseAgence = null;
        target.tvCodePostalAgence = null;
        target.tvVilleAgence = null;
        target.tvProfession = null;

        // Null when the layout had no title button, so there is no listener to remove.
        if (btTitleView != null) {
            btTitleView.setOnClickListener(null);
            btTitleView = null;
        }
    }
}
