package com.obtabex.etchetag.View.Communication;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.provider.CallLog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtabex.etchetag.Model.ClassMessageDataSource;
import com.obtabex.etchetag.Model.ClassParametersDisplayFunction;
import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.Model.ClassSmsDataSource;
import com.obtabex.etchetag.Model.Table_Parameters_Display_Functions;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.View.ActivityExpediteur;
import com.obtabex.etchetag.View.ActivityHistoriqueAbsence;
import com.obtabex.etchetag.View.ActivityJournal;
import com.obtabex.etchetag.View.ActivityRepertoire;
import com.obtabex.etchetag.View.FragmentExpediteur;
import com.obtabex.etchetag.View.FragmentHistoriqueAbsence;
import com.obtabex.etchetag.View.FragmentJournal;
import com.obtabex.etchetag.View.FragmentRepertoire;

import java.util.ArrayList;
import java.util.List;

/**
 * Communication hub: one button per visible communication sub-function (répertoire, journal
 * d'appels, SMS, messages, absences). Each button opens its screen one level deeper and shows its
 * own counter: missed calls not yet seen, unread SMS, messages not yet acknowledged. Together they
 * make the number shown on the "communication" home button.
 */
public class FragmentCommunication extends Fragment implements ActivityUtility.RefreshableFragment {

    private static final String LOG_TAG = FragmentCommunication.class.getSimpleName();

    private int fragmentLevel = -1;

    private Button btTitle;

