/*
 * Shows a block of HTML in a WebView, taking the HTML and a navigation level from the host
 * activity's intent extras when not on a tablet, or from the fragment arguments on a tablet. On
 * tablets the header band is also tinted with the colour stored for the "planning" display
 * function. The HTML is rendered once, during view creation, with JavaScript turned on and allowed
 * to open windows.
 */
package com.obtabex.etchetag.View.FicheMissionWebView;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;

public class FragmentParametresLibres extends Fragment {

    private static final String LOG_TAG = FragmentParametresLibres.class.getSimpleName();
    @BindView(R.id.webview)WebView wvParametresLibres;
    /**
     * Navigation depth read from the "fragment_level" extra; it stays -1 when the key is absent.
     */
    private int fragmentLevel = -1;
    /**
     * HTML to render; it stays empty when the bundle lacks the content key, so the WebView then
     * shows a blank page.
     */
    private String htmlContent = "";

    public FragmentParametresLibres(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_fiche_mission_webview, container, false);
        ButterKnife.bind(this, rootView);

        Bundle objectBundle;
        FragmentActivity activity = this.getActivity();
        // Off tablets the inputs are read from the hosting activity's intent extras; on tablets
        // they come from this fragment's own arguments.
        if(!ActivityUtility.isTablet(activity)){
            objectBundle = activity.getIntent().getExtras();

        } else {
            objectBundle = this.getArguments();
            ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource;

            RelativeLayout mbandeau = (RelativeLayout)rootView.findViewById(R.id.bandeau);
            // recuparation de  la couleur du bandeau
            displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
            // The data source is opened just for the colour lookup and closed right after it.
            displayFunctionsDataSource.open();
            int icolor = displayFunctionsDataSource.getDisplayFunctionByName("planning").getColor();
            mbandeau.setBackgroundDrawable(new ColorDrawable(icolor));
            displayFunctionsDataSource.close();
        }

        // A null bundle leaves both fields at their defaults.
        if(objectBundle != null){
            if(objectBundle.containsKey("fragment_level")){
                fragmentLevel = objectBundle.getInt("fragment_level", -1);
            }
            if(objectBundle.containsKey(ActivityParametresLibres.CLE_ID_HTML_CONTENT)){
                htmlContent = objectBundle.getString(ActivityParametresLibres.CLE_ID_HTML_CONTENT);
            }
        }

        Log.v(LOG_TAG, "htmlContent : "+htmlContent);

        wvParametresLibres.getSettings().setJavaScriptEnabled(true);
        wvParametresLibres.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wvParametresLibres.setClickable(true);

        // With a null base URL, relative links inside the HTML have no page address to resolve
        // against; the string is rendered as UTF-8 HTML.
        wvParametresLibres.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);

        ActivityUtility.setFragmentRootViewWidth(rootView, this.getActivity(), 2);

        return rootView;
    }

}
