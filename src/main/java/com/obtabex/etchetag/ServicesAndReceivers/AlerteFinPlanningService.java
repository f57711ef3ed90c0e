/*
 * Schedules two alarms for the current planning entry and reacts when they fire: an early warning
 * some minutes before the entry's end, and a reminder at the end itself. planifiAlerte builds two
 * service intents that carry the planning key plus a "key" tag, tells them apart by request codes
 * 0 and 1, and registers each only when its Parameters flag is on. When an alarm fires,
 * onStartCommand compares the key with the last in-progress planning. On a match it records the
 * key in Parameters, starts MediaPlayerService and cancels the alarm that fired. stop and
 * onDestroy reset the recorded key to -1 and cancel pending alarms.
 */
package com.obtabex.etchetag.ServicesAndReceivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.obtabex.etchetag.Model.ClassPlanning;
import com.obtabex.etchetag.Model.ClassPlanningDataSource;
import com.obtabex.etchetag.Model.DatabaseManager;
import com.obtabex.etchetag.Model.EncryptedDatabaseManager;
import com.obtabex.etchetag.Model.Parameters;

import java.util.Date;

public class AlerteFinPlanningService extends Service {

	private final static String LOG_TAG = AlerteFinPlanningService.class.getSimpleName();

	/**
	 * duree is in seconds because it is multiplied by 1000 to get milliseconds; a null context or
	 * a zero duration schedules nothing.
	 */
	public static void planifiAlerte(Context c, int duree, long vClePlanPrevi) {
		if (c == null)
			return;

		if (duree == 0)
			return;

        Log.v("etchetag" ,LOG_TAG + " planifiAlerte");
		Parameters parameters = Parameters.getInstance();
		// The warning lead time is stored in minutes. Example: duree 3600 with a 10-minute setting
		// gives delai 600000 and delta 3000000, so the warning fires 50 minutes from now and the
		// end alarm at 60 minutes. If delai exceeds the duration, delta is negative and dateExec
		// falls before now.
		long delai = (long) parameters.getDelaiAvSonnerie() * 60 * 1000;
		long delta = ((duree * 1000L) - delai);
		long newDelta = (duree * 1000L);
		Date now = new Date();
		long dateExec = now.getTime() + delta;
		long newDateExec = now.getTime() + newDelta;

        Log.v("etchetag" ,LOG_TAG + " delta " + delta + " delai " + delai);
        Log.v("etchetag" ,LOG_TAG + " dateExec " + dateExec);
        Log.v("etchetag" ,LOG_TAG + " newDateExec " + newDateExec);

		Intent i = new Intent(c, AlerteFinPlanningService.class);
		i.putExtra("Cle", vClePlanPrevi);
		i.putExtra("key", "alert_delai");
		// Request code 0 identifies the warning alarm. FLAG_UPDATE_CURRENT replaces the extras of
		// an existing matching PendingIntent, so rescheduling overwrites the previous planning
		// key.
		PendingIntent pintent = PendingIntent.getService(c, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarm = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);

		Intent iFini = new Intent(c, AlerteFinPlanningService.class);
		iFini.putExtra("Cle", vClePlanPrevi);
		iFini.putExtra("key", "alert_fini");
		// PendingIntent matching ignores extras, so without the distinct request code 1 this call
		// would return the warning's PendingIntent and overwrite it.
		PendingIntent pintentFini = PendingIntent.getService(c, 1, iFini, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmFini = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);

		if (alarm == null) {
			Log.e("etchetag", LOG_TAG + " Can't retrieve alarm service ");
			return;
		}

		if (alarmFini == null) {
			Log.e("etchetag", LOG_TAG + " Can't retrieve alarmFini service ");
			return;
		}

		if (parameters.getAlerteFinPlanning()) {
			// API 21+ uses setAlarmClock for an exact wake-up alarm; API 19-20 needs setExact
			// because plain set became inexact from KitKat.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				alarm.setAlarmClock(new AlarmManager.AlarmClockInfo(dateExec, pintent), pintent);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				alarm.setExact(AlarmManager.RTC_WAKEUP, dateExec, pintent);
			} else {
				alarm.set(AlarmManager.RTC_WAKEUP, dateExec, pintent);
			}
		}

