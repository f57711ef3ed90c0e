/*
 * Shows a list of TC summaries for today or the last three days, filtered by a search keyword, and
 * opens the chosen summary's detail at the next fragment level. refreshListWithSearch drives
 * everything: it merges open and closed summaries from two data sources, adds day-header entries
 * in three-day mode, sorts them newest first and installs a fresh adapter. The search view, the
 * options menu and the tablet-only popup all funnel into that method with the current nbDays and
 * query. On tablets the first selectable entry is opened automatically, while on phones the
 * fragment level comes from the activity intent and clicked entries are not kept highlighted.
 */
package com.obtabex.etchetag.View.JournalTransmissionCiblee;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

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

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.Model.ClassTransmissionCibleeDarDataSource;
import com.obtabex.etchetag.Model.ClassTransmissionCibleeDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.View.ActivityTransmissionCibleeDetail;
import com.obtabex.etchetag.View.FragmentTransmissionCibleeDetail;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FragmentJournalTransmissionCiblee extends Fragment implements JournalTcAdapter.JournalTcClickListener, ActivityUtility.RefreshableFragment, SearchView.OnQueryTextListener, PopupMenu.OnMenuItemClickListener {
    private JournalTcAdapter mJournalTcAdapter;
    @BindView( R.id.rv_dar_list )
    RecyclerView rvDarList;
    @BindView( R.id.btTitle )
    @Nullable
    Button btTitle;
    @BindView( R.id.tvToday )
    TextView tvToday;
    @BindView(R.id.nbDaysFilter)
    @Nullable
    ImageButton ibFilterDays;
    private LinearLayoutManager mLayoutManager;
    /**
     * Level passed to ActivityUtility for this fragment, with detail screens opened at
     * fragmentLevel + 1; it stays -1 when neither the arguments nor, on phones, the intent provide
     * fragment_level.
     */
    private int fragmentLevel = -1;
    /**
     * Number of days shown, 1 or 3; only onOptionsItemSelected changes it.
     */
    private int nbDays = 1;
    /**
     * Created only on tablets in initViews and left null on phones, so onNbDaysClick does nothing
     * there.
     */
    @Nullable
    PopupMenu popupNbDaysFilter;
    /**
     * onCreateOptionsMenu may replace this with the action-bar search view; whichever instance was
     * assigned last supplies the query when the day count changes.
     */
    @BindView( R.id.sv_usager_filter )
    @Nullable
    SearchView svSearchView;

    public FragmentJournalTransmissionCiblee() {
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View rootView = inflater.inflate( R.layout.fragment_activity_journal_tc, container, false );
        ButterKnife.bind( this, rootView );
        // btTitle is optional in the layout; when present it shows the label of the journalTc
        // display function prefixed with "< ", and clicking it runs onClick.
        if(btTitle != null) {
            ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
            displayFunctionsDataSource.open();
            String lTitle = "< " + displayFunctionsDataSource.getDisplayFunctionByName("journalTc").getLibelle();
            displayFunctionsDataSource.close();
            btTitle.setText(lTitle);
        }
        Bundle args = getArguments();
        if(args != null && args.containsKey("fragment_level")){
            fragmentLevel = args.getInt("fragment_level");
        }
        // On a phone, the fragment level comes from the activity's intent
        if (!ActivityUtility.isTablet(getActivity())) {
            // The intent extras override any fragment_level taken from the arguments.
            Bundle objectBundle = getActivity().getIntent().getExtras();
            if(objectBundle != null && objectBundle.containsKey("fragment_level")) {
                fragmentLevel = objectBundle.getInt("fragment_level");
            }
        }
        // Without this, onCreateOptionsMenu is not called and the search action is never added.
        setHasOptionsMenu (true);
        initViews();
        // The first load uses an empty keyword and runs before today's dar are marked read.
        refreshListWithSearch("");
        setAllReadForTcAndDar();
        ActivityUtility.setFragmentRootViewWidth(rootView, getActivity(), 2);

        return rootView;
    }

    private void setAllReadForTcAndDar() {
        // Set all of today's dar to read
        ClassTransmissionCibleeDarDataSource tcDarDs = new ClassTransmissionCibleeDarDataSource();
        tcDarDs.open();
        tcDarDs.setAllReadForToday();
        tcDarDs.close();
    }

    @OnClick( R.id.btTitle )
    @Optional
    public void onClick() {
        ActivityUtility.closeFragmentLevel((AppCompatActivity)getActivity(), fragmentLevel, fragmentLevel);
    }

    private void initViews() {
        rvDarList.setHasFixedSize( true );

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager( getActivity());
        rvDarList.setLayoutManager( mLayoutManager );

        if(svSearchView != null) {
            svSearchView.setOnQueryTextListener(this);
            // Lets the search view stretch to the full available width instead of stopping at its
            // default maximum.
            svSearchView.setMaxWidth(Integer.MAX_VALUE);
        }

        // filtre du nombre de jours
        if(ActivityUtility.isTablet(getContext())) {
            // Set the popup menu for the nb days filter
            popupNbDaysFilter = new PopupMenu(getActivity(), ibFilterDays);
            MenuInflater inflater = popupNbDaysFilter.getMenuInflater();
            // Items of this popup reach onOptionsItemSelected through onMenuItemClick.
            inflater.inflate(R.menu.actionbar_menu_tcdujour, popupNbDaysFilter.getMenu());
            popupNbDaysFilter.setOnMenuItemClickListener(this);
        }
    }

    /**
     * Rebuilds the list from the database for the given keyword and the current nbDays, then
     * replaces the adapter; every filter change goes through here.
     */
    private void refreshListWithSearch(String search) {
        Parameters parameters = Parameters.getInstance();
        ClassTransmissionCibleeDataSource tcDs = new ClassTransmissionCibleeDataSource();
        ClassTransmissionCibleeDarDataSource tcDarDs = new ClassTransmissionCibleeDarDataSource();
        tcDarDs.open();
        List<ClassTransmissionCibleeDarDataSource.TransmissionCibleeResume> tcResumeList = tcDarDs.getTcResumeForDateWithSearchKeyword(search, nbDays, parameters.getModeAffichageTC());
        tcDarDs.close();
        tcDs.open();
        List<ClassTransmissionCibleeDarDataSource.TransmissionCibleeResume> tcClosedList = tcDs.getClosedTcResumeForDateWithSearchKeyword(search, nbDays, parameters.getModeAffichageTC());
        // The list returned by getTcResumeForDateWithSearchKeyword must accept additions, since
        // the closed summaries and later the day headers are appended to it.
        tcResumeList.addAll(tcClosedList);
        // Mark the closure as seen for tc with no dar in it
        for(ClassTransmissionCibleeDarDataSource.TransmissionCibleeResume iResume : tcResumeList) {
            if (iResume.getDarList().size() == 0) {
                tcDs.setClotureVueForId(iResume.getId());
            }
        }
        tcDs.close();

        // When showing 3 days, add fake tc as titles for today, yesterday & the day before
        if(nbDays != 3) {
            tvToday.setVisibility(View.VISIBLE);
        } else {
            tvToday.setVisibility(View.GONE);
            // Header timestamps are in seconds: with the end of today at T, the three headers sit
            // at T, T - 86400 and T - 172800, so after the descending sort each one comes before
            // the entries of its day.
            tcResumeList.add(new ClassTransmissionCibleeDarDataSource.TransmissionCibleeResume(DateUtility.getTimestampEndOfToday()/1000L));
            tcResumeList.add(new ClassTransmissionCibleeDarDataSource.TransmissionCibleeResume(DateUtility.getTimestampEndOfToday()/1000L - 24*3600L));
            tcResumeList.add(new ClassTransmissionCibleeDarDataSource.TransmissionCibleeResume(DateUtility.getTimestampEndOfToday()/1000L - 2*24*3600L));
        }
        // Sort
        Collections.sort(tcResumeList, new Comparator<ClassTransmissionCibleeDarDataSource.TransmissionCibleeResume>() {
            @Override
            public int compare(ClassTransmissionCibleeDarDataSource.TransmissionCibleeResume t1, ClassTransmissionCibleeDarDataSource.TransmissionCibleeResume t2) {
                // Arguments are reversed to sort newest first; Long.compare avoids the overflow
                // that subtracting two longs could cause.
                return Long.compare(t2.getDateTimeStamp(), t1.getDateTimeStamp());
            }
        });
        // A new adapter is built on every refresh rather than updating the old one.
        mJournalTcAdapter = new JournalTcAdapter( getContext(), tcResumeList, this);
        if(ActivityUtility.isTablet(getActivity())) {
            // On tablets, with nothing to show or when the adapter already reports a selection,
            // the next level is closed; otherwise the first entry the adapter reports as
            // selectable is opened as if clicked, and a negative index opens nothing.
            if(tcResumeList.size() <= 0 || mJournalTcAdapter.getSelectedPosition() >= 0) {
                ActivityUtility.closeFragmentLevel((AppCompatActivity)getActivity(), fragmentLevel, fragmentLevel + 1);
            } else {
                int firstIndex = mJournalTcAdapter.getFirstSelectable();
                if(firstIndex >= 0) {
                    onJournalTcClick(tcResumeList.get(firstIndex).getId());
                }
            }
        }
        rvDarList.setAdapter( mJournalTcAdapter );
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate( R.menu.actionbar_menu_journaltc, menu );
        // The inflated menu may lack action_search, hence the null checks.
        final MenuItem myActionMenuItem = menu.findItem( R.id.action_search);
        if(myActionMenuItem != null) {
            svSearchView = (SearchView) MenuItemCompat.getActionView(myActionMenuItem);
            if(svSearchView != null) {
                svSearchView.setOnQueryTextListener(this);
                svSearchView.setQueryHint("Recherche");
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @OnClick( R.id.nbDaysFilter )
    @Optional
    public void onNbDaysClick() {
        if(popupNbDaysFilter != null) {
            popupNbDaysFilter.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem menuActionbar ) {

        // Get item selected and deal with it
        menuActionbar.setChecked( !menuActionbar.isChecked() );

        switch( menuActionbar.getItemId() ) {
            //Nombre de jours: 1 ou 3
            case R.id.action_tc_3_days:
                nbDays = 3;
                break;
            case R.id.action_tc_today:
                nbDays = 1;
                break;
            default:
                return false;
        }
        // Keeps the current search text so that changing the day count does not drop the filter;
        // with no text an empty keyword is used.
        String query = "";
        if(svSearchView != null && !TextUtils.isEmpty(svSearchView.getQuery()))
            query = svSearchView.getQuery().toString();
        refreshListWithSearch(query);

        return true;
    }



    //-----------------------------------------------------------------------------------
    // Lorsqu'on choisit une transmission ciblée
    //-----------------------------------------------------------------------------------
    @Override
    public void onJournalTcClick( long lIdJournalTc) {
        // Hors tablette, on ne veut pas avoir la transmission cliquée en gras

        if(!ActivityUtility.isTablet(getActivity()))
            mJournalTcAdapter.setSelectedPosition(-1);

        // Redraws the rows so that the cleared or current selection is shown.
        mJournalTcAdapter.notifyDataSetChanged();

        Bundle objectBundle = new Bundle();
        objectBundle.putLong("idTc", lIdJournalTc);
        objectBundle.putBoolean("modeAction", false);

        // Opens the detail for this id at fragmentLevel + 1, passing both the detail activity and
        // the detail fragment classes to ActivityUtility.
        ActivityUtility.showFragmentWithBundle(objectBundle, (AppCompatActivity)getActivity(), ActivityTransmissionCibleeDetail.class,
                FragmentTransmissionCibleeDetail.class, false, true, fragmentLevel + 1, true);
    }

    @Override
    public void onSubFragmentClosed() {
        // Guards against a call made before the first refresh has created an adapter.
        if(mJournalTcAdapter != null) {
            mJournalTcAdapter.setSelectedPosition(-1);
            mJournalTcAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshFragment() {
        // Only redraws the current rows; unlike refreshListWithSearch, no data is reloaded.
        mJournalTcAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the SearchView's default handling, since filtering
        // already happens on every change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Reloads from the database on every keystroke.
        refreshListWithSearch(newText);
        return false;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Popup items share the day-count handling of the options menu.
        return onOptionsItemSelected(item);
    }

}
