/*
 * Shows one page of actes, grouped under their activities, as an expandable checklist, and stores
 * each tick or untick. newInstance builds the groups at once from the given actes and from a
 * default activity looked up by server id. onCreateView turns the groups into expandable groups,
 * checks the children whose done flag is set, sorts them and hands them to the adapter. A child
 * click flips done, associates the acte with mCleAppliExt or unassociates it, then asks
 * ActivityUtility to refresh at level fragmentLevel - 1.
 */
package com.obtabex.etchetag.View.Actes;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obtabex.etchetag.Model.ClassActes;
import com.obtabex.etchetag.Model.ClassActesDataSource;
import com.obtabex.etchetag.Model.ClassActivite;
import com.obtabex.etchetag.Model.ClassActiviteDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.thoughtbot.expandablecheckrecyclerview.listeners.OnCheckChildClickListener;
import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActeListFragment extends Fragment implements OnCheckChildClickListener {
	
	@BindView(R.id.rvActesList) RecyclerView mActesList;
	/**
	 * Groups keyed by activity server id; the default group uses idActiviteDefault, which is 0
	 * when there is no default activity. This stays null until setActesList runs, which is how
	 * onCreateView detects a re-created page.
	 */
	private LongSparseArray<ActivityGroupItem> mActivityGroupItems;
	private List<ActeActivityExpandableGroup> acteActivityExpandableGroupList;
	/**
	 * Planning key used for association; when it is empty, a click changes neither the acte nor
	 * the store.
	 */
	private String mCleAppliExt;
	private int fragmentLevel;
	
	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @return A new instance of fragment ActeListFragment.
	 */
	public static ActeListFragment newInstance(int fragmentLevel, int position, List<ClassActes> actesList, String cleAppliExt, Long idPlanningActivite) {
		final ActeListFragment fragment = new ActeListFragment();
		
		// Kept in the arguments, so a page the system re-creates gets them back.
		final Bundle args = new Bundle();
		args.putInt("fragmentLevel", fragmentLevel);
		args.putInt("position", position);
		args.putString("cleAppliExt", cleAppliExt);
		args.putSerializable("idPlanningActivite", idPlanningActivite);
		fragment.setArguments(args);
		
		ClassActivite defaultPlanningActivity = getActivityForIdActivity(idPlanningActivite);
		fragment.setActesList(actesList, defaultPlanningActivity);
		
		return fragment;
	}
	
	/**
	 * Opens the activity store for this one lookup only; setActesList treats a null result as
	 * having no default activity.
	 */
	private static ClassActivite getActivityForIdActivity(Long idActivite) {
		final ClassActiviteDataSource activiteDataSource = new ClassActiviteDataSource();
		activiteDataSource.open();
		final ClassActivite defaultActivity = activiteDataSource.getByIdServer(idActivite);
		activiteDataSource.close();
		
		return defaultActivity;
	}
	
	/**
	 * Rebuilds mActivityGroupItems from scratch; a null list leaves it empty. An acte goes to its
	 * activity's group, or to the default group when its id is not positive, is unknown, has an
	 * empty libelle or equals the default id. Example: with default id 7, actes with ids 0, 7 and
	 * 3 (known, with a libelle) give group 3 with one acte and group 7 with two.
	 */
	private void createActivityGroups(@Nullable List<ClassActes> actesList, long idActiviteDefault, String libelleActiviteDefault) {
		this.mActivityGroupItems = new LongSparseArray<>();
		if (actesList == null) return;
		
		if (TextUtils.isEmpty(libelleActiviteDefault)) libelleActiviteDefault = "";
		final ActivityGroupItem activityDefaultGroupItem = new ActivityGroupItem(libelleActiviteDefault);
		
		final ClassActiviteDataSource activiteDataSource = new ClassActiviteDataSource();
		activiteDataSource.open();
		final LongSparseArray<ClassActivite> activiteList = activiteDataSource.getFullIndexedArray();
		activiteDataSource.close();
		
		for (ClassActes acte : actesList) {
			long idActivite = acte.getIdActivite();
			// With no default activity the id stays 0, so the checks below send the acte to the
			// default group.
			if (idActivite <= 0) idActivite = idActiviteDefault;
			
			final ActivityGroupItem activityGroupItem = this.mActivityGroupItems.get(idActivite);
			
			if (activityGroupItem == null) {
				ClassActivite activiteToUse = null;
				if (idActivite > 0) activiteToUse = activiteList.get(idActivite);
				
				// If the activity is unknown, has an empty libelle or is the default activity, the
				// acte goes to the default group. Such ids never get their own entry, so later
				// actes with that id also land here.
				if (activiteToUse == null || TextUtils.isEmpty(activiteToUse.getLibelle()) || idActivite == idActiviteDefault) {
					activityDefaultGroupItem.addActe(ActeItem.getFromClassActes(acte));
					continue;
				}
				
				createActivityGroupItemWithActivityAndActeItem(activiteToUse, ActeItem.getFromClassActes(acte));
				continue;
			}
			
			activityGroupItem.addActe(ActeItem.getFromClassActes(acte));
		}
		
		// The default group is added last, and only when it holds actes, so an empty group is
		// never shown.
		if (activityDefaultGroupItem.size() > 0) this.mActivityGroupItems.append(idActiviteDefault, activityDefaultGroupItem);
	}
	
	private void createActivityGroupItemWithActivityAndActeItem(ClassActivite activite, ActeItem acte) {
		final ActivityGroupItem activityGroupItem = new ActivityGroupItem(activite.getLibelle());
		activityGroupItem.addActe(acte);
		// Later actes find this group through get(idActivite), so this key must match the id the
		// activity was looked up by.
		this.mActivityGroupItems.append(activite.getIdServer(), activityGroupItem);
	}
	
	public void setActesList(@Nullable List<ClassActes> actesList, @Nullable ClassActivite mDefaultPlanningActivity) {
		long idActiviteDefault;
		if (mDefaultPlanningActivity == null) idActiviteDefault = 0;
		else idActiviteDefault = mDefaultPlanningActivity.getIdServer();
		
		String defaultPlanningActiviteLibelle;
		if (mDefaultPlanningActivity == null) defaultPlanningActiviteLibelle = "";
		else defaultPlanningActiviteLibelle = mDefaultPlanningActivity.getLibelle();
		
		createActivityGroups(actesList, idActiviteDefault, defaultPlanningActiviteLibelle);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentLevel = getArguments().getInt("fragmentLevel");
		mCleAppliExt = getArguments().getString("cleAppliExt");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_acte_list, container, false);
		ButterKnife.bind(this, rootView);
		
		// A page the system re-created has no actes: it takes the list its parent has loaded again.
		if (mActivityGroupItems == null) {
			// Position 0 reads listeActesPrevus and any other position reads listeActesNonPrevus.
			// The parent must be an ActesFragment, or the cast fails.
			final ActesFragment.ActesFragmentPagerAdapter pages = ((ActesFragment) getParentFragment()).mPageAdapter;
			setActesList(getArguments().getInt("position") == 0 ? pages.listeActesPrevus : pages.listeActesNonPrevus,
					getActivityForIdActivity((Long) getArguments().getSerializable("idPlanningActivite")));
		}
		createSortedActeActivityExpandableGroupList();
		initActesListRecyclerView();
		
		return rootView;
	}
	
	/**
	 * Display order comes from compareTo, the case-insensitive title, not from the LongSparseArray
	 * key order.
	 */
	private void createSortedActeActivityExpandableGroupList() {
		this.acteActivityExpandableGroupList = new ArrayList<>();
		
		final int groupsSize = this.mActivityGroupItems.size();
		for (int i = 0; i < groupsSize; i++) {
			final ActivityGroupItem groupItem = this.mActivityGroupItems.valueAt(i);
			final ActeActivityExpandableGroup acteActivityExpandableGroup = new ActeActivityExpandableGroup(groupItem.getLibelle(), groupItem.getActes());
			
			final List<?> actes = acteActivityExpandableGroup.getItems();
				
				final int actesSize = actes.size();
				for (int childIdx = 0; childIdx < actesSize; childIdx++) {
					final Object acteObject = actes.get(childIdx);
					// The items are typed only as List<?>, so entries that are not ActeItem are
					// skipped rather than cast.
					if (!(acteObject instanceof ActeItem)) continue;
					
					final ActeItem acte = (ActeItem) acteObject;
					if (!acte.getDone()) continue;
					
					acteActivityExpandableGroup.checkChild(childIdx);
				}
				
			this.acteActivityExpandableGroupList.add(acteActivityExpandableGroup);
		}
		
		Collections.sort(this.acteActivityExpandableGroupList);
	}
	
	private void initActesListRecyclerView() {
		final ActeActivityAdapter acteActivityAdapter = new ActeActivityAdapter(this.acteActivityExpandableGroupList);
		
		// With exactly one group it starts expanded; with several groups all start collapsed.
		if (this.acteActivityExpandableGroupList.size() == 1) acteActivityAdapter.toggleGroup(this.acteActivityExpandableGroupList.get(0));
		
		acteActivityAdapter.setChildClickListener(this);
		
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		mActesList.setLayoutManager(layoutManager);
		mActesList.setAdapter(acteActivityAdapter);
	}
	
	@Override
	public void onCheckChildCLick(View v, boolean checked, CheckedExpandableGroup group, int childIndex) {
		if (TextUtils.isEmpty(mCleAppliExt)) return;
		
		final Object acteObject = group.getItems().get(childIndex);
		if (!(acteObject instanceof ActeItem)) return;
		
		final ActeItem acteItem = (ActeItem) acteObject;
		final ClassActesDataSource actesDatasource = new ClassActesDataSource();
		
		actesDatasource.open();
		if (acteItem.getDone()) {
			acteItem.setDone(false);
			actesDatasource.unAssociatePlanning(acteItem.getClePrestat(), this.mCleAppliExt);
		} else {
			acteItem.setDone(true);
			actesDatasource.associatePlanning(acteItem.getClePrestat(), acteItem.getCode(), this.mCleAppliExt);
		}
		actesDatasource.close();
		
		ActivityUtility.needFragmentRefresh(fragmentLevel - 1, (AppCompatActivity) getActivity());
	}
	
}
