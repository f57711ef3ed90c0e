/*
 * Lists employees from the local data source, filtered by search text, and opens a message screen
 * for the tapped employee. onCreateView binds the views, reads the popup level from the arguments
 * on tablets, wires the search box and list, and loads the unfiltered list. The search box, from
 * the layout or the action-bar menu, is shown and listened to only when inter-colleague messaging
 * is enabled in Parameters, and each text change reloads the list. Tapping a row marks it selected
 * and passes the employee's keys to the message fragment, and closing that sub-fragment clears the
 * selection.
 */
package com.obtabex.etchetag.View.SalarieList;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.obtabex.etchetag.Model.ClassSalarie;
import com.obtabex.etchetag.Model.ClassSalarieDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.View.Adapters.AdapterSalarieList;
import com.obtabex.etchetag.View.Message.ActivityMessagerie;
import com.obtabex.etchetag.View.Message.FragmentMessage;

import java.util.List;

public class FragmentSalarieList extends Fragment implements androidx.appcompat.widget.SearchView.OnQueryTextListener, ActivityUtility.RefreshableFragment {
	@BindView(R.id.liste) 				ListView lv;
	@BindView(R.id.btTitle) @Nullable 	Button btTitle;
	@BindView(R.id.searchView) @Nullable androidx.appcompat.widget.SearchView searchView;

	private Context mContext;
	/**
	 * Stays 0 unless a tablet's arguments carry "fragment_level"; it is passed to the show and
	 * close calls so they act on the right popup level.
	 */
	private int fragmentLevel;									// 1 : Ce fragment est affiché dans un fragment Popup de niveau 1...  
	private View rootView;
	/**
	 * Created in initListeners, so refreshSalarieWithSearch can only run after initListeners.
	 */
	public AdapterSalarieList adapterSalarie;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentActivity activity = getActivity();
        rootView = inflater.inflate(R.layout.fragment_salarie_list, container, false);
		ButterKnife.bind(this, rootView);
		
		Bundle objectBundle = null;
		
		mContext = activity;
	
		// Arguments are read only on tablets; on a phone objectBundle stays null and fragmentLevel
		// keeps its default 0.
		if(ActivityUtility.isTablet(activity)) {
			objectBundle = getArguments();
		}
		
		if(objectBundle!=null) {
			if (objectBundle.containsKey("fragment_level")) {
				fragmentLevel = objectBundle.getInt("fragment_level");
			}
		}
		
		//======= INITIALISATION =================================================
		setHasOptionsMenu(true);										// AFIN DE CREER LA FONCTION onCreateOptionsMenu
		// Must come before refreshSalarieWithSearch("") because that call writes into the adapter
		// created here.
		initListeners();
        getActivity().invalidateOptionsMenu();	// LE FAIT DE FORCER ONCREATEOPTIONSMENU()
		// An empty search loads every employee.
		refreshSalarieWithSearch("");
        ActivityUtility.setFragmentRootViewWidth(rootView, activity, 2);
        return rootView;
    }
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.actionbar_menu_salarieliste, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		//  Recherche la view searchView dans cet élément de menu.
		searchView = (androidx.appcompat.widget.SearchView) MenuItemCompat.getActionView(searchItem);
		if (null != searchView) {
			Parameters parameters = Parameters.getInstance();
			
			// With colleague messaging off, the item is hidden and no listener is set, so the list
			// stays unfiltered.
			if(parameters.getActivationMessagerieIntercollegues()) {
				searchView.setOnQueryTextListener(this);
				searchItem.setVisible(true);
			} else {
				searchItem.setVisible(false);
			}
		}
	}
	
	private void initListeners() {
		//======= SEARCHVIEW =====================================================================
		if (null != searchView) {
			Parameters parameters = Parameters.getInstance();

			if(parameters.getActivationMessagerieIntercollegues()) {
				searchView.setOnQueryTextListener(this);
				searchView.setVisibility(View.VISIBLE);
			} else {
				searchView.setVisibility(View.GONE);
			}
		}
		adapterSalarie = new AdapterSalarieList(mContext);
		lv.setAdapter(adapterSalarie);
      	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onItemSalarieClick(position);
			}
      	});
		
	}
	
	@Optional
	@OnClick(R.id.btTitle)
	public void onClick(View v) {
		// The same level is passed as both bounds, so only this fragment's level is closed.
		ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(), fragmentLevel, fragmentLevel);
	}

	//==========================================================================================================================================================
	public void refreshSalarieWithSearch(String search) {
		List<ClassSalarie> salarieList;
		ClassSalarieDataSource sdata = new ClassSalarieDataSource();
		sdata.open();
    	if (null != search && !search.equals("")) {
    		salarieList = sdata.getAllSalarieBySearch(search);
    	} else {
    		salarieList = sdata.getAllSalarie();
    	}
    	sdata.close();
    	adapterSalarie.setSalarieList(salarieList);
	}
	
	//-- LORSQU'ON SÉLECTIONNE UNE CELLULE ------------------------------------------------------------------------------------------------------
	private void onItemSalarieClick(final int position) {
		if (null == adapterSalarie)
			return;
		AdapterSalarieList.SalarieListItem bli = adapterSalarie.getItem(position);
		// Positions whose item or employee is null are ignored, so no message screen opens for
		// them.
		if ((null == bli) || (null == bli.salarie)) {
			return;
		}
		ClassSalarie salarie = bli.salarie;
		adapterSalarie.setSalarieSelected(salarie);	// Définit la nouvelle cellule cliquée en tant que "Selected"
		Bundle objectbunble = new Bundle();
		objectbunble.putString("expediteurTrue", salarie.getCleSalarie());
		objectbunble.putString("expediteur", salarie.getLibelleNomPrenom());
		// An employee without a server id is sent as -1.
		objectbunble.putLong("expediteurId", salarie.getIdSalarieServeur() == null ? -1 : salarie.getIdSalarieServeur());
		// fromApo is true exactly when the employee has no key.
		objectbunble.putBoolean("fromApo", salarie.getCleSalarie() == null);
		ActivityUtility.showFragmentWithBundle(objectbunble, (AppCompatActivity) getActivity(), ActivityMessagerie.class, FragmentMessage.class, false, true, fragmentLevel, true);
	}
	
	//-- QUAND ON VALIDE LE SEARCH --------------------------------------------------------------------------------------------------------------
	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	//-- QUAND LE TEXT DE LA RECHERCHE CHANGE ---------------------------------------------------------------------------------------------------
	@Override
	public boolean onQueryTextChange(String newText) {
		refreshSalarieWithSearch(newText);
		return false;
	}

	@Override
	public void refreshFragment() {
	}

	@Override
	public void onSubFragmentClosed() {
		// Clears the highlighted row once the message fragment it opened is closed.
		if(adapterSalarie != null) {
			adapterSalarie.setSalarieSelected(null);
		}
	}
}
