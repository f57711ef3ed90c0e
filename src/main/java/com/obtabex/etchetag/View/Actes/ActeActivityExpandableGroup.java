/*
 * A multi-check expandable group of ActeItem rows whose order compares upper-cased titles, so
 * Collections.sort lists groups alphabetically regardless of case: "soins" comes before
 * "Toilette".
 */
package com.obtabex.etchetag.View.Actes;

import androidx.annotation.NonNull;

import com.thoughtbot.expandablecheckrecyclerview.models.MultiCheckExpandableGroup;

import java.util.List;

class ActeActivityExpandableGroup extends MultiCheckExpandableGroup implements Comparable<ActeActivityExpandableGroup>
{
	ActeActivityExpandableGroup(String title, List<ActeItem> items) {
		super(title, items);
	}
	
	@Override
	public int compareTo(@NonNull ActeActivityExpandableGroup acteActivityExpandableGroup) {
		String libelleToUpper = getTitle().toUpperCase();
		String otherLibelleToUpper = acteActivityExpandableGroup.getTitle().toUpperCase();
		
		return libelleToUpper.compareTo(otherLibelleToUpper);
	}
}
