/*
 * Lists the visits of one tournée as PlanPreviInfo rows, each with a number, a label, start and
 * end times and a coloured status block. The tournée and its visits arrive together through
 * setTournee, and the list shows no rows until that call supplies a tournée. The selection is set
 * from outside with setPlanPreviSelected and is highlighted only on tablets. getView chooses a
 * label, the times and a status colour for each row from the visit's flags, its status, the
 * tournée status and modeTournee.
 */
package com.obtabex.etchetag.View.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtabex.etchetag.Model.ClassPlanning;
import com.obtabex.etchetag.Model.ClassTournee;
import com.obtabex.etchetag.Model.PlanPreviInfo;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;

import java.util.ArrayList;
import java.util.List;

public class AdapterVisiteList extends BaseAdapter {
	
	private static final String LOG_TAG = AdapterVisiteList.class.getSimpleName();

	/**
	 * Filled and cleared only by setTournee and never replaced, so the instance made in the
	 * constructor is the one the list keeps reading.
	 */
	List<PlanPreviInfo> listePlanPrevi;
	private PlanPreviInfo planPreviInfoSelected = null;
	/**
	 * Set from ActivityUtility.isTablet in the constructor; when false, no row ever shows the
	 * selection markers.
	 */
	private boolean isSelectable = true;
	private ClassTournee tournee = null;
    /**
     * When true, rows show planned times and take their colour from the tournée status instead of
     * each visit's own status.
     */
    private boolean modeTournee = false;

	
	private final Context mContext;
		
	public AdapterVisiteList(Context c) {
		mContext = c;
		listePlanPrevi = new ArrayList<>();
		isSelectable = ActivityUtility.isTablet(c);
	}

	@Override
	public int getCount() {
		// getView reads tournee, so reporting zero rows while it is null keeps rows from being
		// drawn before setTournee.
		if (tournee==null || listePlanPrevi==null)
			return 0;
		return listePlanPrevi.size();
	}

