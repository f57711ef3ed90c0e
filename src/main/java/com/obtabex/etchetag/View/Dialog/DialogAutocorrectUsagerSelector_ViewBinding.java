/*
 * Connects the dialog's view fields to the views in its inflated layout. It also sends clicks on
 * the validate and cancel buttons to onValidateClick and onCancelClick. The constructor does the
 * lookup and wiring; unbind undoes it.
 */
package com.obtabex.etchetag.View.Dialog;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class DialogAutocorrectUsagerSelector_ViewBinding implements Unbinder {
    private DialogAutocorrectUsagerSelector target;

    /**
     * The button views are kept here so unbind can remove their click listeners after the dialog's
     * fields have been set to null.
     */
    private View btValidateView;
    private View btAnnulerView;

    @UiThread
    public DialogAutocorrectUsagerSelector_ViewBinding(final DialogAutocorrectUsagerSelector target, View source) {
        this.target = target;

        // Each lookup is required: a missing or wrongly typed view in the layout fails here at
        // bind time, not later as a null field.
        target.lvAutocorrectUsagerHighPriorityList = Utils.findRequiredViewAsType(source, R.id.autocorrectUsagerHightPriorityList, "field 'lvAutocorrectUsagerHighPriorityList'", ListView.class);
        target.lvAutocorrectUsagerLowPriorityList  = Utils.findRequiredViewAsType(source, R.id.autocorrectUsagerLowPriorityList, "field 'lvAutocorrectUsagerLowPriorityList'", ListView.class);
        // One lookup serves two purposes: the view becomes the btValidate field and also gets the
        // click handler.
        View view = Utils.findRequiredView(source, R.id.btValidate, "field 'btValidate' and method 'onValidateClick'");
        target.btValidate = Utils.castView(view, R.id.btValidate, "field 'btValidate'", Button.class);

        btValidateView = view;
        // The debouncing listener filters rapid repeat clicks, so one press does not call
        // onValidateClick, and so the listener and dismiss, more than once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) { target.onValidateClick(); }
        });

        target.tvUsagerHighPriority         = Utils.findRequiredViewAsType(source,  R.id.txtUsagerHighPriorityList, "field 'tvUsagerHighPriority'", TextView.class);
        target.tvUsagerLowPriority          = Utils.findRequiredViewAsType(source,  R.id.txtUsagerLowPriorityList, "field 'tvUsagerLowPriority'", TextView.class);
        target.cbInconnu                    = Utils.findRequiredViewAsType(source,  R.id.cbInconnu, "field 'cbInconnu'", CheckBox.class);
        // lytInconnuSelector gets only its field here. The dialog's initListeners attaches its
        // click handler.
        target.lytInconnuSelector           = Utils.findRequiredViewAsType(source,  R.id.inconnuSelectorItem, "field 'lytInconnuSelector'", RelativeLayout.class);

        // Cancel has no field in the dialog; the view is looked up only to attach onCancelClick.
        view = Utils.findRequiredView(source, R.id.btAnnuler, "method 'onCancelClick'");

        btAnnulerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) { target.onCancelClick(); }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        DialogAutocorrectUsagerSelector target = this.target;
        // A second unbind throws: after the first call, target is null.
        if (target == null) { throw new IllegalStateException("Bindings already cleared."); }
        this.target = null;

        target.lvAutocorrectUsagerHighPriorityList = null;
        target.lvAutocorrectUsagerLowPriorityList  = null;
        target.btValidate                           = null;
        target.tvUsagerHighPriority                 = null;
        target.tvUsagerLowPriority                  = null;
        target.cbInconnu                            = null;
        target.lytInconnuSelector                   = null;

        // The listeners are removed so the views no longer reference the handlers, which reach the
        // dialog.
        btValidateView.setOnClickListener(null);
        btValidateView = null;

        btAnnulerView.setOnClickListener(null);
        btAnnulerView = null;
    }
}
