/*
 * Shows one day's planned items as buttons stacked over 24 hour rows that are inflated from a
 * layout, each row being 32 dp tall. setPlanPreviListForDay clamps each item's start and end to
 * the given day and hands it to addCalendarItem, which creates a button sized by duration, styles
 * it by type and status, and appends it together with its plan to two parallel lists. The hour
 * rows only get real Y positions after layout, so onLayout moves every button again to its start
 * time. setPlanPreviListForDay appends and does not clear, so existing buttons stay unless
 * clearCalendarItem runs first.
 */
package com.obtabex.etchetag.View.CustomViews;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.obtabex.etchetag.Model.PlanPreviInfo;
import com.obtabex.etchetag.Model.ClassPlanPrevi;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * View représentant le planning d'une journée :
 * liste des interventions prévues (hors temps de déplacement)
 */
public class ViewCalendarDay extends RelativeLayout {

    /**
     * listener pour la view
     */
    private View.OnClickListener mListener = null;

    /**
     * Height in dp of one hour row, used both for button heights and for minute offsets: 90
     * minutes gives 32 × 1.5 = 48 dp before conversion to pixels.
     */
    private final float itemHeight = 32.0f; // hauteur en dp d'une heure

    /**
     * référence vers les 24 View de fond des heures
     */
    private View bg00;
    private View bg01;
    private View bg02;
    private View bg03;
    private View bg04;
    private View bg05;
    private View bg06;
    private View bg07;
    private View bg08;
    private View bg09;
    private View bg10;
    private View bg11;
    private View bg12;
    private View bg13;
    private View bg14;
    private View bg15;
    private View bg16;
    private View bg17;
    private View bg18;
    private View bg19;
    private View bg20;
    private View bg21;
    private View bg22;
    private View bg23;

    /**
     * référence vers les elements ajoutes sur la vue
     */
    private ArrayList<Button> listeCalendarElement;

    /**
     * liste des plan previ affiches sur le planning (doit avoir la meme taille que listeCalendarElement)
     */
    private List<PlanPreviInfo> mListPlanPrevi;

    /**
     * référence vers le jour en cours de préavisualisation
     */
    private GregorianCalendar currentDay = null;

    /**
     * indique si les elements doivent etre selectionnables
     * <br />vaut true uniquement sur tablette
     */
    private boolean isSelectable = true;

    /**
     * constructeur de la classe
     */
    public ViewCalendarDay (Context context) {
        super(context);
        // Read before init so that selection is only shown on tablets; setPlanPreviListForDay
        // combines it with the key match.
        isSelectable = ActivityUtility.isTablet(context);
        init();
    }

    /**
     * constructeur de la classe
     */
    public ViewCalendarDay (Context context, AttributeSet attrs) {
        super(context, attrs);
        isSelectable = ActivityUtility.isTablet(context);
        init();
    }

    /**
     * constructeur de la classe
     */
    public ViewCalendarDay (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        isSelectable = ActivityUtility.isTablet(context);
        init();
    }

    /**
     * initialise la classe et récupère les 24 rectangles horaires
     */
    private void init () {
        // Inflates the 24 hour rows into this view; the findViewById calls below depend on it
        // having run first.
        inflate(getContext(), R.layout.calendar_week_item, this);

        setPadding(0, 0, 0, 0);
        setBackgroundColor(getContext().getResources().getColor(R.color.grey));
        // These row views are read by getPosYOfHourItem, and their getY values mean nothing until
        // the layout pass has placed them.
        bg00 = findViewById(R.id.bg00);
        bg01 = findViewById(R.id.bg01);
        bg02 = findViewById(R.id.bg02);
        bg03 = findViewById(R.id.bg03);
        bg04 = findViewById(R.id.bg04);
        bg05 = findViewById(R.id.bg05);
        bg06 = findViewById(R.id.bg06);
        bg07 = findViewById(R.id.bg07);
        bg08 = findViewById(R.id.bg08);
        bg09 = findViewById(R.id.bg09);
        bg10 = findViewById(R.id.bg10);
        bg11 = findViewById(R.id.bg11);
        bg12 = findViewById(R.id.bg12);
        bg13 = findViewById(R.id.bg13);
        bg14 = findViewById(R.id.bg14);
        bg15 = findViewById(R.id.bg15);
        bg16 = findViewById(R.id.bg16);
        bg17 = findViewById(R.id.bg17);
        bg18 = findViewById(R.id.bg18);
        bg19 = findViewById(R.id.bg19);
        bg20 = findViewById(R.id.bg20);
        bg21 = findViewById(R.id.bg21);
        bg22 = findViewById(R.id.bg22);
        bg23 = findViewById(R.id.bg23);

        // Parallel lists: the button at index i displays the plan at index i, and onLayout relies
        // on that pairing.
        listeCalendarElement = new ArrayList<Button>();
        mListPlanPrevi = new ArrayList<PlanPreviInfo>();
    }

