/*
 * Renders a list of WifiConnection items as rows showing the SSID, a signal-strength icon, a lock
 * icon and a status text. Each view is looked up and filled only if the layout contains it.
 */
package com.obtabex.etchetag.View.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.WifiConnection;

import java.util.List;
import com.obtabex.etchetag.View.FragmentWifi;

public class AdapterWifiConnection extends ArrayAdapter<WifiConnection> {

    public AdapterWifiConnection(Context context, List<WifiConnection> objects) {
        // Resource id 0 is passed because getView inflates its own layout instead of using
        // ArrayAdapter's default one.
        super(context, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        WifiConnection lWifiConnection = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_wifi_configuration, parent, false);
        }
        // Lookup view for data population
        TextView tvSsid = (TextView) convertView.findViewById(R.id.tv_wifi_ssid);
        TextView tvStatus = (TextView) convertView.findViewById(R.id.tv_wifi_status);
        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_wifi_connexion);
        ImageView ivLock = (ImageView) convertView.findViewById(R.id.iv_icon_lock);
        // Populate the data into the template view using the data object
        if (tvSsid != null) {
            // Quote characters are stripped, so a stored SSID of "\"MyNet\"" shows as MyNet.
            tvSsid.setText(lWifiConnection.getSsid().replace("\"", ""));
            // The connected network gets a highlight colour; all others get black, which also
            // resets recycled rows.
            if (lWifiConnection.isConnected()) tvSsid.setTextColor(Color.parseColor("#33b5e5"));
            else tvSsid.setTextColor(Color.parseColor("#000000"));
        }
        if (ivIcon != null) {
            // Without a scan result no signal icon is shown.
            if (lWifiConnection.getScanResult() == null)
                ivIcon.setVisibility(View.INVISIBLE);
            else {
                ivIcon.setVisibility(View.VISIBLE);
                // Levels 0 to 3 each map to an icon; any other value falls to the default branch
                // and shows the level 0 icon.
                switch (lWifiConnection.getSignalLevel()) {
                    case 0:
                    default:
                        ivIcon.setImageResource(R.drawable.ic_wifi_0);
                        break;
                    case 1:
                        ivIcon.setImageResource(R.drawable.ic_wifi_1);
                        break;
                    case 2:
                        ivIcon.setImageResource(R.drawable.ic_wifi_2);
                        break;
                    case 3:
                        ivIcon.setImageResource(R.drawable.ic_wifi_3);
                        break;
                }
            }
        }
        if (ivLock != null) {
            // The tint is reapplied on every bind, whether or not the lock ends up visible.
            ivLock.setColorFilter(this.getContext().getResources().getColor(R.color.darkGrey), PorterDuff.Mode.SRC_IN);
            // The lock shows only for WEP and WPA/WPA2 networks; every other security type hides
            // it.
            if (lWifiConnection.getSecurityType() != FragmentWifi.WIFI_TYPE_WEP && lWifiConnection.getSecurityType() != FragmentWifi.WIFI_TYPE_WPA_WPA2)
                ivLock.setVisibility(View.INVISIBLE);
            else ivLock.setVisibility(View.VISIBLE);
        }
        if (tvStatus != null) tvStatus.setText(lWifiConnection.getStatus());
        // Return the completed view to render on screen
        return convertView;
    }
}
