/*
 * Lists data usage per app in a RecyclerView, from a map of app uid strings to byte counts. The
 * constructor splits the map into parallel key and value lists, then resolves installed packages
 * whose uid is in the key list into display names. onBindViewHolder pairs each name with a size
 * string in Mo, Ko or O.
 */
package com.obtabex.etchetag.View.Adapters;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obtabex.etchetag.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class AdapterConsoData extends RecyclerView.Adapter<AdapterConsoData.ConsoDataViewHolder> {
    Context mContext;
    HashMap<String, Long> mListAppConso;
    ArrayList<String> mListUIDApp;
    ArrayList<Long> mListConsoApp;
    HashMap<String, PInfo> mApps;

    public AdapterConsoData(HashMap<String, Long> listAppConso, Context context) {
        this.mListAppConso = listAppConso;
        this.mContext = context;
        // keySet and values of the same unchanged HashMap iterate in the same order, so index i of
        // both lists belongs to the same app.
        mListUIDApp = new ArrayList<>(mListAppConso.keySet());
        mListConsoApp = new ArrayList<>(mListAppConso.values());
        // Must run after mListUIDApp is filled, because getInstalledApps keeps only packages whose
        // uid is in that list.
        mApps = getInstalledApps(false);
    }

    @Override
    public ConsoDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_reseau_data_conso, parent, false);
        ConsoDataViewHolder holder = new ConsoDataViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ConsoDataViewHolder holder, int position) {
        // A uid with no matching installed package falls back to "Application Inconnue".
        PInfo nAppInfo = mApps.get(mListUIDApp.get(position));

        String nameApp;
        if (nAppInfo != null) {
            nameApp = nAppInfo.appname;
        } else {
            nameApp = "Application Inconnue";
        }
        holder.txtNameAppConso.setText(nameApp);

        long conso = mListConsoApp.get(position);
        String consoFinal;

        // Integer division truncates: 1536 bytes gives "1 Ko" and 3,500,000 gives "3 Mo". Below
        // 1024, the raw count is shown with "O".
        if (conso >= 1024 * 1024) {
            consoFinal = (conso / (1024 * 1024)) + " Mo";
        } else if (conso >= 1024) {
            consoFinal = (conso / (1024)) + " Ko";
        } else {
            consoFinal = conso + " O";
        }

        holder.txtConsoApp.setText(consoFinal);
    }

    @Override
    public int getItemCount() {
        return mListUIDApp.size();
    }

    /**
     * With getSysPackages false, packages whose versionName is null are skipped. Packages that
     * share a uid map to one key, so the last one seen wins.
     */
    private HashMap<String, PInfo> getInstalledApps(boolean getSysPackages) {
        HashMap<String, PInfo> hashMapAppInfos = new HashMap<String, PInfo>();

        List<PackageInfo> packs = mContext.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            if ((!getSysPackages) && (p.versionName == null)) {
                continue;
            }
            if (mListUIDApp.contains(String.valueOf(p.applicationInfo.uid))) {
                PInfo newInfo = new PInfo();
                newInfo.appname = p.applicationInfo.loadLabel(mContext.getPackageManager()).toString();
                newInfo.pname = p.packageName;
                newInfo.versionName = p.versionName;
                newInfo.versionCode = p.versionCode;
                newInfo.uid = p.applicationInfo.uid;
                hashMapAppInfos.put(String.valueOf(p.applicationInfo.uid), newInfo);
            }
        }

        return hashMapAppInfos;
    }

    class PInfo {
        private String appname = "";
        private String pname = "";
        private String versionName = "";
        private int versionCode = 0;
        private int uid = 0;
        private Drawable icon;
    }

    /**
     * ButterKnife.bind fills the fields in the constructor, and any of them may be null if the
     * layout lacks its id.
     */
    public static class ConsoDataViewHolder extends RecyclerView.ViewHolder {
        @Nullable
        @BindView(R.id.relativ_layout_app_conso)
        RelativeLayout rlAppConso;

        @Nullable
        @BindView(R.id.text_name_app_conso)
        TextView txtNameAppConso;

        @Nullable
        @BindView(R.id.text_conso_app)
        TextView txtConsoApp;

        public ConsoDataViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }
}
