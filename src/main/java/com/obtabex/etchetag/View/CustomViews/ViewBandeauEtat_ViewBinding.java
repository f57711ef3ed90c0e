/*
 * Looks up twenty child views of a ViewBandeauEtat by resource id and assigns them to its fields,
 * then sets the same fields back to null on unbind. Each lookup is checked by id and expected
 * class. A layout missing one of these ids, or using another view type for one, fails at binding
 * time instead of leaving a null field. The binding holds the target only until unbind, which can
 * succeed once.
 */
package com.obtabex.etchetag.View.CustomViews;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

/**
 * <p>ViewBandeauEtat_ViewBinding class.</p>
 */
public class ViewBandeauEtat_ViewBinding implements Unbinder {
    private ViewBandeauEtat target;

    /**
     * <p>Constructor for ViewBandeauEtat_ViewBinding.</p>
     *
     * @param target a {@link com.obtabex.etchetag.View.CustomViews.ViewBandeauEtat} object.
     */
    @UiThread
    public ViewBandeauEtat_ViewBinding(ViewBandeauEtat target) {
        // The target is also the source, so the ids are searched inside the ViewBandeauEtat's own
        // view hierarchy.
        this(target, target);
    }

    /**
     * <p>Constructor for ViewBandeauEtat_ViewBinding.</p>
     *
     * @param target a {@link com.obtabex.etchetag.View.CustomViews.ViewBandeauEtat} object.
     * @param source a {@link android.view.View} object.
     */
    @UiThread
    public ViewBandeauEtat_ViewBinding(ViewBandeauEtat target, View source) {
        this.target = target;

        // Lookups run in field order. The first missing id aborts the constructor, and the fields
        // before it stay assigned.
        target.blocEtat = Utils.findRequiredViewAsType(source, R.id.blocEtat, "field 'blocEtat'", RelativeLayout.class);
        target.tvDateEtat = Utils.findRequiredViewAsType(source, R.id.tv_DateEtat, "field 'tvDateEtat'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_Time, "field 'tvTime'", TextView.class);
        target.tvTourneeVisitDetails = Utils.findRequiredViewAsType(source, R.id.tv_TourneeVisitDetails, "field 'tvTourneeVisitDetails'", TextView.class);
        target.tvTourneeNbVisites = Utils.findRequiredViewAsType(source, R.id.tv_TourneeNbVisites, "field 'tvTourneeNbVisites'", TextView.class);
        target.tvTourneeHeureDepart = Utils.findRequiredViewAsType(source, R.id.tv_TourneeHeureDepart, "field 'tvTourneeHeureDepart'", TextView.class);
        target.tvPortageRepasNbRepas = Utils.findRequiredViewAsType(source, R.id.tv_PortageRepasNbRepas, "field 'tvPortageRepasNbRepas'", TextView.class);
        target.tvTourneeEnCoursDepuis = Utils.findRequiredViewAsType(source, R.id.tv_tourneeEnCoursDepuis, "field 'tvTourneeEnCoursDepuis'", TextView.class);
        // This id must resolve to a DigitalChronometer, the custom view that shows elapsed time; a
        // plain TextView there would fail the type check.
        target.digitalChronometer = Utils.findRequiredViewAsType(source, R.id.digital_chronometer, "field 'digitalChronometer'", DigitalChronometer.class);
        target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tv_Duration, "field 'tvDuration'", TextView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_Name, "field 'tvName'", TextView.class);
        target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_Address, "field 'tvAddress'", TextView.class);
        target.rlEtat = Utils.findRequiredViewAsType(source, R.id.rl_etat, "field 'rlEtat'", RelativeLayout.class);
        target.tvEtat = Utils.findRequiredViewAsType(source, R.id.tv_Etat, "field 'tvEtat'", TextView.class);
        target.rlBirthday = Utils.findRequiredViewAsType(source, R.id.rl_birthday, "field 'rlBirthday'", RelativeLayout.class);
        target.tvBirthday = Utils.findRequiredViewAsType(source, R.id.tv_birthday, "field 'tvBirthday'", TextView.class);
        target.rlInformation = Utils.findRequiredViewAsType(source, R.id.rl_information, "field 'rlInformation'", RelativeLayout.class);
        target.rlMap = Utils.findRequiredViewAsType(source, R.id.rl_map, "field 'rlMap'", RelativeLayout.class);
        target.mrlTimeBloc = Utils.findRequiredViewAsType(source, R.id.rlTimeBloc, "field 'mrlTimeBloc'", RelativeLayout.class);
        // This is the last lookup. The unbind method below mirrors this list one for one, so a
        // field added here needs a matching null assignment there.
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    }

    /** {@inheritDoc} */
    @Override
    @CallSuper
    public void unbind() {
        ViewBandeauEtat target = this.target;
        // The reference is cleared before the fields, so a second unbind throws instead of nulling
        // the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every bound field means the target no longer refers to the views after
        // unbinding.
        target.blocEtat = null;
        target.tvDateEtat = null;
        target.tvTime = null;
        target.tvTourneeVisitDetails = null;
        target.tvTourneeNbVisites = null;
        target.tvTourneeHeureDepart = null;
        target.tvPortageRepasNbRepas = null;
        target.tvTourneeEnCoursDepuis = null;
        target.digitalChronometer = null;
        target.tvDuration = null;
        target.tvName = null;
        target.tvAddress = null;
        target.rlEtat = null;
        target.tvEtat = null;
        target.rlBirthday = null;
        target.tvBirthday = null;
        target.rlInformation = null;
        target.rlMap = null;
        target.mrlTimeBloc = null;
        target.progressBar = null;
    }
}
