/*
 * A ListView BaseAdapter that shows the PlanPreviInfo entries of one displayed day.
 * setListPlanPreviInfo replaces the contents and drops ended entries whose real end falls before
 * that day. It also stores the day that getView later uses to clip start and end times. getView
 * inflates or recycles a row, then sets its label, sub-label, times, status colour, border and
 * icons. For each row it opens local data sources to look up the user, for the birthday icon, and
 * for ended entries the planning record, for the comment icon. The selection is tracked by a key
 * set through setPlanPreviSelected and is highlighted only when isSelectable is true.
 */
package com.obtabex.etchetag.View.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtabex.etchetag.Model.ClassPlanning;
import com.obtabex.etchetag.Model.ClassPlanningDataSource;
import com.obtabex.etchetag.Model.ClassUsager;
import com.obtabex.etchetag.Model.ClassUsagerDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.Model.PlanPreviInfo;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class AdapterPlanPreviList extends BaseAdapter
{
    private final Context mContext;
    /**
     * This list is filled only through setListPlanPreviInfo, which clears it first.
     */
    List<PlanPreviInfo> listePlanPrevi;
    /**
     * Selection is held by key rather than by position, so it survives the list being replaced.
     */
    private String clePlanPreviSelected = null;
    private boolean isSelectable = true;
    /**
     * This stays null until setListPlanPreviInfo runs. Since that method is the only way to fill
     * the list, day is always set by the time getView binds a row.
     */
    private GregorianCalendar day = null;
    /**
     * It is read again from the singleton on every getView call, so a change to the parameters
     * shows on the next bind.
     */
    private Parameters parameters;

    public AdapterPlanPreviList(Context c )
    {
        this.mContext = c;
        this.listePlanPrevi = new ArrayList<PlanPreviInfo>();

        // When ActivityUtility.isTablet returns false, the selected key is still stored but no row
        // is ever highlighted.
        this.isSelectable = ActivityUtility.isTablet( c );
    }

    public int getCount()
    {
        return this.listePlanPrevi.size();
    }

    public Object getItem(int position)
    {
        return this.listePlanPrevi.get( position );
    }

    public long getItemId(int position)
    {
        // The position doubles as the item id, so ids are not stable when the list is reloaded.
        return position;
    }

    public String getClePlanPrevi( int position )
    {
        // An out-of-range position returns null instead of throwing.
        if ( ( position < 0 ) || ( position >= this.listePlanPrevi.size() ) )
            return null;

        return this.listePlanPrevi.get( position ).clePlanPrevi;
    }

    public void setPlanPreviSelected( String clePlanPreviSelected )
    {
        this.clePlanPreviSelected = clePlanPreviSelected;

        // With an empty list there is nothing to redraw, so no notification is sent.
        if ( this.getCount() > 0 )
            this.notifyDataSetChanged();
    }

    public void setListPlanPreviInfo(List<PlanPreviInfo> newListePlanPreviInfo, GregorianCalendar dayDisplayed )
    {
        this.listePlanPrevi.clear();
        // day must be set before the loop, because the filter below reads it.
        this.day = dayDisplayed;
       
        for ( int i=0; i<newListePlanPreviInfo.size(); i++ )
        {
            // Entries that are not ENDED are always kept. An ENDED entry is compared on YEAR and
            // then DAY_OF_YEAR, so time of day is ignored. For example, with the displayed day
            // being 10 March, an entry that ended on 9 March is dropped, while one that ended on
            // 10 March, or in any later year, is kept.
            PlanPreviInfo iPlanPreviInfo = newListePlanPreviInfo.get(i);
            // Ne pas afficher les plan prévi clos avant la date à afficher
            if ( ( iPlanPreviInfo.status != PlanPreviInfo.Status.ENDED ) || ( iPlanPreviInfo.dateFinReelle.get(Calendar.YEAR) > day.get(Calendar.YEAR) ) || ( ( iPlanPreviInfo.dateFinReelle.get(Calendar.YEAR) == day.get(Calendar.YEAR) ) && ( iPlanPreviInfo.dateFinReelle.get(Calendar.DAY_OF_YEAR) >= day.get(Calendar.DAY_OF_YEAR) ) ) )
                this.listePlanPrevi.add( newListePlanPreviInfo.get(i) );
        }

        // The notification is sent even when the filtered list ends up empty, so any rows from the
        // old contents disappear.
        this.notifyDataSetChanged();
    }

    /**
     * The holder caches the view lookups of one inflated row and is stored in that row's tag.
     */
    static class ViewHolder
    {
        TextView txtLibelle;
        TextView txtSousLibelle;
        TextView txtStartTime;
        TextView txtEndTime;
        View layoutStatus;
        View imgBg;
        View imgTrajet;
        View topMerge;
        View bottomMerge;
        ImageView itemSelector;
        ImageView itemStatusSelector;
        ImageView tourneeIcon;
        ImageView commentaireIcon;
        ImageView birthdayIcon;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        ViewHolder holder;

        this.parameters = Parameters.getInstance ();

        // A holder is built only for a freshly inflated row; a recycled row keeps the holder
        // already in its tag.
        if ( convertView == null )  // if it's not recycled, initialize some attributes
        {
            LayoutInflater vi = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_plan_previ_item, parent, false );

            holder = new ViewHolder();
            holder.txtSousLibelle = (TextView) v.findViewById( R.id.txtSousLibelle );
            holder.txtLibelle = (TextView) v.findViewById( R.id.txtLibelle );
            holder.txtStartTime = (TextView) v.findViewById( R.id.txtStartTime );
            holder.txtEndTime = (TextView) v.findViewById( R.id.txtEndTime );
            holder.layoutStatus = v.findViewById( R.id.layoutStatus );
            holder.imgBg = v.findViewById(R.id.iconView);
            holder.imgTrajet = v.findViewById(R.id.iconTrajet);
            holder.itemSelector = (ImageView) v.findViewById(R.id.calendar_item_selector);
            holder.itemStatusSelector = (ImageView) v.findViewById(R.id.calendar_status_selector);
            holder.tourneeIcon = (ImageView) v.findViewById( R.id.calendar_item_tournee_icon );
            holder.commentaireIcon = (ImageView) v.findViewById( R.id.calendar_item_commentaire_icon );
            holder.birthdayIcon = (ImageView) v.findViewById( R.id.calendar_item_birthday_icon );
            holder.topMerge = v.findViewById( R.id.topMerge );
            holder.bottomMerge = v.findViewById( R.id.bottomMerge );

            v.setTag(holder);

            // The tour icon is tinted once per inflation. mutate() gives this row its own drawable
            // state, so the grey filter does not spread to other users of the same resource.
            if ( holder.tourneeIcon != null )
            {
                Resources resources = this.mContext.getResources();
                Drawable icon = resources.getDrawable(R.drawable.ic_action_tournee).mutate();
                icon.setColorFilter ( resources.getColor(R.color.grey), PorterDuff.Mode.MULTIPLY );
                holder.tourneeIcon.setImageDrawable ( icon );
            }
        }

        // The holder is read back from the tag in both cases, whether the row is new or recycled.
        holder = (ViewHolder) v.getTag();

        PlanPreviInfo planPreviInfo = this.listePlanPrevi.get(position);

        String libelle;
        String sousLibelle;
        String startTime;
        String endTime;
        TextView txtSousLibelle = holder.txtSousLibelle;
        TextView txtLibelle = holder.txtLibelle;
        TextView  txtStartTime = holder.txtStartTime;
        TextView  txtEndTime = holder.txtEndTime;
        View  layoutStatus = holder.layoutStatus;
        View  imgBg = holder.imgBg;
        View  imgTrajet = holder.imgTrajet;
        ImageView  itemSelector = holder.itemSelector;
        ImageView  itemStatusSelector = holder.itemStatusSelector;
        ImageView  tourneeIcon = holder.tourneeIcon;
        ImageView  commentaireIcon = holder.commentaireIcon;
        ImageView  birthdayIcon = holder.birthdayIcon;
        View  topMerge = holder.topMerge;
        View  bottomMerge = holder.bottomMerge;
        int bgColor = 0;

        boolean isSelected = false;

        // Both keys must be non-null, and isSelectable must be true, for the row to be
        // highlighted.
        if ( ( this.clePlanPreviSelected != null ) && ( planPreviInfo.clePlanPrevi != null ) )
            isSelected = this.clePlanPreviSelected.equals( planPreviInfo.clePlanPrevi ) && this.isSelectable;

        if ( isSelected )
        {
            itemSelector.setVisibility( View.VISIBLE );
            itemStatusSelector.setVisibility( View.VISIBLE );
        }
        else
        {
            itemSelector.setVisibility( View.GONE );
            itemStatusSelector.setVisibility( View.GONE );
        }

        // Indicate if the item is linked to a tournee.
        if ( tourneeIcon != null )
        {
            // Only a positive tour key shows the icon; zero or a negative value hides it.
            if ( planPreviInfo.cleTournee > 0 )
                tourneeIcon.setVisibility( View.VISIBLE );
            else
                tourneeIcon.setVisibility( View.GONE );
        }

        // Display the birthday cake.
        ClassUsagerDataSource myusource = new ClassUsagerDataSource();
        // A data source is opened and closed for every row bound, so each getView call performs a
        // user lookup.
        myusource.open();
        ClassUsager myu = myusource.getUsagerByIdUsagerServeur( planPreviInfo.getIdUsagerServeur() );
        myusource.close();

        // When no user matches the server id, the cake icon is hidden.
        if ( myu != null )
        {
            boolean hasBirthday = myu.isDateMyBirthday( planPreviInfo.getDateDeb() );
            birthdayIcon.setVisibility(hasBirthday ? View.VISIBLE : View.GONE);
        }
        else
            birthdayIcon.setVisibility ( View.GONE );

        // The first matching case wins. For example, an entry that is both an absence and employee
        // hours, with a non-null cleUsager, is labelled "Heures salariés". Employee hours count
        // only when cleUsager is non-null.
        if ( planPreviInfo.isMentionPlanning() )
            libelle = "Mention planning";
        else if ( planPreviInfo.isTempsDeplacement() )
            libelle = "Déplacement: " + planPreviInfo.getDureeCombined();
        else if ( planPreviInfo.isTrajetDomicile() )
            libelle = "Trajet: " + planPreviInfo.getDureeCombined();
        else if ( (planPreviInfo.cleUsager != null) && planPreviInfo.isHeureSalarie() )
            libelle = "Heures salariés";
        else if ( planPreviInfo.estAbsence() )
            libelle = planPreviInfo.getLibelleAbsence();
        else
            libelle = planPreviInfo.getNomPrenomUsagerLibelle();

        txtLibelle.setText(libelle);

        // The literal string "null" is treated the same as a missing intervention type.
        if ( ( planPreviInfo.typeIntervention != null ) && ( ! planPreviInfo.typeIntervention.equals( "null" ) ) )
            sousLibelle = planPreviInfo.typeIntervention;
        else
            sousLibelle = "";

        if ( planPreviInfo.estRefuse )
        {
            // With no intervention type, the trimmed empty string plus the suffix gives " -
            // Refusée".
            sousLibelle = sousLibelle.trim() + " - Refusée";
            txtSousLibelle.setTextColor ( this.mContext.getResources().getColor(R.color.red) );
        }
        else
            txtSousLibelle.setTextColor ( this.mContext.getResources().getColor(R.color.darkGrey) );

        txtSousLibelle.setText(sousLibelle);

        // Rows for travel time and for the home trip show no times at all.
        if ( ! planPreviInfo.isTempsDeplacement() && ! planPreviInfo.isTrajetDomicile() )
        {
            GregorianCalendar dateDebut = planPreviInfo.getStartTimeCombined();

            // A time on another day is clipped to the displayed day. For example, an entry from
            // 22h00 the previous day to 02h00 today shows "00h00" and "02h00". A null start also
            // shows "00h00", but a null end shows an empty string.
            if ( ( dateDebut != null ) && DateUtility.areSameDays( dateDebut, this.day ))
                startTime = DateUtility.getStringFromGregorianCalendarAndFormat( dateDebut, "HH'h'mm" );
            else
                startTime = "00h00";

            txtStartTime.setText(startTime);
        }
        else
            txtStartTime.setText( "" );

        if ( ! planPreviInfo.isTempsDeplacement() && ! planPreviInfo.isTrajetDomicile() )
        {
            GregorianCalendar dateFin = planPreviInfo.getEndTimeCombined();

            if ( ( dateFin != null ) && DateUtility.areSameDays( dateFin, this.day ) )
                endTime = DateUtility.getStringFromGregorianCalendarAndFormat( dateFin,  "HH'h'mm" );
            else if ( dateFin != null )
                endTime = "23h59";
            else
                endTime="";

            txtEndTime.setText(endTime);
        }
        else
            txtEndTime.setText( "" );

        // INVISIBLE rather than GONE keeps the merge bars' space, so rows stay aligned.
        if ( planPreviInfo.getAutomaticallyStarted() )
            topMerge.setVisibility( View.VISIBLE );
        else
            topMerge.setVisibility( View.INVISIBLE );

        if ( planPreviInfo.getAutomaticallyEnded() )
            bottomMerge.setVisibility( View.VISIBLE );
        else
            bottomMerge.setVisibility( View.INVISIBLE );

        // This stays null unless the ENDED case below loads the planning record.
        ClassPlanning planning = null;

        String commentaireOperationnelPrevu = planPreviInfo.getCommentaire();
        // An empty comment counts as no comment.
        boolean commentaireOperationnelPrevuValide = ( commentaireOperationnelPrevu != null ) && ( commentaireOperationnelPrevu.length() > 0 );

        if ( commentaireIcon != null )
            commentaireIcon.setVisibility( commentaireOperationnelPrevuValide ? View.VISIBLE : View.GONE );

        // This is the default colour, replaced by the branches below. They use the same precedence
        // as the label: planning mention, then employee hours, then absence, then status.
        bgColor = this.mContext.getResources().getColor( R.color.planning );

        if ( planPreviInfo.isMentionPlanning() )
        {
            bgColor = this.mContext.getResources().getColor(R.color.beneficiaire);
        }
        else if ((planPreviInfo.cleUsager != null) && planPreviInfo.isHeureSalarie())
        {
            bgColor = Color.BLACK;
        }
        else if ( planPreviInfo.estAbsence() )
        {
            bgColor = this.mContext.getResources().getColor(R.color.rose_transparent);
        }
        else
        {
            switch(planPreviInfo.status)
            {
                case NOT_STARTED:
                    if ( planPreviInfo.estRefuse )
                        bgColor = this.mContext.getResources().getColor(R.color.red);
                    else
                        bgColor = this.mContext.getResources().getColor(R.color.planning);
                    break;

                case STARTED:
                    bgColor = this.mContext.getResources().getColor(R.color.orange);
                    break;

                // Only ended entries load their planning record, through a second data source
                // opened and closed for this row.
                case ENDED:
                {
                    bgColor = this.mContext.getResources().getColor(R.color.green);

                    ClassPlanningDataSource pdt = new ClassPlanningDataSource();

                    pdt.open();
                    planning = pdt.getPlanningByClePlanningAppliExt(planPreviInfo.getClePlanning());
                    pdt.close();
                }
                break;
            }
        }

        if ( planning != null )
        {
            String commentaireOperationnelDebut = planning.getCommentaireDebut();
            String commentaireOperationnelFin = planning.getCommentaireFin();
            String commentaireOperationnelSaisi = planning.getCommentaireOperationnel();

            boolean commentaireOperationnelDebutValide = ( commentaireOperationnelDebut != null ) && ( commentaireOperationnelDebut.length() > 0 );
            boolean commentaireOperationnelFinValide = ( commentaireOperationnelFin != null ) && ( commentaireOperationnelFin.length() > 0 );
            boolean commentaireOperationnelSaisiValide = ( commentaireOperationnelSaisi != null ) && ( commentaireOperationnelSaisi.length() > 0 );

            if ( commentaireIcon != null )
            {
                // If any comment exists but the display parameter is off, the icon keeps the
                // visibility set earlier from the planned comment alone. If no comment exists, the
                // icon is hidden.
                if ( commentaireOperationnelPrevuValide || commentaireOperationnelDebutValide || commentaireOperationnelFinValide || commentaireOperationnelSaisiValide )
                {
                    if ( this.parameters.getAfficheCommentairesOperationnels() )
                        commentaireIcon.setVisibility(View.VISIBLE);
                }
                else
                    commentaireIcon.setVisibility(View.GONE);
            }
        }

        // Rows that are not auto-closed, or not timestampable, get a solid status colour with
        // white times. The other rows get a border drawable with black times, and bgColor is not
        // applied to layoutStatus.
        if ( ( planPreviInfo.getClotureAuto() == ClassPlanning.ClotureAuto.NON ) || ( ! planPreviInfo.isHorodatable() ) )
        {
            txtEndTime.setTextColor(this.mContext.getResources().getColor(R.color.white));
            txtStartTime.setTextColor(this.mContext.getResources().getColor(R.color.white));
            layoutStatus.setBackgroundColor(bgColor);
        }
        else
        {
            txtEndTime.setTextColor(this.mContext.getResources().getColor(R.color.black));
            txtStartTime.setTextColor(this.mContext.getResources().getColor(R.color.black));

            Drawable borderResource;

            if ((planPreviInfo.cleUsager != null) && planPreviInfo.isHeureSalarie())
                borderResource = this.mContext.getResources().getDrawable(R.drawable.cauto_heure_salarie_border);
            else
                borderResource = this.mContext.getResources().getDrawable(R.drawable.cauto_border);

            int sdk = Build.VERSION.SDK_INT;

            // View.setBackground exists only from Jelly Bean on, so older devices go through
            // setBackgroundDrawable.
            if (sdk < Build.VERSION_CODES.JELLY_BEAN)
                layoutStatus.setBackgroundDrawable(borderResource);
            else
                layoutStatus.setBackground(borderResource);
        }

        // The merge bars take bgColor in both the solid style and the border style.
        topMerge.setBackgroundColor( bgColor );
        bottomMerge.setBackgroundColor( bgColor );

        // At most one of the two travel icons is visible, and both are hidden for ordinary rows.
        if ( planPreviInfo.isTempsDeplacement() )
        {
            imgBg.setVisibility( View.VISIBLE );
            imgTrajet.setVisibility( View.INVISIBLE );
        }
        else if ( planPreviInfo.isTrajetDomicile() )
        {
            imgTrajet.setVisibility( View.VISIBLE );
            imgBg.setVisibility( View.INVISIBLE );
        }
        else
        {
            imgBg.setVisibility( View.INVISIBLE );
            imgTrajet.setVisibility( View.INVISIBLE );
        }

        return v;
    }
}
