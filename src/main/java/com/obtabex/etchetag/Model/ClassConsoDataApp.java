/*
 * Holds one app's consumption entry, which appears inside the apps_list of ClassConsoData. Gson
 * maps its fields to app_name, package_name and app_conso. Serializable is needed because the
 * containing ClassConsoData is Serializable and holds these entries in its list.
 */
package com.obtabex.etchetag.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ClassConsoDataApp implements Serializable {

    @SerializedName("app_name")
    @Expose
    private String name;
    @SerializedName("package_name")
    @Expose
    private String packageName;
    @SerializedName("app_conso")
    @Expose
    private long consoApp;

    /**
     * Stores the three values as given, with no checks on null names or negative consumption.
     */
    public ClassConsoDataApp(String name, String packageName, long consoApp) {
        this.name = name;
        this.packageName = packageName;
        this.consoApp = consoApp;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getConsoApp() {
        return consoApp;
    }

    public void setConsoApp(long consoApp) {
        this.consoApp = consoApp;
    }

    @Override
    public String toString() {
        return "ClassConsoDataApp{" +
                "name='" + name + '\'' +
                ", packageName='" + packageName + '\'' +
                ", consoApp=" + consoApp +
                '}';
    }
}
