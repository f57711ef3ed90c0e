/*
 * Binds the views of a fragment's detail layout to that fragment's fields and forwards clicks on
 * about twenty blocks to its handler methods. The constructor looks up each view by resource id
 * inside the root view it is given and stores it on the fragment. Where a block is clickable, it
 * also keeps its own reference and attaches a debouncing listener that calls one handler. It then
 * resolves two colors onto the fragment. unbind() reverses this exactly once: it nulls the
 * fragment's view fields, detaches every listener it attached and drops its own references, so the
 * constructor must run before unbind().
 */
package com.obtabex.etchetag.View.DetailPlanningUsagerSubFragments;

import android.content.Context;
import android.view.View;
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
 * Implements ButterKnife's Unbinder, so the fragment can keep the returned object and call
 * unbind() when its view is torn down; one instance serves one bind/unbind cycle.
 */
public class DetailPlanningUsagerDetailActionSubFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(); unbind() uses a null value here to detect a second
   * call.
   */
  private DetailPlanningUsagerDetailActionSubFragment target;

  /**
   * The private View fields are kept apart from the fragment's own fields because unbind() nulls
   * the fragment's fields first and still needs these references to detach the click listeners.
   */
  private View layoutBlocFamilleView;

  private View layoutBlocTcView;

  private View layoutDossierDeSoinView;

  private View layoutCommentaireView;

  private View layoutComplementView;

  private View layoutActesView;

  private View layoutTacheView;

  private View layoutBlocFicheMissionView;

  private View layoutPlanningBeneficiaireView;

  private View layoutActesHistoriqueView;

  private View layoutTachesHistoriqueView;

  private View layoutMiniformView;

  private View layoutDomeGrilleReperageView;

  private View layoutDomeCalendarView;

  private View layoutDomeLifebookView;

  private View layoutDomeDocumentsView;

  private View layoutDomeContatctsView;

  private View layoutDomeAutonomieView;

  private View layoutDomeEquipementView;

  private View layoutDomeCourseView;

  private View layoutDomeEvaluationSimplifieView;

  /**
   * Stays null when the layout has no R.id.btTitle, and unbind() checks for that case.
   */
  private View btTitleView;

  /**
   * Must run on the UI thread after the fragment's layout has been inflated into source; any
   * required id that is missing from source makes construction fail before later fields are bound.
   */
  @UiThread
  public DetailPlanningUsagerDetailActionSubFragment_ViewBinding(DetailPlanningUsagerDetailActionSubFragment target,
      View source) {
    this.target = target;

    // findRequiredView throws IllegalStateException when the id is absent. The description string
    // is put into that message so it names the field and method that need the view.
    target.layoutBlocDetails = Utils.findRequiredView(source, R.id.blocDetails, "field 'layoutBlocDetails'");
    // One local is reused for every clickable block: it is looked up, stored on the fragment, kept
    // here for unbind(), then given its listener.
    View view;
    view = Utils.findRequiredView(source, R.id.ll_bloc_famille, "field 'layoutBlocFamille' and method 'onBtFamilleIntervExtClick'");
    target.layoutBlocFamille = view;
    layoutBlocFamilleView = view;
    // The anonymous listener captures the constructor's target parameter, not this.target.
    // Clearing this.target in unbind() does not release the fragment from the view, so the
    // listener itself must be removed there. DebouncingOnClickListener drops a click that follows
    // another before the main thread handles its next posted task, which keeps a double tap from
    // running a handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtFamilleIntervExtClick();
      }
    });
    // The same find, store, keep and listen steps repeat for each clickable block. Only the id,
    // the fragment field and the handler change.
    view = Utils.findRequiredView(source, R.id.blocTransmissionCiblee, "field 'layoutBlocTc' and method 'onTransmissionCibleeClick'");
    target.layoutBlocTc = view;
    layoutBlocTcView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTransmissionCibleeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.blocDossierDeSoin, "field 'layoutDossierDeSoin' and method 'onBtDossierDuSoinClick'");
    target.layoutDossierDeSoin = view;
    layoutDossierDeSoinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtDossierDuSoinClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.blocCommentaire, "field 'layoutCommentaire' and method 'onEditCommentsClick'");
    target.layoutCommentaire = view;
    layoutCommentaireView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditCommentsClick();
      }
    });
    // findRequiredViewAsType also casts the found view to the given class and throws if the view
    // in the layout is of another type, so changing a widget type in the layout needs the field
    // type changed too.
    target.ivCommentaire = Utils.findRequiredViewAsType(source, R.id.ivCommentaire, "field 'ivCommentaire'", ImageView.class);
    target.tvCommentaire = Utils.findRequiredViewAsType(source, R.id.tvCommentaire, "field 'tvCommentaire'", TextView.class);
    // The comment, complement, acts and task blocks each pair a clickable container with an icon
    // and a label bound without listeners right after it.
    view = Utils.findRequiredView(source, R.id.blocComplement, "field 'layoutComplement' and method 'onEditComplementClick'");
    target.layoutComplement = view;
    layoutComplementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditComplementClick();
      }
    });
    target.ivComplement = Utils.findRequiredViewAsType(source, R.id.ivComplement, "field 'ivComplement'", ImageView.class);
    target.tvComplement = Utils.findRequiredViewAsType(source, R.id.tvComplement, "field 'tvComplement'", TextView.class);
    view = Utils.findRequiredView(source, R.id.blocActes, "field 'layoutActes' and method 'onBtActesClick'");
    target.layoutActes = view;
    layoutActesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtActesClick();
      }
    });
    target.ivActes = Utils.findRequiredViewAsType(source, R.id.ivActes, "field 'ivActes'", ImageView.class);
    target.tvActes = Utils.findRequiredViewAsType(source, R.id.tvActes, "field 'tvActes'", TextView.class);
    // The field name and the resource id differ here (txtActesNb from tvActesNb). Renaming either
    // one must keep the id in this lookup matching the layout.
    target.txtActesNb = Utils.findRequiredViewAsType(source, R.id.tvActesNb, "field 'txtActesNb'", TextView.class);
    view = Utils.findRequiredView(source, R.id.blocTache, "field 'layoutTache' and method 'onTachesClick'");
    target.layoutTache = view;
    layoutTacheView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTachesClick();
      }
    });
    target.ivTache = Utils.findRequiredViewAsType(source, R.id.ivTache, "field 'ivTache'", ImageView.class);
    target.tvTache = Utils.findRequiredViewAsType(source, R.id.tvTache, "field 'tvTache'", TextView.class);
    target.txtTacheNb = Utils.findRequiredViewAsType(source, R.id.tvTacheNb, "field 'txtTacheNb'", TextView.class);
    // These targeted-transmission views are display-only; clicks on that area reach the fragment
    // through the blocTransmissionCiblee listener set above.
    target.ivTransmissionsCiblees = Utils.findRequiredViewAsType(source, R.id.ivTransmissionsCiblees, "field 'ivTransmissionsCiblees'", ImageView.class);
    target.txtTransmissionCiblees = Utils.findRequiredViewAsType(source, R.id.txtTransmissionCiblee, "field 'txtTransmissionCiblees'", TextView.class);
    target.txtTCOpened = Utils.findRequiredViewAsType(source, R.id.textViewTCOpened, "field 'txtTCOpened'", TextView.class);
    // Bound from R.id.tvTcNew although the field is tvTcModif.
    target.tvTcModif = Utils.findRequiredViewAsType(source, R.id.tvTcNew, "field 'tvTcModif'", TextView.class);
    // Plain container with no listener, bound like layoutBlocDetails.
    target.layoutBlocActions = Utils.findRequiredView(source, R.id.blocActions, "field 'layoutBlocActions'");
    view = Utils.findRequiredView(source, R.id.blocFicheMission, "field 'layoutBlocFicheMission' and method 'onFicheMissionClick'");
    target.layoutBlocFicheMission = view;
    layoutBlocFicheMissionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFicheMissionClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_bloc_planning_beneficiaire, "field 'layoutPlanningBeneficiaire' and method 'onPlanningClick'");
    target.layoutPlanningBeneficiaire = view;
    layoutPlanningBeneficiaireView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlanningClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.blocActesHistorique, "field 'layoutActesHistorique' and method 'onActesHistoriquesClick'");
    target.layoutActesHistorique = view;
    layoutActesHistoriqueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActesHistoriquesClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.blocTachesHistorique, "field 'layoutTachesHistorique' and method 'onTachesHistoriquesClick'");
    target.layoutTachesHistorique = view;
    layoutTachesHistoriqueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTachesHistoriquesClick();
      }
    });
    // Last clickable block before the group whose container, blocDomeRoot, is bound next without a
    // listener.
    view = Utils.findRequiredView(source, R.id.blocMiniForm, "field 'layoutMiniform' and method 'onBlockMiniformClick'");
    target.layoutMiniform = view;
    layoutMiniformView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBlockMiniformClick();
      }
    });
    // Container for the blocks that follow. It has no listener of its own, and its children are
    // bound separately even though they sit inside it.
    target.blocDomeRoot = Utils.findRequiredView(source, R.id.blocDomeRoot, "field 'blocDomeRoot'");
    view = Utils.findRequiredView(source, R.id.blocDomeGrilleReperage, "field 'layoutDomeGrilleReperage' and method 'onDomeGrilleReperageClick'");
    target.layoutDomeGrilleReperage = view;
    layoutDomeGrilleReperageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDomeGrilleReperageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.blocDomeCalendar, "field 'layoutDomeCalendar' and method 'onDomeCalendarClick'");
    target.layoutDomeCalendar = view;
    layoutDomeCalendarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDomeCalendarClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.blocDomeLifeBook, "field 'layoutDomeLifebook' and method 'onDomeCahierDeVieClick'");
    target.layoutDomeLifebook = view;
    layoutDomeLifebookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDomeCahierDeVieClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.blocDomeDocuments, "field 'layoutDomeDocuments' and method 'onDomeDocumentsClick'");
    target.layoutDomeDocuments = view;
    layoutDomeDocumentsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDomeDocumentsClick();
      }
    });
    // The field and its private copy keep the spelling layoutDomeContatcts while the id is
    // blocDomeContacts; the three names must be kept in step by hand.
    view = Utils.findRequiredView(source, R.id.blocDomeContacts, "field 'layoutDomeContatcts' and method 'onDomeContactsClick'");
    target.layoutDomeContatcts = view;
    layoutDomeContatctsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDomeContactsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.blocDomeAutonomie, "field 'layoutDomeAutonomie' and method 'onDomeAutonomyClick'");
    target.layoutDomeAutonomie = view;
    layoutDomeAutonomieView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDomeAutonomyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.blocDomeEquipement, "field 'layoutDomeEquipement' and method 'onDomeEquipementClick'");
    target.layoutDomeEquipement = view;
    layoutDomeEquipementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDomeEquipementClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.blocDomeCourse, "field 'layoutDomeCourse' and method 'onDomeCourseClick'");
    target.layoutDomeCourse = view;
    layoutDomeCourseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDomeCourseClick();
      }
    });
    // The handler name has no Click suffix, unlike its neighbours, and this string and the call
    // below must match the fragment's method exactly.
    view = Utils.findRequiredView(source, R.id.blocEvaluationSimplifie, "field 'layoutDomeEvaluationSimplifie' and method 'onDomeEvaluationSimplifie'");
    target.layoutDomeEvaluationSimplifie = view;
    layoutDomeEvaluationSimplifieView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDomeEvaluationSimplifie();
      }
    });
    // Unlike every other lookup, this one uses plain findViewById, so a layout without
    // R.id.btTitle binds without error and onTitleClick is simply never wired. No fragment field
    // receives this view.
    view = source.findViewById(R.id.btTitle);
    if (view != null) {
      btTitleView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onTitleClick();
        }
      });
    }
    // The colors are read once from the root view's context and stored as plain ints on the
    // fragment; unbind() leaves them in place.
    Context context = source.getContext();
    target.lightGrey = ContextCompat.getColor(context, R.color.lightGrey);
    target.black = ContextCompat.getColor(context, R.color.black);
  }

  @Override
  @CallSuper
  public void unbind() {
    DetailPlanningUsagerDetailActionSubFragment target = this.target;
    // A second call throws rather than silently passing, because the private view references below
    // would already be null and the setOnClickListener(null) calls would fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are released so the state reads as unbound even if a later step
    // throws.
    this.target = null;

    // After this block the fragment's view fields are null, so fragment code that runs after
    // unbind() must not touch them. lightGrey and black are not reset.
    target.layoutBlocDetails = null;
    target.layoutBlocFamille = null;
    target.layoutBlocTc = null;
    target.layoutDossierDeSoin = null;
    target.layoutCommentaire = null;
    target.ivCommentaire = null;
    target.tvCommentaire = null;
    target.layoutComplement = null;
    target.ivComplement = null;
    target.tvComplement = null;
    target.layoutActes = null;
    target.ivActes = null;
    target.tvActes = null;
    target.txtActesNb = null;
    target.layoutTache = null;
    target.ivTache = null;
    target.tvTache = null;
    target.txtTacheNb = null;
    target.ivTransmissionsCiblees = null;
    target.txtTransmissionCiblees = null;
    target.txtTCOpened = null;
    target.tvTcModif = null;
    target.layoutBlocActions = null;
    target.layoutBlocFicheMission = null;
    target.layoutPlanningBeneficiaire = null;
    target.layoutActesHistorique = null;
    target.layoutTachesHistorique = null;
    target.layoutMiniform = null;
    target.blocDomeRoot = null;
    target.layoutDomeGrilleReperage = null;
    target.layoutDomeCalendar = null;
    target.layoutDomeLifebook = null;
    target.layoutDomeDocuments = null;
    target.layoutDomeContatcts = null;
    target.layoutDomeAutonomie = null;
    target.layoutDomeEquipement = null;
    target.layoutDomeCourse = null;
    target.layoutDomeEvaluationSimplifie = null;

    // Each listener is removed through the private copy, since the matching fragment field was
    // nulled above. Without this the view would keep the listener and, through it, the fragment.
    layoutBlocFamilleView.setOnClickListener(null);
    layoutBlocFamilleView = null;
    layoutBlocTcView.setOnClickListener(null);
    layoutBlocTcView = null;
    layoutDossierDeSoinView.setOnClickListener(null);
    layoutDossierDeSoinView = null;
    layoutCommentaireView.setOnClickListener(null);
    layoutCommentaireView = null;
    layoutComplementView.setOnClickListener(null);
    layoutComplementView = null;
    layoutActesView.setOnClickListener(null);
    layoutActesView = null;
    layoutTacheView.setOnClickListener(null);
    layoutTacheView = null;
    layoutBlocFicheMissionView.setOnClickListener(null);
    layoutBlocFicheMissionView = null;
    layoutPlanningBeneficiaireView.setOnClickListener(null);
    layoutPlanningBeneficiaireView = null;
    layoutActesHistoriqueView.setOnClickListener(null);
    layoutActesHistoriqueView = null;
    layoutTachesHistoriqueView.setOnClickListener(null);
    layoutTachesHistoriqueView = null;
    layoutMiniformView.setOnClickListener(null);
    layoutMiniformView = null;
    layoutDomeGrilleReperageView.setOnClickListener(null);
    layoutDomeGrilleReperageView = null;
    layoutDomeCalendarView.setOnClickListener(null);
    layoutDomeCalendarView = null;
    layoutDomeLifebookView.setOnClickListener(null);
    layoutDomeLifebookView = null;
    layoutDomeDocumentsView.setOnClickListener(null);
    layoutDomeDocumentsView = null;
    layoutDomeContatctsView.setOnClickListener(null);
    layoutDomeContatctsView = null;
    layoutDomeAutonomieView.setOnClickListener(null);
    layoutDomeAutonomieView = null;
    layoutDomeEquipementView.setOnClickListener(null);
    layoutDomeEquipementView = null;
    layoutDomeCourseView.setOnClickListener(null);
    layoutDomeCourseView = null;
    layoutDomeEvaluationSimplifieView.setOnClickListener(null);
    layoutDomeEvaluationSimplifieView = null;
    // Guarded because the title button is the only optional binding; every other private reference
    // was set by a required lookup and is non-null here.
    if (btTitleView != null) {
      btTitleView.setOnClickListener(null);
      btTitleView = null;
    }
  }
}
