/*
 * ButterKnife binding for ActeListFragment: the constructor assigns the rvActesList RecyclerView
 * from the inflated root to mActesList, and unbind clears that field, throwing if it has already
 * been cleared.
 */
package com.obtabex.etchetag.View.Actes;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class ActeListFragment_ViewBinding implements Unbinder {
	private ActeListFragment target;
	
	@UiThread
	public ActeListFragment_ViewBinding(ActeListFragment target, View source) {
		this.target = target;
		
		target.mActesList = Utils.findRequiredViewAsType(source, R.id.rvActesList, "field 'mActesList'", RecyclerView.class);
	}
	
	@Override
	@CallSuper
	public void unbind() {
		ActeListFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;
		
		target.mActesList = null;
	}
}
