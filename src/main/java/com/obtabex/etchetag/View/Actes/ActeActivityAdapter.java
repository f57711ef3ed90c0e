/*
 * Turns a list of activity groups, each holding checkable acte items, into a two-level
 * RecyclerView. Group rows use acte_activity_list_item and child rows use acte_list_item. The
 * library base class calls the create methods once for each row kind, then the bind methods for
 * each position. A child row's checked state comes from its group, not from the ActeItem itself.
 */
package com.obtabex.etchetag.View.Actes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtabex.etchetag.R;
import com.thoughtbot.expandablecheckrecyclerview.CheckableChildRecyclerViewAdapter;
import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public class ActeActivityAdapter extends CheckableChildRecyclerViewAdapter<ActeActivityViewHolder, ActeViewHolder> {
	ActeActivityAdapter(List<ActeActivityExpandableGroup> groups) {
		super(groups);
	}
	
	@Override
	public ActeActivityViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.acte_activity_list_item, parent, false);
		return new ActeActivityViewHolder(view);
	}
	
	@Override
	public ActeViewHolder onCreateCheckChildViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.acte_list_item, parent, false);
		return new ActeViewHolder(view);
	}
	
	@Override
	public void onBindCheckChildViewHolder(ActeViewHolder holder, int flatPosition, CheckedExpandableGroup group, int childIndex) {
		// The cast requires every item of a group to be an ActeItem, or it throws
		// ClassCastException.
		final ActeItem acte = (ActeItem) group.getItems().get(childIndex);
		holder.onBind(acte, group.isChildChecked(childIndex));
	}
	
	@Override
	public void onBindGroupViewHolder(ActeActivityViewHolder holder, int flatPosition, ExpandableGroup group) {
		holder.onBind(group, isGroupExpanded(group));
	}
}
