/*
 * Binds a fragment's inflated layout to that fragment's fields and click handlers. The constructor
 * looks up each view in `source`, stores it on `target`, and gives each clickable view a listener
 * that forwards to one `target` method. It also resolves two colours from the layout's context.
 * Every view that gets a listener is also kept in a field of this binding, so `unbind` can detach
 * the listener. `unbind` then clears those references and the target's view fields, and it throws
 * if called a second time.
 */
package com.obtabex.etchetag.View.TransmissionCibleeDarOptions;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

/**
 * One instance serves one fragment view; after `unbind` the instance cannot be reused.
 */
public class FragmentTransmissionCibleeDarOptions_ViewBinding implements Unbinder {
  private FragmentTransmissionCibleeDarOptions target;

  /**
   * These holders exist only so `unbind` can remove the listeners, because some clickable views
   * have no counterpart field on `target`.
   */
  private View signatureView;

  private View modifDonneeView;

  private View modifActionView;

  private View modifResultatView;

  /**
   * Stays null when the layout has no `btTitle`, so `unbind` must check it before use.
   */
  private View titleView;

  private View annulerView;

  private View validerView;

  @UiThread
  public FragmentTransmissionCibleeDarOptions_ViewBinding(
      final FragmentTransmissionCibleeDarOptions target, View source) {
    // Holding the target here lets `unbind` detect a repeat call, since it sets this field to
    // null.
    this.target = target;

    View view;
    // A missing id or a view of the wrong class throws here, and the quoted description appears in
    // that error message.
    target.tvCible = Utils.findRequiredViewAsType(source, R.id.tv_cible, "field 'tvCible'", TextView.class);
    // A single lookup feeds both the field and the click handler; `castView` then checks the type
    // before the assignment.
    view = Utils.findRequiredView(source, R.id.ib_icon_signature, "field 'ibSignature' and method 'onSignatureClick'");
    target.ibSignature = Utils.castView(view, R.id.ib_icon_signature, "field 'ibSignature'", ImageButton.class);
    signatureView = view;
    // ButterKnife's debouncing listener ignores a rapid second click, so `onSignatureClick` is not
    // triggered twice by a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignatureClick();
      }
    });
    target.tvTitreDonnee = Utils.findRequiredViewAsType(source, R.id.tv_donnee_titre, "field 'tvTitreDonnee'", TextView.class);
    target.tvTitreAction = Utils.findRequiredViewAsType(source, R.id.tv_action_titre, "field 'tvTitreAction'", TextView.class);
    target.tvTitreResultat = Utils.findRequiredViewAsType(source, R.id.tv_resultat_titre, "field 'tvTitreResultat'", TextView.class);
    target.ivIconDonnee = Utils.findRequiredViewAsType(source, R.id.iv_icon_donnee, "field 'ivIconDonnee'", ImageView.class);
    target.ivIconAction = Utils.findRequiredViewAsType(source, R.id.iv_icon_action, "field 'ivIconAction'", ImageView.class);
    target.ivIconResultat = Utils.findRequiredViewAsType(source, R.id.iv_icon_resultat, "field 'ivIconResultat'", ImageView.class);
    target.tvResumeDonnee = Utils.findRequiredViewAsType(source, R.id.tv_resume_donnee, "field 'tvResumeDonnee'", TextView.class);
    target.tvResumeAction = Utils.findRequiredViewAsType(source, R.id.tv_resume_action, "field 'tvResumeAction'", TextView.class);
    target.tvResumeResultat = Utils.findRequiredViewAsType(source, R.id.tv_resume_resultat, "field 'tvResumeResultat'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ib_modyfier_donnee, "field 'ibModifDonnee' and method 'onModifierDonneeClick'");
    target.ibModifDonnee = Utils.castView(view, R.id.ib_modyfier_donnee, "field 'ibModifDonnee'", ImageButton.class);
    modifDonneeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onModifierDonneeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_modyfier_action, "field 'ibModifAction' and method 'onModifierActionClick'");
    target.ibModifAction = Utils.castView(view, R.id.ib_modyfier_action, "field 'ibModifAction'", ImageButton.class);
    modifActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onModifierActionClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_modyfier_resultat, "field 'ibModifResultat' and method 'onModifierResultatClick'");
    target.ibModifResultat = Utils.castView(view, R.id.ib_modyfier_resultat, "field 'ibModifResultat'", ImageButton.class);
    modifResultatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onModifierResultatClick();
      }
    });
    // Unlike the other lookups, this is a plain `findViewById`, so a layout without `btTitle`
    // binds without error and simply has no title listener.
    view = source.findViewById(R.id.btTitle);
    if (view != null) {
      titleView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onTitleClick();
        }
      });
    }
    // This view is required but has no field on `target`; only its click handler is bound.
    view = Utils.findRequiredView(source, R.id.bt_annuler_dar, "method 'onAnnulerClick'");
    annulerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAnnulerClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_valider_dar, "method 'onValiderClick'");
    validerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onValiderClick();
      }
    });
    // Both colours are resolved once at bind time into ARGB ints, so `target` receives final
    // colour values rather than resource ids.
    Context context = source.getContext();
    target.tcColor = ContextCompat.getColor(context, R.color.tc_color);
    target.emptyColor = ContextCompat.getColor(context, R.color.grey);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentTransmissionCibleeDarOptions target = this.target;
    // A second `unbind` fails here instead of silently dereferencing null holders below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding's reference is cleared before the target's fields, so this instance no longer
    // points at the fragment.
    this.target = null;

    target.tvCible = null;
    target.ibSignature = null;
    target.tvTitreDonnee = null;
    target.tvTitreAction = null;
    target.tvTitreResultat = null;
    target.ivIconDonnee = null;
    target.ivIconAction = null;
    target.ivIconResultat = null;
    target.tvResumeDonnee = null;
    target.tvResumeAction = null;
    target.tvResumeResultat = null;
    target.ibModifDonnee = null;
    target.ibModifAction = null;
    target.ibModifResultat = null;

    // Removing each listener drops the anonymous listener's hold on `target`, so the views no
    // longer keep the fragment reachable.
    signatureView.setOnClickListener(null);
    signatureView = null;
    modifDonneeView.setOnClickListener(null);
    modifDonneeView = null;
    modifActionView.setOnClickListener(null);
    modifActionView = null;
    modifResultatView.setOnClickListener(null);
    modifResultatView = null;
    // This null check mirrors the optional lookup of `btTitle` in the constructor.
    if (titleView != null) {
      titleView.setOnClickListener(null);
      titleView = null;
    }
    annulerView.setOnClickListener(null);
    annulerView = null;
    validerView.setOnClickListener(null);
    validerView = null;
  }
}
