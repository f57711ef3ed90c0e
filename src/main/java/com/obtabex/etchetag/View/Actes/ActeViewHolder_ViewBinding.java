/*
 * ButterKnife binding for ActeViewHolder: the constructor assigns the cb_acte CheckedTextView to
 * tvActe, failing if the view is missing or has another type. unbind clears the field, and a
 * second call throws.
 */
package com.obtabex.etchetag.View.Actes;

import android.view.View;
import android.widget.CheckedTextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class ActeViewHolder_ViewBinding implements Unbinder {
	private ActeViewHolder target;
	
	@UiThread
	public ActeViewHolder_ViewBinding(ActeViewHolder target, View source) {
		this.target = target;
		
		target.tvActe = Utils.findRequiredViewAsType(source, R.id.cb_acte, "field 'tvActe'", CheckedTextView.class);
	}
	
	@Override
	@CallSuper
	public void unbind() {
		ActeViewHolder target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;
		
		target.tvActe = null;
	}
}
