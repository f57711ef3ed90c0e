/*
 * Plays one short alert sound per start request, choosing the sound from the intent action. Four
 * actions load a bundled mp3 from the app assets, and the new-message action uses the device's
 * default notification sound. onStartCommand maps the action to a code and asks a builder method
 * for an unprepared MediaPlayer. It then routes that player to the alarm stream, registers this
 * service as its listener and prepares it asynchronously. onPrepared starts playback, while
 * onCompletion or onError release the player and stop the service; no player reference is kept in
 * a field, so each one lives only through its own callbacks.
 */
package com.obtabex.etchetag.ServicesAndReceivers;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.obtabex.etchetag.Model.DatabaseManager;
import com.obtabex.etchetag.Model.EncryptedDatabaseManager;

import java.io.IOException;

/**
 * Implementing the three listener interfaces lets this one instance receive the callbacks of every
 * player it creates, each passed back as the callback argument.
 */
public class MediaPlayerService extends Service implements
            MediaPlayer.OnPreparedListener,
            MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener{

    /********* Actions *********/
    public static final String NEW_MESSAGE_ACTION = "MediaPlayerService.NEW_MESSAGE";
    /**
     * These strings are matched exactly in onStartCommand, so a sender must set one of them as the
     * action of an explicit intent to this class.
     */
    public static final String ALERT_INTERVENTION_ACTION = "MediaPlayerService.ALERT_INTERVENTION";
    public static final String NEW_PLANNING_ACTION = "MediaPlayerService.NEW_PLANNING";
    public static final String FIN_INTERVENTION_ACTION = "MediaPlayerService.FIN_INTERVENTION";
    public static final String TAG_DISCOVERED_ACTION = "MediaPlayerService.TAG_DISCOVERED";

    /********* Champs ********/
    private static final String LOG_TAG = MediaPlayerService.class.getSimpleName();
    /******* Préférences par défaut ****/
    public static final String PREF_NOT_SET_VALUE = "NOT_SET";

    /**
     * Returning null makes this a started-only service; a bind request gets no binder.
     */
    @Override
    public IBinder onBind(Intent pIntent) {
        return null;
    }

    /********************** ATTACH CONTEXT ***********************/
    @Override
    public void onCreate() {
        // onCreate runs before the first onStartCommand, so both database managers are initialised
        // from the application context before any request is handled.
        super.onCreate();
        // Initialise les Managers d'accès à la base de données.
        EncryptedDatabaseManager.initializeInstance(this.getApplicationContext());
        DatabaseManager.initializeInstance(this.getApplicationContext());
    }

    /********************** START SERVICE ***********************/
    @Override
    public int onStartCommand(Intent pIntent, int pFlags, int pStartId) {
        // Manage existing Intent
        if (pIntent != null && !TextUtils.isEmpty(pIntent.getAction())) {
            // -1 marks an unknown action: it matches no case of the second switch, so the player
            // stays null and the request is stopped.
            int action = -1;
            MediaPlayer mediaPlayer = null;
            // A switch on a null String would throw, but TextUtils.isEmpty above returns true for
            // null, so getAction() is non-null here.
            switch (pIntent.getAction()) {
                case NEW_MESSAGE_ACTION:
                    action = 0;
                    break;
                case ALERT_INTERVENTION_ACTION:
                    action = 1;
                    break;
                case TAG_DISCOVERED_ACTION:
                    action = 2;
                    break;
                case FIN_INTERVENTION_ACTION:
                    action = 3;
                    break;
                case NEW_PLANNING_ACTION:
                    action = 4;
                    break;
                default:
                    // Action inconnue : aucun son n'est joué
                    action = -1;
            }

            //Préparer le media à jouer en fonction de son lancement...
            mediaPlayer = null;
            // Codes map to sources as follows: 0 is the default notification sound, 1 is 3783.mp3,
            // 2 is discovered_tag_notification.mp3, 3 is fin.mp3 and 4 is notif.mp3.
            switch (action) {
                case 0:
                    mediaPlayer = onNewMessageEvent();
                    break;
                case 1:
                    mediaPlayer = onAlertIntervention();
                    break;
                case 4 :
                    mediaPlayer = onNewPlanning();
                    break;
                case 3  :
                    mediaPlayer = onFinIntervention();
                    break;
                case 2:
                    mediaPlayer = onTagDiscovered();
                    break;
            }

            // The player is null either for an unknown action or when a builder could not set its
            // data source and already released it.
            if (mediaPlayer != null) {
                //  Paramétrer le flux audio à Alarm et non Music
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // pour api >= 21
                    mediaPlayer.setAudioAttributes(
                            new AudioAttributes.Builder()
                                    .setLegacyStreamType(AudioManager.STREAM_ALARM)
                                    .build()
                    );
                } else{
                    // pour api < 21
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                }

                // Listeners are attached before prepareAsync so that the prepared, completion and
                // error events of this player reach this service.
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
                // The partial wake lock keeps the CPU running during playback with the screen off,
                // which requires the WAKE_LOCK permission.
                mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                try {
                    // prepareAsync returns at once, and playback only begins when onPrepared is
                    // called.
                    mediaPlayer.prepareAsync();
                } catch (IllegalStateException ise) {
                    Log.e("etchetag",  LOG_TAG + " erreur MediaPlayer :" + ise );
                    if (mediaPlayer != null) {
                        mediaPlayer.reset();
                        mediaPlayer.release();
                    }
                    // stopSelf with the start id stops the service only if no newer start request
                    // has arrived since this one.
                    stopSelf(pStartId);
                }
            } else {
                stopSelf(pStartId);
            }
        }
        /*
         * Start Service non Sticky
         */
        return Service.START_REDELIVER_INTENT;
    }


     /***************  New Planning Event listener *************/
    private MediaPlayer onNewPlanning() {
        // Each asset builder returns a player with its source set but not yet prepared, or null
        // after freeing it on failure.
        MediaPlayer mp = new MediaPlayer();
        try {
            // openFd only works for assets stored uncompressed in the package; otherwise it throws
            // and the method returns null.
            AssetFileDescriptor mDescriptor = getAssets().openFd("notif.mp3");
            // The offset and length are needed because the descriptor points into the whole
            // package file, not to a separate file per asset.
            mp.setDataSource(mDescriptor.getFileDescriptor(), mDescriptor.getStartOffset(), mDescriptor.getLength());
            // The caller owns the descriptor and may close it as soon as setDataSource returns.
            mDescriptor.close();
        } catch (IOException e) {
            // reset then release frees the native player before null tells onStartCommand to stop
            // the request.
            mp.reset();
            mp.release();
            Log.e("etchetag", LOG_TAG + " Play sound error "+ e);
            return null;
        }
        return mp;
    }

    /***************  Fin Intervention Event listener *************/
    private MediaPlayer onFinIntervention() {
        MediaPlayer mp = new MediaPlayer();
        try {
            // Same steps as onNewPlanning for fin.mp3, but any Exception leads to release and
            // null.
            AssetFileDescriptor mDescriptor = getAssets().openFd("fin.mp3");
            mp.setDataSource(mDescriptor.getFileDescriptor(), mDescriptor.getStartOffset(), mDescriptor.getLength());
            mDescriptor.close();
        } catch (Exception e) {
            mp.reset();
            mp.release();
            Log.e("etchetag", LOG_TAG + " Play sound error "+ e);
            return null;
    }
        return mp;
    }

    /***************  New alert Intervention Event listener *************/
    public MediaPlayer onAlertIntervention() {
        MediaPlayer mp = new MediaPlayer();
        try {
            // Same steps for 3783.mp3; public, unlike most other builders.
            AssetFileDescriptor mDescriptor = getAssets().openFd("3783.mp3");
            mp.setDataSource(mDescriptor.getFileDescriptor(), mDescriptor.getStartOffset(), mDescriptor.getLength());
            mDescriptor.close();
        } catch (Exception e) {
            mp.reset();
            mp.release();
            Log.e("etchetag", LOG_TAG + " Play sound error "+ e);
            return null;
    }
        return mp;
    }


    /***************  A historiser lors d'une erreur Asset !!! *************/
    /***************  Tag Discovered listener *************/
    private MediaPlayer onTagDiscovered() {
        MediaPlayer mp = new MediaPlayer();
        try {
            // Same steps for discovered_tag_notification.mp3.
            AssetFileDescriptor mDescriptor = getAssets().openFd("discovered_tag_notification.mp3");
            mp.setDataSource(mDescriptor.getFileDescriptor(), mDescriptor.getStartOffset(), mDescriptor.getLength());
            mDescriptor.close();
        } catch (Exception e) {
            mp.reset();
            mp.release();
            Log.e("etchetag", LOG_TAG + " Play sound error "+ e);
            return null;
         }
        return mp;
    }


    /***************  New Message Event listener *************/
    public MediaPlayer onNewMessageEvent() {
        MediaPlayer mp = new MediaPlayer();
        try {
            // This returns null when no default notification sound is set, for example on silent.
            Uri mDefaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
             // Par défaut, utiliser la sonnerie de notification
            if (mDefaultRingtoneUri == null) {
                Log.v("etchetag", "Sonnerie de notification par d\u00e9faut est null");;
                mp.release();
                return null;
            }

            // The Context overload resolves the content Uri through the content resolver.
            mp.setDataSource(this, mDefaultRingtoneUri);
        } catch (IOException e) {
            mp.reset();
            mp.release();
            Log.e("etchetag" , LOG_TAG + " Play sound error "+ e);
            return null;
        }
        return mp;
    }

    /******** Callbacks MediaPlayer **********/
    /******** Called when MediaPlayer is ready **********/
    @Override
    public void onPrepared(MediaPlayer pMediaPlayer) {
        // Called only after a successful asynchronous prepare.
        pMediaPlayer.start();
    }

    /******** Called when MediaPlayer has completed a clip **********/
    @Override
    public void onCompletion(MediaPlayer pMediaPlayer) {
        // Free les ressources
        if (pMediaPlayer != null) {
            // reset before release returns the player to the idle state before its native
            // resources are freed.
            pMediaPlayer.reset();
            pMediaPlayer.release();
        }
        // Without a start id, stopSelf ends the whole service, not just this request.
        stopSelf();
    }

    /*********** Invoked when there has been an error during an asynchronous operation.**********/
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Free les ressources
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
        }
        stopSelf();
        // Returning true marks the error as handled, so onCompletion is not also called for this
        // player.
        return true;
    }

}
