/*
 * Links an ActivityDeclareIntervention to the views, colours and drawables its screen uses, and
 * later releases the view links. Built from the activity alone, it searches the window's decor
 * view, so the content view must already be set. The OK button is wired to valider, and every
 * other view is a required lookup that throws when its id is missing or, for typed lookups, when
 * the view has another class. Colours and drawables are resolved once from the root's context.
 * unbind nulls only the view fields and the button listener, and throws if called a second time.
 */
package com.obtabex.etchetag.View.DeclareIntervention;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class ActivityDeclareIntervention_ViewBinding implements Unbinder {
    private ActivityDeclareIntervention target;

    private View btOkView;

    @UiThread
    public ActivityDeclareIntervention_ViewBinding(ActivityDeclareIntervention target) {
        // The decor view is the window's top view, so every id in the activity's content can be
        // found beneath it.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ActivityDeclareIntervention_ViewBinding(final ActivityDeclareIntervention target, View source) {
        this.target = target;

        View view;
        // The error text names the field btValider, not the id btOk, so a missing-view message
        // points to the Java field.
        view = Utils.findRequiredView(source, R.id.btOk, "field 'btValider'");
        // castView throws if the btOk view is not a Button, and the untyped view is kept for the
        // listener.
        target.btValider = Utils.castView(view, R.id.btOk, "field 'btValider'", Button.class);
        // Kept so that unbind can detach the click listener after target is cleared.
        btOkView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // p0 is the clicked button, passed on so valider receives the view that triggered
                // it.
                target.valider(p0);
            }
        });
        target.radioFin = Utils.findRequiredViewAsType(source, R.id.radioFin, "field 'radioFin'", RadioButton.class);
        target.radioDebut = Utils.findRequiredViewAsType(source, R.id.radioDebut, "field 'radioDebut'", RadioButton.class);
        target.tvPortageRepas = Utils.findRequiredViewAsType(source, R.id.portage_repas_title, "field 'tvPortageRepas'", TextView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.txtfininter, "field 'tvTitle'", TextView.class);
        target.txtUsager = Utils.findRequiredViewAsType(source, R.id.txtUsager, "field 'txtUsager'", TextView.class);
        target.tvPlanPreviDebut = Utils.findRequiredViewAsType(source, R.id.planprevi_debut, "field 'tvPlanPreviDebut'", TextView.class);
        target.tvPlanPreviDebutTitle = Utils.findRequiredViewAsType(source, R.id.planprevi_debut_title, "field 'tvPlanPreviDebutTitle'", TextView.class);
        target.tvPlanPreviFin = Utils.findRequiredViewAsType(source, R.id.planprevi_fin, "field 'tvPlanPreviFin'", TextView.class);
        target.tvPlanPreviFinTitle = Utils.findRequiredViewAsType(source, R.id.planprevi_fin_title, "field 'tvPlanPreviFinTitle'", TextView.class);
        target.cvWarningUsagerInconnu = Utils.findRequiredViewAsType(source, R.id.warningArea, "field 'cvWarningUsagerInconnu'", CardView.class);
        target.ivPlanPreviStatus = Utils.findRequiredViewAsType(source, R.id.ic_planprevi_status, "field 'ivPlanPreviStatus'", ImageView.class);
        target.tvPlanPreviStatus = Utils.findRequiredViewAsType(source, R.id.planprevi_status, "field 'tvPlanPreviStatus'", TextView.class);
        target.tvTypeDeclaration = Utils.findRequiredViewAsType(source, R.id.type_declaration, "field 'tvTypeDeclaration'", TextView.class);
        // blocPlanPreviStatus and blocActivite are looked up as plain View, so no class check is
        // made for them.
        target.blocPlanPreviStatus = Utils.findRequiredView(source, R.id.bloc_planprevi_status, "field 'blocPlanPreviStatus'");
        target.blocActivite = Utils.findRequiredView(source, R.id.cvActivite, "field 'blocActivite'");
        target.spinnerActivite = Utils.findRequiredViewAsType(source, R.id.spActivite, "field 'spinnerActivite'", Spinner.class);
        target.tvActiviteTitle = Utils.findRequiredViewAsType(source, R.id.activiteTitle, "field 'tvActiviteTitle'", TextView.class);
        target.tvActiviteWarning = Utils.findRequiredViewAsType(source, R.id.activiteWarning, "field 'tvActiviteWarning'", TextView.class);
        target.cvCardBirthday = Utils.findRequiredViewAsType(source, R.id.cardBirthday, "field 'cvCardBirthday'", CardView.class);
        target.tvBirthdayTodayTitle = Utils.findRequiredViewAsType(source, R.id.birthday_today_title, "field 'tvBirthdayTodayTitle'", TextView.class);
        target.ivBirthdayIntervention = Utils.findRequiredViewAsType(source, R.id.ic_birthday_intervention, "field 'ivBirthdayIntervention'", ImageView.class);
        target.tvBirthdayTitle = Utils.findRequiredViewAsType(source, R.id.birthday_title, "field 'tvBirthdayTitle'", TextView.class);

      // Colours and drawables are resolved through the root view's context, so they follow its
      // theme and resources.
      Context context = source.getContext();
        // Stored as resolved ARGB ints, not resource ids, so the activity can apply them directly.
        target.prevuColor = ContextCompat.getColor(context,R.color.planning);
        target.nonPrevuColor = ContextCompat.getColor(context,R.color.red);
        target.startedColor = ContextCompat.getColor(context,R.color.orange);
        target.warningColor = ContextCompat.getColor(context,R.color.rose);
        target.dwPlanningNonPrevu = ContextCompat.getDrawable(context,R.drawable.ic_planning_non_prevu);
        target.dwPlanningPrevu = ContextCompat.getDrawable(context,R.drawable.ic_action_planning);
    }

    @Override
    @CallSuper
    public void unbind() {
        ActivityDeclareIntervention target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only view references are cleared; the colour ints and drawables set in the constructor
        // stay on the activity.
        target.btValider = null;
        target.radioFin = null;
        target.radioDebut = null;
        target.tvPortageRepas = null;
        target.tvTitle = null;
        target.txtUsager = null;
        target.tvPlanPreviDebut = null;
        target.tvPlanPreviDebutTitle = null;
        target.tvPlanPreviFin = null;
        target.tvPlanPreviFinTitle = null;
        target.cvWarningUsagerInconnu = null;
        target.ivPlanPreviStatus = null;
        target.tvPlanPreviStatus = null;
        target.tvTypeDeclaration = null;
        target.blocPlanPreviStatus = null;
        target.blocActivite = null;
        target.spinnerActivite = null;
        target.tvActiviteTitle = null;
        target.tvActiviteWarning = null;
        target.cvCardBirthday = null;
        target.tvBirthdayTodayTitle = null;
        target.ivBirthdayIntervention = null;
        target.tvBirthdayTitle = null;

        // btOkView cannot be null here, because findRequiredView would have thrown during
        // construction if btOk were missing.
        btOkView.setOnClickListener(null);
        btOkView = null;
    }

}
