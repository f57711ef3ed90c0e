/*
 * Feeds a week grid of plan entries. Position 0 is a header row, and positions 1 to 7 are Monday
 * through Sunday, each drawn as a ViewCalendarDay. refreshDays loads one list per weekday from
 * ClassPlanPreviDataSource for the week held in currentWeek, using the active filter, then
 * notifies the list so getView rebinds each day with its list, its date and the selected key. Week
 * moves and filter changes all reload through refreshDays. Clicks on day content go to a
 * CalendarWeekEventListener, and the clicked view is kept as a pre-selection until it is
 * cancelled, or confirmed, which stores the entry key and rebinds.
 */
package com.obtabex.etchetag.View.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;

import com.obtabex.etchetag.Model.ClassPlanPreviDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.Model.PlanPreviInfo;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.CustomViews.CalendarWeekEventListener;
import com.obtabex.etchetag.View.CustomViews.ViewCalendarDay;
import com.obtabex.etchetag.View.FragmentPlanning;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class AdapterCalendarWeek extends BaseAdapter implements View.OnClickListener {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;
    /**
     * Column labels. Its length of 7 fixes the number of day rows, so getCount returns 8 with the
     * header.
     */
    private static final String dayString[] = {"LUN", "MAR", "MER", "JEU", "VEN", "SAM", "DIM"};
    private final LayoutInflater mInflater;
    private final Context mContext;
    private final String TypePlanning;
    /**
     * Any date inside the shown week. Each day is derived from a clone of it by setting
     * DAY_OF_WEEK, so the field itself only moves by whole weeks or through setDate.
     */
    private GregorianCalendar currentWeek;
    private CalendarWeekEventListener mListener = null;
    /**
     * Compared against FragmentPlanning.FILTER_ALL and FILTER_NEW in refreshDays; any other value
     * leaves all seven day lists empty after the clear.
     */
    private int mFilter = 0;
    private boolean showTrajet = false;
    /**
     * One list per weekday, replaced by the data source results on each refreshDays and picked in
     * getView by position.
     */
    private List<PlanPreviInfo> lstPlanPreviForMonday = new ArrayList<>();
    private List<PlanPreviInfo> lstPlanPreviForTuesday = new ArrayList<>();
    private List<PlanPreviInfo> lstPlanPreviForWednesday = new ArrayList<>();
    private List<PlanPreviInfo> lstPlanPreviForThursday = new ArrayList<>();
    private List<PlanPreviInfo> lstPlanPreviForFriday = new ArrayList<>();
    private List<PlanPreviInfo> lstPlanPreviForSaturday = new ArrayList<>();
    private List<PlanPreviInfo> lstPlanPreviForSunday = new ArrayList<>();
    private View planPreviSelected = null;
    /**
     * The day view last clicked, held until cancelPreSelection clears its selected state or
     * setPlanPreviSelected drops it.
     */
    private View planPreviPreSelected = null;
    /**
     * Key of the confirmed entry, passed to every day view in getView so it can mark that entry.
     */
    private String clePlanPreviSelected = null;
    private Long idUsagerServeur = null;

    /**
     * Clones the given calendar so later week moves do not change the caller's object. No data is
     * loaded until refreshDays, setDate or setFilter runs. The constructor also sets the process
     * default locale to French.
     */
    public AdapterCalendarWeek(Context context, GregorianCalendar weekCalendar, String TypePlanning, Long idUsagerServeur,String clePlanPreviSelected) {
        super();
        Locale.setDefault(Locale.FRENCH);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
        this.TypePlanning = TypePlanning;
        this.idUsagerServeur = idUsagerServeur;
        currentWeek = (GregorianCalendar) weekCalendar.clone();
        this.clePlanPreviSelected = clePlanPreviSelected;
    }

    /**
     * Replaces the highlighted key and forgets the pending pre-selection, then rebinds without
     * querying the data source again.
     */
    public void setPlanPreviSelected(String clePlanPreviSelected) {
        this.clePlanPreviSelected = clePlanPreviSelected;
        planPreviPreSelected = null;
        notifyDataSetChanged();
    }

    /**
     * Both values are stored before refreshDays because it reads them to choose the query and
     * passes showTrajet to every day query.
     */
    public void setFilter(int filter, boolean showTrajet) {
        mFilter = filter;
        this.showTrajet = showTrajet;
        refreshDays();
    }

    /**
     * Moves the held date forward seven days, so a Wednesday becomes the next Wednesday, then
     * reloads through setDate.
     */
    public void setNextWeek() {
        currentWeek.add(Calendar.DAY_OF_YEAR, 7);
        setDate(currentWeek);
    }

    public void setPreviousWeek() {
        currentWeek.add(Calendar.DAY_OF_YEAR, -7);
        setDate(currentWeek);
    }

    /**
     * Keeps a clone of newDate, so the caller can go on changing its own calendar, then reloads
     * the week.
     */
    public void setDate(GregorianCalendar newDate) {
        currentWeek = (GregorianCalendar) newDate.clone();
        refreshDays();
    }

    @Override
    public int getCount() {
        return dayString.length + 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 is the header and has no item; position 3 maps to dayString[2], "MER".
        return position == 0 ? null : dayString[(position - 1)];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Creates a ViewCalendarDay for day rows, or inflates the header layout, only when nothing is
     * recycled. A recycled day view is deselected and cleared first, so it shows nothing left over
     * from the day it held before.
     */
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        int type = getItemViewType(position);

        if (convertView == null) {
            switch (type) {
                case TYPE_ITEM:
                    convertView = new ViewCalendarDay(this.mContext);
                    break;
                case TYPE_HEADER:
                    convertView = mInflater.inflate(R.layout.calendar_week_item_header, parent, false);
                    break;
            }
        }
        if (type == TYPE_ITEM) {
            ViewCalendarDay v = (ViewCalendarDay) convertView;
            v.deselect();
            if (mListener != null)
                v.setOnClickListener(this);
            v.clearCalendarItem();
            List<PlanPreviInfo> lstPlanPrevi = null;

            GregorianCalendar day = (GregorianCalendar) currentWeek.clone();

            // Maps position to Calendar weekday constants: 1 gives 2 (MONDAY), 6 gives 7
            // (SATURDAY) and 7 gives 0+1 = 1 (SUNDAY). Which date this resolves to inside the week
            // follows the calendar's first-day-of-week setting.
            day.set(Calendar.DAY_OF_WEEK, ((position % 7) + 1));

            switch (position) {
                case 1:
                    lstPlanPrevi = lstPlanPreviForMonday;
                    break;
                case 2:
                    lstPlanPrevi = lstPlanPreviForTuesday;
                    break;
                case 3:
                    lstPlanPrevi = lstPlanPreviForWednesday;
                    break;
                case 4:
                    lstPlanPrevi = lstPlanPreviForThursday;
                    break;
                case 5:
                    lstPlanPrevi = lstPlanPreviForFriday;
                    break;
                case 6:
                    lstPlanPrevi = lstPlanPreviForSaturday;
                    break;
                case 7:
                    lstPlanPrevi = lstPlanPreviForSunday;
                    break;
            }
            // Reached only if the data source returned null for that day; the cleared view is
            // returned without entries.
            if (lstPlanPrevi == null)
                return v;
            v.setPlanPreviListForDay(lstPlanPrevi, day,clePlanPreviSelected);

        }
        return convertView;
    }

    /**
     * Empties all seven lists, opens the data source, replaces each list with one query per
     * weekday of currentWeek, closes the source and notifies the list. The queries must stay
     * between open and close.
     */
    public void refreshDays() {
        Locale.setDefault(Locale.FRENCH);
        lstPlanPreviForMonday.clear();
        lstPlanPreviForTuesday.clear();
        lstPlanPreviForWednesday.clear();
        lstPlanPreviForThursday.clear();
        lstPlanPreviForFriday.clear();
        lstPlanPreviForSaturday.clear();
        lstPlanPreviForSunday.clear();
        Parameters parameters = Parameters.getInstance();
        GregorianCalendar laDateRecup;
        GregorianCalendar day = (GregorianCalendar) currentWeek.clone();

        ClassPlanPreviDataSource pp = new ClassPlanPreviDataSource();
        pp.open();
        switch (mFilter) {
            case FragmentPlanning.FILTER_ALL: // Rien
                day.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                lstPlanPreviForMonday = pp.getPlanPreviInfoByDate(day, parameters.getIdentifier(), TypePlanning, idUsagerServeur, showTrajet);

                day.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                lstPlanPreviForTuesday = pp.getPlanPreviInfoByDate(day, parameters.getIdentifier(), TypePlanning, idUsagerServeur, showTrajet);

                day.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                lstPlanPreviForWednesday = pp.getPlanPreviInfoByDate(day, parameters.getIdentifier(), TypePlanning, idUsagerServeur, showTrajet);

                day.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                lstPlanPreviForThursday = pp.getPlanPreviInfoByDate(day, parameters.getIdentifier(), TypePlanning, idUsagerServeur, showTrajet);

                day.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                lstPlanPreviForFriday = pp.getPlanPreviInfoByDate(day, parameters.getIdentifier(), TypePlanning, idUsagerServeur, showTrajet);

                day.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                lstPlanPreviForSaturday = pp.getPlanPreviInfoByDate(day, parameters.getIdentifier(), TypePlanning, idUsagerServeur, showTrajet);

                day.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                lstPlanPreviForSunday = pp.getPlanPreviInfoByDate(day, parameters.getIdentifier(), TypePlanning, idUsagerServeur, showTrajet);
                break;
            case FragmentPlanning.FILTER_NEW: // Nouveaux
                // Cutoff date for the new filter: today minus getNbDaysFilterNew days, so a
                // setting of 3 gives the date three days ago. Every day query in this branch
                // receives it.
                laDateRecup = new GregorianCalendar();
                laDateRecup.add(Calendar.DAY_OF_YEAR, parameters.getNbDaysFilterNew() * -1);

                day.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                lstPlanPreviForMonday = pp.getPlanPreviInfoByDateAndDateRecup(day, laDateRecup, parameters.getIdentifier(), TypePlanning, idUsagerServeur, showTrajet);

                day.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                lstPlanPreviForTuesday = pp.getPlanPreviInfoByDateAndDateRecup(day, laDateRecup, parameters.getIdentifier(), TypePlanning, idUsagerServeur, showTrajet);

                day.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                lstPlanPreviForWednesday = pp.getPlanPreviInfoByDateAndDateRecup(day, laDateRecup, parameters.getIdentifier(), TypePlanning, idUsagerServeur, showTrajet);

                day.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                lstPlanPreviForThursday = pp.getPlanPreviInfoByDateAndDateRecup(day, laDateRecup, parameters.getIdentifier(), TypePlanning, idUsagerServeur, showTrajet);

                day.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                lstPlanPreviForFriday = pp.getPlanPreviInfoByDateAndDateRecup(day, laDateRecup, parameters.getIdentifier(), TypePlanning, idUsagerServeur, showTrajet);

                day.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                lstPlanPreviForSaturday = pp.getPlanPreviInfoByDateAndDateRecup(day, laDateRecup, parameters.getIdentifier(), TypePlanning, idUsagerServeur, showTrajet);

                day.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                lstPlanPreviForSunday = pp.getPlanPreviInfoByDateAndDateRecup(day, laDateRecup, parameters.getIdentifier(), TypePlanning, idUsagerServeur, showTrajet);


                break;
        }
        pp.close();
        notifyDataSetChanged();
    }

    /**
     * With no listener set, getView attaches no click handler and onClick ignores clicks.
     */
    public void setCalendarWeekEventListener(CalendarWeekEventListener listener) {
        mListener = listener;
    }

    /**
     * Unmarks and forgets the pending clicked view, and does nothing if there is none.
     */
    public void cancelPreSelection() {
        if (planPreviPreSelected != null) {
            planPreviPreSelected.setSelected(false);
            planPreviPreSelected = null;
        }
    }

    /**
     * Stores the entry's key, or null to clear the highlight, and rebinds so the day views apply
     * it.
     */
    public void confirmPreSelection(PlanPreviInfo planPreviInfo) {
        if (planPreviInfo != null) {
            this.clePlanPreviSelected = planPreviInfo.clePlanPrevi;
        } else {
            this.clePlanPreviSelected = null;
        }
        notifyDataSetChanged();
    }

    public void deselect() {
        if (planPreviSelected != null) {
            planPreviSelected.setSelected(false);
            planPreviSelected = null;
        }
    }

    @Override
    public void onClick(View v) {
        // A click on a view already marked selected is ignored, so the listener does not fire
        // again.
        if (v.isSelected())
            return;

        if (mListener != null) {
            Object tag = v.getTag();
            // Only views tagged with a PlanPreviInfo count as entries; any other click is ignored.
            if (tag == null || !(tag instanceof PlanPreviInfo))
                return;
            PlanPreviInfo planPrevi = (PlanPreviInfo) tag;
            // The listener is told before the view is marked selected and remembered as the
            // pre-selection.
            mListener.onCalendarWeekItemClicked(planPrevi, v);
            planPreviPreSelected = v;
            v.setSelected(true);
        }
    }

}
