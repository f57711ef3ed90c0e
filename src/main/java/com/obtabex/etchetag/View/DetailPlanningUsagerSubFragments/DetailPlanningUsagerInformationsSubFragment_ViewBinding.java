/*
 * Binds the views of a layout to fields of a DetailPlanningUsagerInformationsSubFragment, sends
 * clicks on the legend button to its onClick method, and fills four colour fields from resources.
 * Everything is done in the constructor, which must run on the UI thread. unbind nulls the view
 * fields and removes the one listener, and may be called only once.
 */
package com.obtabex.etchetag.View.DetailPlanningUsagerSubFragments;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class DetailPlanningUsagerInformationsSubFragment_ViewBinding implements Unbinder {
  /**
   * Null once unbound; unbind checks this to refuse a second call.
   */
  private DetailPlanningUsagerInformationsSubFragment target;

  /**
   * Saved copy of the legend button, needed in unbind after target.btLegende has been nulled.
   */
  private View btLegendeView;

  /**
   * The source must contain every id bound here; any missing one makes the ButterKnife lookup
   * throw.
   */
  @UiThread
  public DetailPlanningUsagerInformationsSubFragment_ViewBinding(
      final DetailPlanningUsagerInformationsSubFragment target, View source) {
    this.target = target;

    View view;
    target.layoutBlocCommentaires = Utils.findRequiredView(source, R.id.blocCommentaires, "field 'layoutBlocCommentaires'");
    target.txtCommentaire1 = Utils.findRequiredViewAsType(source, R.id.txtCommentaire1, "field 'txtCommentaire1'", TextView.class);
    target.txtCommentaire2 = Utils.findRequiredViewAsType(source, R.id.txtCommentaire2, "field 'txtCommentaire2'", TextView.class);
    target.gridViewPicto = Utils.findRequiredViewAsType(source, R.id.gridPictos, "field 'gridViewPicto'", GridView.class);
    target.legende = Utils.findRequiredView(source, R.id.legende, "field 'legende'");
    // This button's clicks go to the fragment's method named onClick, with no view argument.
    view = Utils.findRequiredView(source, R.id.btLegende, "field 'btLegende' and method 'onClick'");
    target.btLegende = Utils.castView(view, R.id.btLegende, "field 'btLegende'", Button.class);
    btLegendeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.layoutBlocPictogrammes = Utils.findRequiredView(source, R.id.blocInformations, "field 'layoutBlocPictogrammes'");
    target.layoutBlocCommentaireOperationnels = Utils.findRequiredView(source, R.id.blocCommentairesOperationnels, "field 'layoutBlocCommentaireOperationnels'");
    target.txtCommentaireOperationnel = Utils.findRequiredViewAsType(source, R.id.txtCommentaireOperationnel, "field 'txtCommentaireOperationnel'", TextView.class);
    target.txtCommentaireOperationnelDebut = Utils.findRequiredViewAsType(source, R.id.txtCommentaireOperationnelDebut, "field 'txtCommentaireOperationnelDebut'", TextView.class);
    target.txtCommentaireOperationnelFin = Utils.findRequiredViewAsType(source, R.id.txtCommentaireOperationnelFin, "field 'txtCommentaireOperationnelFin'", TextView.class);
    target.layoutBlocActes = Utils.findRequiredView(source, R.id.blocActes, "field 'layoutBlocActes'");
    target.listeActes = Utils.findRequiredViewAsType(source, R.id.listActes, "field 'listeActes'", LinearLayout.class);
    target.layoutBlocTaches = Utils.findRequiredView(source, R.id.blocTaches, "field 'layoutBlocTaches'");
    target.listeTaches = Utils.findRequiredViewAsType(source, R.id.listTaches, "field 'listeTaches'", RecyclerView.class);
    target.blocComplement = Utils.findRequiredView(source, R.id.blocSaisiesComplements, "field 'blocComplement'");
    target.listComplement = Utils.findRequiredViewAsType(source, R.id.listComplement, "field 'listComplement'", LinearLayout.class);
    // Colours are resolved once at bind time from the source view's context into plain int fields.
    Context context = source.getContext();
    target.orange = ContextCompat.getColor(context, R.color.orange);
    target.green = ContextCompat.getColor(context, R.color.green);
    // The blue field is filled from R.color.planning, and grey from R.color.darkGrey.
    target.blue = ContextCompat.getColor(context, R.color.planning);
    // The four colour fields are ints, not views, so unbind leaves them as they are.
    target.grey = ContextCompat.getColor(context, R.color.darkGrey);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the fields can be cleared after this.target is set to null.
    DetailPlanningUsagerInformationsSubFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutBlocCommentaires = null;
    target.txtCommentaire1 = null;
    target.txtCommentaire2 = null;
    target.gridViewPicto = null;
    target.legende = null;
    target.btLegende = null;
    target.layoutBlocPictogrammes = null;
    target.layoutBlocCommentaireOperationnels = null;
    target.txtCommentaireOperationnel = null;
    target.txtCommentaireOperationnelDebut = null;
    target.txtCommentaireOperationnelFin = null;
    target.layoutBlocActes = null;
    target.listeActes = null;
    target.layoutBlocTaches = null;
    target.listeTaches = null;
    target.blocComplement = null;
    target.listComplement = null;

    // The listener is removed through the saved reference because target.btLegende is already null
    // at this point.
    btLegendeView.setOnClickListener(null);
    btLegendeView = null;
  }
}
