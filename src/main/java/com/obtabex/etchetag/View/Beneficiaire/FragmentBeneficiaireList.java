/*
 * Shows a searchable list of usagers (ClassUsager) grouped under initial-letter section headers,
 * and opens the detail fragment for the row picked. Each search text change and each resume calls
 * refreshList. refreshList runs either a plain search or a modified-only search on
 * ClassUsagerDataSource, chosen by isFilterEnable. showUsagersList then turns the results into
 * BeneficiaireListItem rows, gives them to the adapter and starts an AsyncRefreshUsagerList on the
 * same rows. On tablets the filter is chosen from a popup menu and the first usager is selected
 * automatically; on phones it comes from the options menu.
 */
package com.obtabex.etchetag.View.Beneficiaire;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.obtabex.etchetag.Model.ClassFamilleUsagerDataSource;
import com.obtabex.etchetag.Model.ClassIntervExtUsagerDataSource;
import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.Model.ClassTransmissionCibleeCibleDataSource;
import com.obtabex.etchetag.Model.ClassTransmissionCibleeDataSource;
import com.obtabex.etchetag.Model.ClassUsager;
import com.obtabex.etchetag.Model.ClassUsagerDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Tasks.AsyncRefreshUsagerList;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.View.BeneficiaireDetail.UsagerDetailActivity;
import com.obtabex.etchetag.View.BeneficiaireDetail.UsagerDetailFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is itself the search, row-click, popup-menu and refresh listener, so all user input
 * ends up in the methods below.
 */
public class FragmentBeneficiaireList extends Fragment implements SearchView.OnQueryTextListener, ActivityUtility.RefreshableFragment, BeneficiareListAdapter.OnBeneficiareClickListener, PopupMenu.OnMenuItemClickListener  {

	private static final String LOG_TAG = FragmentBeneficiaireList.class.getSimpleName();

	@BindView(R.id.searchView)
	@Nullable
	SearchView mSearchView;

	@BindView(R.id.ib_new_filter)
	@Nullable
	ImageButton mNewFilterIb;

	@BindView(R.id.liste)
	RecyclerView mUsagersList;

	@BindView(R.id.btTitle)
    @Nullable
	Button btTitle;

	MenuItem searchItem;

	/**
	 * Chooses the query refreshList runs: true for modified usagers only, false for all of them.
	 * It is reset to false on each phone resume.
	 */
	private boolean isFilterEnable = false;

	/**
	 * Used as the base level when opening the detail (fragmentLevel + 1) and when closing from the
	 * title button. It stays 0 unless a tablet's arguments carry "fragment_level".
	 */
	private int fragmentLevel;

	public BeneficiareListAdapter mBeneficiareAdapter;

	@Nullable
	PopupMenu popupMenuFilter;
	private Context mContext;
	/**
	 * Holds the most recently started background refresh so that onPause and onDestroy can cancel
	 * it.
	 */
	private AsyncRefreshUsagerList refreshUsagerList;

	public FragmentBeneficiaireList(){}

	@SuppressLint("RestrictedApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_beneficiaire_list, container, false);

        // Binding must come before initListeners, which uses mUsagersList straight away.
        ButterKnife.bind(this, rootView);

		mContext = getActivity();

        // Stays null on phones, so fragmentLevel is read from the arguments only on tablets.
        Bundle objectBundle = null;

		if (ActivityUtility.isTablet(mContext)) {

			objectBundle = getArguments();

			RelativeLayout mbandeau = rootView.findViewById(R.id.bandeau);

			// The colour of the "beneficiaire" display function paints the header band. The data
			// source is opened and closed around this single lookup.
			ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
			displayFunctionsDataSource.open();
			int icolor = displayFunctionsDataSource.getDisplayFunctionByName("beneficiaire").getColor();
			displayFunctionsDataSource.close();
			mbandeau.setBackgroundColor(icolor);
		}

        if(objectBundle != null){
            if(objectBundle.containsKey("fragment_level")){
                fragmentLevel =  objectBundle.getInt("fragment_level");
            }
        }

        initListeners();

		// btTitle is optional in the layout. When it is there, a libellé such as "Usagers" gives
		// the text "< Liste usagers".
		if(btTitle != null) {
			ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
			displayFunctionsDataSource.open();
			String lTitle = "< Liste " + displayFunctionsDataSource.getDisplayFunctionByName("beneficiaire").getLibelle().toLowerCase();
			displayFunctionsDataSource.close();
			btTitle.setText(lTitle);
		}

		ActivityUtility.setFragmentRootViewWidth(rootView, getActivity(), 2);

        return rootView;
	}

