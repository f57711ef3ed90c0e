/*
 * Shows one pager tab's inputs, either in progress or closed, for all users or for one user.
 * newInstance stores its settings both in fields and in the argument bundle, and onCreate reads
 * them back so a recreated fragment regains them. The listener cannot travel in the bundle, so
 * after recreation it falls back to the parent fragment when that parent implements the listener.
 * Each view creation reloads the list from the data source and builds a new adapter. On tablets
 * the first in-progress row opens automatically at levels 0 and 1.
 */
package com.obtabex.etchetag.View.MiniForm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obtabex.etchetag.Model.ClassMiniFormModelInputDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;

import java.lang.ref.WeakReference;
import java.util.List;

public class MiniFormModelInputListSubFragment extends Fragment {

  /**
   * true selects the in-progress list and false the closed list; it also sets the adapter's index
   * to 0 or 1.
   */
  private boolean isInProgress;
  /**
   * Null until onCreateView runs, so setInputRead must not be called before that.
   */
  private List<MiniFormModelInputListActivityFragment.MiniFormModelInputResume> inputList;

  @BindView(R.id.rvMiniFormInputList) RecyclerView rvInputList;

  private MiniFormModelInputListAdapter mAdapter;

  /**
   * Null means inputs of all users. Non-null restricts the query to that user and turns on the
   * adapter's usager mode.
   */
  private Long idUsagerServeur;

  private int fragmentLevel;
  private WeakReference<MiniFormModelInputListAdapter.OnItemSelectedListener> listener;

  public static MiniFormModelInputListSubFragment newInstance(Long idUsagerServeur,
                                                              boolean inProgress,
                                                              int fragmentLevel,
                                                              final WeakReference<MiniFormModelInputListAdapter.OnItemSelectedListener> listener) {
    MiniFormModelInputListSubFragment fragment = new MiniFormModelInputListSubFragment();
    fragment.idUsagerServeur = idUsagerServeur;
    fragment.isInProgress = inProgress;
    fragment.fragmentLevel = fragmentLevel;
    // Not saved in the bundle, so it is lost when the fragment is recreated; onCreate then tries
    // the parent fragment.
    fragment.listener = listener;
    Bundle args = new Bundle();
    // putSerializable keeps a null Long as null, which getLong could not represent.
    args.putSerializable("idUsagerServeur", idUsagerServeur);
    args.putBoolean("inProgress", inProgress);
    args.putInt("fragmentLevel", fragmentLevel);
    fragment.setArguments(args);
    return fragment;
  }

  public void resetSelection() {
    if (mAdapter != null) {
      mAdapter.resetSelection();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    if (args != null) {
      idUsagerServeur = (Long) args.getSerializable("idUsagerServeur");
      isInProgress = args.getBoolean("inProgress");
      fragmentLevel = args.getInt("fragmentLevel");
    }
    // Only used when no listener was passed in, for example after the system recreates the
    // fragment.
    if (listener == null && getParentFragment() instanceof MiniFormModelInputListAdapter.OnItemSelectedListener) {
      listener = new WeakReference<>((MiniFormModelInputListAdapter.OnItemSelectedListener) getParentFragment());
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {

    // Inflate the layout for this fragment
    View rootView = inflater.inflate(R.layout.fragment_mini_form_model_input_list_sub, container, false);
    ButterKnife.bind(this, rootView);

    initListView();

    return rootView;
  }

  /**
   * Marks every loaded input as read in the data source only. The adapter is not refreshed, so
   * rows keep their colours until the list is reloaded.
   */
  public void setInputRead() {
    ClassMiniFormModelInputDataSource miniFormModelInputDataSource = new ClassMiniFormModelInputDataSource();
    miniFormModelInputDataSource.open();
    for (MiniFormModelInputListActivityFragment.MiniFormModelInputResume iResume : inputList) {
      miniFormModelInputDataSource.setRead(iResume.getInput().getId());
    }
    miniFormModelInputDataSource.close();
  }

  private void initListView() {
    ClassMiniFormModelInputDataSource miniFormModelInputDataSource = new ClassMiniFormModelInputDataSource();
    miniFormModelInputDataSource.open();
    // The first load never applies the new-only filter (false), while refreshList can.
    if (idUsagerServeur == null) {
      inputList = miniFormModelInputDataSource.getAllInput(isInProgress, false);
    }
    else {
      inputList = miniFormModelInputDataSource.getInputListForUsager(idUsagerServeur, isInProgress, false);
    }
    miniFormModelInputDataSource.close();

    rvInputList.setHasFixedSize(true);
    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
    rvInputList.setLayoutManager(layoutManager);
    // Usager mode is on exactly when a user id is set, and the index tells the listener which tab
    // was tapped.
    mAdapter = new MiniFormModelInputListAdapter(
            inputList, idUsagerServeur != null, getActivity(),
            fragmentLevel,
            listener,
            (isInProgress ? 0 : 1));
    rvInputList.setAdapter(mAdapter);

    // On tablet, load first panel
    if (getContext() != null) {
      if (ActivityUtility.isTablet(getContext())) {
        // Auto-selection happens only for a non-empty in-progress list at level 0 or 1, so deeper
        // levels do not keep opening detail panes.
        if (inputList.size() > 0 && isInProgress && fragmentLevel <= 1) {
          mAdapter.showMiniFormModelInput(0);
        }
      }
    }
  }

  /**
   * Reloads with the new-only filter set by filterNew. When called before the view exists, the
   * list is still reloaded but no adapter is updated and nothing is auto-selected.
   */
  public void refreshList(boolean filterNew) {

    ClassMiniFormModelInputDataSource miniFormModelInputDataSource = new ClassMiniFormModelInputDataSource();
    miniFormModelInputDataSource.open();
    if (idUsagerServeur == null) {
      inputList = miniFormModelInputDataSource.getAllInput(isInProgress, filterNew);
    }
    else {
      inputList = miniFormModelInputDataSource.getInputListForUsager(idUsagerServeur, isInProgress, filterNew);
    }
    if (mAdapter != null) {
      // setList does not notify, so the full refresh that follows is needed for the rows to
      // redraw.
      mAdapter.setList(inputList);
      mAdapter.notifyDataSetChanged();
    }

    miniFormModelInputDataSource.close();

    // On tablet, load first panel
    if (getContext() != null && mAdapter != null) {
      if (ActivityUtility.isTablet(getContext())) {
        if (inputList.size() > 0 && isInProgress && fragmentLevel <= 1) {
          mAdapter.showMiniFormModelInput(0);
        }
      }
    }
  }
}
