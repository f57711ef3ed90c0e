/*
 * Shows the family members of one service user. In onCreateView it reads that user's key and
 * server id from its arguments, loads the family list from ClassFamilleUsagerDataSource on the
 * calling thread, and hands the list to FamilleUsagerAdapter. It then shows either the list or the
 * empty view. newInstance is the intended entry point, because it is what puts the arguments in
 * place.
 */
package com.obtabex.etchetag.View.FamilleIntervenantExterneUsager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obtabex.etchetag.Model.ClassFamilleUsager;
import com.obtabex.etchetag.Model.ClassFamilleUsagerDataSource;
import com.obtabex.etchetag.R;

import java.util.List;

public class FamilleUsagerFragment extends Fragment {
  @BindView(R.id.familleUsagerList)
  RecyclerView mRecyclerView;
  @BindView(R.id.empty_view)
  View emptyView;

  private String mCleUsager;
  /**
   * This is a boxed Long, so it stays null when the fragment has no arguments; it is still passed
   * to the data source query.
   */
  private Long mIdUsagerServeur;

  private static final String ARG_CLE_USAGER = "cleUsager";
  private static final String ARG_ID_USAGER_SERVEUR = "idUsagerServeur";

  /**
   * The arguments are stored in a Bundle so they survive fragment recreation.
   */
  public static FamilleUsagerFragment newInstance(String cleUsager, Long idUsagerServeur) {
    FamilleUsagerFragment fragment = new FamilleUsagerFragment();
    Bundle args = new Bundle();
    args.putString(ARG_CLE_USAGER, cleUsager);
    // The Long is stored as a Serializable so a null id can travel too; onCreateView casts it
    // back.
    args.putSerializable(ARG_ID_USAGER_SERVEUR, idUsagerServeur);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Mandatory empty constructor for the fragment manager to instantiate the
   * fragment (e.g. upon screen orientation changes).
   */
  public FamilleUsagerFragment() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_famille_usager_list, container, false);
    // Arguments are null when the fragment was created without newInstance; the fields then keep
    // their null defaults.
    Bundle args = getArguments();
    if (args != null) {
      mCleUsager = args.getString(ARG_CLE_USAGER);
      mIdUsagerServeur = (Long) args.getSerializable(ARG_ID_USAGER_SERVEUR);
    }
    // Binding must come before mRecyclerView and emptyView are used below, or they would still be
    // null.
    ButterKnife.bind(this, view);

    mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    // The source is opened, queried, and closed within this method, so the returned list is fully
    // built before the adapter receives it.
    ClassFamilleUsagerDataSource familleUsagerDataSource = new ClassFamilleUsagerDataSource();
    familleUsagerDataSource.open();
    List<ClassFamilleUsager> famille = familleUsagerDataSource.getAllFamilleForUsager(mIdUsagerServeur);
    familleUsagerDataSource.close();
    mRecyclerView.setAdapter(new FamilleUsagerAdapter(famille, getActivity()));

    // This check assumes getAllFamilleForUsager returns a non-null list; an empty list swaps the
    // RecyclerView for the empty view.
    if (famille.isEmpty()) {
      mRecyclerView.setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);
    } else {
      mRecyclerView.setVisibility(View.VISIBLE);
      emptyView.setVisibility(View.GONE);
    }
    return view;
  }
}
