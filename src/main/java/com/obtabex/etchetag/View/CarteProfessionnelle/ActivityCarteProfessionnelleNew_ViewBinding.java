/*
 * Binds an ActivityCarteProfessionnelleNew to its layout. Views under the root are stored into the
 * activity's fields, the back, home and rlback views get click listeners that call the activity's
 * handlers, and the white and black colors are resolved into int fields. unbind clears those
 * fields and listeners and may run only once. btTitle and ivHome are optional and may be absent;
 * every other lookup fails if its view is missing.
 */
package com.obtabex.etchetag.View.CarteProfessionnelle;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class ActivityCarteProfessionnelleNew_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, so a null here marks that the bindings were already released.
   */
  private ActivityCarteProfessionnelleNew target;

  private View ivBackView;
  private View ivHomeView;
  private View rlBackView;

  @UiThread
  public ActivityCarteProfessionnelleNew_ViewBinding(ActivityCarteProfessionnelleNew target) {
    // Uses the window's decor view as the root, so the content view must already be set when this
    // binding is created.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityCarteProfessionnelleNew_ViewBinding(final ActivityCarteProfessionnelleNew target,
      View source) {
    this.target = target;

    // The optional lookup leaves btTitle null when the layout has no such view, which matches its
    // @Nullable field.
    target.btTitle = Utils.findOptionalViewAsType(source, R.id.btTitle, "field 'btTitle'", Button.class);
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
    target.llHeader = Utils.findRequiredViewAsType(source, R.id.llheader, "field 'llHeader'", LinearLayout.class);
    View view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onivBackClick'");
    target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onivBackClick();
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.toolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    // Plain findViewById returns null instead of failing, so a layout without ivHome still binds
    // and ivHomeView stays null.
    view = source.findViewById(R.id.ivHome);
    if (view != null) {
      ivHomeView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onIvHomeClick();
        }
      });
    }
    // rlback has a handler but no field, so the view is kept only in rlBackView, which unbind
    // needs to detach the listener.
    view = Utils.findRequiredView(source, R.id.rlback, "method 'onRlBackClick'");
    rlBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRlBackClick();
      }
    });

    // Colors are read once from the source view's context and stored as ints, so later resource
    // changes do not reach these fields.
    Context context = source.getContext();
    target.white = ContextCompat.getColor(context, R.color.white);
    target.black = ContextCompat.getColor(context, R.color.black);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityCarteProfessionnelleNew target = this.target;
    // Throws on a second call, so unbind must run exactly once after a successful bind.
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
    target.llHeader = null;
    target.ivBack = null;
    target.tvTitle = null;
    target.toolbar = null;

    // ivBack and rlback are always bound by the constructor, so only ivHomeView needs a null
    // check.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    if (ivHomeView != null) {
      ivHomeView.setOnClickListener(null);
      ivHomeView = null;
    }
    rlBackView.setOnClickListener(null);
    rlBackView = null;
  }
}
