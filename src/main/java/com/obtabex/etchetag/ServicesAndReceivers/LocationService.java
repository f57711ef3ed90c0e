/*
 * Gets a device position on demand and stores it for a later JSON upload job, with each row tagged
 * by the kind of request. Callers start the service through the static request methods.
 * onStartCommand handles the Dati start, refresh and stop commands by arming or cancelling a
 * 55-second alarm that sends the refresh command again, and it queues each position request in
 * mLocationRequestsList. The first queued request registers listeners on the enabled providers and
 * starts a one-shot timer, and later requests join that batch. The batch is answered when
 * onLocationChanged sees a fix within the accuracy threshold or when the timer fires: one row is
 * written per queued request (a fix or an error), then the queue is cleared.
 */
package com.obtabex.etchetag.ServicesAndReceivers;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obtabex.etchetag.Model.ClassDatiMessage;
import com.obtabex.etchetag.Model.ClassDatiMessageDataSource;
import com.obtabex.etchetag.Model.ClassJob;
import com.obtabex.etchetag.Model.ClassLocation;
import com.obtabex.etchetag.Model.ClassLocationDataSource;
import com.obtabex.etchetag.Model.DatabaseManager;
import com.obtabex.etchetag.Model.EncryptedDatabaseManager;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService.JobSchedulerService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Works only as a started service and receives fixes directly as the LocationListener registered
 * on each provider.
 */
public class LocationService extends Service implements LocationListener, GpsStatus.Listener
{
    private static final String LOG_TAG = LocationService.class.getSimpleName() + " ";
    /**
     * Extra key holding the command. Its value is one of the TYPE_ constants below and decides
     * both the branch in onStartCommand and the mode written into each stored row.
     */
    private static final String INTENT_TYPE = "id";
    /**
     * Extra key for the planning key carried by scan start and scan end requests; it is copied
     * into their rows.
     */
    private static final String INTENT_CLE_PLANNING_APPLI_EXT = "clePlanningAppliExt";
    /**
     * Command values: DATI_START, DATI_REQUEST, SCAN_START, SCAN_END and SINGLE each queue a
     * position request, while DATI_STOP only cancels the refresh alarm.
     */
    private static final String TYPE_DATI_START = "datiStart";
    private static final String TYPE_DATI_REQUEST = "datiRequest";
    private static final String TYPE_SCAN_START = "scanStart";
    private static final String TYPE_SINGLE_REQUEST = "single";
    private static final String TYPE_DATI_STOP = "datiStop";
    private static final String TYPE_SCAN_END = "scanEnd";

    ///<summary>
    /// Delay second to refresh position once Dati is ongoing.
    ///</summary>
    private static final int SECOND_TO_REFRESH_DATI = 55;
    /**
     * One-shot timer that limits how long a batch waits for a good enough fix. A non-null value
     * means a batch is running, which is how startTimer knows not to start listening again.
     */
    private Timer mTimer;
    /**
     * Refresh counter shared by all instances: -1 while Dati is stopped, reset to 0 on start, and
     * incremented by each refresh. It is only logged here.
     */
    private static int mDatiTime = -1;
    private AlarmManager mDatiAlarm;
    /**
     * Task of the current timer. The task compares itself with this field, so a task left from an
     * earlier batch does nothing.
     */
    private TimerTask mTimerTask;
    private LocationManager mLocationManager;
    /**
     * Position requests waiting for the current batch's answer; every answered batch clears it. It
     * can hold a null intent when the system restarts the service.
     */
    private ArrayList<Intent> mLocationRequestsList;
    /**
     * Most accurate fix of the current batch, that is, the one with the smallest getAccuracy
     * radius. It is set back to null once sent.
     */
    private Location mBestLocation;
    /**
     * Gives the wait interval in seconds, the accuracy threshold compared with getAccuracy, and
     * the Dati on/off flag.
     */
    private Parameters mParam;

    ///<summary>
    /// 10 sec
    ///</summary>
    private static final int MIN_UPDATE_INTERVAL = 10000;

