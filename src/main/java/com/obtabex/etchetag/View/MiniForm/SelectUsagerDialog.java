/*
 * Shows a dialog that lists users read from a local data source, filtered by the search text and
 * grouped under first-letter section headers, and hands the picked user's key and server id to a
 * listener before closing. `newInstance` stores the listener. `onCreateDialog` inflates and binds
 * the layout, sets up the search view and list adapter, then loads the list with an empty search.
 * Each text change runs `refreshUsagerWithSearch`, which queries and closes the data source and
 * passes the rows to `showUsagersList` to rebuild the adapter's whole list. The listener is held
 * only in a field, so a dialog built without `newInstance` reports nothing.
 */
package com.obtabex.etchetag.View.MiniForm;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obtabex.etchetag.Model.ClassTransmissionCibleeDataSource;
import com.obtabex.etchetag.Model.ClassUsager;
import com.obtabex.etchetag.Model.ClassUsagerDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.View.Beneficiaire.BeneficiareListAdapter;
import com.obtabex.etchetag.View.Beneficiaire.FragmentBeneficiaireList;

import java.util.ArrayList;
import java.util.List;

public class SelectUsagerDialog extends DialogFragment implements SearchView.OnQueryTextListener, BeneficiareListAdapter.OnBeneficiareClickListener  {
	/**
	 * Set only by `newInstance`; when it is null, `onBeneficiareClick` still dismisses but makes
	 * no callback.
	 */
	private SelectUsagerDialogListener mListener;
	public BeneficiareListAdapter mBeneficiareAdapter;

	/**
	 * Nullable because the binding looks this view up as optional, so every use below checks it
	 * for null first.
	 */
	@BindView(R.id.searchView) @Nullable SearchView mSearchView;
	@BindView(R.id.liste) RecyclerView mUsagersList;


	public interface SelectUsagerDialogListener {
		void onUsagerSelected(String cleUsager, Long idUsagerServeur);
	}

	public static SelectUsagerDialog newInstance(SelectUsagerDialogListener listener) {
		SelectUsagerDialog frag = new SelectUsagerDialog();
		frag.mListener = listener;
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SimpleDialog).setTitle("Veuillez s\u00e9lectionner un usager");
		View v = getActivity().getLayoutInflater().inflate(R.layout.select_usager_dialog, null);

		// Binding must come first, because `initListeners` and the list refresh read `mSearchView`
		// and `mUsagersList`.
		ButterKnife.bind(this, v);

		initListeners();

		// An empty search loads the first list. It must run after `initListeners`, because
		// `showUsagersList` writes to `mBeneficiareAdapter`, which is created there.
		refreshUsagerWithSearch("");

		setCancelable(true);

		builder.setView(v);

		return builder.create();
	}

	private void initListeners() {

		setHasOptionsMenu(true);

		if (null != mSearchView) {
			mSearchView.setOnQueryTextListener(this);
			// A click anywhere on the collapsed search view expands it for typing.
			mSearchView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSearchView.setIconified(false);
				}
			});
		}

		LinearLayoutManager LayoutManager = new LinearLayoutManager(getActivity());
		mUsagersList.setLayoutManager(LayoutManager);
		// The adapter gets the tablet flag and this dialog as its click listener, which routes
		// item taps to `onBeneficiareClick`.
		mBeneficiareAdapter = new BeneficiareListAdapter(ActivityUtility.isTablet(getContext()), this);
		mUsagersList.setAdapter(mBeneficiareAdapter);
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		if(null != mSearchView) {
			mSearchView.clearFocus();
		}
		// Filtering already happens on each text change, so submitting only hides the keyboard by
		// dropping focus, and returning true marks the submit as handled.
		return true;
	}

	private void refreshUsagerWithSearch(String search) {
		ClassUsagerDataSource usagerDataSource = new ClassUsagerDataSource();		
		usagerDataSource.open();
		Parameters.getInstance();
		List<ClassUsager> usagersList;
		usagersList = usagerDataSource.getAllUsagerBySearch(search);
		// The rows are already fetched, so the source is closed before the list is rendered.
		usagerDataSource.close();
		showUsagersList(usagersList);
	}

	private void showUsagersList(List<ClassUsager> usagersList) {
		// Holds the letter of the last header added. No letter equals the empty string, so the
		// first named user always opens a section.
		String section = "";

		List<FragmentBeneficiaireList.BeneficiaireListItem> listBeneficiare = new ArrayList<>();
		ClassTransmissionCibleeDataSource tcDs = new ClassTransmissionCibleeDataSource();
		tcDs.open();

		for (ClassUsager iUsager : usagersList) {
			String iNomPrenomLibelle = iUsager.getNomPrenomLibelle();
			// Users with a null or empty label get no row and do not affect sections.
			if ((iNomPrenomLibelle != null) && (iNomPrenomLibelle.length() > 0)) {
				String iFirstLetter = iNomPrenomLibelle.substring(0, 1);

				// Compares ignoring case against the previous letter only. Labels starting A, B, A
				// in that order give three headers, so grouping relies on the data source's order.
				if (!iFirstLetter.equalsIgnoreCase(section)) {
					FragmentBeneficiaireList.BeneficiaireListItem bliSection =
							FragmentBeneficiaireList.BeneficiaireListItem.newInstance(null, false, false, iFirstLetter);
					listBeneficiare.add(bliSection);
					section = iFirstLetter;
				}

				FragmentBeneficiaireList.BeneficiaireListItem bliBenef =
						FragmentBeneficiaireList.BeneficiaireListItem.newInstance(iUsager, false, false, null);
				listBeneficiare.add(bliBenef);
			}
		}
		tcDs.close();

		// The whole list is replaced, and a full refresh redraws every row.
		mBeneficiareAdapter.setList(listBeneficiare);
		mBeneficiareAdapter.notifyDataSetChanged();
	}



	@Override
	public boolean onQueryTextChange(String newText) {
		refreshUsagerWithSearch(newText);
		// The list has already been reloaded synchronously, so each keystroke queries the data
		// source. Returning false leaves the search view's default handling in place.
		return false;
	}

	@Override
	public void onBeneficiareClick(FragmentBeneficiaireList.BeneficiaireListItem user) {
		// Expects an item that carries a user. The listener is told only when that user's key is
		// non-empty.
		if ((this.mListener != null) && (!TextUtils.isEmpty(user.usager.getCleUsager()))) {
			this.mListener.onUsagerSelected(user.usager.getCleUsager(), user.usager.getIdUsagerServeur());
		}
		// Dismisses in every case, whether or not a callback was made.
		dismiss();
	}
}