		if (parameters.getAlerteRappelActive()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				alarmFini.setAlarmClock(new AlarmManager.AlarmClockInfo(newDateExec, pintentFini), pintentFini);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				alarmFini.setExact(AlarmManager.RTC_WAKEUP, newDateExec, pintentFini);
			} else {
				alarmFini.set(AlarmManager.RTC_WAKEUP, newDateExec, pintentFini);
			}
		}
	}

	public static void stop(Context context) {
		// -1 is the "no alarm ringing" value, matching the default key read in onStartCommand.
		Parameters.getInstance().setSonneriePourPlanprevi(-1L);
		try {
			Intent i = new Intent(context, AlerteFinPlanningService.class);
			// An intent without extras still matches the scheduled ones because extras are not
			// compared, so request codes 0 and 1 cancel the warning and the end alarm.
			PendingIntent pintent = PendingIntent.getService(context, 0, i, 0);
			PendingIntent pintentfini = PendingIntent.getService(context, 1, i, 0);
			AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarm.cancel(pintent);
			alarm.cancel(pintentfini);
		} catch (Exception e) {
			Log.e("etchetag", "AlerteFinPlanning Service crash au stop : " + e);
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();
        Log.v("etchetag" ,LOG_TAG + " / onCreate");
		// The database managers must exist before onStartCommand opens ClassPlanningDataSource.
		EncryptedDatabaseManager.initializeInstance(AlerteFinPlanningService.this);
		DatabaseManager.initializeInstance(AlerteFinPlanningService.this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v("etchetag" ,LOG_TAG + " / onStartCommand");
        Log.v("etchetag" ,LOG_TAG + " run");

		// on recupere le planning encours
		ClassPlanningDataSource psource = new ClassPlanningDataSource();
		psource.open();
		ClassPlanning myp = psource.getLastPlanningEnCours();
		psource.close();

		// A missing extra yields -1, which the checks below never accept.
		long lCle = intent.getLongExtra("Cle", -1L);
		String lkey = intent.getStringExtra("key");
        Log.v("etchetag" ,LOG_TAG + " lCle  " + lCle);
        Log.v("etchetag" ,LOG_TAG + " lkey  " + lkey);
		// An alarm only rings if its key still equals the latest in-progress planning, so alarms
		// left from a replaced planning do nothing.
		if ((lCle != -1) && (myp != null)&& (lCle == myp.getClePlanPrevi()) && (lkey.equals("alert_delai"))) {
            Log.v("etchetag" ,LOG_TAG + " alert_delai  " + lCle);
			// je suis avant l'executionDate mais je dois sonner
			Parameters param = Parameters.getInstance();
			param.setSonneriePourPlanprevi(lCle);
            Intent mediaIntent = new Intent(this, MediaPlayerService.class);
            mediaIntent.setAction("MediaPlayerService.ALERT_INTERVENTION");
            startService(mediaIntent);

			// Only the request-code-0 warning alarm is cancelled; the end alarm stays scheduled.
			stopAuto();
		} else if ((lCle != -1) && (myp != null) && (lCle == myp.getClePlanPrevi())
                && (lkey.equals("alert_fini"))) {
            Log.v("etchetag" ,LOG_TAG + " alert_fini  " + lCle);
            // c'est l'heure de fin que je ne dois pas dépasser
            Parameters param = Parameters.getInstance();
            param.setSonneriePourPlanprevi(lCle);
            Intent mediaIntent = new Intent(this, MediaPlayerService.class);
            mediaIntent.setAction("MediaPlayerService.ALERT_INTERVENTION");
            startService(mediaIntent);

			// Cancels only the request-code-1 end alarm.
			stopFiniAuto();
		}
		// START_NOT_STICKY keeps the system from restarting the service with a null intent after
		// it is killed.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		Parameters.getInstance().setSonneriePourPlanprevi(-1L);
		try {
			Intent i = new Intent(this, AlerteFinPlanningService.class);
			PendingIntent pintent = PendingIntent.getService(this, 0, i, 0);
			AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// Only the request-code-0 alarm is cancelled here.
			alarm.cancel(pintent);
		} catch (Exception e) {
			Log.e("etchetag", "AlerteFinPlanning Service crash au destroy : " + e);
		}
		super.onDestroy();

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void stopAuto() {
		try {
			Intent i = new Intent(this, AlerteFinPlanningService.class);
			PendingIntent pintent = PendingIntent.getService(this, 0, i, 0);
			AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarm.cancel(pintent);
		} catch (Exception e) {
			Log.e("etchetag", "AlerteFinPlanning Service crash au stop : " + e);
		}
	}

	public void stopFiniAuto() {
		try {
			Intent i = new Intent(this, AlerteFinPlanningService.class);
			PendingIntent pintent = PendingIntent.getService(this, 1, i, 0);
			AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarm.cancel(pintent);
		} catch (Exception e) {
			Log.e("etchetag", "AlerteFinPlanning Service crash au stop : " + e);
		}
	}
}
