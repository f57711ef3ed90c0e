package com.obtabex.etchetag.Utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obtabex.etchetag.View.FragmentWifi;

/**
 * WifiConnection: A class to manage and represent a WiFi connection.
 * It encapsulates the WiFi configuration and scan results, and provides methods
 * to manage the connection status and settings.
 */
public class WifiConnection {

    /**
     * With 4 levels, calculateSignalLevel returns 0 to 3. The constructor uses -1 for a saved
     * network that is not in range.
     */
    public static final int WIFI_NUM_LEVEL = 4;

    private WifiConfiguration mWifiConfiguration;
    private ScanResult mScanResult;
    private String mSsid;
    private String mStatus;
    private int mSignalLevel;
    private boolean isConnected;
    private int mSecurityType;

    /**
     * Constructor for WifiConnection.
     *
     * @param vConfig    The WiFi configuration (nullable).
     * @param vScan      The WiFi scan result (nullable).
     * @param context    The application context.
     */
    public WifiConnection(@Nullable WifiConfiguration vConfig, @Nullable ScanResult vScan, Context context) {
        // At least one of vConfig and vScan must be non-null, because the vConfig == null branch
        // reads mScanResult.
        if (vConfig != null)
            mWifiConfiguration = vConfig;
        if (vScan != null) {
            mScanResult = vScan;
            // The security type is set only from a scan result. Entries built from a configuration
            // alone keep 0.
            mSecurityType = FragmentWifi.getSecurity(mScanResult);
        }
        WifiManager lWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String lCurrentSsid = FragmentWifi.getCurrentSsid(context);
        if (vConfig == null) {
            mSsid = mScanResult.SSID;
            if (mSsid.equals(lCurrentSsid)) {
                mStatus = "Connecté";
                isConnected = true;
            } else {
                mStatus = FragmentWifi.getSecurityString(mScanResult);
                isConnected = false;
            }
            mSignalLevel = WifiManager.calculateSignalLevel(mScanResult.level, WIFI_NUM_LEVEL);
        } else if (vScan == null) {
            // WifiConfiguration.SSID is stored in double quotes, while ScanResult.SSID is not. The
            // quotes are stripped so both forms compare and display alike.
            mSsid = mWifiConfiguration.SSID.replace("\"", "");
            mStatus = "Hors de portée";
            mSignalLevel = -1;
            isConnected = false;
        } else {
            mSsid = mScanResult.SSID;
            mSignalLevel = WifiManager.calculateSignalLevel(mScanResult.level, WIFI_NUM_LEVEL);
            if (mSsid.equals(lCurrentSsid)) {
                mStatus = "Connecté";
                isConnected = true;
            } else {
                mStatus = "Enregistré, " + FragmentWifi.getSecurityString(mScanResult);
                isConnected = false;
            }
        }
    }

    public boolean isConnected() {
        return isConnected;
    }

    public WifiConfiguration getWifiConfiguration() {
        return mWifiConfiguration;
    }

    public void setWifiConfiguration(WifiConfiguration vWifiConfiguration) {
        this.mWifiConfiguration = vWifiConfiguration;
    }

    public ScanResult getScanResult() {
        return mScanResult;
    }

    public void setScanResult(ScanResult vScanResult) {
        this.mScanResult = vScanResult;
    }

    public String getSsid() {
        return mSsid;
    }

    public void setSsid(String vSsid) {
        this.mSsid = vSsid;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String vStatus) {
        this.mStatus = vStatus;
    }

    public int getSignalLevel() {
        return mSignalLevel;
    }

    public void setSignalLevel(int vSignalLevel) {
        this.mSignalLevel = vSignalLevel;
    }

    /**
     * Removes the network configuration from the device, effectively "forgetting" the network.
     * If connected, it disconnects and reconnects the Wi-Fi manager.
     *
     * @param manager The WifiManager instance used for managing Wi-Fi connections.
     */
    public void oublier(@NonNull WifiManager manager) {
        // This requires a saved configuration. The configuration is then cleared, so a later
        // oublier or connect on this object needs setWifiConfiguration first.
        manager.removeNetwork(mWifiConfiguration.networkId);
        mWifiConfiguration = null;
        // The status is rebuilt from the scan result, so this needs mScanResult to be set.
        mStatus = FragmentWifi.getSecurityString(mScanResult);
        if (isConnected()) {
            manager.disconnect();
            // The device disconnects first so the link to the network just removed is dropped
            // before reconnect runs.
            manager.reconnect();
            isConnected = false;
        }
    }

    /**
     * Connects to this Wi-Fi network.
     *
     * @param mWifiManager The WifiManager instance used to manage Wi-Fi connections.
     * @return True if the network was enabled, false otherwise.
     */
    public boolean connect(WifiManager mWifiManager) {
        mWifiManager.disconnect();
        // Passing true as the second argument asks the system to connect to this network now, not
        // only to enable it.
        boolean enableNetwork = mWifiManager.enableNetwork(mWifiConfiguration.networkId, true);
        mWifiManager.reconnect();
        if (enableNetwork)
            mStatus = "Connecté";
        // isConnected follows the result of enableNetwork, not the status text set above.
        isConnected = enableNetwork;
        return isConnected;
    }

    /**
     * Retrieves the security type of the Wi-Fi connection.
     *
     * @return The security type as an integer.
     */
    public int getSecurityType() {
        return mSecurityType;
    }
}
