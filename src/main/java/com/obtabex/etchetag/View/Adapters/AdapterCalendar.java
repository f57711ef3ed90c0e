package com.obtabex.etchetag.View.Adapters;

import android.content.Context;
import android.util.Log;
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

/**
 * Grid adapter for one month: each cell holds a day key "yyyy-MM-dd", laid out in whole weeks
 * starting on Monday, with leading and trailing days from the neighbouring months.
 */
public class AdapterCalendar extends BaseAdapter {
    private final Context mContext;

    private final DateFormat df;

    private int month, year;
    private final GregorianCalendar selectedDate;

    private String TypePlanning = null;
    private String Cle = null;
    private Long idUsager = null;

    // Jours affichés
    private final List<String> dayString;

    // List des jours prévus
    private List<CalendarDayInfo> dayInfoList;

    private View selectedItemView;

    /**
     * idUsagerServeur must not be null, because refreshDays calls toString on it, starting in this
     * constructor.
     */
    public AdapterCalendar(Context c, GregorianCalendar monthCalendar, String TypePlanning, String Cle, Long idUsagerServeur) {
        // This changes the default locale of the whole process, not only of this adapter.
        Locale.setDefault(Locale.FRENCH);

        dayString = new ArrayList<>();
        dayInfoList = new ArrayList<>();

        // The same format builds the cell keys in refreshDays and parses them back in getView and
        // setSelected, so both sides must keep this pattern and time zone.
        df = new SimpleDateFormat("yyyy-MM-dd");
        df.setTimeZone(DateUtility.getTimeZone());

        mContext = c;

        // Initialise le mois et l'année du calendrier
        this.month = monthCalendar.get(Calendar.MONTH);
        this.year = monthCalendar.get(Calendar.YEAR);

        // Starts on the current instant, so today is highlighted until setSelected picks another
        // day. It is never null.
        selectedDate = new GregorianCalendar();

        this.TypePlanning = TypePlanning;
        this.Cle = Cle;
        this.idUsager = idUsagerServeur;

        refreshDays();
    }

    /**
     * Affiche le mois suivant
     */
    public void setNextMonth() {
        // GregorianCalendar is lenient, so month 12 rolls over to January of the next year.
        setDate(new GregorianCalendar(year, month + 1, 1));
    }

    /**
     * Affiche le mois précédent
     */
    public void setPreviousMonth() {
        // Month -1 from January rolls back to December of the previous year.
        setDate(new GregorianCalendar(year, month - 1, 1));
    }

    /**
     * Recharge les données de la base pour un mois donné
     */
    public void setDate(GregorianCalendar newDate) {
        // Only the displayed month changes. selectedDate keeps its day even when that day is no
        // longer in the grid.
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (convertView == null) {
            // On charge le layout pour une cellule
            LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            v = vi.inflate(R.layout.calendar_item, parent, false);
        }

        // Jour à afficher
        Date dateValue = new Date();
        String dateString = dayString.get(position);
        // If parsing fails, the cell falls back to the current date. Keys built by refreshDays use
        // the same format.
        try {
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

        View bgView = v.findViewById(R.id.bgItem);
        View bgSelected = v.findViewById(R.id.bgItemSelected);
        TextView textView = (TextView)v.findViewById(R.id.date);

        // Place le numéro du jour dans la cellule
        textView.setText(gridvalue);
        // The text must not take the touch, so that taps reach the grid item.
        textView.setClickable(false);
        textView.setFocusable(false);

        // Si la date sélectionnée est dans la cellule prépare la sélection visuelle
        if (selectedDate != null && selectedDate.get(Calendar.YEAR) == itemDate.get(Calendar.YEAR) &&
            selectedDate.get(Calendar.MONTH) == itemDate.get(Calendar.MONTH) &&
            selectedDate.get(Calendar.DAY_OF_MONTH) == itemDate.get(Calendar.DAY_OF_MONTH)) {

            bgSelected.setSelected(true);

            // Kept so setSelected can clear this highlight directly. It is only set when the
            // selected day's cell is drawn.
            selectedItemView = v;
        }
        else
            bgSelected.setSelected(false);

        // Days from the neighbouring months return here, so they never show a planned status or
        // today's colour.
        if (itemMonthNumber != month)
        {
            // Si on est en dehors du mois courant on affiche gris clair
            bgView.setVisibility(View.INVISIBLE);
            textView.setTextColor(mContext.getResources().getColor(R.color.grey));
            return v;
        }

        boolean trouve = false;
        int i = 0;
        int nbElement = dayInfoList.size();

        // Vérification que ce jour correspond à un planifié
        while (!trouve && i < nbElement)
        {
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

        // Applied last, so today's colour overrides the status colour.
        GregorianCalendar now = new GregorianCalendar();

        // si le jour en cours on modifi la couleur
        if (itemDate.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
            itemDate.get(Calendar.MONTH) == now.get(Calendar.MONTH) &&
            itemDate.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)) {
            textView.setTextColor(mContext.getResources().getColor(R.color.rose));
        }

        return v;
    }

    /**
     * Updates the two cell views directly without a redraw. Positions outside the grid are
     * ignored.
     */
    public void setSelected(int position, View item) {

        if (position >= 0 && position < dayString.size()) {

            // Supprime la sélection sur l'élément sélectionné actuel
            View bgSelected = selectedItemView.findViewById(R.id.bgItemSelected);
            if (bgSelected != null)
                bgSelected.setSelected(false);

            // Définie le nouvel élément sélectionné
            View newSelectedItemView = item;
            bgSelected = newSelectedItemView.findViewById(R.id.bgItemSelected);
            if (bgSelected != null)
                bgSelected.setSelected(true);

            selectedItemView = item;

            // Détermine la nouvelle date sélectionnée
            Date dateValue = new Date();
            String selectedDateString = dayString.get(position);
            try {
                dateValue = df.parse(selectedDateString);
            }
            catch (Exception e){}

            // Définition de la nouvelle date
            selectedDate.setTime(dateValue);
        }
    }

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
        int firstDay = (firstDayOfMonth.get(Calendar.DAY_OF_WEEK) - 2 % 7 +7) % 7;
        Log.v("etchetag", "firstDay :" + firstDay);
        // Determine the maximum number of cells to display
        int maxWeeknumber = (firstDay + lastDayOfMonth.get(Calendar.DAY_OF_MONTH) + 6) / 7;
        Log.v("etchetag", "max Week number ->  :" + maxWeeknumber );
        // The grid holds whole weeks only: the number of Monday-based weeks the month spans times
        // 7, e.g. 5 weeks give 35 cells.
        int mnthlength = maxWeeknumber * 7;
        GregorianCalendar firstDayDisplayed;

        firstDayDisplayed = (GregorianCalendar) firstDayOfMonth.clone();
        // firstDay is (DAY_OF_WEEK - 2 + 7) % 7, since 2 % 7 is evaluated first. With Sunday=1,
        // Monday maps to 0 and Sunday to 6, so a month starting on Wednesday (4) gets 2 leading
        // days.
        firstDayDisplayed.add(Calendar.DAY_OF_YEAR, firstDay * -1);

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
        dayInfoList = pp.getPlanPreviDayInfos(firstDayOfMonth, lastDayOfMonth, parameters.getIdentifier(), TypePlanning, idUsager.toString());

        // This method does not notify the grid, so callers that change the month must redraw it
        // themselves.
        pp.close();
    }
}
