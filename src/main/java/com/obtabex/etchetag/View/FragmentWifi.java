/*
 * Shows a list of Wi-Fi networks that merges the device's saved configurations with the latest
 * scan results, and lets the user connect to, forget or add networks through dialogs. onCreateView
 * sets up the views and a one-thread scheduler that calls refreshList on the UI thread every
 * SCAN_INTERVAL milliseconds. refreshList reads saved networks and scan results, drops blank
 * SSIDs, sorts the scans and rebuilds mConnectionList through generateWifiConnectionList before
 * rebinding the adapter. Dialog callbacks find the matching row by SSID and security category and
 * push the change to WifiManager. onStop cancels the periodic refresh, and onDestroyView shuts its
 * executor down.
 */
package com.obtabex.etchetag.View;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.WifiConnection;
import com.obtabex.etchetag.View.Adapters.AdapterWifiConnection;
import com.obtabex.etchetag.View.Dialog.DialogWifiConfigInput;
import com.obtabex.etchetag.View.Dialog.DialogWifiConnectionDisplay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FragmentWifi extends Fragment
        implements
        DialogWifiConfigInput.DialogWifiConfigInputListener,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        DialogWifiConnectionDisplay.WifiConnectionDisplayListener
{
    /**
     * Security categories shared by both getSecurity overloads and the dialog callbacks;
     * getSecurity returns -1 instead when its argument is null.
     */
    public static final int WIFI_TYPE_OPEN = 0;
    public static final int WIFI_TYPE_WEP = 1;
    public static final int WIFI_TYPE_WPA_WPA2 = 2;

    private View rootView;

    private Button btTitle;
    private ListView lvListWifiConfig;
    private LinearLayout ibAddConfig;

    private WifiManager mWifiManager;
    /**
     * Saved networks from getConfiguredNetworks, replaced on each refreshList.
     */
    private List<WifiConfiguration> mConfigList;
    private AdapterWifiConnection mWifiConnectionAdapter;
    /**
     * Latest scan results with blank SSIDs removed, sorted with the connected network first and
     * then by strongest signal.
     */
    private List<ScanResult> mScanList;
    /**
     * Rows shown by the list; the same instance is cleared and refilled by
     * generateWifiConnectionList, so a position in onItemClick indexes straight into it.
     */
    private List<WifiConnection> mConnectionList;

    /**
     * Classifies a saved network by its allowed group ciphers, checking CCMP, then TKIP, then
     * WEP40 or WEP104; a config with none of them counts as open. A config built by the WPA branch
     * of connectToWifiWithLoginAndPassword sets all four ciphers and still reads back as
     * WIFI_TYPE_WPA_WPA2, because CCMP is tested first.
     */
    public static int getSecurity(WifiConfiguration network) {
        if (network == null) return -1;
        int lResult = WIFI_TYPE_OPEN;

        if (network.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.CCMP)) {
            lResult = WIFI_TYPE_WPA_WPA2;
        } else if (network.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.TKIP)) {
            lResult = WIFI_TYPE_WPA_WPA2;
        } else if (network.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP40)
                || network.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP104)) {
            lResult = WIFI_TYPE_WEP;
        }
        return lResult;
    }

    /**
     * Returns a French label from the capabilities string; WPA2 is tested before WPA because "WPA"
     * is also a substring of "WPA2".
     */
    public static String getSecurityString(ScanResult result) {
        if (result == null) return "Type inconnu";
        if (result.capabilities.contains("WPA2")) return "Sécurisé WPA2";
        if (result.capabilities.contains("WPA")) return "Sécurisé WPA";
        if (result.capabilities.contains("WEP")) return "Sécurisé WEP";
        return "Ouvert";
    }

    /**
     * Maps a scan result onto the same categories as the WifiConfiguration overload so the two can
     * be compared; WPA and WPA2 both map to WIFI_TYPE_WPA_WPA2.
     */
    public static int getSecurity(ScanResult result) {
        if (result == null) return -1;

        int lResult = WIFI_TYPE_OPEN;
        if (result.capabilities.contains("WPA2")) lResult = WIFI_TYPE_WPA_WPA2;
        else if (result.capabilities.contains("WPA")) lResult = WIFI_TYPE_WPA_WPA2;
        else if (result.capabilities.contains("WEP")) lResult = WIFI_TYPE_WEP;
        return lResult;
    }

    /**
     * Returns the connected SSID with its surrounding double quotes stripped, so it compares
     * directly with ScanResult.SSID. Returns null when Wi-Fi is not connected or the SSID is
     * empty.
     */
    @Nullable
    public static String getCurrentSsid(Context context) {
        String ssid = null;
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo.isConnected()) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())) {
                ssid = connectionInfo.getSSID().replace("\"", "");
            }
        }
        return ssid;
    }

    /**
     * A saved config matches a scan when its unquoted SSID equals the scan SSID and both classify
     * to the same category. For example, a config with SSID "\"Net\"" and CCMP matches a scan
     * "Net" whose capabilities contain WPA2.
     */
    public static boolean isWifiConfigurationEqualsToScanResult(WifiConfiguration vConfig, ScanResult vScan) {
        if (vConfig == null || vScan == null){
            return false;
        }
        if (vConfig.SSID.replace("\"", "").equals(vScan.SSID) && getSecurity(vConfig) == getSecurity(vScan)){
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_wifi, container, false);
        Bundle objectBundle;
        // On phones the level comes from the hosting activity's intent extras; on tablets it comes
        // from the fragment arguments.
        if (!ActivityUtility.isTablet(getActivity())) {
            objectBundle = getActivity().getIntent().getExtras();
        } else {
            objectBundle = getArguments();
        }
        if (objectBundle != null) {
            if (objectBundle.containsKey("fragment_level"))
                fragmentLevel = objectBundle.getInt("fragment_level", -1);
        }

        retrieveGraphicalElements(rootView);

        // A scan is requested here only when the WifiManager is first obtained; each refreshList
        // requests later scans.
        if (mWifiManager == null)
        {
            mWifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            mWifiManager.startScan();
        }

        mExecutor = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(1);
        // The ticker runs on the scheduler thread and hops to the UI thread, because refreshList
        // rebinds the ListView.
        mTicker = new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        refreshList();
                    }
                });
            }
        };
        // The first tick fires after 8000 ms and then every 8000 ms; the direct refreshList call
        // below fills the list at once.
        if (mTicker != null)
            mSchedule = mExecutor.scheduleAtFixedRate(mTicker, SCAN_INTERVAL, SCAN_INTERVAL, TimeUnit.MILLISECONDS);

        refreshList();
        initListener();
        ActivityUtility.setFragmentRootViewWidth(rootView, getActivity(), 2);

        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling stops all further ticks; a new schedule is created only when onCreateView
        // runs again.
        if (mSchedule != null)
            mSchedule.cancel(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the worker thread; onCreateView builds a fresh executor each time the view is
        // created.
        if (mExecutor != null)
            mExecutor.shutdownNow();
    }

    private void initListener(){
        if (btTitle != null){
            btTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this fragment's level, which is -1 when no fragment_level was passed.
                    ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(), fragmentLevel, fragmentLevel);
                }
            });
        }
        if (ibAddConfig != null) {
            ibAddConfig.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adding opens the input dialog in MODE_ADD, and its result comes back through
                    // this fragment's DialogWifiConfigInputListener methods.
                    DialogWifiConfigInput lWifiConfigInput = new DialogWifiConfigInput();
                    lWifiConfigInput.setMode(DialogWifiConfigInput.MODE_ADD);
                    lWifiConfigInput.setInputListener(FragmentWifi.this);
                    lWifiConfigInput.show(getActivity().getSupportFragmentManager(), "");
                }
            });
        }
        if (lvListWifiConfig != null) {
            // Only item clicks are registered; onItemLongClick is not attached to the list.
            lvListWifiConfig.setOnItemClickListener(this);
        }
    }

    private void retrieveGraphicalElements(View container){
        lvListWifiConfig = container.findViewById(R.id.lv_list_wifi_config);
        ibAddConfig = container.findViewById(R.id.ll_bloc_add_config);
        btTitle = container.findViewById(R.id.btTitle);

    }

    private void refreshList()
    {
        final String lCurrentSsid;

        if (mWifiManager == null) mWifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mConfigList = mWifiManager.getConfiguredNetworks();

        // startScan only requests a scan, and getScanResults returns the last completed one, so
        // newer results show up on later ticks.
        mWifiManager.startScan();
        mScanList = mWifiManager.getScanResults();
        // Blank SSIDs are removed before sorting, so nameless networks never become rows.
        removeInvisibleScanResult(mScanList);
        lCurrentSsid = getCurrentSsid(getActivity());

        // Sorts the connected SSID first, then by descending level. Levels -40, -70 and -55, with
        // the -70 network connected, order as -70, -40, -55. When not connected, lCurrentSsid is
        // null, equals is false for every entry, and only the level decides.
        Collections.sort(mScanList, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult result1, ScanResult result2) {
                boolean lFirst1 = result1.SSID.equals(lCurrentSsid);
                boolean lFirst2 = result2.SSID.equals(lCurrentSsid);
                if (lFirst1 != lFirst2) return lFirst1 ? -1 : 1;
                else return Integer.compare(result2.level, result1.level);
            }
        });

        generateWifiConnectionList();
        // mConnectionList stays null while generateWifiConnectionList returns early on a missing
        // source. Otherwise a new adapter is built on each refresh and the list height is
        // recomputed to fit every row.
        if (mConnectionList != null)
        {
            mWifiConnectionAdapter = new AdapterWifiConnection(getActivity(), mConnectionList);
            lvListWifiConfig.setAdapter(mWifiConnectionAdapter);
            ActivityUtility.setListViewHeightBasedOnChildren(lvListWifiConfig);
        }
    }

    /**
     * Removes entries with a null or empty SSID in place through the iterator, so the caller's
     * list is changed.
     */
    public void removeInvisibleScanResult(List<ScanResult>vList)
    {
        Iterator<ScanResult> iSr = vList.iterator();
        while(iSr.hasNext())
        {
            ScanResult lSr = iSr.next();
            if (TextUtils.isEmpty(lSr.SSID))
                iSr.remove();
        }
    }

    @Override
    public void connectToWifiWithLoginAndPassword(String vSsid, String vPassWord, int vType) {
        WifiConfiguration lConfig = new WifiConfiguration();
        lConfig.SSID = "\"".concat(vSsid).concat("\"");

        switch(vType){
            case WIFI_TYPE_OPEN:
                // An open network uses key management NONE and no key.
                lConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
            case WIFI_TYPE_WEP:
                // WEP stores the password in key slot 0 and transmits with that slot.
                lConfig.wepKeys[0] = "\"".concat(vPassWord).concat("\"");
                lConfig.wepTxKeyIndex = 0;
                lConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                lConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                break;
            case WIFI_TYPE_WPA_WPA2:
                // Enables both the RSN and WPA protocols with PSK, so one config covers either
                // variant; getSecurity reads it back as WIFI_TYPE_WPA_WPA2 because CCMP is set.
                lConfig.preSharedKey = "\"".concat(vPassWord).concat("\"");
                lConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                lConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                lConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                lConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                lConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                lConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                lConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                lConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                lConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                break;
        }
        lConfig.hiddenSSID = true;
        lConfig.status = WifiConfiguration.Status.ENABLED;
        if (mWifiManager != null)
        {
            int lId = mWifiManager.addNetwork(lConfig);
            // addNetwork returns -1 when it fails, and then nothing else is done.
            if (lId != -1)
            {
                // Disconnects, then enables the new network with disableOthers set to true, then
                // reconnects. The configuration is saved only when enableNetwork reports success.
                mWifiManager.disconnect();
                boolean lReuslt = mWifiManager.enableNetwork(lId, true);
                mWifiManager.reconnect();
                Log.v("etchetag", " connect to wifi " + vSsid + " " + vType + " " + lReuslt);

                if (lReuslt)
                    mWifiManager.saveConfiguration();
            }
        }
    }

    @Override
    public void enregistrerWifiConfiguration(String vSsid, String vPassWord, int vType) {
        if (mConnectionList == null || mWifiManager == null) return;
        for (WifiConnection iConnection : mConnectionList)
        {
            if (iConnection.getWifiConfiguration() == null) continue;
            if (iConnection.getSsid().equals(vSsid) && getSecurity(iConnection.getWifiConfiguration()) == vType)
            {
                if (vType == WIFI_TYPE_WPA_WPA2)
                    iConnection.getWifiConfiguration().preSharedKey = "\"".concat(vPassWord).concat("\"");
                else
                    iConnection.getWifiConfiguration().wepKeys[0] = "\"".concat(vPassWord).concat("\"");
                mWifiManager.updateNetwork(iConnection.getWifiConfiguration());
                mWifiManager.saveConfiguration();
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        WifiConnection lWifiConnection = mConnectionList.get(position);
        if (mWifiManager == null) return;

        if (lWifiConnection.isConnected()) {
            DialogWifiConnectionDisplay lWifiDisplay = new DialogWifiConnectionDisplay();
            lWifiDisplay.setSsid(lWifiConnection.getSsid());
            lWifiDisplay.setStatus(lWifiConnection.getStatus());
            lWifiDisplay.setSecurity(getSecurity(lWifiConnection.getScanResult()));
            lWifiDisplay.setSignalLevel(lWifiConnection.getSignalLevel());
            lWifiDisplay.setListener(this);
            lWifiDisplay.setIsOubliable(true);
            lWifiDisplay.show(getActivity().getSupportFragmentManager(), "");
        } else if (lWifiConnection.getWifiConfiguration() == null) {
            DialogWifiConfigInput lWifiInput = new DialogWifiConfigInput();
            lWifiInput.setMode(DialogWifiConfigInput.MODE_CONNECT);
            lWifiInput.setInputListener(this);
            lWifiInput.setSsid(lWifiConnection.getSsid());
            lWifiInput.setType(getSecurity(lWifiConnection.getScanResult()));
            lWifiInput.show(getActivity().getSupportFragmentManager(), "");
        } else if (lWifiConnection.getScanResult() == null) {
            DialogWifiConnectionDisplay lWifiDisplay = new DialogWifiConnectionDisplay();
            lWifiDisplay.setSsid(lWifiConnection.getSsid());
            lWifiDisplay.setStatus(lWifiConnection.getStatus());
            lWifiDisplay.setSecurity(getSecurity(lWifiConnection.getWifiConfiguration()));
            lWifiDisplay.setSignalLevel(lWifiConnection.getSignalLevel());
            lWifiDisplay.setListener(this);
            lWifiDisplay.setIsOubliable(true);
            lWifiDisplay.show(getActivity().getSupportFragmentManager(), "");
        } else {
            DialogWifiConnectionDisplay lWifiDisplay = new DialogWifiConnectionDisplay();
            lWifiDisplay.setSsid(lWifiConnection.getSsid());
            lWifiDisplay.setStatus(lWifiConnection.getStatus());
            lWifiDisplay.setSecurity(getSecurity(lWifiConnection.getWifiConfiguration()));
            lWifiDisplay.setSignalLevel(lWifiConnection.getSignalLevel());
            lWifiDisplay.setListener(this);
            lWifiDisplay.setIsOubliable(true);
            lWifiDisplay.setIsConnectable(true);
            lWifiDisplay.show(getActivity().getSupportFragmentManager(), "");
        }
    }

    @Nullable
    private WifiConfiguration getConfigFromScanResult(ScanResult vScan) {
        for(WifiConfiguration iConfig : mConfigList)
            if (isWifiConfigurationEqualsToScanResult(iConfig, vScan)) return iConfig;
        return null;
    }

    /**
     * Builds rows in two passes: one row per scan in sorted order, paired with its saved config
     * when there is one, then one row per saved config that matched no scan, with a null scan. For
     * example, scans A and B with saved configs B and C give rows A (no config), B (config), C (no
     * scan).
     */
    private void generateWifiConnectionList()
    {
        // Leaves mConnectionList untouched when any source is missing, such as a null result from
        // getConfiguredNetworks.
        if (mWifiManager == null || mConfigList == null || mScanList == null) return;
        if (mConnectionList == null) mConnectionList = new ArrayList<>();
        else mConnectionList.clear();

        for(ScanResult iScan : mScanList)
        {
            mConnectionList.add(new WifiConnection(getConfigFromScanResult(iScan), iScan, getActivity()));
        }

        for(WifiConfiguration iConfig : mConfigList)
        {
            boolean exsit = false;
            for(ScanResult iScan : mScanList)
            {
                if (isWifiConfigurationEqualsToScanResult(iConfig, iScan)) {
                    exsit = true;
                    break;
                }
            }
            if (!exsit) mConnectionList.add(new WifiConnection(iConfig, null, getActivity()));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    public void seconnecter(String ssid, int security) {
        if (mWifiManager == null || mConnectionList == null) return;

        for (WifiConnection iConnection : mConnectionList)
        {
            if (iConnection.getWifiConfiguration() == null) continue;
            if (iConnection.getSsid().equals(ssid) && getSecurity(iConnection.getWifiConfiguration()) == security)
            {
                iConnection.connect(mWifiManager);
                mWifiManager.updateNetwork(iConnection.getWifiConfiguration());
                break;
            }
        }
        mWifiManager.saveConfiguration();
        refreshList();
    }

    @Override
    public void oublier(String ssid, int security) {
        if (mWifiManager == null || mConnectionList == null) return;

        for (WifiConnection iConnection : mConnectionList)
        {
            if (iConnection.getWifiConfiguration() == null) continue;
            if (iConnection.getSsid().equals(ssid) && getSecurity(iConnection.getWifiConfiguration()) == security)
            {
                iConnection.oublier(mWifiManager);
                mWifiManager.updateNetwork(iConnection.getWifiConfiguration());
                break;
            }
        }
        mWifiManager.saveConfiguration();
        refreshList();
    }

    @Override
    public void modifier(String ssid, int security) {

    }

    /**
     * Level passed to closeFragmentLevel; stays -1 when no bundle supplies fragment_level.
     */
    private int fragmentLevel = -1;
    private Runnable mTicker;
    private ScheduledThreadPoolExecutor mExecutor;
    private ScheduledFuture<?> mSchedule;
    /**
     * Refresh period of the scheduled ticker, in milliseconds.
     */
    private final static int SCAN_INTERVAL = 8000;
}
