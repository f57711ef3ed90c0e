/*
 * Binds a list of trip items into rows, each showing the arrival leg from a linked previous
 * planning, the planning itself and the return leg to a linked next planning. Callers register the
 * optional click listeners and then hand over the list. getView inflates or recycles a row through
 * a ViewHolder, tints icons and backgrounds by planning type and end state, and stores the row
 * position in the tags of the two edit buttons. Those buttons' click handlers read the position
 * back, look up the item and forward the linked planning's key and duration. A selected planning
 * key, shown only on tablets, marks one row, and changing it refreshes the whole list.
 */
package com.obtabex.etchetag.View.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtabex.etchetag.Model.ClassPlanning;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.Model.ClassPlanPrevi;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.StringUtility;
import com.obtabex.etchetag.View.TrajetListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AdapterTrajetList extends BaseAdapter {

	private static final String LOG_TAG = AdapterTrajetList.class.getSimpleName();
	/**
	 * Each of these three listeners is optional; when one is null the matching click is either not
	 * wired or does nothing.
	 */
	private OnEditTrajetDurationClick mOnEditTrajetDurationClick;
	private OnAddTrajetRetourClick mOnAddTrajetRetourClick;
	private OnBlocSaisiesClick mOnBlocSaisiesClick;

	/**
	 * Fixed in the constructor from ActivityUtility.isTablet; when false the selector marker is
	 * hidden on every row whatever key is selected.
	 */
	private boolean isSelectable = false;
	/**
	 * Compared with each row's planning key during binding; null means no row is marked.
	 */
	private String clePlanPlanningSelected = null;

	/**
	 * These three are rebuilt on every getView call and are static, so all adapter instances share
	 * them; each use takes getConstantState().newDrawable() so that no two rows share one drawable
	 * instance.
	 */
	private static Drawable mStateDrwableGreen;
	private static Drawable mStateDrwableOrange;
	private static Drawable mStateDrwableGrey;

	private final Context mContext;
	/**
	 * Replaced by reference in setListeTrajetItem; getCount reports 0 when it is null.
	 */
	List<TrajetListItem> listeTrajetItem;

	/**
	 * Caches the row's child views so findViewById runs only once per inflated row; it is stored
	 * as the row view's tag.
	 */
	static class ViewHolder 
	{
		ImageView ivPictoPlanning;
		ImageView ivPictoDepart;
		ImageView ivPictoArrivee;
		TextView tvNomPrenomUsager;
		TextView tvHeureDebut;
		TextView tvHeureFin;
		TextView tvDureeDepart;
		TextView tvDureeArrivee;
		TextView tvSaisieDureePlanning;
		TextView tvSaisieDureeArrivee;
		TextView tvSaisieDureeDepart;
		TextView tvSaisieKmPlanning;
		TextView tvSaisieKmArrivee;
		TextView tvSaisieKmDepart;
		ImageButton btAddTrajetRetour;
		View blocSaisiesArrivee;
		View blocSaisiesPlanning;
		View blocSaisiesDepart;
		View blocTrajetRetour;
		ImageButton btEditDureeDepart;
		ImageButton btEditDureeArrivee;
		View trajetSelector;
	}

	/**
	 * Calls notifyDataSetChanged so visible rows rebind and the marker moves. The bloc click
	 * listeners call this before forwarding their click.
	 */
	public void setClePlanPlanningSelected(String clePlanPlanningSelected) {
		this.clePlanPlanningSelected = clePlanPlanningSelected;
		notifyDataSetChanged();
	}

	/**
	 * Interface used to callback to get event on Duration Edit. 
	 */
	public interface OnEditTrajetDurationClick {
		/**
		 * Receives the linked planning's key, its raw getDuration value, and true when the
		 * return-leg button was pressed or false for the arrival-leg button.
		 */
		public void onEditTrajetDurationClick(String clePlanPlanning, long currentDuration, boolean isDepart);
	}

	/**
	 * Interface used to callback on Button add come back trajet. 
	 */
	public interface OnAddTrajetRetourClick {
		public void onAddTrajetRetourClick();
	}

	/**
	 * Receives the key of the row's own planning, not of a linked planning.
	 */
	public interface OnBlocSaisiesClick {
		public void onBlocSaisiesClick(String clePlanPlanningAppliExt);
	}

	public void setOnEditTrajetDurationClick(OnEditTrajetDurationClick vOnEditTrajetDurationClick) {
		this.mOnEditTrajetDurationClick = vOnEditTrajetDurationClick;
	}

	public void setOnAddTrajetRetourClick(OnAddTrajetRetourClick vOnAddTrajetRetourClick) {
		this.mOnAddTrajetRetourClick = vOnAddTrajetRetourClick;
	}

	public void setOnBlocSaisiesClick(OnBlocSaisiesClick vOnBlockSaisiesClick) {
		this.mOnBlocSaisiesClick = vOnBlockSaisiesClick;
	}


	/**
	 * Starts with an empty list so getCount and getView work before the first setListeTrajetItem
	 * call.
	 */
	public AdapterTrajetList(Context c)
	{
		mContext = c;
		this.listeTrajetItem = new ArrayList<TrajetListItem>();
		isSelectable = ActivityUtility.isTablet(mContext);
	}

	@Override
	public int getCount() {
		if(listeTrajetItem==null)
			return 0;
		else
			return listeTrajetItem.size();
	}

	@Override
	public Object getItem(int position) {
		return listeTrajetItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so an id refers to a slot and not to a particular item
		// once the list is replaced.
		return position;
	}

	/**
	 * Keeps the caller's list object itself, so later changes the caller makes to that list appear
	 * at the next refresh.
	 */
	public void setListeTrajetItem(List<TrajetListItem> listeTrajet)
	{
		this.listeTrajetItem = listeTrajet;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;	
		View v = convertView;

		// Only a null convertView is inflated. A recycled row reuses its holder from the tag,
		// which is why everything below sets every view's text, visibility and listener in both
		// branches; otherwise stale values from another position would show.
		if (convertView == null) 
		{
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			v = inflater.inflate(R.layout.list_trajet_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.blocTrajetRetour = v.findViewById(R.id.lyt_trajet_retour);
			viewHolder.ivPictoArrivee = (ImageView) v.findViewById(R.id.pictoArrivee);
			viewHolder.ivPictoDepart = (ImageView) v.findViewById(R.id.pictoDepart);
			viewHolder.ivPictoPlanning = (ImageView) v.findViewById(R.id.pictoPlanning);
			viewHolder.tvHeureDebut= (TextView) v.findViewById(R.id.tvHeureDebut);
			viewHolder.tvHeureFin= (TextView) v.findViewById(R.id.tvHeureFin);
			viewHolder.tvNomPrenomUsager = (TextView) v.findViewById(R.id.tvNomPrenomUsager);

			viewHolder.blocSaisiesArrivee = v.findViewById(R.id.blocSaisiesArrivee);
			viewHolder.blocSaisiesPlanning = v.findViewById(R.id.blocSaisiesPlanning);
			viewHolder.blocSaisiesDepart = v.findViewById(R.id.blocSaisiesDepart);

			viewHolder.tvSaisieDureePlanning = (TextView) v.findViewById(R.id.tvSaisieDureePlanning);
			viewHolder.tvSaisieDureeArrivee = (TextView) v.findViewById(R.id.tvSaisieDureeArrivee);
			viewHolder.tvSaisieDureeDepart = (TextView) v.findViewById(R.id.tvSaisieDureeDepart);

			viewHolder.tvSaisieKmPlanning = (TextView) v.findViewById(R.id.tvSaisieKmPlanning);
			viewHolder.tvSaisieKmArrivee = (TextView) v.findViewById(R.id.tvSaisieKmArrivee);
			viewHolder.tvSaisieKmDepart = (TextView) v.findViewById(R.id.tvSaisieKmDepart);

			viewHolder.tvDureeArrivee = (TextView) v.findViewById(R.id.tvDureeArrivee);
			viewHolder.tvDureeDepart = (TextView) v.findViewById(R.id.tvDureeDepart);

			viewHolder.trajetSelector = v.findViewById(R.id.trajetSelector);

			viewHolder.btAddTrajetRetour = (ImageButton) v.findViewById(R.id.btAddTrajetRetour);
			viewHolder.btEditDureeArrivee = (ImageButton) v.findViewById(R.id.btEditDureeArrivee);
			viewHolder.btEditDureeDepart=(ImageButton) v.findViewById(R.id.btEditDureeDepart);

			// Même icône d'édition partagée par les deux boutons
			Drawable iconEditDuree = mContext.getResources().getDrawable(R.drawable.ic_action_edit2).mutate();
			// mutate() keeps this tint off other users of the same drawable resource; both edit
			// buttons then share this single tinted instance.
			iconEditDuree.setColorFilter(mContext.getResources().getColor(R.color.planning), android.graphics.PorterDuff.Mode.MULTIPLY);
			viewHolder.btEditDureeDepart.setImageDrawable(iconEditDuree);
			viewHolder.btEditDureeArrivee.setImageDrawable(iconEditDuree);

			// These listeners are set once per inflated row and capture no position; the handlers
			// read the position from the tag that each bind writes.
			viewHolder.btEditDureeDepart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{				
					onBtEditDureeDepartClick(v);
				}
			});
			// Leaving the button focusable would stop ListView from delivering row clicks and
			// focus for this row, a well-known ListView behaviour.
			viewHolder.btEditDureeDepart.setFocusable(false);

			viewHolder.btEditDureeArrivee.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{				
					onBtEditDureeArriveeClick(v);
				}
			});
			viewHolder.btEditDureeArrivee.setFocusable(false);

			viewHolder.btAddTrajetRetour.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{				
					onAddTrajetRetour();
				}
			});
			viewHolder.btAddTrajetRetour.setFocusable(false);
			// getView reads the holder back through this tag when the row is recycled.
			v.setTag(viewHolder);
		}
		else 
		{
			viewHolder = (ViewHolder) v.getTag();
		}


		TrajetListItem trajetListItem = listeTrajetItem.get(position);
		final ClassPlanning planning = trajetListItem.getPlanning();

		final ClassPlanning previousPlanning = trajetListItem.getLinkedPlanningPrevious();
		final ClassPlanning nextPlanning =trajetListItem.getLinkedPlanningNext();

		// The view is returned without rebinding, so a recycled row keeps whatever the previous
		// position showed.
		if (planning == null)
		{
			Log.e("etchetag", LOG_TAG + " planning null --> should not happen");
			return v;
		}

		// On crée les statedrawable
		mStateDrwableGreen = ActivityUtility.getSelector(
				mContext.getResources().getColor(R.color.planning),
				mContext.getResources().getColor(R.color.rose_transparent),
				mContext.getResources().getColor(R.color.lightGrey), 
				mContext.getResources().getColor(R.color.green));

		// Same selector as the green one except for the last colour; the grey variant below also
		// uses lightGrey in that last slot.
		mStateDrwableOrange = ActivityUtility.getSelector(
				mContext.getResources().getColor(R.color.planning),
				mContext.getResources().getColor(R.color.rose_transparent),
				mContext.getResources().getColor(R.color.lightGrey), 
				mContext.getResources().getColor(R.color.orange));

		mStateDrwableGrey = ActivityUtility.getSelector(
				mContext.getResources().getColor(R.color.planning),
				mContext.getResources().getColor(R.color.rose_transparent),
				mContext.getResources().getColor(R.color.lightGrey), 
				mContext.getResources().getColor(R.color.lightGrey));


		// Selection du trajet
		String currentClePlanPlanningAppliExt = planning.getClePlanPlanningAppliExt();
		// The marker uses INVISIBLE rather than GONE, so the row layout does not shift when the
		// selection changes.
		if(isSelectable)
		{
			// A null key on either side never matches, so a planning with no key is never marked
			// even when no key is selected.
			if(clePlanPlanningSelected != null && currentClePlanPlanningAppliExt != null && TextUtils.equals(clePlanPlanningSelected, currentClePlanPlanningAppliExt))
			{
				viewHolder.trajetSelector.setVisibility(View.VISIBLE);
			}
			else
			{
				viewHolder.trajetSelector.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			viewHolder.trajetSelector.setVisibility(View.INVISIBLE);
		}

		/*
		 * Calcul de la durée du trajet précédent et sa visibilité
		 */
		Drawable iconPreviousPlanning = null;
		// Defaults that every branch below replaces or keeps on purpose: duree stays -1 when no
		// duration is to be shown, and previousEnCours stays 0 when the arrival bloc is to be
		// hidden.
		int iconColorPreviousPlanning = Color.BLACK;
		int iconColorArrivee = Color.BLUE;
		int previousEnCours = 0;
		long duree = -1;
		boolean isDepart = false;

		// Pas de planning précédent
		if (previousPlanning == null) 
		{
			// With no previous planning the arrival icon is dark and greyed and the arrival bloc
			// stays hidden.
			iconPreviousPlanning = mContext.getResources().getDrawable(R.drawable.ic_trajet_intervacation).mutate();
			iconColorPreviousPlanning = mContext.getResources().getColor(R.color.dark);
			iconColorArrivee = mContext.getResources().getColor(R.color.lightGrey);

		}
		else
		{
			// Si on a un précédent trajet (Départ ou InterVacation) 
			if(previousPlanning.getTypePlanning() == ClassPlanPrevi.TYPE_PLANNING_TRAJET)
			{
				// A previous trip gets the departure icon in green, and its duration is kept for
				// display. isDepart selects the home-trip label used below.
				iconPreviousPlanning = mContext.getResources().getDrawable(R.drawable.ic_trajet_depart).mutate();
				iconColorPreviousPlanning = mContext.getResources().getColor(R.color.green);
				iconColorArrivee = mContext.getResources().getColor(R.color.green);
				duree = previousPlanning.getDuration();
				isDepart = true;
				previousEnCours = 1;
			}
			else
			{
				if (previousPlanning.getTypePlanning() == ClassPlanPrevi.TYPE_PLANNING_INTERVACATION)
				{
					// A previous intervacation is shown like a trip but keeps the intervacation
					// icon and label.
					iconPreviousPlanning = mContext.getResources().getDrawable(R.drawable.ic_trajet_intervacation).mutate();
					iconColorPreviousPlanning = mContext.getResources().getColor(R.color.green);
					iconColorArrivee = mContext.getResources().getColor(R.color.green);
					duree = previousPlanning.getDuration();
					previousEnCours = 1;
				}
				// Planning 
				else
				{
					// Any other previous type is displayed as if there were no previous planning:
					// no duration, bloc hidden.
					iconPreviousPlanning = mContext.getResources().getDrawable(R.drawable.ic_trajet_intervacation).mutate();
					iconColorPreviousPlanning = mContext.getResources().getColor(R.color.dark);
					iconColorArrivee = mContext.getResources().getColor(R.color.lightGrey);
				}
			}
		}

		Parameters lParams = Parameters.getInstance();

		// lEditable is set to true and never changed in this method, so every ternary below that
		// tests it picks the green or orange branch.
		Boolean lEditable = true;
		// When the previous planning is an intervacation, the intervacation parameter decides; in
		// every other case, including a null previous planning, the trip parameter decides. With a
		// null previous planning the arrival button is hidden anyway.
		Boolean lEditEnabled = previousPlanning != null && previousPlanning.getTypePlanning() == ClassPlanPrevi.TYPE_PLANNING_INTERVACATION ?
			lParams.isIntervacationDurationEditEnabled() : lParams.isTrajetDurationEditEnabled();

		// The arrival icon is tinted with iconColorArrivee, which is green when a previous trip or
		// intervacation exists and lightGrey otherwise.
		iconPreviousPlanning.setColorFilter(iconColorArrivee, android.graphics.PorterDuff.Mode.MULTIPLY);
		viewHolder.ivPictoArrivee.setImageDrawable(iconPreviousPlanning);

		viewHolder.blocSaisiesArrivee.setBackgroundDrawable((lEditable ? mStateDrwableGreen : mStateDrwableGrey).getConstantState().newDrawable());

		if(previousEnCours == 1)
		{
			viewHolder.blocSaisiesArrivee.setVisibility(View.VISIBLE);

			viewHolder.tvSaisieDureeArrivee.setText(StringUtility.getStringFromDurationInMinutes(trajetListItem.getTotalDurationPrevious()));
			// Uses the default locale with zero padding to width 4 and one decimal, so 7.0 gives
			// "07.0 Km" and 12.34 gives "12.3 Km".
			viewHolder.tvSaisieKmArrivee.setText(String.format("%04.1f Km", trajetListItem.getTotalKmPrevious()));
			// The listener is attached only if a callback is registered when the row is bound, so
			// setOnBlocSaisiesClick must be called before the list is displayed.
			if(this.mOnBlocSaisiesClick != null)
			{
				viewHolder.blocSaisiesArrivee.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The selection is updated first so the marker moves to this row before
						// the callback runs.
						setClePlanPlanningSelected(planning.getClePlanPlanningAppliExt());
						mOnBlocSaisiesClick.onBlocSaisiesClick(planning.getClePlanPlanningAppliExt());

					}
				});
			}
		}
		else
		{
			viewHolder.blocSaisiesArrivee.setVisibility(View.INVISIBLE);
		}

		String libelle = null;
		String info = null;

		if(isDepart) {
			libelle = mContext.getResources().getString(R.string.fragment_trajet_trajet_domicile);
		}
		else {
			libelle = mContext.getResources().getString(R.string.fragment_trajet_intervacation);
		}

		// getDuration is divided by 60 before the minutes formatter is called: 5400 gives 90,
		// while -1 from the defaults falls to the plain intervacation label.
		if(duree >=0) {
			info = String.format(Locale.FRANCE, "%s: %s", libelle, StringUtility.getStringFromDurationInMinutes(duree / 60));
			viewHolder.tvDureeArrivee.setText(info);
		}
		else {
			viewHolder.tvDureeArrivee.setText(mContext.getResources().getString(R.string.fragment_trajet_intervacation));
		}

		// The click handler reads this position back; it is rewritten on every bind because the
		// row may have been recycled from another position.
		viewHolder.btEditDureeArrivee.setTag(new Integer(position));
		// Needs a previous planning and the edit parameter chosen above; otherwise the button is
		// both hidden and disabled.
		if (previousPlanning != null && lEditable && lEditEnabled) {
			viewHolder.btEditDureeArrivee.setVisibility(View.VISIBLE);
			viewHolder.btEditDureeArrivee.setEnabled(true);
		}
		else {
			viewHolder.btEditDureeArrivee.setVisibility(View.INVISIBLE);
			viewHolder.btEditDureeArrivee.setEnabled(false);
		}

		// This mutates the ImageView's own drawable, so on a recycled row the same drawable is
		// re-tinted and its earlier filter is replaced.
		Drawable iconPlanning = viewHolder.ivPictoPlanning.getDrawable().mutate();
		if(planning.isEnded())
		{
			iconPlanning.setColorFilter(mContext.getResources().getColor(R.color.green), android.graphics.PorterDuff.Mode.MULTIPLY);
		}
		else
		{
			iconPlanning.setColorFilter(mContext.getResources().getColor(R.color.orange), android.graphics.PorterDuff.Mode.MULTIPLY);
		}

		// Vert si terminé, orange sinon, gris si non éditable
		viewHolder.blocSaisiesPlanning.setBackgroundDrawable(
				lEditable ?
				(planning.isEnded() ? mStateDrwableGreen : mStateDrwableOrange).getConstantState().newDrawable() 
				: mStateDrwableGrey.getConstantState().newDrawable());

		// Registered on every bind so the captured planning matches the row's current position.
		if(this.mOnBlocSaisiesClick != null)
		{
			viewHolder.blocSaisiesPlanning.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					setClePlanPlanningSelected(planning.getClePlanPlanningAppliExt());
					mOnBlocSaisiesClick.onBlocSaisiesClick(planning.getClePlanPlanningAppliExt());
				}
			});
		}



		viewHolder.tvNomPrenomUsager.setText(planning.getNomPrenomLibelle());
		viewHolder.tvHeureDebut.setText(planning.getReadableStartTime());

		//On affiche l'heure de fin de planning uniquement si il est terminé 
		if(planning.isEnded()) {
			viewHolder.tvHeureFin.setText(planning.getReadableEndTime());
		}
		else {
			// Cleared so a recycled row does not keep the end time of another planning.
			viewHolder.tvHeureFin.setText("");
		};

		// The item's totals go to the minutes formatter undivided, unlike the getDuration values
		// elsewhere in this method, which are divided by 60 first.
		viewHolder.tvSaisieDureePlanning.setText(StringUtility.getStringFromDurationInMinutes(trajetListItem.getTotalDuration()));
		viewHolder.tvSaisieKmPlanning.setText(String.format("%04.1f Km", trajetListItem.getTotalKm()));


		//Bloc trajet retour visible pour le dernier planning ou s'il y a un planning suivant
		if(trajetListItem.isLastPlanning() || nextPlanning != null) {
			// Shown when this is the last planning even without a next one, so the add button
			// below has a place to appear.
			viewHolder.blocTrajetRetour.setVisibility(View.VISIBLE);
		}
		else{
			viewHolder.blocTrajetRetour.setVisibility(View.GONE);
		}

		if (nextPlanning != null)
		{
			//On affiche le vecteur départ
			viewHolder.ivPictoDepart.setVisibility(View.VISIBLE);

			// The departure icon is always green because it is only shown when a next planning
			// exists.
			Drawable iconNextPlanning = mContext.getResources().getDrawable(R.drawable.ic_trajet_retour).mutate();
			iconNextPlanning.setColorFilter(mContext.getResources().getColor(R.color.green), android.graphics.PorterDuff.Mode.MULTIPLY);
			viewHolder.ivPictoDepart.setImageDrawable(iconNextPlanning);
		}
		else
		{
			viewHolder.ivPictoDepart.setVisibility(View.INVISIBLE);
		}

		//S'il y a un planning suivant on affiche la durée du trajet retour!!!
		if(nextPlanning != null)
		{
			viewHolder.tvDureeDepart.setVisibility(View.VISIBLE);

			libelle = mContext.getResources().getString(R.string.fragment_trajet_trajet_domicile);
			// The label and the duration are split over two lines; a next duration of 5400 is
			// shown as the formatting of 90.
			info = String.format(Locale.FRANCE, "%s:\n %s", libelle, StringUtility.getStringFromDurationInMinutes(nextPlanning.getDuration() / 60));
			viewHolder.tvDureeDepart.setText(info);
		}
		else
		{
			viewHolder.tvDureeDepart.setText("");
			// GONE rather than INVISIBLE, so the empty text takes no space.
			viewHolder.tvDureeDepart.setVisibility(View.GONE);
		}

		viewHolder.btEditDureeDepart.setTag(new Integer(position));
		// Depends only on the trip-duration parameter, never on the intervacation one, because the
		// next leg is always labelled as a home trip.
		if (nextPlanning != null && lEditable && lParams.isTrajetDurationEditEnabled()) {
			viewHolder.btEditDureeDepart.setVisibility(View.VISIBLE);
			viewHolder.btEditDureeDepart.setEnabled(true);
		}
		else {
			viewHolder.btEditDureeDepart.setVisibility(View.INVISIBLE);
			viewHolder.btEditDureeDepart.setEnabled(false);
		}

		//Bloc de saisies du trajet retour
		if (nextPlanning != null)
		{
			viewHolder.blocSaisiesDepart.setVisibility(View.VISIBLE);

			viewHolder.tvSaisieDureeDepart.setText(StringUtility.getStringFromDurationInMinutes(trajetListItem.getTotalDurationNext()));
			viewHolder.tvSaisieKmDepart.setText(String.format("%04.1f Km", trajetListItem.getTotalKmNext()));

			// Gris si non éditable
			viewHolder.blocSaisiesDepart.setBackgroundDrawable((lEditable ? mStateDrwableGreen : mStateDrwableGrey).getConstantState().newDrawable());
			if (this.mOnBlocSaisiesClick != null)
			{
				viewHolder.blocSaisiesDepart.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						setClePlanPlanningSelected(planning.getClePlanPlanningAppliExt());
						mOnBlocSaisiesClick.onBlocSaisiesClick(planning.getClePlanPlanningAppliExt());
					}
				});
			}
		}
		else
		{
			// INVISIBLE keeps the bloc's space, so rows with and without a return leg keep the
			// same layout.
			viewHolder.blocSaisiesDepart.setVisibility(View.INVISIBLE);
		}

		// Bouton d'ajout du trajet retour : dernier planning sans planning suivant
		boolean btAddTrajetRetourVisible = false;
		// Visible only for the last planning that has no next planning yet, since it adds a return
		// trip.
		if (trajetListItem.isLastPlanning() && nextPlanning == null) {
			btAddTrajetRetourVisible = true;
		}

		// Activé uniquement si le planning est terminé
		boolean btAddTrajetRetourEnabled = btAddTrajetRetourVisible && planning.isEnded() ? true: false;
		if (btAddTrajetRetourVisible) {
			viewHolder.btAddTrajetRetour.setVisibility(View.VISIBLE);
		}
		else {
			viewHolder.btAddTrajetRetour.setVisibility(View.GONE);
		}
		// Enabled is set even when the button is GONE, so a recycled row never keeps an enabled
		// state from another position.
		viewHolder.btAddTrajetRetour.setEnabled(btAddTrajetRetourEnabled);

		if (btAddTrajetRetourVisible) {
			Drawable iconBtAddTrajetRetour = mContext.getResources().getDrawable(R.drawable.ic_trajet_retour_ajout).mutate();
			int lIconColor = btAddTrajetRetourEnabled ?
					mContext.getResources().getColor(R.color.planning) :
						mContext.getResources().getColor(R.color.lightGrey);
			iconBtAddTrajetRetour.setColorFilter(lIconColor, android.graphics.PorterDuff.Mode.MULTIPLY);
			viewHolder.btAddTrajetRetour.setImageDrawable(iconBtAddTrajetRetour);
		}

		return v;
	}

	/**
	 * Does nothing when no listener is registered.
	 */
	public void onAddTrajetRetour() {
		if(this.mOnAddTrajetRetourClick != null){
			mOnAddTrajetRetourClick.onAddTrajetRetourClick();
		}
	}

	/**
	 * Uses the next linked planning of the tagged row and passes its key, its raw getDuration
	 * value and true.
	 */
	public void onBtEditDureeDepartClick(View v) {

        if (this.mOnEditTrajetDurationClick == null) return;

        // Le tag contient la position de l'élément dans la liste
        Object tagObject = v.getTag();
        // A tag that is not an Integer is ignored.
        if (tagObject instanceof Integer) {

            Integer position = (Integer) tagObject;
            TrajetListItem trajetItem = null;
            // A position from an earlier bind may be out of range if the list has since been
            // replaced by a shorter one; such a click is dropped.
            try {
                trajetItem = listeTrajetItem.get(position);
            } catch (IndexOutOfBoundsException e) {
                // position invalide : on ignore
            }

            if (trajetItem != null && trajetItem.getLinkedPlanningNext() != null) {
                String clePlanningAppliExt = trajetItem.getLinkedPlanningNext().getClePlanPlanningAppliExt();
                // A next planning with no key produces no callback.
                if (clePlanningAppliExt != null) {
                    Log.v("etchetag", LOG_TAG + " / onBtEditDureeClick on position : " + clePlanningAppliExt);
                    this.mOnEditTrajetDurationClick.onEditTrajetDurationClick(clePlanningAppliExt, trajetItem.getLinkedPlanningNext().getDuration(), true);
                }
            }
        }
	}

	/**
	 * Mirrors the handler above but uses the previous linked planning and passes false.
	 */
	public void onBtEditDureeArriveeClick(View v) {

        if (this.mOnEditTrajetDurationClick == null) return;

        // Le tag contient la position de l'élément dans la liste
        Object tagObject = v.getTag();
        if (tagObject instanceof Integer) {

            Integer position = (Integer) tagObject;
            TrajetListItem trajetItem = null;
            try {
                trajetItem = listeTrajetItem.get(position);
            } catch (IndexOutOfBoundsException e) {
                // position invalide : on ignore
            }

            // Both the previous planning and its key must be non-null before the callback is
            // called.
            if (trajetItem != null && trajetItem.getLinkedPlanningPrevious() != null) {
                String clePlanningAppliExt = trajetItem.getLinkedPlanningPrevious().getClePlanPlanningAppliExt();
                if (clePlanningAppliExt != null) {
                    Log.v("etchetag", LOG_TAG + " / onBtEditDureeClick on position : " + clePlanningAppliExt);
                    this.mOnEditTrajetDurationClick.onEditTrajetDurationClick(clePlanningAppliExt, trajetItem.getLinkedPlanningPrevious().getDuration(), false);
                }
            }
        }
	}

}