    /**
     * Asks the service for a position that marks the start of a scan for the given planning key.
     * The intent is wrapped in a one-shot PendingIntent and sent at once, which starts the
     * service. Returns false for a null context or when the PendingIntent is cancelled.
     */
    public static boolean requestScanStartPosition( Context vContext, String vClePlanningAppliExt )
    {
        if( vContext == null ) return false;

        Intent lIntent = new Intent( vContext, LocationService.class );
        lIntent.putExtra( INTENT_TYPE, TYPE_SCAN_START );
        lIntent.putExtra( INTENT_CLE_PLANNING_APPLI_EXT, vClePlanningAppliExt );

        PendingIntent lPintent = PendingIntent.getService( vContext, 0, lIntent, PendingIntent.FLAG_ONE_SHOT );
        try
        {
            lPintent.send();
            Log.v("etchetag", "inside requestManualScanStartPosition intent sent" );
            return true;
        }
        catch (PendingIntent.CanceledException e)
        {
            return false;
        }
    }

    /**
     * Works like requestScanStartPosition, but the stored row is marked as a scan end (mode 2
     * instead of 3).
     */
    public static boolean requestScanEndPosition( Context vContext, String vClePlanningAppliExt )
    {
        if( vContext == null ) return false;

        Intent lIntent = new Intent( vContext, LocationService.class );
        lIntent.putExtra( INTENT_TYPE, TYPE_SCAN_END );
        lIntent.putExtra( INTENT_CLE_PLANNING_APPLI_EXT, vClePlanningAppliExt );

        PendingIntent lPintent = PendingIntent.getService( vContext, 0, lIntent, PendingIntent.FLAG_ONE_SHOT );
        try
        {
            lPintent.send();
            return true;
        }
        catch (PendingIntent.CanceledException e)
        {
            return false;
        }
    }

    /**
     * Sends one Dati refresh command. The service drops it and cancels the refresh alarm when the
     * Dati flag in Parameters is off.
     */
    public static boolean requestDati( Context vContext )
    {
        if( vContext == null ) return false;

        Intent lIntent = new Intent( vContext, LocationService.class );
        lIntent.putExtra( INTENT_TYPE, TYPE_DATI_REQUEST );

        PendingIntent lPintent = PendingIntent.getService( vContext, 0, lIntent, PendingIntent.FLAG_ONE_SHOT );
        try
        {
            lPintent.send();
            return true;
        }
        catch (PendingIntent.CanceledException e)
        {
            return false;
        }
    }

    /**
     * Starts the periodic Dati refresh and asks for a first position at once.
     */
    public static boolean requestDatiStart( Context vContext )
    {
        if( vContext == null ) return false;

        Intent lIntent = new Intent( vContext, LocationService.class );
        lIntent.putExtra( INTENT_TYPE, TYPE_DATI_START );

        PendingIntent lPintent = PendingIntent.getService( vContext, 0, lIntent, PendingIntent.FLAG_ONE_SHOT );
        try
        {
            lPintent.send();
            return true;
        }
        catch (PendingIntent.CanceledException e)
        {
            return false;
        }
    }

    /**
     * Cancels the Dati refresh alarm; no position is requested and no row is written.
     */
    public static boolean requestDatiStop( Context vContext )
    {
        if( vContext == null ) return false;

        Intent lIntent = new Intent( vContext, LocationService.class );
        lIntent.putExtra( INTENT_TYPE, TYPE_DATI_STOP );

        PendingIntent lPintent = PendingIntent.getService( vContext, 0, lIntent, PendingIntent.FLAG_ONE_SHOT );
        try
        {
            lPintent.send();
            return true;
        }
        catch (PendingIntent.CanceledException e)
        {
            return false;
        }
    }

