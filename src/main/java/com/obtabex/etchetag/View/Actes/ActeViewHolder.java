/*
 * Child row that shows one acte as a CheckedTextView. getCheckable gives that view to the library
 * so it can toggle the tick on a click, and onBind sets the label and the checked state that the
 * adapter reads from the group.
 */
package com.obtabex.etchetag.View.Actes;

import android.view.View;
import android.widget.Checkable;
import android.widget.CheckedTextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obtabex.etchetag.R;
import com.thoughtbot.expandablecheckrecyclerview.viewholders.CheckableChildViewHolder;

public class ActeViewHolder extends CheckableChildViewHolder {
	@BindView(R.id.cb_acte) public CheckedTextView tvActe;
	
	@Override
	public Checkable getCheckable() {
		return tvActe;
	}
	
	ActeViewHolder(View itemView) {
		super(itemView);
		ButterKnife.bind(this, itemView);
	}
	
	public void onBind(ActeItem acte, boolean isChecked) {
		this.tvActe.setText(acte.getLibelle());
		this.tvActe.setChecked(isChecked);
	}
}
