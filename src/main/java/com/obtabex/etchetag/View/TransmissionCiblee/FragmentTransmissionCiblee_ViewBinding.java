/*
 * Binds the fragment's view fields and click handlers to views looked up in a given root view, and
 * later undoes that binding. The constructor finds each view by id. btTitle and btMenu may be
 * absent; when present, each gets a debounced click listener that forwards to the fragment's
 * onTitleClick or onShowMenuClick. nom_prenom_usager and liste_transmissions are required lookups.
 * unbind clears the fields and listeners and may run only once.
 */
package com.obtabex.etchetag.View.TransmissionCiblee;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class FragmentTransmissionCiblee_ViewBinding implements Unbinder {
  private FragmentTransmissionCiblee target;

  /**
   * Kept so that unbind can detach the title button's listener; it stays null if the layout has no
   * btTitle.
   */
  private View view7f0a0113;

  private View view7f0a0105;

  @UiThread
  public FragmentTransmissionCiblee_ViewBinding(final FragmentTransmissionCiblee target,
      View source) {
    this.target = target;

    View view;
    // findViewById may return null here, since btTitle is optional on the fragment; the listener
    // is attached only when the view exists.
    view = source.findViewById(R.id.btTitle);
    target.btTitle = Utils.castView(view, R.id.btTitle, "field 'btTitle'", Button.class);
    if (view != null) {
      view7f0a0113 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onTitleClick(p0);
        }
      });
    }
    target.nom_prenom_usager = Utils.findRequiredViewAsType(source, R.id.nom_prenom_usager, "field 'nom_prenom_usager'", TextView.class);
    view = source.findViewById(R.id.btMenu);
    target.btMenu = Utils.castView(view, R.id.btMenu, "field 'btMenu'", ImageButton.class);
    if (view != null) {
      view7f0a0105 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onShowMenuClick(p0);
        }
      });
    }
    target.liste_transmissions = Utils.findRequiredViewAsType(source, R.id.liste_transmissions, "field 'liste_transmissions'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentTransmissionCiblee target = this.target;
    // A second call throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btTitle = null;
    target.nom_prenom_usager = null;
    target.btMenu = null;
    target.liste_transmissions = null;

    // Skipped when the button was absent at bind time.
    if (view7f0a0113 != null) {
      view7f0a0113.setOnClickListener(null);
      view7f0a0113 = null;
    }
    if (view7f0a0105 != null) {
      view7f0a0105.setOnClickListener(null);
      view7f0a0105 = null;
    }
  }
}
