package com.obtabex.etchetag.ServicesAndReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.SmsMessage;
import android.util.Log;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.Model.ClassSms;
import com.obtabex.etchetag.Model.ClassSmsDataSource;
import com.obtabex.etchetag.Model.Parameters;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stores each incoming SMS, flags the update in Parameters, may start the notification sound, then
 * reports to the listener.
 */
public class SMSReceiver extends BroadcastReceiver {

    /********** Champs **********/
	private SMSListener mSMSListener = null;

	/********* Accessors *********/
	// Set Listener
	public void setSMSReceiver(SMSListener vSMSListener) {
		mSMSListener = vSMSListener ;
	}

    // Constructor
    public SMSReceiver(SMSListener vListener) {
        this.mSMSListener = vListener;
    }

	public interface SMSListener {
		void onSMSReceived(boolean lSMS);
	}

		@Override

		public void onReceive(Context context, Intent intent) {

			boolean sms = false ;

		    /* Récupération du SMS */
		    Object[] pdus = (Object[]) intent.getExtras().get("pdus");

		    // There is one PDU per part; a long message arrives as several PDUs in a single
		    // broadcast.
		    SmsMessage[] messages = new SmsMessage[pdus.length];
		    for (int i=0; i<pdus.length; i++)
		    {
		      messages[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
		    }

		    /* Récupération du contenu du SMS */
		    StringBuffer content = new StringBuffer();
		    // The parts are joined in PDU order into one body; sms stays false when the broadcast
		    // carries no PDU.
		    if (messages.length > 0)
		    {
		      for (int i=0; i<messages.length; i++)
		      {
		    	  content.append(messages[i].getMessageBody());
		      }
		      sms = true ;
		    }

		    Log.v("SMS","new sms");

		    /* Enregistrement dans la GTP */
		    Long calnow= new Date().getTime();
	    	// Minute precision, in the device's default time zone.
	    	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm");
	        String d = sdf.format(calnow);
				ClassSmsDataSource smsdatasource = new ClassSmsDataSource(context);
				smsdatasource.open();
		    	// creation du sms
				ClassSms insertsms = new ClassSms();
				insertsms.setDate(d);
	    		// The sender is taken from the first part; every part of one message shares it.
	    		insertsms.setNum(messages[0].getOriginatingAddress());
				insertsms.setTexte(content.toString());
				// "0" stores the message as unread.
				insertsms.setLu("0");
    			smsdatasource.insert(insertsms);
    			smsdatasource.close();

				// The flag tells other screens that the stored SMS list has changed.
				Parameters.getInstance().setSmsUpdated(true);

				ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
			// On recupere les parametres de display des fonctions par la GTP
				displayFunctionsDataSource.open();
				// The sound is only played when the "sms" function is active in the display
				// parameters.
				boolean shouldSmsActive =  displayFunctionsDataSource.isFunctionActive("sms");
				displayFunctionsDataSource.close();

				if (shouldSmsActive)
				// mise en route du MedielplayerService si le terminal est Famoco
				{
					// The brand is lower-cased first, so the match does not depend on case.
					if (Build.BRAND.toLowerCase().contains("famoco") ) {
						// Construire l'Intent à lancer avec l'action associée
						Intent mIntent = new Intent (context.getApplicationContext(), MediaPlayerService.class);
						mIntent.setAction(MediaPlayerService.NEW_MESSAGE_ACTION);
						context.getApplicationContext().getApplicationContext().startService(mIntent);
					}
				}
				// mise en route du MedielplayerService si la variante de l'application est Wiko
				if ("std".equals("wiko"))
				{
					// Construire l'Intent à lancer avec l'action associée
					Intent mIntent = new Intent (context.getApplicationContext(), MediaPlayerService.class);
					mIntent.setAction(MediaPlayerService.NEW_MESSAGE_ACTION);
					context.getApplicationContext().getApplicationContext().startService(mIntent);
				}

		    /* Notification du statut du SMS */
	     	AudioManager lmanager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);;
			// The listener is not told about the SMS while a call is in progress.
			if (lmanager.getMode() != AudioManager.MODE_IN_CALL) {
				mSMSListener.onSMSReceived(sms);
			}

		}


	

}
