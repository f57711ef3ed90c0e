/*
 * Shows the external contributors linked to one user as a list, or an empty-state view when none
 * exist. newInstance stores the user identifiers in the fragment's arguments. onCreateView reads
 * them back, loads the matching rows once from ClassIntervExtUsagerDataSource, and passes them to
 * IntervenantExtAdapter. The list is not reloaded later, so it shows the data as it was when the
 * view was created.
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

import com.obtabex.etchetag.Model.ClassIntervExtUsager;
import com.obtabex.etchetag.Model.ClassIntervExtUsagerDataSource;
import com.obtabex.etchetag.R;

import java.util.List;

public class IntervenantExtFragment extends Fragment {
    @BindView(R.id.intervExtList) RecyclerView mRecyclerView;
    @BindView(R.id.empty_view) View emptyView;
    private String mCleUsager;
    /**
     * This is a boxed Long and can be null. A null id is passed on as is to the data-source query.
     */
    private Long mIdUsagerServeur;
    private static final String ARG_CLE_USAGER = "cleUsager";
    private static final String ARG_ID_USAGER_SERVEUR = "idUsagerServeur";

    /**
     * The arguments are put into fields and into the fragment arguments so that they survive
     * recreation. Only idUsagerServeur selects the rows that are loaded.
     */
    public static IntervenantExtFragment newInstance(String cleUsager, Long idUsagerServeur) {
        IntervenantExtFragment fragment = new IntervenantExtFragment();
        fragment.mCleUsager = cleUsager;
        fragment.mIdUsagerServeur = idUsagerServeur;
        Bundle args = new Bundle();
        args.putString(ARG_CLE_USAGER, cleUsager);
        args.putSerializable(ARG_ID_USAGER_SERVEUR, idUsagerServeur);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_interv_ext_list, container, false);
        ButterKnife.bind(this, view);
        // The arguments take precedence over the fields set in newInstance, because only the
        // arguments survive when the system recreates the fragment.
        if (getArguments() != null) {
            mCleUsager = getArguments().getString(ARG_CLE_USAGER);
            mIdUsagerServeur = (Long) getArguments().getSerializable(ARG_ID_USAGER_SERVEUR);
        }

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        //Get data
        ClassIntervExtUsagerDataSource intervExtUsagerDataSource = new ClassIntervExtUsagerDataSource();
        intervExtUsagerDataSource.open();
        List<ClassIntervExtUsager> intervExtUsagerList = intervExtUsagerDataSource.getAllIntervenantExterneForUsager(mIdUsagerServeur);
        intervExtUsagerDataSource.close();

        // The list is treated as non-null here and just below. Its size alone decides whether the
        // RecyclerView or emptyView is visible, so exactly one of the two is shown.
        mRecyclerView.setAdapter(new IntervenantExtAdapter(intervExtUsagerList, getActivity()));

        //Empty view
        if (intervExtUsagerList.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }


        return view;
    }
}