    private CommunicationFunctionAdapter mAdapter;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_communication, container, false);

        FragmentActivity activity = getActivity();

        Bundle objectBundle;
        // Phone: the bundle comes with the host activity's intent. Tablet: from the arguments, and
        // the header takes the colour of the "communication" display function.
        if (!ActivityUtility.isTablet(activity)) {
            objectBundle = activity.getIntent().getExtras();
        } else {
            objectBundle = getArguments();
            RelativeLayout mBandeau = (RelativeLayout) rootView.findViewById(R.id.bandeau);
            ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
            displayFunctionsDataSource.open();
            int iColor = displayFunctionsDataSource.getDisplayFunctionByName("communication").getColor();
            displayFunctionsDataSource.close();
            mBandeau.setBackgroundDrawable(new ColorDrawable(iColor));
        }

        if ((objectBundle != null) && (objectBundle.containsKey("fragment_level"))) {
            fragmentLevel = objectBundle.getInt("fragment_level");
        }

        btTitle = (Button) rootView.findViewById(R.id.btTitle);
        if (btTitle != null) {
            ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
            displayFunctionsDataSource.open();
            String lTitle = "< " + displayFunctionsDataSource.getDisplayFunctionByName("communication").getLibelle();
            displayFunctionsDataSource.close();
            btTitle.setText(lTitle);
            btTitle.setOnClickListener(v -> ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(), fragmentLevel, fragmentLevel));
        }

        RecyclerView lFunctionList = (RecyclerView) rootView.findViewById(R.id.communicationFunctionList);
        lFunctionList.setLayoutManager(new GridLayoutManager(activity, 2));
        mAdapter = new CommunicationFunctionAdapter(this::showFunction);
        lFunctionList.setAdapter(mAdapter);

        refreshFunctionList();

        ActivityUtility.setFragmentRootViewWidth(rootView, activity, 2);

        return rootView;
    }

    /**
     * Counters change while a sub-screen is open (calls seen, SMS read, messages acknowledged), so
     * they are read again on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        refreshFunctionList();

        if (fragmentLevel != -1) {
            ActivityUtility.needFragmentRefresh(fragmentLevel, (AppCompatActivity) getActivity());
        }
    }

    @Override
    public void onSubFragmentClosed() {
        if (mAdapter != null) {
            mAdapter.setSelectedFunction(null);
        }
        refreshFunctionList();
    }

    @Override
    public void refreshFragment() {
        refreshFunctionList();
    }

    /**
     * Reloads the visible sub-functions and their counters.
     */
    private void refreshFunctionList() {
        if (mAdapter == null || getActivity() == null) return;

        ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
        displayFunctionsDataSource.open();
        List<ClassParametersDisplayFunction> lFunctions = displayFunctionsDataSource.getCommunicationFunctionsListVisible();
        displayFunctionsDataSource.close();

        List<Integer> lCounts = new ArrayList<>();
        for (ClassParametersDisplayFunction iFunction : lFunctions) {
            lCounts.add(getNotificationNumber(getActivity(), iFunction.getFunctionName()));
        }

        mAdapter.setList(lFunctions, lCounts);
    }

    /**
     * Counter of one sub-function: missed calls still marked new (journal), unread SMS (sms),
     * messages not acknowledged (communicationMessage); 0 for the others.
     */
    private static int getNotificationNumber(Context context, String functionName) {
        if (functionName == null) return 0;

        int lNumber = 0;
        switch (functionName) {
            case Table_Parameters_Display_Functions.COMMUNICATION_CALL_NAME:
                // Reading the call log throws a SecurityException without READ_CALL_LOG
                try {
                    Cursor lCursorCalls = context.getContentResolver().query(
                            CallLog.Calls.CONTENT_URI,
                            null,
                            CallLog.Calls.NEW + " = 1 AND " + CallLog.Calls.TYPE + " = ?",
                            new String[]{String.valueOf(CallLog.Calls.MISSED_TYPE)},
                            null);
                    if (lCursorCalls != null) {
                        lNumber = lCursorCalls.getCount();
                        lCursorCalls.close();
                    }
                } catch (SecurityException e) {
                    Log.v("etchetag", LOG_TAG + " call log not readable " + e);
                    lNumber = 0;
                }
                break;

            case Table_Parameters_Display_Functions.COMMUNICATION_SMS_NAME:
                ClassSmsDataSource lSmsDS = new ClassSmsDataSource(context);
                lSmsDS.open();
                lNumber = lSmsDS.getNotReadSmsNumber();
                lSmsDS.close();
                break;

            case Table_Parameters_Display_Functions.COMMUNICATION_MESSAGE_NAME:
                ClassMessageDataSource lMessageDS = new ClassMessageDataSource();
                lMessageDS.open();
                lNumber = lMessageDS.getNumberAllMessagesNonAcquitted();
                lMessageDS.close();
                break;

            default:
                break;
        }
        return lNumber;
    }

    /**
     * Opens the screen of a sub-function one level below the hub.
     */
    private void showFunction(ClassParametersDisplayFunction function) {
        if (function == null || function.getFunctionName() == null) return;

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        Bundle lBundle = null;
        Class<?> lActivityClass;
        Class<?> lFragmentClass;

        switch (function.getFunctionName()) {
            case Table_Parameters_Display_Functions.COMMUNICATION_REPERTORY_NAME:
                lActivityClass = ActivityRepertoire.class;
                lFragmentClass = FragmentRepertoire.class;
                break;

            case Table_Parameters_Display_Functions.COMMUNICATION_CALL_NAME:
                lActivityClass = ActivityJournal.class;
                lFragmentClass = FragmentJournal.class;
                break;

            case Table_Parameters_Display_Functions.COMMUNICATION_SMS_NAME:
                lBundle = new Bundle();
                lBundle.putString(ActivityExpediteur.CLE_TYPE_LISTE, ActivityExpediteur.TYPE_SMS);
                lActivityClass = ActivityExpediteur.class;
                lFragmentClass = FragmentExpediteur.class;
                break;

            case Table_Parameters_Display_Functions.COMMUNICATION_MESSAGE_NAME:
                lBundle = new Bundle();
                lBundle.putString(ActivityExpediteur.CLE_TYPE_LISTE, ActivityExpediteur.TYPE_MESSAGES);
                lActivityClass = ActivityExpediteur.class;
                lFragmentClass = FragmentExpediteur.class;
                break;

            case Table_Parameters_Display_Functions.COMMUNICATION_ABSENCES_NAME:
                lActivityClass = ActivityHistoriqueAbsence.class;
                lFragmentClass = FragmentHistoriqueAbsence.class;
                break;

            default:
                Log.v("etchetag", LOG_TAG + " unknown communication function " + function.getFunctionName());
                return;
        }

        ActivityUtility.showFragmentWithBundle(
                lBundle,
                activity,
                lActivityClass,
                lFragmentClass,
                false,
                true,
                fragmentLevel + 1,
                true);

        mAdapter.setSelectedFunction(function.getFunctionName());
    }

    /**
     * One coloured button per sub-function, with its icon, label and counter (hidden at 0).
     */
    static class CommunicationFunctionAdapter extends RecyclerView.Adapter<CommunicationFunctionAdapter.FunctionViewHolder> {

        interface OnFunctionClickListener {
            void onFunctionClick(ClassParametersDisplayFunction function);
        }

        private final OnFunctionClickListener mListener;
        private List<ClassParametersDisplayFunction> mFunctions = new ArrayList<>();
        private List<Integer> mCounts = new ArrayList<>();
        private String mSelectedFunctionName = null;

        CommunicationFunctionAdapter(OnFunctionClickListener listener) {
            mListener = listener;
        }

        void setList(List<ClassParametersDisplayFunction> functions, List<Integer> counts) {
            mFunctions = functions;
            mCounts = counts;
            notifyDataSetChanged();
        }

        void setSelectedFunction(String functionName) {
            mSelectedFunctionName = functionName;
            notifyDataSetChanged();
        }

        @Override
        public FunctionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_communication_function, parent, false);
            return new FunctionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FunctionViewHolder holder, int position) {
            final ClassParametersDisplayFunction function = mFunctions.get(position);
            Context context = holder.itemView.getContext();

            holder.tvLibelle.setText(function.getLibelle());
            holder.ivIcon.setImageResource(function.getResourceIcon());
            holder.ivIcon.setColorFilter(context.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);

            GradientDrawable lShape = new GradientDrawable();
            lShape.setShape(GradientDrawable.RECTANGLE);
            lShape.setColor(function.getColor());
            lShape.setCornerRadius(6);
            // The button of the screen open beside the hub (tablet) gets a dark frame
            boolean isSelected = function.getFunctionName() != null && function.getFunctionName().equals(mSelectedFunctionName);
            lShape.setStroke(4, isSelected ? context.getResources().getColor(R.color.dark) : function.getColor());
            holder.rlFunction.setBackgroundDrawable(lShape);

            int lCount = (position < mCounts.size()) ? mCounts.get(position) : 0;
            if (lCount > 0) {
                holder.tvNotification.setText(String.valueOf(lCount));
                holder.tvNotification.setVisibility(View.VISIBLE);
            } else {
                holder.tvNotification.setVisibility(View.INVISIBLE);
            }

            holder.rlFunction.setOnClickListener(v -> {
                if (mListener != null) mListener.onFunctionClick(function);
            });
        }

        @Override
        public int getItemCount() {
            return mFunctions == null ? 0 : mFunctions.size();
        }

        static class FunctionViewHolder extends RecyclerView.ViewHolder {
            final RelativeLayout rlFunction;
            final ImageView ivIcon;
            final TextView tvLibelle;
            final TextView tvNotification;

            FunctionViewHolder(View itemView) {
                super(itemView);
                rlFunction = (RelativeLayout) itemView.findViewById(R.id.rl_communication_function);
                ivIcon = (ImageView) itemView.findViewById(R.id.iv_communication_function);
                tvLibelle = (TextView) itemView.findViewById(R.id.tv_communication_function);
                tvNotification = (TextView) itemView.findViewById(R.id.tv_communication_notification);
            }
        }
    }
}
