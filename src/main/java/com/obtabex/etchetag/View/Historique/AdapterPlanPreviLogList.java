/*
 * Feeds a ListView with planning-log entries grouped by day. setListPlanPreviLog flattens the
 * incoming list into rows, inserting a Section header before each run of entries that start on a
 * new day, and getView renders each row with one of two layouts. The two view types make the list
 * recycle header views only for headers and entry views only for entries, which getView relies on
 * when it reuses convertView.
 */
package com.obtabex.etchetag.View.Historique;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtabex.etchetag.Model.ClassPlanPreviLog;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.DateUtility;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class AdapterPlanPreviLogList extends BaseAdapter {

    private final Context mContext;
	/**
	 * Flat row list mixing Section headers and Item entries in display order; getItem and getView
	 * index straight into it.
	 */
	private final List<HistoriqueListRow> listeRow;

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SECTION = 1;

	/**
	 * Common type so headers and entries can share one list.
	 */
	public abstract static class HistoriqueListRow {}

	public static final class Item extends HistoriqueListRow {
		public final ClassPlanPreviLog planPreviLog;

		public Item(ClassPlanPreviLog planPreviLog) {
			this.planPreviLog = planPreviLog;
		}
	}

	public static final class Section extends HistoriqueListRow {
		public final String text;

		public Section(String text) {
			this.text = text;
		}
	}


	public AdapterPlanPreviLogList(Context c)
	{
		super();
		this.mContext = c;
		this.listeRow = new ArrayList<>();
	}

	@Override
	public int getCount() {
		if(listeRow == null) {
            return 0;
        } else {
            return listeRow.size();
        }
	}

	@Override
	public int getViewTypeCount() {
		// Matches the two type constants, so the list keeps a separate recycling pool for each row
		// kind.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position) instanceof Section ? TYPE_SECTION : TYPE_ITEM;

	}


	@Override
	public Object getItem(int position)
	{
		if(listeRow == null) {
            return null;
        } else {
            return listeRow.get(position);
        }
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids shift whenever the rows are rebuilt.
		return position;
	}

	/**
	 * Each entry is compared only with the day of the last header, so the input is expected in
	 * date order; an unsorted list repeats headers for the same day. Example: entries on Mon, Mon,
	 * Tue become Section(Mon), Item, Item, Section(Tue), Item. An empty list leaves no rows.
	 */
	public void setListPlanPreviLog(List<ClassPlanPreviLog> newListePlanPreviLog)
	{
		listeRow.clear();

		GregorianCalendar currentDate = null;

		for(ClassPlanPreviLog planPreviLog : newListePlanPreviLog) {

			// The first entry always opens a section because currentDate starts as null.
			if(currentDate == null || !DateUtility.areSameDays(currentDate, planPreviLog.getDateDeb())) {
				listeRow.add(new Section(planPreviLog.getShortDateDebStr()));
				currentDate = planPreviLog.getDateDeb();
			}
			listeRow.add(new Item(planPreviLog));
		}

		// Tells the attached ListView to redraw with the rebuilt rows.
		notifyDataSetChanged();
	}
	// builds the row view for either a log entry or a day section header
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		HistoriqueListRow historiqueListRow = listeRow.get(position);

		if(historiqueListRow instanceof Item) {
			Item item = (Item) historiqueListRow;
			ClassPlanPreviLog planPreviLog = item.planPreviLog;

			// A non-null convertView in this branch is an entry view, since recycling is split by
			// view type, so its tag holds a ViewHolder.
			if(convertView == null) {

				LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				v = vi.inflate(R.layout.list_plan_previ_log_item, parent, false);

				// The holder caches child lookups so recycled rows skip findViewById.
				final ViewHolder viewHolder = new ViewHolder();

				viewHolder.txtSousLibelle = (TextView) v.findViewById(R.id.txtSousLibelle);

				viewHolder.txtLibelle = (TextView) v.findViewById(R.id.txtLibelle);
				viewHolder.txtStartTime = (TextView) v.findViewById(R.id.txtStartTime);
				viewHolder.txtEndTime = (TextView) v.findViewById(R.id.txtEndTime);
				viewHolder.layoutStatus = v.findViewById(R.id.layoutStatus);
				viewHolder.tourneeIcon = (ImageView) v.findViewById(R.id.calendar_item_tournee_icon);
				viewHolder.etat = (ImageView) v.findViewById(R.id.picto_etat);
				viewHolder.acquite = (ImageView) v.findViewById(R.id.picto_acquite);

				v.setTag(viewHolder);

				// The tour icon may be absent from the layout; mutate() gives this row its own
				// drawable state so the grey filter does not affect other users of the same
				// resource.
				if(viewHolder.tourneeIcon != null) {
					Resources resources = mContext.getResources();
					Drawable icon = resources.getDrawable(R.drawable.ic_action_tournee).mutate();
					icon.setColorFilter(resources.getColor(R.color.grey), PorterDuff.Mode.MULTIPLY);

					viewHolder.tourneeIcon.setImageDrawable(icon);
				}
			}

			final ViewHolder holder = (ViewHolder) v.getTag();

			final TextView txtSousLibelle = holder.txtSousLibelle;
			final TextView txtLibelle = holder.txtLibelle;
			final TextView txtStartTime = holder.txtStartTime;
			final TextView txtEndTime = holder.txtEndTime;
			final View layoutStatus = holder.layoutStatus;
			final ImageView acquite = holder.acquite;
			final ImageView etat = holder.etat;

			// Employee-hours entries show a fixed label instead of a beneficiary name.
			String libelle =  planPreviLog.isHeureSalarie() ? "Heures salariés" : planPreviLog.getNomPrenomUsagerLibelle();

			txtLibelle.setText(libelle);
			txtSousLibelle.setText(planPreviLog.getTypeIntervention());
			txtStartTime.setText(planPreviLog.getStartTime());
			txtEndTime.setText(planPreviLog.getEndTime());

			// The acknowledgement icon is shown in both cases, switching only between the accepted
			// and refused picture.
			if(planPreviLog.isAccepted()){
				acquite.setImageResource(R.drawable.picto_acquitement_accept);
				acquite.setVisibility(View.VISIBLE);
			}
			else {
				acquite.setImageResource(R.drawable.picto_acquitement_refus);
				acquite.setVisibility(View.VISIBLE);
			}

			layoutStatus.setBackgroundColor(mContext.getResources().getColor(R.color.darkGrey));

			// status: 1 = added, 2 = updated, 3 = deleted
			switch (planPreviLog.status) {
				case ClassPlanPreviLog.STATUS_ADDED:
					etat.setImageResource(R.drawable.picto_add);
					etat.setVisibility(View.VISIBLE);
					break;
				case ClassPlanPreviLog.STATUS_DELETED:
					etat.setImageResource(R.drawable.picto_sup);
					etat.setVisibility(View.VISIBLE);
					break;
				case ClassPlanPreviLog.STATUS_UPDATED:
					etat.setImageResource(R.drawable.picto_update);
					etat.setVisibility(View.VISIBLE);
					break;
				// Any other status hides the icon; this matters because a recycled view may still
				// carry an earlier row's icon.
				default:
					etat.setVisibility(View.GONE);
					break;
			}
		} else {
			Section section = (Section) historiqueListRow;

			if(convertView == null) {
				LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.rows_section_historique, parent, false);
			}

			// Header views are looked up on each call; they have no holder and hold a single text
			// view.
			TextView textViewDate = (TextView) v.findViewById(R.id.section);
			String dateStr = section.text;

			// A null date label is shown as blank text.
			if(dateStr == null) {
                dateStr = "";
            }

			if(textViewDate != null) {
				textViewDate.setText(dateStr);
			}
		}

		return v;
	}

	private static class ViewHolder {
		TextView txtSousLibelle;
		TextView txtLibelle;
		TextView txtStartTime;
		TextView txtEndTime;
		View layoutStatus;
		ImageView acquite;
		ImageView etat;
		ImageView tourneeIcon;
	}

}
