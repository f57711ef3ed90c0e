/*
 * Full-screen dialog listing the emergency contacts. On view creation, it loads them from the
 * repertory data source into a vertical RecyclerView through UrgentCallAdapter. Pressing the title
 * button closes the dialog.
 */
package com.obtabex.etchetag.View.LockScreen;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obtabex.etchetag.Model.ClassRepertoryDataSource;
import com.obtabex.etchetag.R;

public class CodeLockUrgentCallFragment extends DialogFragment {
    @BindView(R.id.btTitle)
    Button btTitle;

    @BindView(R.id.rvUrgence)
    RecyclerView rvUrgence;

    UrgentCallAdapter mAdaper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style is set before the dialog is built, so it takes the full-screen theme.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.code_lock_urgent_call_fragment, container, false);

        ButterKnife.bind(this, view);

        initList();

        return view;
    }

    private void initList() {
        // Fixed size lets the list skip relayout of the RecyclerView itself when the adapter
        // contents change.
        rvUrgence.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvUrgence.setLayoutManager(layoutManager);

        mAdaper = new UrgentCallAdapter();

        // The data source is opened only for the one query and closed before the adapter is
        // attached.
        ClassRepertoryDataSource rDS = new ClassRepertoryDataSource();
        rDS.open();

        mAdaper.setList(rDS.getUrgenceReperrories());
        rDS.close();

        mAdaper.notifyDataSetChanged();

        rvUrgence.setAdapter(mAdaper);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = LinearLayout.LayoutParams.MATCH_PARENT;
            int height = LinearLayout.LayoutParams.MATCH_PARENT;
            // Stretches the window to the full screen once it exists in onStart.
            dialog.getWindow().setLayout(width, height);
        }
    }

    @OnClick(R.id.btTitle)
    public void onTitleClick() {
        // The title acts as the close button for this dialog.
        dismiss();
    }
}
