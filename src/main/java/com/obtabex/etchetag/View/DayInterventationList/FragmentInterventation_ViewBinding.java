/*
 * Links a FragmentInterventation to the views of its layout and later undoes that link. The
 * constructor finds each view inside the given root, stores it in the fragment's fields and wires
 * the back area to onBackClick; unbind clears the fields and the listener, and can succeed only
 * once per binding.
 */
package com.obtabex.etchetag.View.DayInterventationList;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class FragmentInterventation_ViewBinding implements Unbinder {
    private FragmentInterventation target;

    private View rlbackView;

    @UiThread
    public FragmentInterventation_ViewBinding(final FragmentInterventation target, View source) {
        this.target = target;

        // findOptionalViewAsType leaves tv_Title null when tvTitle is absent from source, while
        // the required lookups below throw when their id is missing.
        target.tv_Title = Utils.findOptionalViewAsType(source, R.id.tvTitle, "field 'tv_Title'", TextView.class);
        target.pdrLayout = Utils.findRequiredView(source, R.id.pdr_bloc, "field 'pdrLayout'");
        target.tvPdr = Utils.findRequiredViewAsType(source, R.id.tv_NbRepas, "field 'tvPdr'", TextView.class);
        target.tvBonjour = Utils.findRequiredViewAsType(source, R.id.tv_bonjour, "field 'tvBonjour'", TextView.class);
        target.tvAuRevoir = Utils.findRequiredViewAsType(source, R.id.tv_aurevoir, "field 'tvAuRevoir'", TextView.class);
        // rlback is looked up without a requirement, so a layout without it gets no back listener
        // and rlbackView stays null, which unbind checks for.
        View view = source.findViewById(R.id.rlback);
        if (view != null) {
            rlbackView = view;
            // The debouncing listener drops a second tap that arrives before the first has been
            // handled, so onBackClick does not run twice for a double tap.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onBackClick();
                }
            });
        }
    }

    @Override
    @CallSuper
    public void unbind() {
        FragmentInterventation target = this.target;
        // The first unbind nulls this.target, so any later call lands here and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_Title = null;
        target.pdrLayout = null;
        target.tvPdr = null;
        target.tvBonjour = null;
        target.tvAuRevoir = null;

        if (rlbackView != null) {
            rlbackView.setOnClickListener(null);
            rlbackView = null;
        }
    }
}
