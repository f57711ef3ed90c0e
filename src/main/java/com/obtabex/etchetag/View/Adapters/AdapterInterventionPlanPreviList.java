/*
 * Feeds a list view with the planned items of one displayed day, one row per item with a label, a
 * start time, a duration and a tap target. setListPlanPreviInfo refills the list from the caller's
 * list, leaving out ended items and the item whose key matches clePlanPreviEnCours. It also
 * records the day that getView later compares start dates against. getView picks the label from
 * the item's kind, colours the time by its closing mode, and maps its status to a banner status.
 * It then wires the plus icon and the row block to open the item's detail view.
 */
package com.obtabex.etchetag.View.Adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obtabex.etchetag.Model.ClassPlanning;
import com.obtabex.etchetag.Model.ClassUsagerDataSource;
import com.obtabex.etchetag.Model.PlanPreviInfo;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.View.CustomViews.ViewBandeauEtat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class AdapterInterventionPlanPreviList extends BaseAdapter
{
  
  private final Context mContext;
  List<PlanPreviInfo> listePlanPrevi;
  
  private String clePlanPreviSelected = null;
  private boolean isSelectable = true;
  /**
   * Key of the item treated as current, -1 until set or until a row is tapped; rows with this key
   * are left out on the next refill.
   */
  private long clePlanPreviEnCours = -1;
  private final String clePlanningEnCours = null;
  /**
   * Displayed day, null until setListPlanPreviInfo runs, so that method must receive a non-null
   * day before getView binds any row.
   */
  private GregorianCalendar day = null;
  
  public AdapterInterventionPlanPreviList(Context c)
  {
    this.mContext = c;
    listePlanPrevi = new ArrayList<>();
    this.isSelectable = ActivityUtility.isTablet(c);
  }
  
  @Override
  public int getCount()
  {
    return listePlanPrevi.size();
  }
  
  @Override
  public Object getItem(int position)
  {
    return listePlanPrevi.get(position);
  }
  
  @Override
  public long getItemId(int position)
  {
    // Ids are row positions, not plan keys, so they change whenever the list is refilled.
    return position;
  }
  
  
  public String getClePlanPrevi(int position)
  {
    // Out-of-range positions, including -1, give null instead of throwing.
    if (position >= 0 && position < listePlanPrevi.size())
      return listePlanPrevi.get(position).clePlanPrevi;
    else
      return null;
  }
  
  public void setPlanPreviSelected(String clePlanPreviSelected)
  {
    this.clePlanPreviSelected = clePlanPreviSelected;
    // Rows are refreshed only when they exist; with an empty list the value is simply kept for
    // later binds.
    if (this.getCount() > 0)
      this.notifyDataSetChanged();
  }
  
  public void setCurrentPlanPrevi(long cleCurrentPlanPrevi)
  {
    this.clePlanPreviEnCours = cleCurrentPlanPrevi;
    // Setting the current key does not remove a row already listed; only the next
    // setListPlanPreviInfo filters on it.
    if (this.getCount() > 0)
      this.notifyDataSetChanged();
  }
  
  
  public void setListPlanPreviInfo(List<PlanPreviInfo> newListePlanPreviInfo, GregorianCalendar dayDisplayed)
  {
    // Previous rows are discarded first, so an empty input leaves the adapter empty.
    listePlanPrevi.clear();
    day = dayDisplayed;
    // Pour que le courant ne soit pas dans la liste
    for (int i = 0; i < newListePlanPreviInfo.size(); i++)
    {
      PlanPreviInfo iPlanPreviInfo = newListePlanPreviInfo.get(i);
      
      if (iPlanPreviInfo.status == PlanPreviInfo.Status.ENDED && (iPlanPreviInfo.dateFinReelle.get(Calendar.YEAR) < day.get(Calendar.YEAR) || iPlanPreviInfo.dateFinReelle.get(Calendar.DAY_OF_YEAR) < day.get(Calendar.DAY_OF_YEAR)))
        continue;
      
      // An item is kept only when its status is not ENDED and its key differs from the current
      // one; with clePlanPreviEnCours 42, items 41 (STARTED) and 43 (NOT_STARTED) stay while 42
      // and every ENDED item are dropped.
      if (newListePlanPreviInfo.get(i).getClePlanPrevi() != (clePlanPreviEnCours) && newListePlanPreviInfo.get(i).status != PlanPreviInfo.Status.ENDED)
        this.listePlanPrevi.add(newListePlanPreviInfo.get(i));
    }
    // Notifies even when nothing was kept, so stale rows disappear.
    this.notifyDataSetChanged();
  }
  
  /**
   * Caches a row's child views so findViewById runs only when a row is inflated.
   */
  static class ViewHolder
  {
    
    TextView tv_inteventation_duration;
    TextView tv_salarie_name;
    TextView tv_inteventation_time;
    ImageView iv_plus_icon;
    RelativeLayout rlbloc;
    TextView tv_sub;
    
  }
  
  @Override
  public View getView(final int position, View convertView, ViewGroup parent)
  {
    
    View v = convertView;
    // Only a fresh row is inflated and tagged; a recycled row already carries its ViewHolder.
    if (convertView == null)
    {
      LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      v = vi.inflate(R.layout.list_item_interventation, parent, false);
      
      ViewHolder viewHolder = new ViewHolder();
      
      viewHolder.tv_inteventation_duration = (TextView) v.findViewById(R.id.tv_inteventation_duration);
      viewHolder.tv_salarie_name = (TextView) v.findViewById(R.id.tv_salarie_name);
      viewHolder.tv_inteventation_time = (TextView) v.findViewById(R.id.tv_inteventation_time);
      viewHolder.iv_plus_icon = (ImageView) v.findViewById(R.id.iv_plus_icon);
      viewHolder.rlbloc = (RelativeLayout) v.findViewById(R.id.rlbloc);
      viewHolder.tv_sub = (TextView) v.findViewById(R.id.tv_sub);
      
      v.setTag(viewHolder);
      
    }
    
    ViewHolder holder = (ViewHolder) v.getTag();
    
    final PlanPreviInfo planPreviInfo = listePlanPrevi.get(position);
    
    
    TextView tv_inteventation_duration = holder.tv_inteventation_duration;
    TextView tv_salarie_name = holder.tv_salarie_name;
    TextView tv_inteventation_time = holder.tv_inteventation_time;
    ImageView iv_plus_icon = holder.iv_plus_icon;
    TextView tv_sub = holder.tv_sub;
    
    ClassUsagerDataSource myusource = new ClassUsagerDataSource();
    myusource.open();
    myusource.close();
    String libelle = null;
    // Hidden on every bind because a recycled row may still show the subtitle of its previous
    // item.
    tv_sub.setVisibility(View.GONE);
    
    // Kinds are tested in order, so an item matching several gets the first matching label;
    // anything else falls back to the client's name.
    if (planPreviInfo.isMentionPlanning())
    {
      libelle = "Mention planning";
    }
    else if (planPreviInfo.isTempsDeplacement())
    {
      libelle = "Déplacement: " + planPreviInfo.getDureeCombined();
    }
    else if (planPreviInfo.isTrajetDomicile())
    {
      libelle = "Trajet: " + planPreviInfo.getDureeCombined();
    }
    else if (planPreviInfo.cleUsager != null && planPreviInfo.isHeureSalarie() && planPreviInfo.getIdUsagerServeur() > 0)
    {
      libelle = "Heures salariés";
      // The subtitle shows only when the intervention type is non-empty and not the literal text
      // "null".
      if (!TextUtils.isEmpty(planPreviInfo.typeIntervention) && !planPreviInfo.typeIntervention.equals("null"))
      {
        
        tv_sub.setVisibility(View.VISIBLE);
        tv_sub.setText(planPreviInfo.typeIntervention);
      }
    }
    else if (planPreviInfo.estAbsence())
    {
      
      libelle = planPreviInfo.getLibelleAbsence();
    }
    else
    {
      libelle = planPreviInfo.getNomPrenomUsagerLibelle();
    }
    
    tv_salarie_name.setText(libelle);
    
    // Travel rows get an empty start time.
    if (!planPreviInfo.isTempsDeplacement() && !planPreviInfo.isTrajetDomicile())
    {
      GregorianCalendar dateDebut = planPreviInfo.getStartTimeCombined();
      String startTimeStr;
      // A missing start, or one on another day than the displayed one, shows as 00h00; an item
      // starting the evening before renders 00h00 on the next day.
      if (dateDebut == null || !DateUtility.areSameDays(dateDebut, day))
      {
        startTimeStr = "00h00";
      }
      else
      {
        // HH'h'mm renders 9:05 as 09h05.
        startTimeStr = DateUtility.getStringFromGregorianCalendarAndFormat(dateDebut, "HH'h'mm");
      }
      tv_inteventation_time.setText(startTimeStr);
    }
    else
    {
      tv_inteventation_time.setText("");
    }
    
    // Black only when auto-closing is not NON and the item can be time-stamped; every other case
    // is dark.
    if (planPreviInfo.getClotureAuto() != ClassPlanning.ClotureAuto.NON && planPreviInfo.isHorodatable())
    {
      tv_inteventation_time.setTextColor(mContext.getResources().getColor(R.color.black));
    }
    else
    {
      tv_inteventation_time.setTextColor(mContext.getResources().getColor(R.color.dark));
    }
    
    // Any status other than the three tested ones maps to DELAYED.
    ViewBandeauEtat.StatusPlanning status;
    if (planPreviInfo.status == PlanPreviInfo.Status.NOT_STARTED)
    {
      status = ViewBandeauEtat.StatusPlanning.NEXT;
    }
    else if (planPreviInfo.status == PlanPreviInfo.Status.STARTED)
    {
      status = ViewBandeauEtat.StatusPlanning.ONGOING;
    }
    else if (planPreviInfo.status == PlanPreviInfo.Status.ENDED)
    {
      status = ViewBandeauEtat.StatusPlanning.ENDED;
    }
    else
    {
      status = ViewBandeauEtat.StatusPlanning.DELAYED;
    }
    
    tv_inteventation_duration.setText(planPreviInfo.getInterventionDureeString());
    
    // Both listeners store the tapped key as current and open the detail view with this row's
    // status; that key then also drops the item on the next refill.
    holder.iv_plus_icon.setOnClickListener(new View.OnClickListener()
    {
      
      @Override
      public void onClick(View view)
      {
        clePlanPreviEnCours = planPreviInfo.getClePlanPrevi();
        
        ActivityUtility.shownPhonePlanPreviView((AppCompatActivity) mContext, clePlanPreviEnCours, clePlanningEnCours, status, ActivityUtility.isTablet(mContext));
        
      }
    });
    
    holder.rlbloc.setOnClickListener(new View.OnClickListener()
    {
      
      @Override
      public void onClick(View view)
      {
        clePlanPreviEnCours = planPreviInfo.getClePlanPrevi();
        
        ActivityUtility.shownPhonePlanPreviView((AppCompatActivity) mContext, clePlanPreviEnCours, clePlanningEnCours, status, ActivityUtility.isTablet(mContext));
        
      }
    });
    
    return v;
  }
  
}
