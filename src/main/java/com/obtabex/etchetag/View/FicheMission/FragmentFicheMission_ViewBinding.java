/*
 * Butterknife binder for FragmentFicheMission: the constructor looks up each view in the inflated
 * source view and stores it in the fragment's fields, and wires the title button to the fragment's
 * onTitleClick. unbind reverses this by clearing those fields and detaching the click listener.
 * The constructor must run once on the UI thread after inflation, and unbind at most once after
 * it, since a second call throws.
 */
package com.obtabex.etchetag.View.FicheMission;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class FragmentFicheMission_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled; it stays set until unbind, and null afterwards marks the
   * bindings as cleared.
   */
  private FragmentFicheMission target;

  /**
   * Kept only so that unbind can remove the click listener it set on the title button.
   */
  private View btTitleView;

  @UiThread
  public FragmentFicheMission_ViewBinding(final FragmentFicheMission target, View source) {
    this.target = target;

    View view;
    // The title button is looked up with plain findViewById, so a layout without it does not fail
    // binding; the listener is attached only when the view exists.
    view = source.findViewById(R.id.btTitle);
    target.btTitle = Utils.castView(view, R.id.btTitle, "field 'btTitle'", Button.class);
    if (view != null) {
      btTitleView = view;
      // Butterknife's debouncing listener drops clicks that arrive again before it re-enables, so
      // a double tap does not call onTitleClick twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onTitleClick();
        }
      });
    }
    // findRequiredView and findRequiredViewAsType throw when the id is absent from source, so
    // every layout given to this binder must contain all of these ids.
    target.blocInfos = Utils.findRequiredView(source, R.id.blocInfos, "field 'blocInfos'");
    target.tvLogement = Utils.findRequiredViewAsType(source, R.id.logement, "field 'tvLogement'", TextView.class);
    target.tvTransport = Utils.findRequiredViewAsType(source, R.id.transport, "field 'tvTransport'", TextView.class);
    target.tvArret = Utils.findRequiredViewAsType(source, R.id.arret, "field 'tvArret'", TextView.class);
    target.tvAccessibilite = Utils.findRequiredViewAsType(source, R.id.accessibilite, "field 'tvAccessibilite'", TextView.class);
    target.tvModeVie = Utils.findRequiredViewAsType(source, R.id.modeDeVie, "field 'tvModeVie'", TextView.class);
    target.tvMedecinTraitant = Utils.findRequiredViewAsType(source, R.id.medecinTraitant, "field 'tvMedecinTraitant'", TextView.class);
    target.tvTypeUsager = Utils.findRequiredViewAsType(source, R.id.typeUsager, "field 'tvTypeUsager'", TextView.class);
    target.tvSituationFamiliale = Utils.findRequiredViewAsType(source, R.id.situationFamiliale, "field 'tvSituationFamiliale'", TextView.class);
    target.tvPresencedAnimaux = Utils.findRequiredViewAsType(source, R.id.presencedAnimaux, "field 'tvPresencedAnimaux'", TextView.class);
    // Field and id names differ here: blocBesoins is bound to the view with id blocNature.
    target.blocBesoins = Utils.findRequiredView(source, R.id.blocNature, "field 'blocBesoins'");
    target.natureList = Utils.findRequiredViewAsType(source, R.id.natureList, "field 'natureList'", LinearLayout.class);
    target.blocDescription = Utils.findRequiredView(source, R.id.blocDescription, "field 'blocDescription'");
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.description, "field 'tvDescription'", TextView.class);
    target.blocObjectif = Utils.findRequiredView(source, R.id.blocObjectif, "field 'blocObjectif'");
    target.tvObjectif = Utils.findRequiredViewAsType(source, R.id.objectif, "field 'tvObjectif'", TextView.class);
    target.blocContact = Utils.findRequiredView(source, R.id.blocContact, "field 'blocContact'");
    target.contactTable = Utils.findRequiredViewAsType(source, R.id.contactLayout, "field 'contactTable'", LinearLayout.class);
    target.blocEvaluateur = Utils.findRequiredView(source, R.id.blocEvaluateur, "field 'blocEvaluateur'");
    target.evaluateurTable = Utils.findRequiredViewAsType(source, R.id.evaluateurLayout, "field 'evaluateurTable'", LinearLayout.class);
    target.blocMail = Utils.findRequiredViewAsType(source, R.id.blocMail, "field 'blocMail'", LinearLayout.class);
    target.tvMail = Utils.findRequiredViewAsType(source, R.id.mail, "field 'tvMail'", TextView.class);
    target.objetAideList = Utils.findRequiredViewAsType(source, R.id.objetAideList, "field 'objetAideList'", LinearLayout.class);
    target.blocParametreLibre = Utils.findRequiredView(source, R.id.blocParametreLibre, "field 'blocParametreLibre'");
    target.buttonParametreLibre = Utils.findRequiredViewAsType(source, R.id.parametreLibre, "field 'buttonParametreLibre'", Button.class);
  }

  /**
   * Clears the local copy first and nulls the field, so any later unbind call hits the check and
   * throws IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    FragmentFicheMission target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btTitle = null;
    target.blocInfos = null;
    target.tvLogement = null;
    target.tvTransport = null;
    target.tvArret = null;
    target.tvAccessibilite = null;
    target.tvModeVie = null;
    target.tvMedecinTraitant = null;
    target.tvTypeUsager = null;
    target.tvSituationFamiliale = null;
    target.tvPresencedAnimaux = null;
    target.blocBesoins = null;
    target.natureList = null;
    target.blocDescription = null;
    target.tvDescription = null;
    target.blocObjectif = null;
    target.tvObjectif = null;
    target.blocContact = null;
    target.contactTable = null;
    target.blocEvaluateur = null;
    target.evaluateurTable = null;
    target.blocMail = null;
    target.tvMail = null;
    target.objetAideList = null;
    target.blocParametreLibre = null;
    target.buttonParametreLibre = null;

    // Removing the listener drops the anonymous class's reference to the fragment held by the
    // view.
    if (btTitleView != null) {
      btTitleView.setOnClickListener(null);
      btTitleView = null;
    }
  }
}
