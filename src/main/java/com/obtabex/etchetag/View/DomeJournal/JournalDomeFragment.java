/*
 * Shows Dôme notification summaries in a ListView through the nested JournalDomeAdapter. The list
 * is only ever filled by refreshList, which queries DomeNotificationDataSource again with the
 * current search text and the "unread" checkbox. Many things call it: resume, typing, the
 * checkbox, the mark-all-read button, sync events, a closed sub-fragment and outside refresh
 * requests. EventBus delivery is live only between onStart and onStop. fragmentLevel comes from
 * the host's extras or arguments. It is used to close this level, to ask for refreshes and to open
 * the module at the next level.
 */
package com.obtabex.etchetag.View.DomeJournal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obtabex.etchetag.Events.DomeNotificationReceiveEvent;
import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.Model.Dome.DomeNotification;
import com.obtabex.etchetag.Model.Dome.DomeNotificationDataSource;
import com.obtabex.etchetag.Model.Dome.DomeNotificationDataSource.DomeNotificationResume;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.View.Dome.DomeActivity;
import com.obtabex.etchetag.View.Dome.DomeFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Journal Dôme: the Dôme notifications received by sync, newest first, filtered by a usager
 * keyword and optionally by "unread only". A tap marks the notification read and opens the Dôme
 * module it concerns one level deeper.
 */
public class JournalDomeFragment extends Fragment implements SearchView.OnQueryTextListener, ActivityUtility.RefreshableFragment {

    /**
     * Stays -1 when no "fragment_level" was passed. onResume then skips the refresh request, and a
     * tap opens the module at level 0 (-1 + 1).
     */
    private int fragmentLevel = -1;

    private SearchView mSearchView;
    private CheckBox cbNouveaux;
    private TextView tvEmpty;