	@Override
	public Object getItem(int position) {
		// No range check here, unlike getClePlanPrevi.
		return listePlanPrevi.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public String getClePlanPrevi(int position) {
		String clePlanPrevi = null;
		// Any position outside 0..size-1, such as -1, returns null.
		if (position>=0 && position<listePlanPrevi.size()) {
			PlanPreviInfo planPreviInfo = listePlanPrevi.get(position);
			clePlanPrevi = planPreviInfo.clePlanPrevi;
		}
		
		return clePlanPrevi;
	}
	
	public void setPlanPreviSelected(PlanPreviInfo ppiSelected) {
		this.planPreviInfoSelected = ppiSelected;
		// Skips the redraw when there are no rows to update.
		if (this.getCount() > 0) {
			this.notifyDataSetChanged();
		}
	}
	
	public void setTournee(ClassTournee tournee, List<PlanPreviInfo> newListePlanPreviInfo, boolean modeTournee) {
		listePlanPrevi.clear();
        this.modeTournee = modeTournee;
		this.tournee = tournee;
		// Entries are copied into the adapter's own list, so the caller's list object is not kept.
		for (int i=0; i<newListePlanPreviInfo.size(); i++) {
			listePlanPrevi.add(newListePlanPreviInfo.get(i));
		}
		this.notifyDataSetChanged();
	}
	
	
	static class ViewHolder {
		View imgTempsDeplacement;
        ImageView itemSelector, itemStatusSelector;
		TextView txtSousLibelle;
		TextView txtLibelle;
		TextView txtStartTime;
		TextView txtEndTime;
		TextView visiteNumber;
        View layoutStatus;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with the parent and attachToRoot false lets the row's layout parameters
			// come from the list.
			v = vi.inflate(R.layout.list_visite_item, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.txtSousLibelle = (TextView) v.findViewById(R.id.txtSousLibelle);
			viewHolder.txtLibelle = (TextView) v.findViewById(R.id.txtLibelle);
			viewHolder.txtStartTime = (TextView) v.findViewById(R.id.txtStartTime);
			viewHolder.txtEndTime = (TextView) v.findViewById(R.id.txtEndTime);
            viewHolder.layoutStatus = v.findViewById(R.id.layoutStatus);
			viewHolder.imgTempsDeplacement = v.findViewById(R.id.iconView);
            viewHolder.itemSelector = (ImageView) v.findViewById(R.id.calendar_item_selector);
            viewHolder.itemStatusSelector = (ImageView) v.findViewById(R.id.calendar_status_selector);
            viewHolder.visiteNumber = (TextView) v.findViewById(R.id.visiteNumber);
			v.setTag(viewHolder);
		}
		
		ViewHolder holder = (ViewHolder) v.getTag();
		
		PlanPreviInfo planPreviInfo = listePlanPrevi.get(position);
		
		TextView txtSousLibelle = holder.txtSousLibelle;
		TextView txtLibelle = holder.txtLibelle;
		TextView txtStartTime = holder.txtStartTime;
		TextView txtEndTime = holder.txtEndTime;
        View layoutStatus = holder.layoutStatus;
		View imgTempsDeplacement = holder.imgTempsDeplacement;
        ImageView selector = holder.itemSelector, statusSelector = holder.itemStatusSelector;
        TextView visiteNumber = holder.visiteNumber;

        // A row counts as selected only when a selection exists, equalsTo matches this visit, and
        // the device is selectable.
        boolean isSelected = this.planPreviInfoSelected != null &&
                this.planPreviInfoSelected.equalsTo(planPreviInfo) && this.isSelectable;

        if (isSelected) {
            selector.setVisibility(View.VISIBLE);
            statusSelector.setVisibility(View.VISIBLE);
        } else {
            selector.setVisibility(View.GONE);
            statusSelector.setVisibility(View.GONE);
        }

        // Numbers are 1-based: position 0 shows "1".
        visiteNumber.setText(Integer.toString(position + 1));
		
		// The literal text "null" is treated like a missing value and shows nothing.
		if (planPreviInfo.typeIntervention != null && !planPreviInfo.typeIntervention.equals("null")) {
            txtSousLibelle.setText(planPreviInfo.typeIntervention);
        } else {
            txtSousLibelle.setText("");
        }
        // The first matching case wins: mention planning, then travel time, then employee hours
        // (cleUsager set, isHeureSalarie, idUsagerServeur above 0), then the usager's name.
        if (planPreviInfo.isMentionPlanning()) {
            txtLibelle.setText("Mention planning");
        } else if (planPreviInfo.isTempsDeplacement()) {
            txtLibelle.setText("Déplacement: " + planPreviInfo.getCommentaire());
        } else if (planPreviInfo.cleUsager != null && planPreviInfo.isHeureSalarie() &&
                planPreviInfo.getIdUsagerServeur() > 0) {
            txtLibelle.setText("Heures salariés");
        } else {
            txtLibelle.setText(planPreviInfo.getNomPrenomUsagerLibelle());
        }
			
        // Travel rows show no time; in tournée mode the planned time is shown; otherwise an ENDED
        // visit shows its actual time and every other status its planned one.
        if (planPreviInfo.isTempsDeplacement()) {
			txtStartTime.setText("");
        } else if (modeTournee) {
            txtStartTime.setText(planPreviInfo.getStartTime());
		} else {
            switch (planPreviInfo.status) {
                case ENDED:
                    txtStartTime.setText(planPreviInfo.getStartTimeReel());
                    break;
                default:
                    txtStartTime.setText(planPreviInfo.getStartTime());
                    break;
            }
        }

        if (planPreviInfo.isTempsDeplacement()) {
            txtEndTime.setText("");
        } else if (modeTournee) {
            txtEndTime.setText(planPreviInfo.getEndTime());
        } else {
            switch (planPreviInfo.status) {
                case ENDED:
                    txtEndTime.setText(planPreviInfo.getEndTimeReel());
                    break;
                default:
                    txtEndTime.setText(planPreviInfo.getEndTime());
                    break;
            }
        }

        // The colour is chosen by the first matching case: tournée not started, mention planning,
        // travel, employee hours, visit dated on a different day than the tournée's theoretical
        // start, tournée mode, and lastly the visit's own status.
        if (tournee.getStatus() == ClassTournee.STATUS_NOT_STARTED) {
          layoutStatus.setBackgroundColor(mContext.getResources().getColor(R.color.dark));
        } else if (planPreviInfo.isMentionPlanning()) {
            layoutStatus.setBackgroundColor(mContext.getResources().getColor(R.color.beneficiaire));
        } else if (planPreviInfo.isTempsDeplacement()) {
            layoutStatus.setBackgroundColor(Color.BLACK);
        } else if (planPreviInfo.cleUsager != null && planPreviInfo.isHeureSalarie() &&
                planPreviInfo.getIdUsagerServeur() > 0) {
            layoutStatus.setBackgroundColor(Color.BLACK);
        } else if (!DateUtility.areSameDays(this.tournee.getDebutTheorique(), planPreviInfo.dateDeb)) {
            layoutStatus.setBackgroundColor(mContext.getResources().getColor(R.color.red));
        } else if (modeTournee) {
            // In tournée mode all ordinary visits share one colour: green once the tournée has
            // ended, orange before that.
            if (tournee.getStatus() == ClassTournee.STATUS_ENDED) {
                layoutStatus.setBackgroundColor(mContext.getResources().getColor(R.color.green));
            } else {
                layoutStatus.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
            }
        } else {
            // The icon is hidden again at the end for every non-travel row, so this line does not
            // change the outcome.
            imgTempsDeplacement.setVisibility(View.INVISIBLE);
            switch (planPreviInfo.status) {
                case ENDED:
                    layoutStatus.setBackgroundColor(mContext.getResources().getColor(R.color.green));
                    break;
                case NOT_STARTED:
                    // A visit still NOT_STARTED or STARTED when the tournée has ended is shown in
                    // red.
                    if (tournee.getStatus() == ClassTournee.STATUS_ENDED) {
                        layoutStatus.setBackgroundColor(mContext.getResources().getColor(R.color.red));
                    } else {
                        layoutStatus.setBackgroundColor(mContext.getResources().getColor(R.color.planning));
                    }
                    break;
                case STARTED:
                    if (tournee.getStatus() == ClassTournee.STATUS_ENDED) {
                        layoutStatus.setBackgroundColor(mContext.getResources().getColor(R.color.red));
                    } else {
                        layoutStatus.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
                    }
                    break;
                default:
                    layoutStatus.setBackgroundColor(mContext.getResources().getColor(R.color.darkGrey));
                    break;
            }
        }

        // For an auto-closing, timestampable visit a border drawable replaces the colour chosen
        // above, and the times switch from white to black text.
        if (planPreviInfo.getClotureAuto() != ClassPlanning.ClotureAuto.NON &&
                planPreviInfo.isHorodatable()) {
            txtEndTime.setTextColor(mContext.getResources().getColor(R.color.black));
            txtStartTime.setTextColor(mContext.getResources().getColor(R.color.black));
            Drawable borderResource;
            if (planPreviInfo.cleUsager != null && planPreviInfo.isHeureSalarie() &&
                    planPreviInfo.getIdUsagerServeur() > 0) {
                borderResource = mContext.getResources().getDrawable((R.drawable.cauto_heure_salarie_border));
            } else {
                borderResource = mContext.getResources().getDrawable((R.drawable.cauto_border));
            }
            // setBackground only exists from API 16, so older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < 16) {
                layoutStatus.setBackgroundDrawable(borderResource);
            } else {
                layoutStatus.setBackground(borderResource);
            }
        } else {
            txtEndTime.setTextColor(mContext.getResources().getColor(R.color.white));
            txtStartTime.setTextColor(mContext.getResources().getColor(R.color.white));
        }
			
		// Set on every bind so a recycled row does not keep the icon from a previous travel row.
		if (planPreviInfo.isTempsDeplacement()) {
			imgTempsDeplacement.setVisibility(View.VISIBLE);
		} else {
			imgTempsDeplacement.setVisibility(View.INVISIBLE);
		}
		
		return v;
	}

}