    /**
     * Déselectionne tous les boutons
     */
    public void deselect () {
        // Changes only the visual selected state of the buttons; both lists are left as they are.
        for (int i = 0; i < listeCalendarElement.size(); i++) {
            listeCalendarElement.get(i).setSelected(false);
        }
    }


    /**
     * supprime tous les boutons de la liste
     */
    public void clearCalendarItem () {
        Button bt;

        // Removes only the buttons that addCalendarItem added; the inflated hour rows stay in
        // place.
        for (int i = 0; i < listeCalendarElement.size(); i++) {
            bt = listeCalendarElement.get(i);
            removeView(bt);
        }
        // Both lists are cleared together so that they keep the same size.
        listeCalendarElement.clear();
        mListPlanPrevi.clear();
    }

    /**
     * ajoute la liste des interventions en fonction du type d'intervention et du nb d'heures
     *  @param day  le jour correspondant pour lequel il faut afficher les interventions
     *  @param clePlanPreviSelected identifiant du previsionnel selectionne
     */
    @SuppressWarnings("unchecked")
    public void setPlanPreviListForDay (List<PlanPreviInfo> newListPlanPrevi, GregorianCalendar day, String clePlanPreviSelected) {
        PlanPreviInfo ppi;
        int heureDeb, heureFin;
        int minuteDeb, minuteFin;
        int year, dayOfYear;
        boolean isSelected;
        // Stores a copy, so later changes to the caller's calendar do not shift the day used by
        // addCalendarItem and onLayout.
        currentDay = (GregorianCalendar) day.clone();
        for (int i = 0; i < newListPlanPrevi.size(); i++) {
            ppi = newListPlanPrevi.get(i);

            year = day.get(GregorianCalendar.YEAR);
            dayOfYear = day.get(GregorianCalendar.DAY_OF_YEAR);
            isSelected = false;
            // An item is selected only when both keys are non-null, they are equal, and the device
            // is a tablet.
            if ((clePlanPreviSelected!=null) && (ppi.clePlanPrevi!=null)) {
                isSelected = clePlanPreviSelected.equals(ppi.clePlanPrevi) && isSelectable;
            }
            // si la date de fin est nulle, on prend la date de début
            GregorianCalendar gcDebut = ppi.getStartTimeCombined();
            GregorianCalendar gcFin = ppi.getEndTimeCombined();
            // A missing end makes the item zero-length; addCalendarItem then raises it to the
            // 15-minute minimum.
            if (gcFin == null) {
                gcFin = gcDebut;
            }

            heureDeb = gcDebut.get(GregorianCalendar.HOUR_OF_DAY);
            heureFin = gcFin.get(GregorianCalendar.HOUR_OF_DAY);
            minuteDeb = gcDebut.get(GregorianCalendar.MINUTE);
            minuteFin = gcFin.get(GregorianCalendar.MINUTE);

            // A start on another day becomes 00:00. For example, 22:00 the day before until 02:00
            // today is drawn from 00:00 to 02:00.
            if ((gcDebut.get(GregorianCalendar.YEAR) != year) || (gcDebut.get(GregorianCalendar.DAY_OF_YEAR) != dayOfYear)) {
                heureDeb = 0;
                minuteDeb = 0;
            }
            // An end on another day becomes 24:00, so the item reaches the bottom of the grid. For
            // example, 22:00 today until 06:00 tomorrow is drawn from 22:00 to 24:00.
            if ((gcFin.get(GregorianCalendar.YEAR) != year) || (gcFin.get(GregorianCalendar.DAY_OF_YEAR) != dayOfYear)) {
                heureFin = 24;
                minuteFin = 0;
            }
            // Travel-time items are skipped and never get a button.
            if (!ppi.isTempsDeplacement())
                addCalendarItem(heureDeb, minuteDeb, heureFin, minuteFin, ppi, isSelected);
        }
    }

