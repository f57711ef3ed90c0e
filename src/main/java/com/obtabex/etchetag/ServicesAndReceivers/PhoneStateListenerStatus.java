package com.obtabex.etchetag.ServicesAndReceivers;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

import java.lang.ref.WeakReference;

/**
 * Forwards signal and service-state changes to a listener held only weakly, so an activity used as
 * the listener can still be garbage-collected while registered.
 */
public class PhoneStateListenerStatus extends PhoneStateListener  {

	/********* Champs *********/
	// Listener to be invoked from service
	private WeakReference<OnPhoneStateListenerStatusChanged> mListener = null;

    /* Interface for event callbacks /!\ Do not use '+' symbol for nested class is not possible for
     * ActivityTesting using an Activity as Listener!
     */
    public interface OnPhoneStateListenerStatusChanged {
         void onSignalStrengthsChanged(SignalStrength signalStrength);
         void onServiceStateChanged(ServiceState serviceState);
    }

	/********* Accessors *********/
	// Set Listener
	public void setOnPhoneStateListenerStatusChanged (WeakReference<OnPhoneStateListenerStatusChanged> vListener) {
		// This must be set before the listener is registered, because both callbacks dereference
		// mListener with no null check.
		mListener = vListener;
	}

    /********* Overrides PhoneStatusState Methods *********/
    //onSignalStrengthsChanged deprecated but only option for API < 23
    @Override
	@SuppressWarnings("deprecation")
	public void onSignalStrengthsChanged(SignalStrength signalStrength) {
	    super.onSignalStrengthsChanged(signalStrength);	
        // get() returns null once the target has been collected; the event is then dropped.
        if (mListener.get() != null) {
            mListener.get().onSignalStrengthsChanged(signalStrength);
        }
    }
	
    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        if (mListener.get() != null) {
            mListener.get().onServiceStateChanged(serviceState);
        }
    }
}
