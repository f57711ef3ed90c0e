/*
 * Binds the views of a layout to fields of a DetailPlanningUsagerGeneralSubFragment and sends
 * clicks on eight of them to the fragment's handler methods. The constructor does every lookup and
 * listener hookup in one pass over the source view. unbind undoes that work. Each clicked view is
 * also kept in a private field of this class, because unbind first nulls the fragment's fields and
 * then needs these references to remove the listeners. An instance can be unbound only once; a
 * second unbind throws.
 */
package com.obtabex.etchetag.View.DetailPlanningUsagerSubFragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class DetailPlanningUsagerGeneralSubFragment_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the views; null after unbind, which is how a repeated unbind is
   * detected.
   */
  private DetailPlanningUsagerGeneralSubFragment target;

  /**
   * Same object as target.btMap, kept here so unbind can still reach it after the fragment's field
   * has been nulled.
   */
  private View btMapView;

  private View btNavigationView;

  private View btTelTravailView;

  private View btTelDomicileView;

  private View btTelMobileView;

  private View btMapsCarView;

  private View btMapsWalkView;

  private View btMapsBikeView;

  /**
   * The source must be the root of a layout that holds every id used below; ButterKnife's
   * findRequired* calls throw as soon as one id is missing, so a layout change that drops a view
   * breaks binding at runtime.
   */
  @UiThread
  public DetailPlanningUsagerGeneralSubFragment_ViewBinding(
      final DetailPlanningUsagerGeneralSubFragment target, View source) {
    this.target = target;

    // Reused for each clickable view, so the fragment field, the private copy and the listener all
    // point at the same object.
    View view;
    target.txtAdresse1 = Utils.findRequiredViewAsType(source, R.id.txtAdresse1, "field 'txtAdresse1'", TextView.class);
    target.txtAdresse2 = Utils.findRequiredViewAsType(source, R.id.txtAdresse2, "field 'txtAdresse2'", TextView.class);
    target.txtAdresse3 = Utils.findRequiredViewAsType(source, R.id.txtAdresse3, "field 'txtAdresse3'", TextView.class);
    // The description string names both the field and the handler so a missing-view error points
    // at what depends on it.
    view = Utils.findRequiredView(source, R.id.btMap, "field 'btMap' and method 'onBtMapClick'");
    target.btMap = view;
    btMapView = view;
    // The listener holds the final target and calls it directly; DebouncingOnClickListener
    // collapses rapid repeated taps into one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtMapClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btNavigation, "field 'btNavigation' and method 'onBtNavigationClick'");
    target.btNavigation = view;
    btNavigationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtNavigationClick();
      }
    });
    target.txtCodePostalVille = Utils.findRequiredViewAsType(source, R.id.txtCodePostalVille, "field 'txtCodePostalVille'", TextView.class);
    target.layoutBlocAdresse = Utils.findRequiredView(source, R.id.blocAdresse, "field 'layoutBlocAdresse'");
    target.txtTelDomicile = Utils.findRequiredViewAsType(source, R.id.txtTelDomicile, "field 'txtTelDomicile'", TextView.class);
    target.txtTelMobile = Utils.findRequiredViewAsType(source, R.id.txtTelMobile, "field 'txtTelMobile'", TextView.class);
    target.txtTelTravail = Utils.findRequiredViewAsType(source, R.id.txtTelTravail, "field 'txtTelTravail'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btCallTravail, "field 'btTelTravail' and method 'onBtCallTravailClick'");
    // Unlike btMap, which is stored as a plain View, this field needs an ImageButton, so castView
    // checks the type and throws on a mismatch; the uncast view is what gets the listener.
    target.btTelTravail = Utils.castView(view, R.id.btCallTravail, "field 'btTelTravail'", ImageButton.class);
    btTelTravailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtCallTravailClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btCallDomicile, "field 'btTelDomicile' and method 'onBtCallDomicileClick'");
    target.btTelDomicile = Utils.castView(view, R.id.btCallDomicile, "field 'btTelDomicile'", ImageButton.class);
    btTelDomicileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtCallDomicileClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btCallMobile, "field 'btTelMobile' and method 'onBtCallMobileClick'");
    target.btTelMobile = Utils.castView(view, R.id.btCallMobile, "field 'btTelMobile'", ImageButton.class);
    btTelMobileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtCallMobileClick();
      }
    });
    target.layoutBlocTelephone = Utils.findRequiredView(source, R.id.blocTelephone, "field 'layoutBlocTelephone'");
    target.layoutTelDomicile = Utils.findRequiredViewAsType(source, R.id.layoutTelDomicile, "field 'layoutTelDomicile'", RelativeLayout.class);
    target.layoutTelMobile = Utils.findRequiredViewAsType(source, R.id.layoutTelMobile, "field 'layoutTelMobile'", RelativeLayout.class);
    target.layoutTelTravail = Utils.findRequiredViewAsType(source, R.id.layoutTelTravail, "field 'layoutTelTravail'", RelativeLayout.class);
    target.layoutBlocCommentairesAcces = Utils.findRequiredView(source, R.id.blocCommentaireAcces, "field 'layoutBlocCommentairesAcces'");
    target.layoutBlocStat = Utils.findRequiredView(source, R.id.blocStat, "field 'layoutBlocStat'");
    target.txtCommentaireAcces = Utils.findRequiredViewAsType(source, R.id.txtCommentaireAcces, "field 'txtCommentaireAcces'", TextView.class);
    target.txtCodeAccess = Utils.findRequiredViewAsType(source, R.id.txtCodeAccess, "field 'txtCodeAccess'", TextView.class);
    // Binding goes by id, so the field nbvisite is filled from R.id.textVisite, and heures from
    // R.id.textHeure.
    target.nbvisite = Utils.findRequiredViewAsType(source, R.id.textVisite, "field 'nbvisite'", TextView.class);
    target.heures = Utils.findRequiredViewAsType(source, R.id.textHeure, "field 'heures'", TextView.class);
    target.layoutBlocUnknown = Utils.findRequiredView(source, R.id.blocUnknown, "field 'layoutBlocUnknown'");
    target.layoutBlocPec = Utils.findRequiredView(source, R.id.blocPec, "field 'layoutBlocPec'");
    target.rvPec = Utils.findRequiredViewAsType(source, R.id.rvPec, "field 'rvPec'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btMapsCar, "field 'btMapsCar' and method 'onMapsCarClick'");
    target.btMapsCar = view;
    btMapsCarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMapsCarClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btMapsWalk, "field 'btMapsWalk' and method 'onMapsWalkClick'");
    target.btMapsWalk = view;
    btMapsWalkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMapsWalkClick();
      }
    });
    // Clicks on the btMapsBike view call onGuideClick, not a handler named after the view.
    view = Utils.findRequiredView(source, R.id.btMapsBike, "field 'btMapsBike' and method 'onGuideClick'");
    target.btMapsBike = view;
    btMapsBikeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGuideClick();
      }
    });
    target.layoutBlocSmartLock = Utils.findRequiredView(source, R.id.blocSmartLock, "field 'layoutBlocSmartLock'");
    target.txtNameSmartLock = Utils.findRequiredViewAsType(source, R.id.txtNameSmartLock, "field 'txtNameSmartLock'", TextView.class);
    target.icSmartLock = Utils.findRequiredViewAsType(source, R.id.icSmartLock, "field 'icSmartLock'", ImageView.class);
  }

  /**
   * Clears the fragment's view fields and removes every click listener this binding set.
   */
  @Override
  @CallSuper
  public void unbind() {
    DetailPlanningUsagerGeneralSubFragment target = this.target;
    // Throwing here makes a double unbind visible instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are touched, so the binding no longer refers to the fragment even
    // while the rest of the method runs.
    this.target = null;

    // After this the fragment no longer refers to any view of this layout, so its fields must not
    // be read until a new binding is made.
    target.txtAdresse1 = null;
    target.txtAdresse2 = null;
    target.txtAdresse3 = null;
    target.btMap = null;
    target.btNavigation = null;
    target.txtCodePostalVille = null;
    target.layoutBlocAdresse = null;
    target.txtTelDomicile = null;
    target.txtTelMobile = null;
    target.txtTelTravail = null;
    target.btTelTravail = null;
    target.btTelDomicile = null;
    target.btTelMobile = null;
    target.layoutBlocTelephone = null;
    target.layoutTelDomicile = null;
    target.layoutTelMobile = null;
    target.layoutTelTravail = null;
    target.layoutBlocCommentairesAcces = null;
    target.layoutBlocStat = null;
    target.txtCommentaireAcces = null;
    target.txtCodeAccess = null;
    target.nbvisite = null;
    target.heures = null;
    target.layoutBlocUnknown = null;
    target.layoutBlocPec = null;
    target.rvPec = null;
    target.btMapsCar = null;
    target.btMapsWalk = null;
    target.btMapsBike = null;
    target.layoutBlocSmartLock = null;
    target.txtNameSmartLock = null;
    target.icSmartLock = null;

    // Setting each listener to null drops the anonymous listener and, with it, that listener's
    // reference to the fragment; each saved view field is then cleared as well.
    btMapView.setOnClickListener(null);
    btMapView = null;
    btNavigationView.setOnClickListener(null);
    btNavigationView = null;
    btTelTravailView.setOnClickListener(null);
    btTelTravailView = null;
    btTelDomicileView.setOnClickListener(null);
    btTelDomicileView = null;
    btTelMobileView.setOnClickListener(null);
    btTelMobileView = null;
    btMapsCarView.setOnClickListener(null);
    btMapsCarView = null;
    btMapsWalkView.setOnClickListener(null);
    btMapsWalkView = null;
    btMapsBikeView.setOnClickListener(null);
    btMapsBikeView = null;
  }
}