    /**
     * ajoute un item temps dans la liste
     */
    @SuppressWarnings("deprecation")
    private void addCalendarItem (int heureDeb, int minuteDeb, int heureFin, int minuteFin,
                                      PlanPreviInfo planPrevi, boolean isSelected) {
        Button newElement;
        Resources r = getResources();
        // duree du banner
        int year = currentDay.get(GregorianCalendar.YEAR);
        int dayOfYear = currentDay.get(GregorianCalendar.DAY_OF_YEAR);

       // si la mission est terminée avant ce jour, on ne l'affiche pas
        if ((planPrevi.status == PlanPreviInfo.Status.ENDED) && ((planPrevi.dateFinReelle.get(GregorianCalendar.YEAR) < year)
               || ((planPrevi.dateFinReelle.get(GregorianCalendar.YEAR) == year) && (planPrevi.dateFinReelle.get(GregorianCalendar.DAY_OF_YEAR) < dayOfYear)))) {
                return;
        }

        // Duration is in hours. For example, 08:15 to 09:45 gives (585 − 495) / 60 = 1.5 h, which
        // is 48 dp; anything shorter is raised to 0.25 h, or 8 dp.
        float duration = (heureFin*60f + minuteFin - (heureDeb*60f + minuteDeb))/60f;
        if (duration < 0.25) duration = 0.25f;

        int debutMinutes = heureDeb*60+minuteDeb;
        int finMinutes = heureFin*60+minuteFin;
        // Ranges that end before they start are dropped, even though the duration above was
        // already clamped.
        if (debutMinutes > finMinutes) {
            return;
        }

        // This position can be 0 when no layout has happened yet; onLayout recomputes it from the
        // plan's start date.
        float posY = getPosYForHour(heureDeb,minuteDeb);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,itemHeight * duration, r.getDisplayMetrics());

        newElement = new Button(getContext());
        // Added before getLayoutParams is read, so the cast below gets the RelativeLayout params
        // that addView assigns.
        this.addView(newElement);

        // The plan is attached as the tag so that the shared click listener can tell which item
        // was tapped.
        newElement.setTag(planPrevi);
        // Travel and inter-shift planning types get one style whatever their status.
        if ((planPrevi.getTypePlanning() == ClassPlanPrevi.TYPE_PLANNING_TRAJET) || (planPrevi.getTypePlanning() == ClassPlanPrevi.TYPE_PLANNING_INTERVACATION)) {
            newElement.setBackgroundDrawable(r.getDrawable(R.drawable.calendar_week_item_intervacation_selector));
        }
        else {
            switch (planPrevi.status) {
                case NOT_STARTED:
                    if (planPrevi.estRefuse) {
                        newElement.setBackgroundDrawable(r.getDrawable(R.drawable.calendar_week_item_refused_selector));
                    }
                    else {
                        newElement.setBackgroundDrawable(r.getDrawable(R.drawable.calendar_week_item_not_started_selector));
                    }
                    break;
                case STARTED:
                    newElement.setBackgroundDrawable(r.getDrawable(R.drawable.calendar_week_item_started_selector));
                    break;
                case ENDED:
                    newElement.setBackgroundDrawable(r.getDrawable(R.drawable.calendar_week_item_ended_selector));
                    break;

                default:
                    newElement.setBackgroundColor(r.getColor(R.color.red));
                    break;
            }
        }
        // Each branch here can overwrite the background chosen above. The order gives priority to
        // mention-planning, then salaried hours, then absences, then refusals.
        if (planPrevi.isMentionPlanning()) {
            newElement.setBackgroundDrawable(r.getDrawable(R.drawable.calendar_week_item_heures_mention_planning_selector));
            newElement.setClickable(false);
            newElement.setOnClickListener(mListener);
        }
        else if (planPrevi.isHeureSalarie()) {
            newElement.setBackgroundDrawable(r.getDrawable(R.drawable.calendar_week_item_heures_salaries_selector));
            newElement.setClickable(true);
            newElement.setOnClickListener(mListener);
        }
        else if (planPrevi.estAbsence()) {
            newElement.setBackgroundDrawable(r.getDrawable(R.drawable.calendar_week_item_absences_selector));
            newElement.setClickable(true);
            newElement.setOnClickListener(mListener);
        }
        else if (planPrevi.estRefuse) {// mission refusée
            newElement.setClickable(true);
            newElement.setOnClickListener(mListener);
        }
        else {
            newElement.setOnClickListener(mListener);
            newElement.setClickable(true);
        }
        // The selected state drives which state of the selector drawable is shown.
        newElement.setSelected(isSelected);
        newElement.setY(posY);
        newElement.setX(0);
        newElement.setPadding(0, 0, 0, 0);

