/*
 * Displays one page of tasks in a RecyclerView and forwards each toggle to a listener as the
 * task's nature key and its new done state. newInstance passes in the list and listener directly,
 * and onCreate takes them from the parent fragment when the page was re-created. The adapter flips
 * an item before calling onCheckTache, which then reads that item and calls the listener.
 */
package com.obtabex.etchetag.View.Tache;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obtabex.etchetag.R;

import java.util.List;

public class TacheListSubFragment extends Fragment implements TacheListAdapter.OnTacheCheckListener {
    @BindView(R.id.rvTacheList)
    RecyclerView rvTacheList;

    OnTacheToPlanning mListener;
    private TacheListAdapter mTacheListAdapter;
    List<CheckableTacheItem> mTacheItemsList;

    private final int fragmentLevel = -1;

    public TacheListSubFragment(){

    }

    /**
     * The list and listener are stored straight on fields; only the page position goes in the
     * arguments bundle.
     */
    static public TacheListSubFragment newInstance( int position, List<CheckableTacheItem> tacheList, OnTacheToPlanning listener  ) {
        TacheListSubFragment instance = new TacheListSubFragment( );

        instance.mTacheItemsList = tacheList;
        instance.mListener = listener;
        Bundle args = new Bundle();
        args.putInt("position", position);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page the system re-created has neither list nor listener: it takes them from the
        // parent, which fills the same lists again before the page's view is made.
        if (mTacheItemsList == null) {
            // The parent is cast to TacheListActivityFragment; position 0 selects the planned
            // list, as in the pager.
            TacheListActivityFragment parent = (TacheListActivityFragment) getParentFragment();
            mTacheItemsList = getArguments().getInt("position") == 0 ? parent.prevuTacheList : parent.nonPrevuList;
            mListener = parent;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tache_list_sub, container, false);
        ButterKnife.bind(this, rootView);


        LinearLayoutManager LayoutManager = new LinearLayoutManager(getActivity());
        rvTacheList.setLayoutManager(LayoutManager);

        // The adapter gets this fragment as its check listener and the same list object, not a
        // copy.
        mTacheListAdapter = new TacheListAdapter(mTacheItemsList, this);

        rvTacheList.setAdapter(mTacheListAdapter);

        return rootView;
    }

    @Override
    public void onCheckTache( int position) {
        if (null == mListener)
            return;

        // Rejects positions outside the list, such as 3 on a list of size 3.
        if (position < 0 || position > mTacheItemsList.size() - 1) {
            Log.v("etchetag", "error in onCheckTache, pos = " + position);
            return;
        }

        CheckableTacheItem item = mTacheItemsList.get(position);
        if (null == item || null == item.getTache()) {
            Log.v("etchetag", "error in onCheckTache, item null");
            return;
        }

        Log.v("etchetag", " OnCheck " + position + " " + item.getTache().getNature() + " " + item.isDone());
        // isDone() already holds the flipped value, so it is sent as the new state.
        mListener.onTacheToPlanning(item.getTache().getCleNature(), item.isDone());
    }

    /**
     * Implemented by the parent fragment; receives the nature key and the done state to store.
     */
    public interface OnTacheToPlanning {
        public void onTacheToPlanning( long cleNature, boolean newState);

    }

}
