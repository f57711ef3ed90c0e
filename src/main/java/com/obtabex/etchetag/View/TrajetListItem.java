/*
 * Holds one planning together with the plannings linked before and after it, each with a total
 * distance in kilometres and a total duration read from ClassPlanningDataSource. The static
 * factory opens the data source, queries the totals for the planning and for each non-empty link
 * key, then closes the source, so an item is a snapshot taken at build time. Every total getter
 * clamps negative values to 0.
 */
package com.obtabex.etchetag.View;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obtabex.etchetag.Model.ClassPlanning;
import com.obtabex.etchetag.Model.ClassPlanningDataSource;

public class TrajetListItem {


    private ClassPlanning planning;
    private double totalKm = 0;
    private long totalDuration = 0;
    /**
     * Linked plannings stay null when their key is unset or does not resolve to a stored planning;
     * their totals then stay 0.
     */
    private ClassPlanning linkedPlanningNext;
    private long totalDurationNext = 0;
    private double totalKmNext = 0;
    private ClassPlanning linkedPlanningPrevious;
    private double totalKmPrevious = 0;
    private long totalDurationPrevious = 0;
    private boolean isLastPlanning = false;

    @NonNull
    public static TrajetListItem getTrajetListItemFromClassPlanning(@NonNull ClassPlanning planning, boolean isLastPlanning){
        TrajetListItem trajetListItem = new TrajetListItem();
        trajetListItem.planning = planning;
        trajetListItem.setIsLastPlanning(isLastPlanning);
        String clePlanning = planning.getClePlanPlanningAppliExt();
        String cleLinkedPlanningPrevious = planning.getLinkedClePlanningPrevious();
        String cleLinkedPlanningNext = planning.getLinkedClePlanningNext();
        // A link counts only when its key is neither null nor empty.
        boolean hasLinkedPlanningNext = (cleLinkedPlanningNext != null && cleLinkedPlanningNext.length() > 0);
        boolean hasLinkedPlanningPrevious = (cleLinkedPlanningPrevious != null && cleLinkedPlanningPrevious.length() > 0);
        double totalKm = 0;
        long totalDuration = 0;
        double totalKmNext = 0;
        long totalDurationNext = 0;
        double totalKmPrevious = 0;
        long totalDurationPrevious = 0;
        trajetListItem.linkedPlanningNext = null;
        trajetListItem.linkedPlanningPrevious = null;
        // One data-source session serves every lookup below and is closed before returning.
        ClassPlanningDataSource planningDataSource = new ClassPlanningDataSource();
        planningDataSource.open();
        // When the planning has no key of its own, its totals are set to 0 without querying.
        if (!TextUtils.isEmpty(clePlanning)){
            totalKm = planningDataSource.getTotalKmFromClePlanningAppliExt(clePlanning);
            // The cast drops any fractional part; 12.9 would become 12.
            totalDuration = (long) planningDataSource.getTotalDurationFromClePlanningAppliExt(clePlanning);
            trajetListItem.setTotalKm(totalKm);
            trajetListItem.setTotalDuration(totalDuration);
        } else {
            trajetListItem.setTotalKm(0);
            trajetListItem.setTotalDuration(0);
        }
        if (hasLinkedPlanningNext || hasLinkedPlanningPrevious) {


            // The next and previous links resolve independently, so one side can be filled while
            // the other stays null.
            if (hasLinkedPlanningNext) {
                trajetListItem.linkedPlanningNext = planningDataSource.getPlanningByClePlanningAppliExt(cleLinkedPlanningNext);
                if (trajetListItem.linkedPlanningNext != null) {
                    totalKmNext = planningDataSource.getTotalKmFromClePlanningAppliExt(cleLinkedPlanningNext);
                    totalDurationNext = (long) planningDataSource.getTotalDurationFromClePlanningAppliExt(cleLinkedPlanningNext);
                    trajetListItem.setTotalKmNext(totalKmNext);
                    trajetListItem.setTotalDurationNext(totalDurationNext);
                } else {
                    trajetListItem.setTotalKmNext(0);
                    trajetListItem.setTotalDurationNext(0);
                }
            }

            if (hasLinkedPlanningPrevious) {
                trajetListItem.linkedPlanningPrevious = planningDataSource.getPlanningByClePlanningAppliExt(cleLinkedPlanningPrevious);
                if (trajetListItem.linkedPlanningPrevious != null) {
                    totalKmPrevious = planningDataSource.getTotalKmFromClePlanningAppliExt(cleLinkedPlanningPrevious);
                    totalDurationPrevious = (long) planningDataSource.getTotalDurationFromClePlanningAppliExt(cleLinkedPlanningPrevious);
                    trajetListItem.setTotalKmPrevious(totalKmPrevious);
                    trajetListItem.setTotalDurationPrevious(totalDurationPrevious);
                } else {
                    trajetListItem.setTotalKmPrevious(0);
                    trajetListItem.setTotalDurationPrevious(0);
                }
            }
        }
        planningDataSource.close();
        return trajetListItem;
    }


    @Nullable
    public ClassPlanning getPlanning() {
        return planning;
    }

    public void setPlanning(@Nullable ClassPlanning planning) {
        this.planning = planning;
    }

    public double getTotalKm() {
        // Clamps negative stored totals to 0; -3.5 reads as 0. The same clamp applies to every
        // total getter.
        return Math.max(0, totalKm);
    }

    public void setTotalKm(double totalKm) {
        this.totalKm = totalKm;
    }

    public long getTotalDuration() {
        return Math.max(0, totalDuration);
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    @Nullable
    public ClassPlanning getLinkedPlanningNext() {
        return linkedPlanningNext;
    }

    public void setLinkedPlanningNext(@Nullable ClassPlanning linkedPlanningNext) {
        this.linkedPlanningNext = linkedPlanningNext;
    }

    public long getTotalDurationNext() {
        return Math.max(0, totalDurationNext);
    }

    public void setTotalDurationNext(long totalDurationNext) {
        this.totalDurationNext = totalDurationNext;
    }

    public double getTotalKmNext() {
        return Math.max(0, totalKmNext);
    }

    public void setTotalKmNext(double totalKmNext) {
        this.totalKmNext = totalKmNext;
    }

    @Nullable
    public ClassPlanning getLinkedPlanningPrevious() {
        return linkedPlanningPrevious;
    }

    public void setLinkedPlanningPrevious(@Nullable ClassPlanning linkedPlanningPrevious) {
        this.linkedPlanningPrevious = linkedPlanningPrevious;
    }

    public double getTotalKmPrevious() {
        return Math.max(0, totalKmPrevious);
    }

    public void setTotalKmPrevious(double totalKmPrevious) {
        this.totalKmPrevious = totalKmPrevious;
    }

    public long getTotalDurationPrevious() {
        return Math.max(0, totalDurationPrevious);
    }

    public void setTotalDurationPrevious(long totalDurationPrevious) {
        this.totalDurationPrevious = totalDurationPrevious;
    }

    public boolean isLastPlanning() {
        return isLastPlanning;
    }

    public void setIsLastPlanning(boolean isLastPlanning) {
        this.isLastPlanning = isLastPlanning;
    }
}
