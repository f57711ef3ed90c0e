package com.obtabex.etchetag.View.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtabex.etchetag.Model.ClassPlanPreviDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.CalendarDayInfo;
import com.obtabex.etchetag.Utils.DateUtility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import com.obtabex.etchetag.View.FragmentPlanning;

/**
 * Same month grid as AdapterCalendar, but with a ViewHolder, an optional date filter and a
 * selection that may be empty.
 */
public class AdapterCalendarMonth extends BaseAdapter {
    private final Context mContext;

    private final DateFormat df;

    private int month, year;
    /**
     * Null until a day is selected, unless the constructor opens on the current month, in which
     * case it starts on today.
     */
    private GregorianCalendar selectedDate = null;

    // valeur du filtre
    private int mFilter = 0;

    // pour voir les deplacements ou pas
    private boolean showTrajet = false;

    private String TypePlanning       = null;
    private String idUsagerServeur    = null;

    // Jours affichés
    private final List<String> dayString;

    // List des jours prévus
    private List<CalendarDayInfo> dayInfoList;

    /**
     * A null, zero or negative idUsagerServeur leaves the field null, and the queries then receive
     * null.
     */
    public AdapterCalendarMonth(Context c, GregorianCalendar monthCalendar, String TypePlanning, int mFilter, boolean showTrajet, Long idUsagerServeur) {
        Locale.setDefault(Locale.FRENCH);

        dayString = new ArrayList<>();
        dayInfoList = new ArrayList<>();

        df = new SimpleDateFormat("yyyy-MM-dd");
        df.setTimeZone(DateUtility.getTimeZone());

        mContext = c;

        // Initialise le mois et l'année du calendrier
        this.month = monthCalendar.get(Calendar.MONTH);
        this.year = monthCalendar.get(Calendar.YEAR);
        this.showTrajet = showTrajet;
        // 0 loads every planned day and 1 uses the recovery-date filter. Any other value leaves
        // dayInfoList empty, so no day is marked.
        this.mFilter = mFilter;
        // On detecte si le month courant et le mois en cours
        GregorianCalendar currentDate = new GregorianCalendar();

        // Month and year must both match, so the same month of another year gets no default
        // selection.
        if (this.month == currentDate.get(Calendar.MONTH) && this.year== currentDate.get(Calendar.YEAR)) {
            selectedDate = new GregorianCalendar();
        }

        this.TypePlanning = TypePlanning;
        if(idUsagerServeur != null && idUsagerServeur > 0L) {
            this.idUsagerServeur = idUsagerServeur.toString();
        }
        refreshDays();
    }

    /**
     * Affiche le mois suivant
     */
    public void setNextMonth() {
        setDate(new GregorianCalendar(year, month + 1, 1));
    }

    /**
     * Affiche le mois précédent
     */
    public void setPreviousMonth() {
        // Lenient rollover: month -1 from January gives December of the previous year.
        setDate(new GregorianCalendar(year, month - 1, 1));
    }

    /**
     * Recharge les données de la base pour un mois donné
     */
    public void setDate(GregorianCalendar newDate) {
        month = newDate.get(Calendar.MONTH);
        year = newDate.get(Calendar.YEAR);

        refreshDays();
    }
    @Override
    public int getCount()
    {
        return dayString.size();
    }