    private JournalDomeAdapter mAdapter;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_journal_dome, container, false);

        FragmentActivity activity = getActivity();

        Bundle objectBundle;
        // Phone: intent extras of the host activity. Tablet: the arguments, and the header takes
        // the colour of the "dome" display function.
        if (!ActivityUtility.isTablet(activity)) {
            // The host activity may have been started without extras, which gives a null bundle;
            // the containsKey check below allows for that.
            objectBundle = activity.getIntent().getExtras();
        } else {
            objectBundle = getArguments();
            // The tablet branch uses this view without a null check, so the tablet layout must
            // contain R.id.bandeau.
            RelativeLayout mBandeau = (RelativeLayout) rootView.findViewById(R.id.bandeau);
            ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
            displayFunctionsDataSource.open();
            int iColor = displayFunctionsDataSource.getDisplayFunctionByName("dome").getColor();
            displayFunctionsDataSource.close();
            mBandeau.setBackgroundDrawable(new ColorDrawable(iColor));
        }

        if ((objectBundle != null) && (objectBundle.containsKey("fragment_level"))) {
            fragmentLevel = objectBundle.getInt("fragment_level");
        }

        // The title button is optional. When the layout has it, it becomes a back link such as "<
        // Journal Dôme", built from the "dome" label.
        Button btTitle = (Button) rootView.findViewById(R.id.btTitle);
        if (btTitle != null) {
            ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
            displayFunctionsDataSource.open();
            String lTitle = "< " + displayFunctionsDataSource.getDisplayFunctionByName("dome").getLibelle();
            displayFunctionsDataSource.close();
            btTitle.setText(lTitle);
            // This fragment's own level is passed as both bounds of the level range to close.
            btTitle.setOnClickListener(v -> ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(), fragmentLevel, fragmentLevel));
        }

        mSearchView = (SearchView) rootView.findViewById(R.id.searchView);
        mSearchView.setOnQueryTextListener(this);

        cbNouveaux = (CheckBox) rootView.findViewById(R.id.cbNouveaux);
        // Any change of the box runs a new query, because the unread filter is applied by the data
        // source and not by the adapter.
        cbNouveaux.setOnCheckedChangeListener((buttonView, isChecked) -> refreshList());

        Button btToutLu = (Button) rootView.findViewById(R.id.btToutLu);
        // Marks every stored notification read, then reloads. With "unread only" checked, the list
        // then comes back empty and the empty label shows.
        btToutLu.setOnClickListener(v -> {
            DomeNotificationDataSource lDomeNotificationDS = new DomeNotificationDataSource();
            lDomeNotificationDS.open();
            lDomeNotificationDS.setAllRead();
            lDomeNotificationDS.close();
            refreshList();
        });

        tvEmpty = (TextView) rootView.findViewById(R.id.emptyJournalDome);

        ListView lList = (ListView) rootView.findViewById(R.id.listJournalDome);
        mAdapter = new JournalDomeAdapter(activity);
        lList.setAdapter(mAdapter);
        // getItem returns null for an out-of-range position, and showNotification returns early on
        // null.
        lList.setOnItemClickListener((parent, view, position, id) -> showNotification(mAdapter.getItem(position)));

        ActivityUtility.setFragmentRootViewWidth(rootView, activity, 2);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop. Events sent while the fragment is stopped are lost,
        // but the reload in onResume catches up on return.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Read marks change while a module is open, so the list is read again on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        refreshList();

        if (fragmentLevel != -1) {
            // Only sent when a level is known, since -1 means the fragment was not opened as a
            // numbered level.
            ActivityUtility.needFragmentRefresh(fragmentLevel, (AppCompatActivity) getActivity());
        }
    }

    /**
     * A notification arrived through sync.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewDomeNotification(DomeNotificationReceiveEvent event) {
        // ThreadMode.MAIN delivers on the UI thread, so the adapter can be changed directly here.
        refreshList();
    }

    @Override
    public void onSubFragmentClosed() {
        refreshList();
    }

    @Override
    public void refreshFragment() {
        refreshList();
    }

    private void refreshList() {
        // The adapter exists only after onCreateView. An earlier call, from an event or
        // refreshFragment, does nothing.
        if (mAdapter == null) return;

        // An empty search box gives "" rather than null; null is passed only when the search view
        // is absent.
        String lKeyword = (mSearchView != null) ? mSearchView.getQuery().toString() : null;
        boolean lOnlyNew = (cbNouveaux != null) && cbNouveaux.isChecked();

        DomeNotificationDataSource lDomeNotificationDS = new DomeNotificationDataSource();
        lDomeNotificationDS.open();
        // Each refresh opens and closes its own data source connection, and the keyword and unread
        // filtering happen inside this query.
        List<DomeNotificationResume> lNotifications = lDomeNotificationDS.getAllDomeNotificationResumeWithUsagerKeywordAndNewFilter(lKeyword, lOnlyNew);
        lDomeNotificationDS.close();

        mAdapter.setList(lNotifications);
        if (tvEmpty != null) {
            // The empty label follows the result of this query, so it also shows when a filter
            // removes every row.
            tvEmpty.setVisibility(lNotifications.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Marks the notification read and opens its Dôme module for its usager.
     */
    private void showNotification(DomeNotificationResume resume) {
        if (resume == null) return;

        DomeNotificationDataSource lDomeNotificationDS = new DomeNotificationDataSource();
        lDomeNotificationDS.open();
        // The summary only carries display fields and the id. The full notification is read by id
        // to mark it read and to get the usager and module keys.
        DomeNotification lNotification = lDomeNotificationDS.getById(resume.id);
        lDomeNotificationDS.setReadForNotification(lNotification);
        lDomeNotificationDS.close();

        // Reloading before navigating drops the bold "Nouveau" style of this row at once.
        refreshList();

        // createBundleForCleUsagerAndModule gives null without usager key, module or server id
        Bundle lBundle = null;
        // Without a server usager id no bundle is built, so the toast below is shown instead of
        // opening Dôme.
        if (lNotification.getIdUsagerServeur() != null) {
            lBundle = DomeActivity.createBundleForCleUsagerAndModule(lNotification.getCleUsager(),
                    lNotification.getModule(), lNotification.getIdUsagerServeur(), lNotification.getIdDome());
        }
        if (lBundle == null) {
            Toast.makeText(getActivity(), "Bénéficiaire inconnu : impossible d'ouvrir Dôme", Toast.LENGTH_LONG).show();
            return;
        }

        // Opens DomeFragment, hosted by DomeActivity on a phone, at the level below this one, e.g.
        // level 2 when this fragment is level 1.
        ActivityUtility.showFragmentWithBundle(
                lBundle,
                (AppCompatActivity) getActivity(),
                DomeActivity.class,
                DomeFragment.class,
                false,
                true,
                fragmentLevel + 1,
                false);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the default SearchView handling; filtering already
        // follows each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every keystroke runs a full database query with the new text.
        refreshList();
        return false;
    }

    /**
     * One row per notification: usager, module, motif and receive date; unread ones in bold with
     * a "Nouveau" mark.
     */
    static class JournalDomeAdapter extends BaseAdapter {
        /**
         * Used only to get the LayoutInflater for new rows.
         */
        private final Context mContext;
        /**
         * Starts empty, so the list shows zero rows until the first refreshList.
         */
        private List<DomeNotificationResume> mList = new ArrayList<>();

        JournalDomeAdapter(Context context) {
            mContext = context;
        }

        void setList(List<DomeNotificationResume> list) {
            // Keeps the caller's list itself and redraws. A null list counts as zero rows in
            // getCount.
            mList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public DomeNotificationResume getItem(int position) {
            if (mList != null && position >= 0 && position < mList.size())
                return mList.get(position);
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift whenever the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled row is reused as is, which is why every text, typeface and visibility
                // below is set on each call.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_journal_dome, parent, false);
            }
            DomeNotificationResume lNotification = mList.get(position);

            TextView tvUsager = (TextView) convertView.findViewById(R.id.tvNomUsager);
            TextView tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            TextView tvModule = (TextView) convertView.findViewById(R.id.tvModule);
            TextView tvMotif = (TextView) convertView.findViewById(R.id.tvMotif);
            TextView tvNouveau = (TextView) convertView.findViewById(R.id.tvNouveau);

            tvUsager.setText(lNotification.nomUsager);
            tvModule.setText(lNotification.module != null ? lNotification.module.toString() : "");
            tvMotif.setText(lNotification.modif != null ? lNotification.modif : "");
            // receiveTimestamp is stored in seconds
            tvDate.setText(lNotification.receiveTime != null ? DateUtility.getReadableDatetimeFormatFromTimestamp(lNotification.receiveTime * 1000) : "");

            // A notification with no read time counts as unread.
            boolean isNew = (lNotification.readTime == null);
            int lStyle = isNew ? Typeface.BOLD : Typeface.NORMAL;
            // Both branches set a style, so a recycled row that was bold goes back to normal for a
            // read notification.
            tvUsager.setTypeface(null, lStyle);
            tvMotif.setTypeface(null, lStyle);
            tvNouveau.setVisibility(isNew ? View.VISIBLE : View.GONE);

            return convertView;
        }
    }
}
