/*
 * Group row that shows an activity's title and turns the state icon to show whether the group is
 * open. onBind sets the icon at once through a zero-length animation, so a recycled row matches
 * its state without motion. expand and collapse, which the library calls on a tap, run the same
 * rotations over 200 ms.
 */
package com.obtabex.etchetag.View.Actes;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obtabex.etchetag.R;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

public class ActeActivityViewHolder extends GroupViewHolder {
	@BindView(R.id.acte_activity_libelle) public TextView activityLibelle;
	@BindView(R.id.picto_etat) public ImageView pictoEtat;
	
	ActeActivityViewHolder(View itemView) {
		super(itemView);
		ButterKnife.bind(this, itemView);
	}
	
	public void onBind(ExpandableGroup group, boolean isExpanded) {
		activityLibelle.setText(group.getTitle());
		
		if (isExpanded) {
			animateExpand(0);
		} else {
			animateCollapse(0);
		}
	}
	
	@Override
	public void expand() {
		animateExpand(200);
	}
	
	@Override
	public void collapse() {
		animateCollapse(200);
	}
	
	/**
	 * Rotates the icon about its center from 180 to 0 degrees. setFillAfter keeps the end angle
	 * once the animation is over, which is what leaves the icon turned; animateCollapse does the
	 * reverse turn.
	 */
	private void animateExpand(long animDuration) {
		RotateAnimation rotateAnimation = new RotateAnimation(
			180, 0,
			RotateAnimation.RELATIVE_TO_SELF, 0.5f,
			RotateAnimation.RELATIVE_TO_SELF, 0.5f
		);
		rotateAnimation.setDuration(animDuration);
		rotateAnimation.setInterpolator(new DecelerateInterpolator());
		rotateAnimation.setFillAfter(true);
		pictoEtat.setAnimation(rotateAnimation);
	}
	
	private void animateCollapse(long animDuration) {
		RotateAnimation rotateAnimation = new RotateAnimation(
			0, 180,
			RotateAnimation.RELATIVE_TO_SELF, 0.5f,
			RotateAnimation.RELATIVE_TO_SELF, 0.5f
		);
		rotateAnimation.setDuration(animDuration);
		rotateAnimation.setInterpolator(new DecelerateInterpolator());
		rotateAnimation.setFillAfter(true);
		pictoEtat.setAnimation(rotateAnimation);
	}
}
