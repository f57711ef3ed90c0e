/*
 * Turns raw radio and connectivity readings into values the UI can display. Telephony network
 * types become short labels, and numeric signal levels become Wi-Fi or cellular bar drawables. The
 * signal level comes from SignalStrength.getLevel when available, and otherwise from thresholds on
 * GSM ASU, EVDO and CDMA readings, each yielding 0 to 4. The remaining helpers ask
 * ConnectivityManager whether any network, or Wi-Fi specifically, is up.
 */
package com.obtabex.etchetag.Utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.obtabex.etchetag.R;

import java.lang.reflect.Method;

/**
 * Stateless helpers; every method is static and reads only its arguments or system services.
 */
public class NetworkUtility {
	private static final String LOG_TAG = NetworkUtility.class.getSimpleName();

	/**
	 * Only the listed types get a label; any other type, such as EVDO or HSPA variants not named
	 * here, returns the empty string. UNKNOWN is handled separately so it shows a word rather than
	 * nothing.
	 */
	public static String getTextFromNetworkType(int networkType) {
		String text = "";
		switch (networkType) {
			case TelephonyManager.NETWORK_TYPE_LTE:
				text = "4G";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				text = "H+";
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				text = "3G+";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				text = "H";
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				text = "3G";
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				text = "HSUPA";
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				text = "GPRS";
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				text = "EDGE";
				break;

			case TelephonyManager.NETWORK_TYPE_CDMA:
				text = "CDMA";
				break;

			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				text = "Aucun";
				break;

			default:
				break;
		}

		return text;
	}
	/**
	 * Levels 1 to 3 get their own icon. Level 0 and any value outside 0 to 3 fall back to the
	 * zero-bar icon; for example, 4 shows ic_wifi_0.
	 */
	public static Drawable getWifiDrawableFromIconLevel(int iconLevel, final Context context) {
		Drawable signal_icon;
		switch (iconLevel) {
			case 1:
				signal_icon = context.getResources().getDrawable(R.drawable.ic_wifi_1);
				break;
			case 2:
				signal_icon = context.getResources().getDrawable(R.drawable.ic_wifi_2);
				break;
			case 3:
				signal_icon = context.getResources().getDrawable(R.drawable.ic_wifi_3);
				break;
			case 0:
				signal_icon = context.getResources().getDrawable(R.drawable.ic_wifi_0);
				break;
			default:
				signal_icon = context.getResources().getDrawable(R.drawable.ic_wifi_0);
				break;

		}
		return signal_icon;
	}
	/**
	 * Unlike the Wi-Fi variant, an out-of-range level falls back to the full four-bar icon. For
	 * example, -1 or 5 shows stat_sys_signal_4.
	 */
	public static Drawable getDrawableFromIconLevel(int iconLevel, final Context context) {
		Drawable signal_icon;
		switch (iconLevel) {
			case 1:
				signal_icon = context.getResources().getDrawable(R.drawable.stat_sys_signal_1);
				break;
			case 2:
				signal_icon = context.getResources().getDrawable(R.drawable.stat_sys_signal_2);
				break;
			case 3:
				signal_icon = context.getResources().getDrawable(R.drawable.stat_sys_signal_3);
				break;
			case 4:
				signal_icon = context.getResources().getDrawable(R.drawable.stat_sys_signal_4);
				break;
			case 0:
				signal_icon = context.getResources().getDrawable(R.drawable.stat_sys_signal_0);
				break;
			default:
				signal_icon = context.getResources().getDrawable(R.drawable.stat_sys_signal_4);
				break;

		}
		return signal_icon;
	}
	/**
	 * A null reading counts as not CDMA, so callers get false rather than an exception.
	 */
	public static boolean isCdma(SignalStrength signalStrength) {
		return (signalStrength != null) && !signalStrength.isGsm();
	}
	/**
	 * Returns 0 to 4, or 0 for a null reading. From Android M the public getLevel is used
	 * directly.
	 */
	public static int getSignalLevel(SignalStrength signal) {
		if (signal == null)
			return 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return signal.getLevel();
		}
		try {
			// Below M, getLevel is hidden and has to be reached through reflection
			Method m = SignalStrength.class.getDeclaredMethod("getLevel");
			m.setAccessible(true);
			return (int) m.invoke(signal);
		} catch (Exception e) {
			Log.v(LOG_TAG, "getSignalLevel reflection doesn't work", e);
			return getIconLevelFromSignalStrength(signal);
		}
	}
	/**
	 * For a GSM reading, ASU 0 to 2 and the value 99 give 0, 3 to 4 give 1, 5 to 7 give 2, 8 to 11
	 * give 3, and 12 or more give 4. For example, ASU 10 gives 3. A CDMA reading takes its level
	 * from getCdmaLevel, and a null reading ends at 0.
	 */
	private static int getIconLevelFromSignalStrength(SignalStrength signalStrength) {
		int signal_level = 0;
		if (isCdma(signalStrength) || signalStrength == null) {
			signal_level = getEvdoLevel(signalStrength);
			if (isCdma(signalStrength)) {
				signal_level = getCdmaLevel(signalStrength);
			}
		} else {
			int asu = signalStrength.getGsmSignalStrength();
			if (asu <= 2 || asu == 99) {
				signal_level = 0;
			}
			else if (asu >= 12) {
				signal_level = 4;
			}
			else if (asu >= 8) {
				signal_level = 3;
			}
			else if (asu >= 5) {
				signal_level = 2;
			} else {
				signal_level = 1;
			}
		}
		return signal_level;
	}
	/**
	 * Each of dBm and SNR is bucketed to 0 to 4, and the lower bucket wins. For example, -80 dBm
	 * gives 2 and SNR 6 gives 3, so the result is 2.
	 */
	public static int getEvdoLevel(SignalStrength signalStrength) {
		if (signalStrength == null)
			return 0;
		int evdoDbm = signalStrength.getEvdoDbm();
		int evdoSnr = signalStrength.getEvdoSnr();
		int levelEvdoDbm = 0;
		int levelEvdoSnr = 0;
		if (evdoDbm >= -65)
			levelEvdoDbm = 4;
		else if (evdoDbm >= -75)
			levelEvdoDbm = 3;
		else if (evdoDbm >= -90)
			levelEvdoDbm = 2;
		else if (evdoDbm >= -105)
			levelEvdoDbm = 1;
		else
			levelEvdoDbm = 0;

		if (evdoSnr >= 7)
			levelEvdoSnr = 4;
		else if (evdoSnr >= 5)
			levelEvdoSnr = 3;
		else if (evdoSnr >= 3)
			levelEvdoSnr = 2;
		else if (evdoSnr >= 1)
			levelEvdoSnr = 1;
		else
			levelEvdoSnr = 0;

		return (levelEvdoDbm < levelEvdoSnr) ? levelEvdoDbm : levelEvdoSnr;
	}
	/**
	 * dBm and Ec/Io are bucketed separately and the weaker result is returned. For example, -90
	 * dBm gives 2 and Ec/Io -100 gives 3, so the result is 2.
	 */
	public static int getCdmaLevel(SignalStrength signalStrength) {
		if (signalStrength == null)
			return 0;
		int cdmaDbm = signalStrength.getCdmaDbm();
		int cdmaEcio = signalStrength.getCdmaEcio();
		int levelDbm = 0;
		int levelEcio = 0;

		if (cdmaDbm >= -75)
			levelDbm = 4;
		else if (cdmaDbm >= -85)
			levelDbm = 3;
		else if (cdmaDbm >= -95)
			levelDbm = 2;
		else if (cdmaDbm >= -100)
			levelDbm = 1;
		else
			levelDbm = 0;

		if (cdmaEcio >= -90)
			levelEcio = 4;
		else if (cdmaEcio >= -110)
			levelEcio = 3;
		else if (cdmaEcio >= -130)
			levelEcio = 2;
		else if (cdmaEcio >= -150)
			levelEcio = 1;
		else
			levelEcio = 0;
		return (levelDbm < levelEcio) ? levelDbm : levelEcio;
	}
	/**
	 * A network that is still connecting also counts as online, so a true result does not
	 * guarantee traffic can flow yet.
	 */
	public static boolean isOnline(Context c) {
		if (c == null)
			return false;

		ConnectivityManager cm = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
	/**
	 * Unlike isOnline, a Wi-Fi link that is only connecting returns false.
	 */
	public static boolean isWifiConnected(Context c){
		ConnectivityManager cm = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// No network info is returned on devices without Wi-Fi support
		return mWifi != null && mWifi.isConnected();
	}
}