    @Override
    public Object getItem(int position)
    {
        return dayString.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Returns the adapter's own instance, which may be null. Changing it moves the highlight at
     * the next redraw.
     */
    public GregorianCalendar getSelectedDay() {
        return selectedDate;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder viewHolder;

        if (convertView == null) {
            // On charge le layout pour une cellule
            LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            v = vi.inflate(R.layout.calendar_item, parent, false);

            // The holder is attached only at inflation, so every recycled view from this adapter
            // already carries one.
            viewHolder = new ViewHolder();

            viewHolder.bgSelected = v.findViewById(R.id.bgItemSelected);
            viewHolder.bgView = v.findViewById(R.id.bgItem);
            viewHolder.textView = (TextView)v.findViewById(R.id.date);
            v.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder)v.getTag();


        // The cell may be recycled, so selection, visibility and colour are set on every path
        // below.
        View bgView = viewHolder.bgView;
        View bgSelected = viewHolder.bgSelected;
        TextView textView = viewHolder.textView;

        // Jour à afficher
        Date dateValue = new Date();
        String dateString = dayString.get(position);
        try {
            // If parsing fails, the cell falls back to the current date. Keys come from the same
            // format in refreshDays.
            dateValue = df.parse(dateString);
        }
        catch (Exception e){}

        // Récupère les informations du jour à afficher
        GregorianCalendar itemDate = new GregorianCalendar();
        itemDate.setTime(dateValue);

        // Récupère le mois du jour du jour à afficher
        int itemMonthNumber = itemDate.get(Calendar.MONTH);

        // Récupère le numéro du jour (du mois)
        String gridvalue = Integer.toString(itemDate.get(Calendar.DAY_OF_MONTH));

        // Place le numéro du jour dans la cellule
        textView.setText(gridvalue);

        // Si la date sélectionnée est dans la cellule prépare la sélection visuelle
        bgSelected.setSelected(selectedDate != null && selectedDate.get(Calendar.YEAR) == itemDate.get(Calendar.YEAR) &&
                               selectedDate.get(Calendar.MONTH) == itemDate.get(Calendar.MONTH) &&
                               selectedDate.get(Calendar.DAY_OF_MONTH) == itemDate.get(Calendar.DAY_OF_MONTH));

        // Days from the neighbouring months return here, with no planned status and no today
        // styling.
        if (itemMonthNumber != month)
        {
            // Si on est en dehors du mois courant on affiche gris clair
            bgView.setVisibility(View.INVISIBLE);
            textView.setTextColor(mContext.getResources().getColor(R.color.grey));
            textView.setTypeface(null, Typeface.NORMAL);
            return v;
        }

        boolean trouve = false;
        int i = 0;
        int nbElement = dayInfoList.size();

        // Vérification que ce jour correspond à un planifié
        while (!trouve && i < nbElement) {
            // The first entry that covers the day wins, and later entries for the same day are
            // ignored.
            trouve = dayInfoList.get(i).concernDay(itemDate);
            ++i;
        }

        if (trouve) {
            // Supprime 1 au compteur "i" car la boucle while l'a incrémenter en trop
            // -> élément renvoyé à true
            --i;

            // Si on a trouvé un planifié pour ce jour, affichage selon son statut
            switch (dayInfoList.get(i).status) {
                case WORKED:
                    bgView.setVisibility(View.VISIBLE);
                    textView.setTextColor(mContext.getResources().getColor(R.color.white));
                    break;

                default:
                    bgView.setVisibility(View.INVISIBLE);
                    textView.setTextColor(mContext.getResources().getColor(R.color.darkGrey));
                    break;
            }
        } else {
            bgView.setVisibility(View.INVISIBLE);
            textView.setTextColor(mContext.getResources().getColor(R.color.darkGrey));
        }

        // Applied after the status, so today's colour overrides it.
        GregorianCalendar now = new GregorianCalendar();

        // si le jour en cours on modifi la couleur
        if (itemDate.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
                itemDate.get(Calendar.MONTH) == now.get(Calendar.MONTH) &&
                itemDate.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)) {
            textView.setTextColor(mContext.getResources().getColor(R.color.rose));
            textView.setTypeface(null, Typeface.BOLD);
        } else {
            // Needed because a recycled cell may have been today's bold cell.
            textView.setTypeface(null, Typeface.NORMAL);
        }

        return v;
    }

    /**
     * Reloads the month from the database right away with the new filter, then redraws.
     */
    public void setFilter(int filter, boolean show) {
        mFilter = filter;
        showTrajet = show;

        refreshDays();
    }

    /**
     * Only the date is stored, and getView recomputes the highlight for every cell after the
     * redraw. Out-of-range positions are ignored.
     */
    public void setSelected(int position, View item) {
        if (position >= 0 && position < dayString.size()) {
            // Détermine la nouvelle date sélectionnée
            Date dateValue = new Date();
            String selectedDateString = dayString.get(position);
            try {
                dateValue = df.parse(selectedDateString);
            }
            catch (Exception e){}

            // Created on first use, because the constructor leaves it null outside the current
            // month.
            if(selectedDate == null) {
                selectedDate = new GregorianCalendar();
            }

            // Définition de la nouvelle date
            selectedDate.setTime(dateValue);

            // redessine le GRID
            notifyDataSetChanged();
        }
    }

