package com.obtabex.etchetag.Tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obtabex.etchetag.Events.HomeButtonNotificationEvent;
import com.obtabex.etchetag.Model.ClassMessageDataSource;
import com.obtabex.etchetag.Model.ClassMiniFormModelInputDataSource;
import com.obtabex.etchetag.Model.ClassPlanPreviLogDataSource;
import com.obtabex.etchetag.Model.ClassTransmissionCibleeDataSource;
import com.obtabex.etchetag.Model.ClassUsagerDataSource;
import com.obtabex.etchetag.Model.Dome.DomeNotificationDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.View.Home.FragmentHome;

import org.greenrobot.eventbus.EventBus;

/*
 * Counts the items to show on the badge of a home button (function name), then posts
 * HomeButtonNotificationEvent: first "loading", then the count.
 */
public class AsyncTaskUpdateNotification extends AsyncTask<Void, Void, Integer> {

    private static final String LOG_TAG = AsyncTaskUpdateNotification.class.getSimpleName();

    private final String mFunctionName;
    private final Context mContext;
    // position of the button in the home grid, -1 if unknown
    private final int mPosition;

    public AsyncTaskUpdateNotification(String functionName, Context context, int position) {
        mFunctionName = functionName;
        mContext = context != null ? context.getApplicationContext() : null;
        mPosition = position;
    }

    @Override
    protected void onPreExecute() {
        EventBus.getDefault().post(new HomeButtonNotificationEvent(true, 0, mFunctionName, mPosition));
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        if (mFunctionName == null || mContext == null) {
            return 0;
        }
        Parameters parameters = Parameters.getInstance();
        int lNumber = 0;
        try {
            switch (mFunctionName) {
                case "communication":
                    // missed calls, unread sms and messages not acknowledged
                    lNumber = FragmentHome.getCommonicationButtonNotificationNumber(mContext);
                    break;

                case "message":
                    ClassMessageDataSource lMessageDS = new ClassMessageDataSource();
                    lMessageDS.open();
                    lNumber = lMessageDS.getNumberAllMessagesNonAcquitted();
                    lMessageDS.close();
                    break;

                case "beneficiaire":
                    // usagers shown by the "new" filter of the list
                    ClassUsagerDataSource lUsagerDS = new ClassUsagerDataSource();
                    lUsagerDS.open();
                    lNumber = lUsagerDS.getAllModifiedUsagerWithSearch("", parameters.getTCActive(), parameters.getModeAffichageTC(),
                            parameters.isContactFamilleVisible(), parameters.isIntervExtVisible()).size();
                    lUsagerDS.close();
                    break;

                case "journalTc":
                    // transmissions closed today and not seen
                    ClassTransmissionCibleeDataSource lTcDS = new ClassTransmissionCibleeDataSource();
                    lTcDS.open();
                    lNumber = (int) lTcDS.countUnreadClosedTcForToday(parameters.getModeAffichageTC());
                    lTcDS.close();
                    break;

                case "dome":
                    DomeNotificationDataSource lDomeDS = new DomeNotificationDataSource();
                    lDomeDS.open();
                    lNumber = (int) lDomeDS.countUnreadNotification();
                    lDomeDS.close();
                    break;

                case "planning":
                    // plannings to accept
                    ClassPlanPreviLogDataSource lPlanPreviLogDS = new ClassPlanPreviLogDataSource();
                    lPlanPreviLogDS.open();
                    lNumber = lPlanPreviLogDS.getNewPlanPrevi().size();
                    lPlanPreviLogDS.close();
                    break;

                case "miniform":
                    ClassMiniFormModelInputDataSource lMiniFormDS = new ClassMiniFormModelInputDataSource();
                    lMiniFormDS.open();
                    lNumber = (int) lMiniFormDS.countNewMiniFormInput();
                    lMiniFormDS.close();
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            Log.e("etchetag", LOG_TAG + " / " + mFunctionName + " count failed: " + e);
        }
        return lNumber;
    }

    @Override
    protected void onPostExecute(Integer number) {
        EventBus.getDefault().post(new HomeButtonNotificationEvent(false, number != null ? number : 0, mFunctionName, mPosition));
    }
}
