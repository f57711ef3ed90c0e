/*
 * Shows a user's Dôme document list and opens a chosen document in an external viewer. onCreate
 * reads the user key, names, fragment level and dome id, starts the connection task and shows a
 * blocking progress dialog. The EventBus handlers below run on the main thread: they fill the
 * adapter with the list, turn a Base64 download into a file in a private folder and open it, or
 * show an error dialog. One progress dialog field serves both the list load and each download, and
 * onDestroy deletes the downloaded files.
 */
package com.obtabex.etchetag.View.DomeDocument;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.obtabex.etchetag.Events.DomeDocumentListEvent;
import com.obtabex.etchetag.Events.DomeDownloadDocumentEvent;
import com.obtabex.etchetag.Events.DomeWebErrorEvent;
import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.Model.Dome.DomeDocumentListResponse.DomeDocumentItem;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Tasks.DomeDocumentConnectionAsyncTask;
import com.obtabex.etchetag.Tasks.DomeDocumentDownloadAsyncTask;
import com.obtabex.etchetag.Utils.ActivityUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DomeDocumentFragment extends Fragment implements DomeDocumentAdapter.DocumentClickListener {

    /**
     * Shared by the initial connection and each download; it is set back to null after the user
     * presses "Annuler", and later downloads then run without a dialog.
     */
    private ProgressDialog DomeDocumentProgressDialog;
    private DomeDocumentConnectionAsyncTask domeDocumentConnection;
    private DomeDocumentAdapter mDocumentAdapter;
    private static final String DOME_FOLDER = "dome";

    @BindView(R.id.recyclerViewDoc)RecyclerView rvDocument;

    @BindView(R.id.txt_usager)TextView txUsager;

    private int fragmentLevel,idDome;
    private String cleUsager,nomUsager,prenomUsager;

    /**
     * Handlers only receive events while the fragment is between onStart and onStop, so events
     * posted outside that window are not handled here.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Optional
    @OnClick(R.id.btTitle)
    public void onTitleClick(){
        ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(), fragmentLevel, fragmentLevel);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle;
        // On phones the values come from the hosting activity's intent extras, and on tablets from
        // the fragment arguments; each field keeps its default when its key is absent.
        if (!ActivityUtility.isTablet(getActivity())){
            bundle = getActivity().getIntent().getExtras();
        }else {
            bundle  = getArguments();
        }

        if (bundle != null && bundle.containsKey("cleUsager")) cleUsager =  bundle.getString("cleUsager");
        if (bundle != null && bundle.containsKey("nomUsager")) nomUsager =  bundle.getString("nomUsager");
        if (bundle != null && bundle.containsKey("prenomUsager")) prenomUsager = bundle.getString("prenomUsager");
        if (bundle != null && bundle.containsKey("fragment_level")) fragmentLevel = bundle.getInt("fragment_level",-1);
        if (bundle != null && bundle.containsKey("idDome")) idDome = bundle.getInt("idDome");

        // The context is wrapped in a WeakReference before it is passed to the background
        // connection task.
        domeDocumentConnection = new DomeDocumentConnectionAsyncTask(new WeakReference<Context>(getContext()),cleUsager,idDome);
        domeDocumentConnection.execute();

        // The dialog is shown after the task starts; list, download and error handlers dismiss it
        // once they run.
        showDialog();
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDomeDocumentListEvent(DomeDocumentListEvent event) {
        // A null list leaves the current adapter contents in place, but the dialog is still
        // dismissed.
        if (event.getList() != null) {
            mDocumentAdapter.setList(event.getList());
        }
        if (DomeDocumentProgressDialog != null && DomeDocumentProgressDialog.isShowing()) DomeDocumentProgressDialog.dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDomeDownloadDocumentEvent(DomeDownloadDocumentEvent downloadEvent) {
        if (DomeDocumentProgressDialog != null && DomeDocumentProgressDialog.isShowing())
            DomeDocumentProgressDialog.dismiss();
        // The dialog is dismissed before this check, so an empty payload ends the wait silently
        // with nothing opened.
        if (downloadEvent == null || TextUtils.isEmpty(downloadEvent.getBase64String())) return;
        byte[] data = Base64.decode(downloadEvent.getBase64String(), Base64.DEFAULT);
        try {
            File folder = new File(getContext().getFilesDir(), DOME_FOLDER);
            // mkdirs returns false when the folder already exists, so an error is logged only if
            // the folder is still missing afterwards.
            boolean success = folder.mkdirs();
            if (!success && !folder.exists())  Log.v("etchetag" , " folder created error.");
            File file = new File(folder,downloadEvent.getNom());
            // The server-supplied name must resolve inside the dome folder; for example "../x.pdf"
            // resolves to the folder's parent and is rejected before anything is written.
            if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                Log.e("etchetag" , " error dome document name " + downloadEvent.getNom());
                return;
            }
            // The URI is built through the app's FileProvider authority, and the bytes are then
            // written to the file it points at; the stream is closed by try-with-resources.
            Uri path = FileProvider.getUriForFile(getContext(), "com.obtabex.etchetag.Utils.GenericFileProvider",file);
            try (OutputStream outputStream = new FileOutputStream(file)) {
                outputStream.write(data);
            }
            getContext().grantUriPermission(getContext().getPackageName(), path, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Takes the text after the last dot: "report.PDF" gives "PDF", which is lowercased to
            // "pdf" for the MIME lookup; a name without a dot yields the whole name, since
            // lastIndexOf returns -1 and adding 1 gives 0.
            String extension = downloadEvent.getNom().substring(downloadEvent.getNom().lastIndexOf('.') + 1);
            String mimeType = null;
            if (extension != null) mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(path, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The intent carries the read-grant flag so that the chosen viewer can read the
            // content URI; if no app handles the type, the first catch below shows a non-exiting
            // message.
            startActivity(intent);


        }catch (ActivityNotFoundException anf){
            String message = "Aucune application n'a été trouvée pour lire ce fichier.";
            showExitDialog(message,false);
            Log.e("etchetag" , " error dome document " + anf);
        }  catch (Exception e){
            Log.e("etchetag" , " error dome document " + e);
            showExitDialog("Impossible d'ouvrir ce document.", false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onErrorEvent(DomeWebErrorEvent event) {
        // Any web error clears the stored DOME_CONNECTION preferences before the message is shown.
        SharedPreferences pref = getActivity().getSharedPreferences("DOME_CONNECTION",Context.MODE_PRIVATE);
        if (pref != null) pref.edit().clear().apply();
        if (DomeDocumentProgressDialog != null && DomeDocumentProgressDialog.isShowing()) DomeDocumentProgressDialog.dismiss();
        String message;
        // Code 0 gets a fixed "unreachable" message, and any other code shows the server's
        // errorMessage; the exit dialog then closes this fragment level.
        if (event.code == 0) message = "Dôme est inaccessible.";
        else                 message = event.errorMessage;
        showExitDialog(message, true);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dome_document, container, false);
        ButterKnife.bind(this, view);
        // The header is set only when both the first and last names were supplied.
        if(nomUsager != null && prenomUsager != null) txUsager.setText("Vous consultez le compte de " + prenomUsager +" "+  nomUsager);
        initRecyclerView();
        Bundle bundle;
        if (ActivityUtility.isTablet(getActivity()))  bundle = getArguments();
        else bundle = getActivity().getIntent().getExtras();
        // fragmentLevel is read again here from the same source as in onCreate.
        if (bundle != null && bundle.containsKey("fragment_level")) fragmentLevel = bundle.getInt("fragment_level");
        // On tablets the banner takes the colour of the "dome" display-function entry, and the
        // data source is opened just for that lookup.
        if (ActivityUtility.isTablet(getActivity())){
            RelativeLayout mbandeau = view.findViewById(R.id.bandeau);
            ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
            displayFunctionsDataSource.open();
            int icolor = displayFunctionsDataSource.getDisplayFunctionByName("dome").getColor();
            mbandeau.setBackgroundDrawable(new ColorDrawable(icolor));
            displayFunctionsDataSource.close();
        }
        ActivityUtility.setFragmentRootViewWidth(view,getActivity(),2);

        return view;
    }

    /**
     * The adapter is created here, after binding, and the list event handler fills it.
     */
    private void initRecyclerView(){
        RecyclerView.LayoutManager LayoutManager = new LinearLayoutManager(getActivity());
        rvDocument.setLayoutManager(LayoutManager);
        mDocumentAdapter = new DomeDocumentAdapter(this);
        rvDocument.setAdapter(mDocumentAdapter);
    }

    @Override
    public void onDocumentClicked(DomeDocumentItem item) {
        DomeDocumentDownloadAsyncTask documentDownload = new DomeDocumentDownloadAsyncTask(getActivity());
        documentDownload.execute(item.getIdDocument());
        if (DomeDocumentProgressDialog != null) {
            // This replaces the cancel listener from showDialog with a no-op, so cancelling the
            // dialog during a download no longer cancels the connection or closes the fragment.
            DomeDocumentProgressDialog.setOnCancelListener(dialogInterface -> {
            });
            DomeDocumentProgressDialog.show();
        }
    }

    private void showDialog() {
        // An already visible dialog is reused rather than stacked.
        if (DomeDocumentProgressDialog != null && DomeDocumentProgressDialog.isShowing()) return;
        DomeDocumentProgressDialog = new ProgressDialog(getActivity());
        DomeDocumentProgressDialog.setTitle("Connexion Dôme");
        DomeDocumentProgressDialog.setMessage("Connexion en cours...");
        // Back and outside touches cannot dismiss it; only "Annuler" cancels, which fires the
        // cancel listener, then the field is nulled.
        DomeDocumentProgressDialog.setCancelable(false);
        DomeDocumentProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Annuler", (dialog, which) -> {
            dialog.cancel();
            DomeDocumentProgressDialog = null;
        });
        DomeDocumentProgressDialog.setOnCancelListener(dialog -> {
            // Cancelling during the list load stops the connection task and closes this fragment
            // level.
            if (domeDocumentConnection != null) domeDocumentConnection.cancel(true);
            ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(), fragmentLevel, fragmentLevel);
        });
        DomeDocumentProgressDialog.show();
    }




    private void showExitDialog(String textError,boolean toExit) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.SimpleDialog);
        builder.setMessage(textError).setTitle("Dôme Document");

        // With toExit the dialog cannot be dismissed and its only button closes the fragment;
        // otherwise "OK" just dismisses it.
        if (toExit) {
            builder.setPositiveButton("SORTIR", (dialog, which) -> ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(), fragmentLevel, fragmentLevel));
            builder.setCancelable(false);
        } else builder.setPositiveButton("OK", null);
        AlertDialog exitAlert = builder.create();
        exitAlert.show();
    }

    @Override
    public void onDestroy() {
        // Remove the downloaded documents
        try{
            File folder = new File(getContext().getFilesDir(), DOME_FOLDER);
            if (folder.exists() && folder.isDirectory())
            {
                String[] children = folder.list();
                // Only direct children of the dome folder are deleted, and any exception is logged
                // rather than rethrown.
                for (int i = 0; i < children.length; i++)  new File(folder, children[i]).delete();
            }
        }catch (Exception e){
            Log.v("etchetag" , "try delete dome folder error " + e);
        }
        if (DomeDocumentProgressDialog != null && DomeDocumentProgressDialog.isShowing()) DomeDocumentProgressDialog.dismiss();
        // A connection task that is still running is cancelled so it does not keep working after
        // destroy.
        if (domeDocumentConnection != null) domeDocumentConnection.cancel(true);
        super.onDestroy();
    }
}
