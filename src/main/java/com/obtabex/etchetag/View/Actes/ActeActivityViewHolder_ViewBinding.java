/*
 * ButterKnife view binding for ActeActivityViewHolder. The constructor finds the title and
 * state-icon views in the row by id and assigns them to the holder's fields, and fails if either
 * view is absent or has another type.
 */
package com.obtabex.etchetag.View.Actes;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class ActeActivityViewHolder_ViewBinding implements Unbinder {
	private ActeActivityViewHolder target;
	
	@UiThread
	public ActeActivityViewHolder_ViewBinding(ActeActivityViewHolder target, View source) {
		this.target = target;
		
		target.activityLibelle = Utils.findRequiredViewAsType(source, R.id.acte_activity_libelle, "field 'activityLibelle'", TextView.class);
		target.pictoEtat = Utils.findRequiredViewAsType(source, R.id.picto_etat, "field 'pictoEtat'", ImageView.class);
	}
	
	@Override
	@CallSuper
	public void unbind() {
		ActeActivityViewHolder target = this.target;
		// A second unbind throws, because the first call has already cleared target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;
		
		target.activityLibelle = null;
		target.pictoEtat = null;
	}
}
