package com.obtabex.etchetag.View.Dome;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.obtabex.etchetag.Events.DomeWebErrorEvent;
import com.obtabex.etchetag.Events.DomeWebUrlEvent;
import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.Model.Dome.DomeModule;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Tasks.DomeConnectionAsyncTask;
import com.obtabex.etchetag.Utils.ActivityUtility;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows one Dôme module of a beneficiary in a web view. DomeConnectionAsyncTask gets the token and
 * selects the beneficiary, then posts the page URL (DomeWebUrlEvent) or an error
 * (DomeWebErrorEvent) on the EventBus; both are handled on the main thread.
 */
public class DomeFragment extends Fragment {

    private static final String LOG_TAG = DomeFragment.class.getSimpleName();

    private static final int FILE_CHOOSER_REQUEST = 3001;

    @BindView(R.id.wvDome) WebView wvDome;

    private ProgressDialog domeProgressDialog;
    private DomeConnectionAsyncTask domeConnection;

    private int fragmentLevel, idDome;
    private String cleUsager;
    private Long idUsagerServeur;
    private DomeModule module;

    /**
     * Pending file request of the Dôme page, answered in onActivityResult.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    @Optional
    @OnClick(R.id.btTitle)
    public void onTitleClick() {
        ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(), fragmentLevel, fragmentLevel);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle;
        // Phone: intent extras of the host activity. Tablet: the fragment's arguments.
        if (!ActivityUtility.isTablet(getActivity())) {
            bundle = getActivity().getIntent().getExtras();
        } else {
            bundle = getArguments();
        }

        if (bundle != null && bundle.containsKey(DomeActivity.CLE_USAGER)) cleUsager = bundle.getString(DomeActivity.CLE_USAGER);
        if (bundle != null && bundle.containsKey(DomeActivity.ID_USAGER_SERVEUR)) idUsagerServeur = bundle.getLong(DomeActivity.ID_USAGER_SERVEUR);
        if (bundle != null && bundle.containsKey(DomeActivity.CLE_DOME_MODULE)) module = (DomeModule) bundle.getSerializable(DomeActivity.CLE_DOME_MODULE);
        if (bundle != null && bundle.containsKey(DomeActivity.ID_DOME)) idDome = bundle.getInt(DomeActivity.ID_DOME);
        if (bundle != null && bundle.containsKey("fragment_level")) fragmentLevel = bundle.getInt("fragment_level");

        // The result is applied in onDomeWebUrlEvent / onErrorEvent, even if the screen is stopped
        // by then: the fragment stays registered until onDestroy
        EventBus.getDefault().register(this);
        domeConnection = new DomeConnectionAsyncTask(new WeakReference<Context>(getContext()), cleUsager, idUsagerServeur, module, idDome);
        domeConnection.execute();

        showDialog();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dome, container, false);
        ButterKnife.bind(this, view);

        initWebView();

        if (ActivityUtility.isTablet(getActivity())) {
            // Tablets only: the banner takes the colour of the "dome" display function
            RelativeLayout mbandeau = view.findViewById(R.id.bandeau);
            ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
            displayFunctionsDataSource.open();
            int icolor = displayFunctionsDataSource.getDisplayFunctionByName("dome").getColor();
            displayFunctionsDataSource.close();
            mbandeau.setBackgroundDrawable(new ColorDrawable(icolor));
        }
        ActivityUtility.setFragmentRootViewWidth(view, getActivity(), 2);

        return view;
    }

    /**
     * The Dôme page is a single-page application (#! route): it needs JavaScript and DOM storage,
     * and its links stay inside the view.
     */
    private void initWebView() {
        WebSettings settings = wvDome.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        wvDome.setWebViewClient(new WebViewClient());
        wvDome.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (mFilePathCallback != null) mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = filePathCallback;
                try {
                    startActivityForResult(fileChooserParams.createIntent(), FILE_CHOOSER_REQUEST);
                } catch (ActivityNotFoundException e) {
                    Log.e("etchetag", LOG_TAG + " no file chooser " + e);
                    mFilePathCallback = null;
                    return false;
                }
                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_REQUEST && mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            mFilePathCallback = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDomeWebUrlEvent(DomeWebUrlEvent event) {
        // Dismissed even without URL; an error, if any, follows as a DomeWebErrorEvent
        if (domeProgressDialog != null && domeProgressDialog.isShowing()) domeProgressDialog.dismiss();
        if (event.url != null && wvDome != null) {
            wvDome.loadUrl(event.url);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onErrorEvent(DomeWebErrorEvent event) {
        // Any error wipes the cached Dôme token
        SharedPreferences pref = getActivity().getSharedPreferences(DomeConnectionAsyncTask.DOME_PRIVATE_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        if (pref != null) pref.edit().clear().apply();
        if (domeProgressDialog != null && domeProgressDialog.isShowing()) domeProgressDialog.dismiss();
        String message;
        // Code 0: server unreachable. Other codes: the server's message.
        if (event.code == 0) message = "Dôme est inaccessible.";
        else                 message = event.errorMessage;
        showExitDialog(message);
    }

    private void showDialog() {
        if (domeProgressDialog != null && domeProgressDialog.isShowing()) return;
        domeProgressDialog = new ProgressDialog(getActivity());
        domeProgressDialog.setTitle("Connexion Dôme");
        domeProgressDialog.setMessage("Connexion en cours...");
        domeProgressDialog.setCancelable(false);
        domeProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Annuler", (dialog, which) -> dialog.cancel());
        // Cancelling stops the connection and closes the screen
        domeProgressDialog.setOnCancelListener(dialog -> {
            if (domeConnection != null) domeConnection.cancel(true);
            ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(), fragmentLevel, fragmentLevel);
        });
        domeProgressDialog.show();
    }

    private void showExitDialog(String textError) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SimpleDialog);
        builder.setMessage(textError).setTitle("Dôme");
        builder.setPositiveButton("SORTIR", (dialog, which) -> ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(), fragmentLevel, fragmentLevel));
        builder.setCancelable(false);
        builder.create().show();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (domeProgressDialog != null && domeProgressDialog.isShowing()) domeProgressDialog.dismiss();
        super.onDestroy();
    }
}