    /**
     * Asks for one position with no Dati or scan context; its row gets mode 0.
     */
    public static boolean requestSinglePosition( Context vContext )
    {
        if( vContext == null ) return false;

        Intent lIntent = new Intent( vContext, LocationService.class );
        lIntent.putExtra( INTENT_TYPE, TYPE_SINGLE_REQUEST );
        PendingIntent lPintent = PendingIntent.getService( vContext, 0, lIntent, PendingIntent.FLAG_ONE_SHOT );

        try
        {
            lPintent.send();
            return true;
        }
        catch (PendingIntent.CanceledException e)
        {
            return false;
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Both database managers are initialised before any data source is opened by this service.
        EncryptedDatabaseManager.initializeInstance(getApplicationContext());
        DatabaseManager.initializeInstance(getApplicationContext());

        mLocationRequestsList = new ArrayList<>();
        mDatiAlarm = (AlarmManager) getSystemService( Context.ALARM_SERVICE );
        mParam = Parameters.getInstance();
        mLocationManager = ((LocationManager) getSystemService( Context.LOCATION_SERVICE ));
    }

    @Override
    public int onStartCommand( Intent vIntent, int vFlags, int vStartId )
    {
        String lType;
        // A null intent, as delivered when the system restarts a sticky service, is handled as a
        // single request.
        if( vIntent != null ) lType = vIntent.getStringExtra( INTENT_TYPE );
        else lType = TYPE_SINGLE_REQUEST;

        Log.v( "etchetag", LOG_TAG + " new intent received:" + lType );

        switch ( lType )
        {
            // Arms the refresh alarm, resets the counter and stores an empty Dati message. It then
            // breaks out of the switch, so this command also queues a position request.
            case TYPE_DATI_START:
            {
                Calendar lCal = Calendar.getInstance();
                Intent lIntent = new Intent( this, LocationService.class );
                lIntent.putExtra( INTENT_TYPE, TYPE_DATI_REQUEST );

                // FLAG_UPDATE_CURRENT keeps a single PendingIntent for the refresh command, and
                // the alarm calls below all refer to it.
                PendingIntent lPintent = PendingIntent.getService( this, 0, lIntent, PendingIntent.FLAG_UPDATE_CURRENT );
                if( android.os.Build.VERSION.SDK_INT >= 19 )
                {
                    mDatiAlarm.setExact( AlarmManager.RTC_WAKEUP, lCal.getTimeInMillis() + SECOND_TO_REFRESH_DATI * 1000L, lPintent );
                    Log.v( "etchetag", LOG_TAG + " api 19 +" );
                }
                else
                {
                    Log.v( "etchetag", LOG_TAG + " api 19 -" );
                }
                // This uses the same PendingIntent as the exact alarm above, so AlarmManager keeps
                // only this repeating alarm: the first trigger is at now + 55000 ms, then one
                // every 55000 ms.
                mDatiAlarm.setRepeating( AlarmManager.RTC_WAKEUP, lCal.getTimeInMillis() + SECOND_TO_REFRESH_DATI * 1000L, SECOND_TO_REFRESH_DATI * 1000L, lPintent );

                ClassDatiMessage lDatiMessage = new ClassDatiMessage();
                mDatiTime = 0;
                Log.v( "etchetag", LOG_TAG + " Dati Starts" );

                lDatiMessage.setMessage( "" );
                ClassDatiMessageDataSource lDatiMessageDataSource = new ClassDatiMessageDataSource();
                lDatiMessageDataSource.open();
                lDatiMessageDataSource.insert( lDatiMessage );
                lDatiMessageDataSource.close();

                break;
            }
            case TYPE_DATI_REQUEST:
            {
                // Dati was turned off: a stop command cancels the alarm, and no position is
                // requested.
                if( !mParam.getDatiEnCours() )
                {
                    Log.v( "etchetag", " Dati not working" );
                    requestDatiStop( this );
                    return START_STICKY;
                }

                Calendar lCal = Calendar.getInstance();
                Intent lIntent = new Intent( this, LocationService.class );
                lIntent.putExtra( INTENT_TYPE, TYPE_DATI_REQUEST );

                PendingIntent lPintent = PendingIntent.getService( this, 0, lIntent, PendingIntent.FLAG_UPDATE_CURRENT );
                // setExact is only available since API 19.
                if( android.os.Build.VERSION.SDK_INT >= 19 )
                {
                    Log.v( "etchetag", LOG_TAG + " api 19 +" );
                    // Each refresh sets an exact trigger 55 s later. It replaces whatever alarm is
                    // pending for this PendingIntent.
                    mDatiAlarm.setExact( AlarmManager.RTC_WAKEUP, lCal.getTimeInMillis() + SECOND_TO_REFRESH_DATI * 1000L, lPintent );
                }

                // Post-increment, so the first refresh after a start logs 0 and leaves the counter
                // at 1.
                Log.v( "etchetag", LOG_TAG + " Dati continus " + mDatiTime++ );

                break;
            }
            case TYPE_DATI_STOP:
            {
                Intent lIntent = new Intent( this, LocationService.class );
                lIntent.putExtra( INTENT_TYPE, TYPE_DATI_STOP );

                // Extras take no part in PendingIntent matching. This PendingIntent, with the same
                // component and request code 0, therefore matches the one the refresh alarms were
                // set with, and cancel removes them.
                PendingIntent lPintentStop = PendingIntent.getService( this, 0, lIntent, PendingIntent.FLAG_UPDATE_CURRENT );

                Log.v( "etchetag", LOG_TAG + " Dati Stops" );
                mDatiTime = -1;

                mDatiAlarm.cancel( lPintentStop );

                return START_STICKY;
            }
        }

        // The queue and timer are shared with the timer thread and with onLocationChanged, which
        // lock this same monitor.
        synchronized( this )
        {
            mLocationRequestsList.add( vIntent );
            // Starts listening only for the first request of a batch; later requests wait for the
            // same answer.
            startTimer();
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        // Returns at once, before any cleanup, while requests are still queued.
        if( mLocationRequestsList.size() > 0 ) return;

        mLocationRequestsList = null;
        Log.v( "etchetag", LOG_TAG + " Location service destroied" );

        if( mLocationManager != null )
        {
            // removeUpdates is called only when a location permission is granted, the same
            // condition under which listeners were registered.
            if( ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED )
            {
                mLocationManager.removeUpdates( this );

            }
        }

        if( mTimer != null )
        {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }

        mBestLocation = null;

        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind( Intent intent )
    {
        // Not bindable; clients reach the service only through the static request methods.
        return null;
    }

    @Override
    public boolean onUnbind( Intent intent )
    {
        return super.onUnbind( intent );
    }

    /**
     * Registers this service with each enabled provider except passive and returns the count of
     * enabled providers. It returns 0 when no location permission is held or when neither GPS nor
     * network is enabled, after writing an error row for each queued request. The count includes
     * passive, but callers only compare it with 0.
     */
    private int startListenLocation()
    {
        if( ActivityCompat.checkSelfPermission( this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission( this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED )
        {
            String lErrorMessage = "Gps permission denied.";
            sendLocationErrorToServer( lErrorMessage );

            return 0;
        }

        List< String > lProvider = mLocationManager.getProviders( true );

        // Example: with only the passive provider enabled, the list is not empty but this test
        // still fails, so 0 is returned.
        if( !lProvider.contains( LocationManager.GPS_PROVIDER ) && !lProvider.contains( LocationManager.NETWORK_PROVIDER ) )
        {
            String lErrorMessage = "No location provider available.";
            sendLocationErrorToServer( lErrorMessage );

            return 0;
        }

        for ( String iProvider : lProvider )
        {
            // The passive provider only relays fixes that were requested elsewhere, so it is not
            // registered.
            if( iProvider.equals( LocationManager.PASSIVE_PROVIDER ) ) continue;

            // Updates come at most every 10 s and only after a move of at least 1 m.
            mLocationManager.requestLocationUpdates( iProvider, MIN_UPDATE_INTERVAL, 1, this );
            Log.v( "etchetag", "Available provider :" + iProvider );
        }

        return lProvider.size();
    }

    /**
     * Begins a batch. It does nothing while a timer exists, and it creates no timer when
     * startListenLocation returns 0, since the queue was already answered with errors.
     */
    private void startTimer()
    {
        if( mTimer != null ) return;

        if( startListenLocation() == 0 ) return;
        mTimer = new Timer();

        mTimerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                synchronized( LocationService.this )
                {
                    // A task from an earlier batch sees a newer mTimerTask and returns without
                    // touching the current batch.
                    if( mTimerTask != this ) return;

                    // Unregisters the listeners and drops the timer, so the next request starts a
                    // fresh batch.
                    stopLocationUpdateAndTimer();

                    if( mBestLocation != null )
                    {
                        Log.v( "etchetag", LOG_TAG + " best location from provider " + mBestLocation.getProvider() + " accuracy " + mBestLocation.getAccuracy() );
                        sendBestLocationToServer();
                    }
                    else
                    {
                        // No fix arrived within the interval, so each queued request gets an error
                        // row with this message.
                        String lErrorMessage = "Positionnement temporairement indisponible";
                        sendLocationErrorToServer( lErrorMessage );
                    }
                }
            }
        };

        int lReqmParam = mParam.getIntervalLocation();
        // The interval is in seconds. For example, 30 gives a 30000 ms wait before the task
        // answers with whatever fix it has.
        mTimer.schedule( mTimerTask, lReqmParam * 1000L );
        Log.v( "etchetag", LOG_TAG + " " + lReqmParam + " " +  mParam.getSeuilLocation() );
    }

    /**
     * Writes one row carrying the best fix for each queued request, with the mode taken from the
     * request type. It then clears the queue and the best fix so the next batch starts empty.
     */
    private void sendBestLocationToServer()
    {
        if( mBestLocation == null ) return;

        ClassLocation lLocation = new ClassLocation();
        lLocation.setAccuracy( mBestLocation.getAccuracy() );
        lLocation.setLatitude( mBestLocation.getLatitude() );
        lLocation.setLongitude( mBestLocation.getLongitude() );
        lLocation.setMessage( "" );
        // Status 1 marks a row carrying a fix; sendLocationErrorToServer writes status 0.
        lLocation.setStatus( 1 );

        if( mLocationRequestsList != null )
        {
            for ( Intent iIntent : mLocationRequestsList )
            {
                if( iIntent == null || TextUtils.isEmpty( iIntent.getStringExtra( INTENT_TYPE ) ) ) continue;

                String lType = iIntent.getStringExtra( INTENT_TYPE );
                Log.v( "etchetag", LOG_TAG + "Intent: " + lType );
                // The key is cleared for every request, so a scan key from an earlier iteration is
                // not carried into a Dati or single row.
                lLocation.setClePlanningAppliExt( null );

                int lResult = -1;
                // Maps the type to a case. Dati start and refresh give mode 1, scan start 3, scan
                // end 2 and single 0. Any other type, a stop command for example, stays at -1 and
                // writes nothing.
                switch ( lType )
                {
                    case TYPE_DATI_START:
                        lResult = 0;
                        break;
                    case TYPE_DATI_REQUEST:
                        lResult = 1;
                        break;
                    case TYPE_SCAN_START:
                        lResult = 2;
                        break;
                    case TYPE_SCAN_END:
                        lResult = 3;
                        break;
                    case TYPE_SINGLE_REQUEST:
                        lResult = 4;
                        break;
                }

                switch ( lResult )
                {
                    case 0:
                    case 1:
                    {
                        // The same ClassLocation is reused for every queued request. The mode and
                        // the key are set again just before each insert.
                        lLocation.setMode( 1 );
                        uploadLocationToServer(lLocation);
                        break;
                    }
                    case 2://Scan start
                    {
                        lLocation.setMode( 3 );
                        lLocation.setClePlanningAppliExt( iIntent.getStringExtra( INTENT_CLE_PLANNING_APPLI_EXT ) );
                        uploadLocationToServer(lLocation);
                        break;
                    }
                    case 3://Scan end
                    {
                        lLocation.setMode( 2 );
                        lLocation.setClePlanningAppliExt( iIntent.getStringExtra( INTENT_CLE_PLANNING_APPLI_EXT ) );
                        uploadLocationToServer(lLocation);
                        break;
                    }
                    case 4://Single
                    {
                        lLocation.setMode( 0 );
                        uploadLocationToServer(lLocation);
                        break;
                    }
                }
            }

            Log.v("etchetag", LOG_TAG + " Best Location sent to server with accuracy " + mBestLocation.getAccuracy() );

            // The queue is emptied only after every entry has been written, so each request is
            // answered once per batch.
            mLocationRequestsList.clear();
        }

        mBestLocation = null;
    }

    /**
     * Unregisters the listeners and cancels the timer. Setting mTimer to null is what allows
     * startTimer to begin the next batch.
     */
    private void stopLocationUpdateAndTimer()
    {
        if( mLocationManager != null )
        {
            if( ActivityCompat.checkSelfPermission( this, Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission( this, Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED )
            {
                mLocationManager.removeUpdates( this );
            }
        }

        if( mTimer != null )
        {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }

        Log.v( "etchetag", LOG_TAG + " : stop Location Update And Timer stops." );
    }

    /**
     * Stores the row in the local location table and schedules a JSON upload job through
     * JobSchedulerService in update mode; nothing goes over the network in this method itself.
     */
    private void uploadLocationToServer( ClassLocation vLocation )
    {
        ClassLocationDataSource lLocationDS = new ClassLocationDataSource();
        lLocationDS.open();
        lLocationDS.insert( vLocation );
        lLocationDS.close();

        JobSchedulerService.schedule( new ClassJob( ClassJob.JOB_TYPE_JSON_UPLOAD, false, 1 ), JobSchedulerService.SCHEDULE_MODE_UPDATE, this );
    }

    /**
     * Uses the same per-request loop as sendBestLocationToServer, but with status 0, the error
     * message and no coordinates. Here a DATI_STOP entry also maps to mode 1. A null message
     * writes nothing and leaves the queue as it is.
     */
    private void sendLocationErrorToServer( String vMessage )
    {
        if( vMessage == null ) return;

        ClassLocation lLocation = new ClassLocation();
        lLocation.setMessage( vMessage );
        lLocation.setStatus( 0 );

        for ( Intent iIntent : mLocationRequestsList )
        {
            if( iIntent == null || iIntent.getStringExtra( INTENT_TYPE ) == null ) continue;

            String lType = iIntent.getStringExtra( INTENT_TYPE );
            lLocation.setClePlanningAppliExt( null );

            int lResult = -1;
            switch ( lType )
            {
                case TYPE_DATI_START:
                    lResult = 0;
                    break;
                case TYPE_DATI_REQUEST:
                    lResult = 1;
                    break;
                case TYPE_DATI_STOP:
                    lResult = 2;
                    break;
                case TYPE_SCAN_START:
                    lResult = 3;
                    break;
                case TYPE_SCAN_END:
                    lResult = 4;
                    break;
                case TYPE_SINGLE_REQUEST:
                    lResult = 5;
                    break;
            }

            switch ( lResult )
            {
                case 0://Dati Start
                {
                    lLocation.setMode( 1 );
                    uploadLocationToServer(lLocation);
                    break;
                }
                case 1://Dati request
                {
                    lLocation.setMode( 1 );
                    uploadLocationToServer(lLocation);
                    break;
                }
                case 2://Dati stop
                {
                    lLocation.setMode( 1 );
                    uploadLocationToServer(lLocation);
                    break;
                }
                case 3://Scan start
                {
                    lLocation.setMode( 3 );
                    lLocation.setClePlanningAppliExt( iIntent.getStringExtra( INTENT_CLE_PLANNING_APPLI_EXT ) );
                    uploadLocationToServer(lLocation);
                    break;
                }
                case 4://Scan end
                {
                    lLocation.setMode( 2 );
                    lLocation.setClePlanningAppliExt( iIntent.getStringExtra( INTENT_CLE_PLANNING_APPLI_EXT ) );
                    uploadLocationToServer(lLocation);
                    break;
                }
                case 5://Single
                {
                    lLocation.setMode( 0 );
                    uploadLocationToServer(lLocation);
                    break;
                }
            }
        }

        Log.v( "etchetag", LOG_TAG + vMessage );

        // Clearing the queue ends the batch, so a later request starts a new one.
        mLocationRequestsList.clear();
    }

    //region Location status listener
    @Override
    public synchronized void onLocationChanged( Location vLocation )
    {
        // Runs under the same monitor as the timer task and keeps the fix with the smallest
        // accuracy radius. Example with a 50 m threshold: fixes of 120 m then 30 m end the batch
        // on the second fix, while a 200 m fix arriving after the 120 m one never replaces it.
        Log.v( "etchetag", LOG_TAG + " : new location from " + vLocation.getProvider() );
        if( mBestLocation == null || mBestLocation.getAccuracy() > vLocation.getAccuracy() )
        {
            mBestLocation = vLocation;
            Log.v( "etchetag", LOG_TAG + " : first or better location from " + vLocation.getProvider() );
        }

        // The batch ends early once the best fix is within the threshold. The timer is cancelled
        // so its task never runs.
        if( mBestLocation.getAccuracy() <= mParam.getSeuilLocation() )
        {
            Log.v( "etchetag", LOG_TAG + " good enough location from " + mBestLocation.getProvider() + " " + mBestLocation.getAccuracy() );
            sendBestLocationToServer();
            stopLocationUpdateAndTimer();
        }
    }

    /**
     * The provider status and GPS status callbacks do nothing; only onLocationChanged moves a
     * batch forward.
     */
    @Override
    public void onStatusChanged( String vS, int i, Bundle vBundle )
    {

    }

    @Override
    public void onProviderEnabled( String vS )
    {

    }

    @Override
    public void onProviderDisabled( String vS )
    {

    }

    @Override
    public void onGpsStatusChanged( int vEvent )
    {

    }
//endregion
}