        // Both lists are appended together, at the same index, after every early return has
        // passed.
        listeCalendarElement.add(newElement);
        mListPlanPrevi.add(planPrevi);

        // Height comes from the duration, the width fills the column, and a 1 px margin is kept on
        // the left and right.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) newElement.getLayoutParams();
        lp.height = height;
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.setMargins(1, 0, 1, 0);
    }

    /**
     * défini le listener du conteneur
     */
    @Override
    public void setOnClickListener(android.view.View.OnClickListener l) {
        // The listener is stored for the item buttons rather than set on the container. Buttons
        // created before this call keep whatever listener was stored when they were made.
        mListener = l;
    }


    /**
     * Retourne la position y a laquelle doit etre dessine un element le jour pour une heure et une minute donnee
     */
    private float getPosYForHour (int heure, int minute) {
        // converion de minutes en dp en horaires
        Resources r = getResources();

        // The minute offset is added to the hour row's Y position. For example, minute 30 adds 32
        // × 30 / 60 = 16 dp, converted to pixels.
        float deltaMinutes  = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,itemHeight * minute / 60f, r.getDisplayMetrics());
        return getPosYOfHourItem(heure)+deltaMinutes;
    }

    /**
     * Retourne la position de l'item horaire correspondant
     */
    private float getPosYOfHourItem (int hour) {
        // Hours outside 0–23, such as the 24 used for end times, fall through and return 0. Only
        // start hours are passed in.
        switch (hour) {
            case 0:
                return bg00.getY();
            case 1:
                return bg01.getY();
            case 2:
                return bg02.getY();
            case 3:
                return bg03.getY();
            case 4:
                return bg04.getY();
            case 5:
                return bg05.getY();
            case 6:
                return bg06.getY();
            case 7:
                return bg07.getY();
            case 8:
                return bg08.getY();
            case 9:
                return bg09.getY();
            case 10:
                return bg10.getY();
            case 11:
                return bg11.getY();
            case 12:
                return bg12.getY();
            case 13:
                return bg13.getY();
            case 14:
                return bg14.getY();
            case 15:
                return bg15.getY();
            case 16:
                return bg16.getY();
            case 17:
                return bg17.getY();
            case 18:
                return bg18.getY();
            case 19:
                return bg19.getY();
            case 20:
                return bg20.getY();
            case 21:
                return bg21.getY();
            case 22:
                return bg22.getY();
            case 23:
                return bg23.getY();
        }
        return 0;
    }

    /**
     * repositionne tous les éléments selon leur heure de début,
     * une fois les rectangles horaires placés
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        Button bt;
        PlanPreviInfo ppi;
        float posY;
        // The two lists are kept the same size by addCalendarItem, so this is the count of
        // buttons.
        int nb = Math.max(listeCalendarElement.size(),mListPlanPrevi.size());

        // currentDay is the day set by the last call to setPlanPreviListForDay.
        int year = currentDay.get(GregorianCalendar.YEAR);
        int dayOfYear = currentDay.get(GregorianCalendar.DAY_OF_YEAR);

        for (int i=0; i<nb; i++) {
            bt = listeCalendarElement.get(i);
            ppi = mListPlanPrevi.get(i);

            GregorianCalendar dateDeb;
            // Ended items are placed by their actual start, and all other items by their planned
            // start.
            if (ppi.status.equals(PlanPreviInfo.Status.ENDED)) {
                dateDeb = ppi.dateDebReelle;
            }
            else {
                dateDeb = ppi.dateDeb;
            }

            int heureDeb, minuteDeb;
            // A start on or after the displayed day uses its own time; otherwise the button is
            // placed at 00:00, matching the clamp in setPlanPreviListForDay.
            if ((dateDeb.get(GregorianCalendar.YEAR) >= year) && (dateDeb.get(GregorianCalendar.DAY_OF_YEAR) >= dayOfYear)) {
                heureDeb = dateDeb.get(GregorianCalendar.HOUR_OF_DAY);
                minuteDeb = dateDeb.get(GregorianCalendar.MINUTE);

            } else {
                heureDeb = 0;
                minuteDeb = 0;
            }
            posY = getPosYForHour(heureDeb, minuteDeb);

            // Only the vertical position is updated; the height keeps the value set in
            // addCalendarItem.
            bt.setY(posY);
        }
    }
}