    /**
     * Charge les jours à afficher
     */
    public void refreshDays() {

        Parameters parameters = Parameters.getInstance();

        // The calendars below take their week rules from the default locale, so this must run
        // before they are built.
        Locale.setDefault(Locale.FRENCH);

        // Vide la liste des jours
        dayString.clear();

        // Détermine le premier et dernier jour du mois.
        GregorianCalendar firstDayOfMonth = new GregorianCalendar(year, month, 1);
        GregorianCalendar lastDayOfMonth = (GregorianCalendar) firstDayOfMonth.clone();
        lastDayOfMonth.set(Calendar.DAY_OF_MONTH, lastDayOfMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
        ((GregorianCalendar) firstDayOfMonth.clone()).add(Calendar.DAY_OF_YEAR, -1);

        // Détermine le nombre de jours à afficher du mois précédent
        int daysBeforeCurrentMonth = (firstDayOfMonth.get(Calendar.DAY_OF_WEEK) - 2 % 7 +7) % 7;
        // Determine the maximum number of cells to display
        int maxWeeknumber = DateUtility.getNbWeekOfMonth(lastDayOfMonth.get(Calendar.DAY_OF_MONTH), firstDayOfMonth);
        // The grid holds whole weeks. DateUtility gives the week count from the month length and
        // the first day, e.g. 5 weeks give 35 cells.
        int mnthlength = maxWeeknumber * 7;

        GregorianCalendar firstDayDisplayed = (GregorianCalendar) firstDayOfMonth.clone();
        // daysBeforeCurrentMonth is (DAY_OF_WEEK - 2 + 7) % 7, since 2 % 7 is evaluated first,
        // which maps Monday to 0 and Sunday to 6. A month starting on Wednesday (4) shows 2 days
        // of the previous month.
        firstDayDisplayed.add(Calendar.DAY_OF_YEAR, daysBeforeCurrentMonth * -1);

        String itemvalue;

        // Ajoute les jours affichés dans la cellule de pour la durée d'un mois
        for (int n = 0; n < mnthlength; n++) {
            // Format le jour pour l'intégré dans la cellule [YYYY-MM-DD]
            itemvalue = df.format(firstDayDisplayed.getTime());
            firstDayDisplayed.add(Calendar.DAY_OF_MONTH, 1);
            dayString.add(itemvalue);
        }

        // Vide la liste des jours à afficher
        dayInfoList.clear();

        // Prépare la requete pour chargé la liste des jours à afficher
        ClassPlanPreviDataSource pp = new ClassPlanPreviDataSource();
        // Only the first to the last day of the month are loaded. Leading and trailing days are
        // never looked up.
        pp.open();

        // Charge les jours à afficher
        switch(mFilter) {

            // aucun filtre
            case FragmentPlanning.FILTER_ALL:
                dayInfoList = pp.getPlanPreviDayInfos(firstDayOfMonth, lastDayOfMonth, parameters.getIdentifier(),
                        TypePlanning, idUsagerServeur);
                break;

            case FragmentPlanning.FILTER_NEW:
                // If getNbDaysFilterNew returns 7, this is the same time of day 7 days before now.
                GregorianCalendar laDateRecup = new GregorianCalendar();
                laDateRecup.add(Calendar.DAY_OF_YEAR, parameters.getNbDaysFilterNew() * -1);

                dayInfoList = pp.getPlanPreviDayInfosWithDateRecup(firstDayOfMonth,
                        lastDayOfMonth, laDateRecup, parameters.getIdentifier(),
                        TypePlanning, idUsagerServeur);
                break;
        }

        // Unlike AdapterCalendar, this method redraws the grid itself after reloading.
        pp.close();

        // appel a la mise a jour du GRID
        notifyDataSetChanged();
    }

    /**
     * Caches the three child views so findViewById runs once per inflated cell, not on every
     * getView.
     */
    static class ViewHolder {
        View bgView;
        View bgSelected;
        TextView textView;
    }
}