	/**
	 * Wires the search, list and filter inputs. It runs once per view creation, after binding.
	 */
	private void initListeners(){

		//Ajout menu
		setHasOptionsMenu(!ActivityUtility.isTablet(getContext()));

		//Gestion du search
		if (mSearchView != null) {
			mSearchView.setOnQueryTextListener(this);
		}

		RecyclerView.LayoutManager LayoutManager = new LinearLayoutManager(getActivity());
		mUsagersList.setLayoutManager(LayoutManager);
		// The adapter gets the tablet flag and this fragment as its click listener, so row taps
		// arrive in onBeneficiareClick.
		mBeneficiareAdapter = new BeneficiareListAdapter(ActivityUtility.isTablet(getContext()), this);
		mUsagersList.setAdapter(mBeneficiareAdapter);

		//Gestion des filtres
		if (ActivityUtility.isTablet(getContext()) && mNewFilterIb != null) {
			// The popup is anchored to the filter button and sends its choices through
			// onMenuItemClick to onOptionsItemSelected, so both filter menus share one handler.
			popupMenuFilter = new PopupMenu(getActivity(), mNewFilterIb);
			popupMenuFilter.setOnMenuItemClickListener(this);
			MenuInflater inflater = popupMenuFilter.getMenuInflater();
			inflater.inflate(R.menu.actionbar_menu_beneficiaire_tablette,
					popupMenuFilter.getMenu());
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.actionbar_menu_beneficiaire, menu);

		// Get the search menu item.
		searchItem = menu.findItem(R.id.action_search);
		// Called only on phones, because setHasOptionsMenu is false on tablets. The search item's
		// action view replaces any bound mSearchView, and its query is cleared without being
		// submitted.
		if (searchItem != null) {
			// Récupération de l'actionView
			mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
			mSearchView.setOnQueryTextListener(this);
			mSearchView.setQuery("", false);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The checked state is toggled before dispatch, for every item, including items this
		// switch does not handle.
		item.setChecked(!item.isChecked());

		// Handle item selection
		switch (item.getItemId()) {

			// filtre_tous clears the filter and filtre_nouveaux sets it. Both run the query again
			// at once with the current search text.
			case R.id.filtre_tous:
				enableNewFilter(false);
				refreshList();
				return true;

			case R.id.filtre_nouveaux:
				enableNewFilter(true);
				refreshList();
				return true;

			default:
				break;

		}

		// Returning false for unhandled items leaves them to the host activity.
		return false;
	}

	@Optional
	@OnClick(R.id.ib_new_filter)
	public void onNewFilterClick() {
		// Null when the device is not a tablet or the layout has no filter button.
		if (popupMenuFilter != null) {
			popupMenuFilter.show();
		}

	}

	private void enableNewFilter(boolean isEnable) {
		isFilterEnable = isEnable;
	}

	@Override
	public void onSubFragmentClosed() {}

	/**
	 * Rafraichit la liste en effectuant une nouvelle requete.
	 */
	private void refreshList() {

		// Without a search view there is no query text, so nothing is loaded and the adapter keeps
		// its previous rows.
		if (mSearchView != null) {

			// On récupère les parametres de config
			Parameters parameters = Parameters.getInstance();

			List<ClassUsager> usagersList;
			ClassUsagerDataSource usagerDataSource = new ClassUsagerDataSource();
			// ouverture du datasource
			usagerDataSource.open();
			// The modified-only query also takes, from the Parameters singleton, the
			// targeted-transmission settings and whether family contacts and external interveners
			// are visible.
			if (isFilterEnable) {

				usagersList = usagerDataSource.getAllModifiedUsagerWithSearch(mSearchView.getQuery().toString(), parameters.getTCActive(), parameters.getModeAffichageTC(), parameters.isContactFamilleVisible(), parameters.isIntervExtVisible());
			} else {
				usagersList = usagerDataSource.getAllUsagerBySearch(mSearchView.getQuery().toString());
			}

			// on referme le datasource
			usagerDataSource.close();

			// Affichage des usagers trouves
			showUsagersList(usagersList);

		}

	}

	@Optional
	@OnClick(R.id.btTitle)
	public void onClick(View v) {
		AppCompatActivity activity = (AppCompatActivity) getActivity();
		ActivityUtility.closeFragmentLevel( activity, fragmentLevel, fragmentLevel);
	}

	/**
	 * Methode qui mets à jour l'affichage des usagers passés en param
	 * @param usagersList : Liste a afficher
	 */
	private void showUsagersList(List<ClassUsager> usagersList) {

		// A header is added each time the initial changes, compared case-insensitively. For
		// initials A, a, B the rows are [A], usager, usager, [B], usager. If the usagers arrive
		// unsorted, one letter can get more than one header.
		String section = "";

		// Liste finale des beneficiarires à afficher
		List<BeneficiaireListItem> listBeneficiare = new ArrayList<>();

        // On récupère les parametres de config
        Parameters parameters = Parameters.getInstance();

		for(ClassUsager iUsager : usagersList){

			String iFirstLetter = iUsager.getInitial();
			if(!iFirstLetter.equalsIgnoreCase(section)) {
				//Ajout d'une section
				BeneficiaireListItem bliSection =  BeneficiaireListItem.newInstance(null, false, false, iFirstLetter);
				listBeneficiare.add(bliSection);
				section = iFirstLetter;
			}

			//Ajout de l'usager
			BeneficiaireListItem bliBenef =  BeneficiaireListItem.newLoadingInstance(iUsager);
			listBeneficiare.add(bliBenef);

		}

		mBeneficiareAdapter.setList(listBeneficiare);

		// raffraichissement de la liste
		mBeneficiareAdapter.notifyDataSetChanged();

		// Sur tablette, le premier usager est selectionne et son detail affiche
		if (ActivityUtility.isTablet(mContext)) {
			Bundle objectbundle;
			// Null when the search matched no usager; in that case no detail is opened.
			BeneficiaireListItem firstUsagerItem = mBeneficiareAdapter.getFirstUsagerItem();
			if (firstUsagerItem != null) {
				mBeneficiareAdapter.setBeneficiaireSelected(firstUsagerItem);
				mBeneficiareAdapter.notifyDataSetChanged();

				objectbundle = new Bundle();
				objectbundle.putString("cleUsager", firstUsagerItem.usager.getCleUsager());
				// A null server id is left out of the bundle rather than unboxed. Unlike
				// onBeneficiareClick, this path also passes idDome, as a string.
				if (firstUsagerItem.usager.getIdUsagerServeur() != null) {
					objectbundle.putLong("idUsagerServeur", firstUsagerItem.usager.getIdUsagerServeur());
				}
				objectbundle.putString("idDome", String.valueOf(firstUsagerItem.usager.getIdDome()));

				// The detail opens one level deeper than this fragment.
				ActivityUtility.showFragmentWithBundle(objectbundle, (AppCompatActivity) getActivity(), UsagerDetailActivity.class, UsagerDetailFragment.class, false, true, fragmentLevel + 1, true);
			}
		}

        //On lance le rafraichissement
        refreshUsagerList = new AsyncRefreshUsagerList(mBeneficiareAdapter, listBeneficiare, parameters);
        refreshUsagerList.execute();
	}

	/**
	 * Cancels the last refresh task started by this fragment.
	 */
	@Override
	public void onPause() {
        super.onPause();
        if(refreshUsagerList != null){
        	refreshUsagerList.cancel(true);
		}
	}

	@Override
	public void onDestroy() {
        // A second cancel after onPause has no further effect on the task.
        if(refreshUsagerList != null){
			refreshUsagerList.cancel(true);
		}
        super.onDestroy();
	}

	@Override
	public void onDestroyView() {
        // The adapter is cleared only once the RecyclerView is detached from the window, not
        // straight away.
        mUsagersList.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                mUsagersList.setAdapter(null);
            }
        });
        super.onDestroyView();
    }

    @Override
	public void onBeneficiareClick(BeneficiaireListItem usagerItem) {

        // Section header rows have a null usager, so taps on them do nothing.
        if(usagerItem.usager == null){return;}

        if(mBeneficiareAdapter == null)return;

		ClassUsagerDataSource usagerDataSource = new ClassUsagerDataSource();
		usagerDataSource.open();
		// The in-memory modified flag is cleared only when resetModified reports exactly one
		// updated row, which keeps the row in step with the database.
		if (usagerDataSource.resetModified(usagerItem.usager.getIdUsagerServeur()) == 1) {
			usagerItem.usager.setModified(false);
		}
		usagerDataSource.close();

		ClassFamilleUsagerDataSource familleUsagerDataSource = new ClassFamilleUsagerDataSource();
		familleUsagerDataSource.open();
		// Family and external-intervener notifications are cleared by server id in their own data
		// sources. After that, hasNotif is cleared on the row.
		familleUsagerDataSource.resetNotifForUsager(usagerItem.usager.getIdUsagerServeur());
		familleUsagerDataSource.close();

		ClassIntervExtUsagerDataSource intervExtUsagerDataSource = new ClassIntervExtUsagerDataSource();
		intervExtUsagerDataSource.open();
		intervExtUsagerDataSource.resetNotifForUsager(usagerItem.usager.getIdUsagerServeur());
		intervExtUsagerDataSource.close();

		usagerItem.hasNotif = false;

		// The selection moves before the detail opens, so the highlight follows the navigation.
		mBeneficiareAdapter.setBeneficiaireSelected(usagerItem);
		mBeneficiareAdapter.notifyDataSetChanged();

		Bundle objectbundle = new Bundle();
		objectbundle.putString("cleUsager", usagerItem.usager.getCleUsager());
		if (usagerItem.usager.getIdUsagerServeur() != null ) {
			objectbundle.putLong("idUsagerServeur", usagerItem.usager.getIdUsagerServeur());
		}
		// Affichage du detail de l'usager
		ActivityUtility.showFragmentWithBundle(objectbundle, (AppCompatActivity) getActivity(), UsagerDetailActivity.class, UsagerDetailFragment.class, false, true,  fragmentLevel + 1, true);

	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Submitting only clears focus, since results already follow each text change through
		// onQueryTextChange.
		if (mSearchView != null) {
			mSearchView.clearFocus();
		}
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {

		// raffraichissement de la liste
		refreshList();
		// Returning false lets the SearchView keep its default handling.
		return false;
	}

	@SuppressLint("RestrictedApi")
	@Override
	public void onResume() {
		super.onResume();
		// On phones, each resume clears the "new" filter and rebuilds the action bar menu, before
		// refreshList runs.
		if (!ActivityUtility.isTablet(getActivity())) {
			isFilterEnable = false;
			if (mSearchView != null) {
				searchItem.collapseActionView();
			}
			// Invalidating the menu makes onCreateOptionsMenu run again, and that resets the
			// search query to empty.
			getActivity().invalidateOptionsMenu();
		}
		// This runs on every resume, so coming back from the detail reloads the list with the
		// current query.
		refreshList();
	}

	@Override
	public void refreshFragment() {
		Parameters parameters = Parameters.getInstance();

		// Does nothing unless a usager row is selected. Otherwise the selected row is updated with
		// the count of that usager's modified targeted transmissions, filtered by the
		// target-selection query for the current display mode.
		if (mBeneficiareAdapter == null || mBeneficiareAdapter.getSelectedItem()==null || mBeneficiareAdapter.getSelectedItem().usager==null) {
		} else {

				ClassTransmissionCibleeDataSource tcDs = new ClassTransmissionCibleeDataSource();

				ClassTransmissionCibleeCibleDataSource tcCibleeDs = new ClassTransmissionCibleeCibleDataSource();
				tcCibleeDs.open();
				String tcCibleQuery = tcCibleeDs.getCibleSelectionQuery(parameters.getModeAffichageTC());
				tcCibleeDs.close();

				tcDs.open();
				mBeneficiareAdapter.notifySelectedItem((int) tcDs.countModifiedTransmissionCiblee(mBeneficiareAdapter.getSelectedItem().usager.getIdUsagerServeur(), tcCibleQuery));
				tcDs.close();


		}
	}

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Popup menu choices reuse the phone options handler.
        return onOptionsItemSelected(item);
    }


    /**
     * One list row: either a section header (section set, usager null) or a usager row (usager
     * set, created with isLoading true).
     */
    public static class BeneficiaireListItem {

		public String section;
		public boolean isLoading;
		public boolean hasNewTransmissionCiblee;
		public boolean hasNotif;
		public ClassUsager usager;

		private BeneficiaireListItem(ClassUsager usager, boolean isLoading) {
			this.usager = usager;
			this.isLoading = isLoading;
		}
		/**
		 * Used for section headers; the notification flags are passed in explicitly.
		 */
		private BeneficiaireListItem(ClassUsager usager, boolean hasNotif, boolean hasNewTc, String section) {
			this.usager = usager;
			hasNewTransmissionCiblee = hasNewTc;
			this.hasNotif = hasNotif;
			this.section = section;
		}

		public static BeneficiaireListItem newInstance(ClassUsager usager, boolean hasNotif, boolean hasNewTc, String section) {
			return new BeneficiaireListItem(usager, hasNotif, hasNewTc, section);
		}

		public static BeneficiaireListItem newLoadingInstance(ClassUsager usager) {
			return new BeneficiaireListItem(usager, true);
		}
	}
}
