/*
 * Shows a service user's care plan as HTML in a WebView, read from the local database and fetched
 * again from the server when the stored copy is older than a configured duration. onCreateView
 * takes the user identifiers from the activity's intent extras on phones or from the fragment
 * arguments on tablets. If they are valid, it wires the views and calls startDataRefresh, which
 * either starts an AsyncTaskRecuperationDossierInfirmier or renders straight from the database.
 * The task reports back through the listener callbacks, which clear the task field, dismiss the
 * progress dialog and re-render through refreshPlanDeSoin. The task field acts as the "fetch in
 * progress" flag shared by these methods.
 */
package com.obtabex.etchetag.View.DossierInfirmier;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.Model.ClassPlanDeSoin;
import com.obtabex.etchetag.Model.ClassPlanDeSoinDataSource;
import com.obtabex.etchetag.Model.ClassUsager;
import com.obtabex.etchetag.Model.ClassUsagerDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Tasks.AsyncTaskRecuperationDossierInfirmier;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;

import java.util.GregorianCalendar;

/**
 * Registered as the listener of the retrieval task, so the two onTaskCompleted methods run when a
 * fetch ends.
 */
public class FragmentDossierInfirmier extends Fragment implements AsyncTaskRecuperationDossierInfirmier.OnRecuperationDossierInfirmierCompletedListener {

	private final static String LOG_TAG = FragmentDossierInfirmier.class.getSimpleName();

	/* Member variables */
	private int fragmentLevel;	
	/**
	 * Required key; without it, or without a positive idUsagerServeur, the fragment closes itself
	 * in onCreateView.
	 */
	private String cleUsager;
	/**
	 * Optional; only passed on to the retrieval task.
	 */
	private String idArcadFiche;
	private Long idUsagerServeur;
	/**
	 * Created only when a server fetch starts; it stays null when cached data is rendered
	 * directly.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Set from the user's stored refresh timestamp. Together with htmlPlanDeSoinValue, it decides
	 * whether the plan or the error layout is shown.
	 */
	private GregorianCalendar datePlanDeSoinUpdate;
	private String planDeSoinErrorMessage;
	private String htmlPlanDeSoinValue;
	
	private Button btTitle;
	private WebView wvPlanDeSoin;
	private TextView tvPlanDeSoinUpdateDate;
	private TextView tvPlanDeSoinUpdateTime;
	private TextView tvPlanDeSoinErreur;
	private LinearLayout lytPlanDeSoinErreur;

	/* Network */
	private AsyncTaskRecuperationDossierInfirmier mDossierInfirmierRetrieveAsyncTask = null;

	/* Alert Dialog */
	private AlertDialog exitAlert;


	/* Constructors */
	public FragmentDossierInfirmier() {
		// -1 marks "no level received" and is passed as is to closeFragmentLevel.
		fragmentLevel = -1;
		cleUsager = null;
		idArcadFiche = null;
		idUsagerServeur = null;
		datePlanDeSoinUpdate = null;
		planDeSoinErrorMessage = null;
		htmlPlanDeSoinValue = null;
	}


	/* *********************************
	 *               EVENTS 
	 * ********************************* */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_dossier_infirmier, container, false);

        Bundle objectBundle = null;
        FragmentActivity activity = getActivity();
        // On phones the fragment is hosted by its own activity and reads that activity's extras.
        // On tablets it reads its arguments and also tints the banner.
        if (!ActivityUtility.isTablet(activity)) {
        	objectBundle = activity.getIntent().getExtras();
        }
        else {
        	objectBundle = getArguments();
    		RelativeLayout mbandeau = rootView.findViewById(R.id.bandeau);
			ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
			displayFunctionsDataSource.open();
			// The banner takes the colour of the display function named "beneficiaire" from the
			// parameters database.
			int icolor= displayFunctionsDataSource.getDisplayFunctionByName("beneficiaire").getColor();
			mbandeau.setBackgroundDrawable(new ColorDrawable(icolor));
			displayFunctionsDataSource.close();
        }

        if (objectBundle != null) {
        	if (objectBundle.containsKey("fragment_level")) {
        		// The -1 default keeps the "no level" marker if the stored value cannot be read as
        		// an int.
        		fragmentLevel = objectBundle.getInt("fragment_level", -1);
        	}
        	if (objectBundle.containsKey(ActivityDossierInfirmier.CLE_USAGER)) {
        		cleUsager = objectBundle.getString(ActivityDossierInfirmier.CLE_USAGER);
        	}
        	if (objectBundle.containsKey(ActivityDossierInfirmier.ID_USAGER_SERVEUR)) {
        		idUsagerServeur = objectBundle.getLong(ActivityDossierInfirmier.ID_USAGER_SERVEUR);
        	}
        	if (objectBundle.containsKey(ActivityDossierInfirmier.ID_ARCAD_FICHE)) {
        		idArcadFiche = objectBundle.getString(ActivityDossierInfirmier.ID_ARCAD_FICHE);
        	}
        }
        
        // If data is not valid --> close the fragment
        if ((cleUsager == null) || (idUsagerServeur == null) || (idUsagerServeur <= 0)) {
        	// For example, an idUsagerServeur of 0 lands here. The views are then neither wired
        	// nor filled, and the fragment asks to be closed.
        	Log.e("etchetag", LOG_TAG + " / onCreateView: cleUsager is null in bundle --> should not happen ");
        	ActivityUtility.closeFragmentLevel(
        			(AppCompatActivity) getActivity(), 
        			fragmentLevel, 
        			fragmentLevel
			);        	
        }
        else {
        	retrieveGraphicalElements(rootView);
        	initListeners();
        	startDataRefresh();
        	
        	ActivityUtility.setFragmentRootViewWidth(rootView, getActivity(), 2);
        }
        
        return rootView;
    }

	
	@Override
	public void onPause() {
	    super.onPause();

	    // If a progress is displayed, we hide it
		if ((progressDialog != null) && (progressDialog.isShowing())) {
			// Dismissing on pause keeps the dialogs from outliving the visible screen. A running
			// task still ends later through the callbacks, whose isShowing checks then do nothing.
			progressDialog.dismiss();
		}
		if ((exitAlert != null) && (exitAlert.isShowing())) {
			exitAlert.dismiss();
		}
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mDossierInfirmierRetrieveAsyncTask != null) {
			// Detaches the listener so a task that finishes after destruction does not call back
			// into this fragment. The task itself is not cancelled here.
			mDossierInfirmierRetrieveAsyncTask.setOnRecuperationDossierInfirmierCompletedListener(null);
		}
	}

	
	@Override
	public void onResume() {
	    super.onResume();
	}
	
	
	/* *********************************
	 *           GRAPHICAL METHODS 
	 * ********************************* */

    private void retrieveGraphicalElements(View rootView) {
    	btTitle = rootView.findViewById(R.id.btTitle);
    	wvPlanDeSoin = rootView.findViewById(R.id.wvPlanDeSoin);
    	tvPlanDeSoinUpdateDate = rootView.findViewById(R.id.tvPlanDeSoinUpdateDate);
    	tvPlanDeSoinUpdateTime = rootView.findViewById(R.id.tvPlanDeSoinUpdateTime);
    	tvPlanDeSoinErreur = rootView.findViewById(R.id.tvPlanDeSoinErreur);
    	lytPlanDeSoinErreur = rootView.findViewById(R.id.lytPlanDeSoinErreur);
    }

    
    private void initListeners() {
    	if (btTitle != null) {
    		// The title button works as a close button for this fragment's level.
    		btTitle.setOnClickListener((v) -> {
		        ActivityUtility.closeFragmentLevel(
			        (AppCompatActivity) getActivity(), 
			    	fragmentLevel, 
			    	fragmentLevel
				);
	    	});
    	}
    	
    	if (wvPlanDeSoin != null) {
    	    wvPlanDeSoin.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true blocks navigation from links inside the care-plan HTML, so
                    // the WebView keeps the loaded content.
                    return true;
                }
            });
    	}
    }

    
    private void startDataRefresh() {
    	// Returns quietly if the fragment is already detached from its activity.
    	Context context = getActivity();
        if (context == null) {
	    	return;
	    }

    	Parameters parameters = Parameters.getInstance();

    	// We read in database if we need to update
    	ClassUsagerDataSource usagerDataSource = new ClassUsagerDataSource();
    	usagerDataSource.open();
    	ClassUsager usager = usagerDataSource.getUsagerByIdUsagerServeur(idUsagerServeur);
    	usagerDataSource.close();

    	// With no local user record, nothing is fetched or rendered, and the views keep their
    	// inflated state.
    	if (usager == null) {
    		return;
    	}

    	// A non-null task means a fetch is already running; this stops a second one from starting
    	// in parallel.
    	if (mDossierInfirmierRetrieveAsyncTask != null) {
    		// Task is already running --> exit
    		return;
    	}
    	else {
	   		long currentDate = DateUtility.getNowTimestampMs();
	   		long lastRefreshDate = usager.getCommentaireInfirmierRefreshDate();
	   		// The duration is read in minutes and turned into milliseconds. For example, 15 gives
	   		// 900000 ms; if the last refresh was 20 minutes ago, 1200000 > 900000 and a fetch
	   		// starts.
	   		long minRefreshDate = parameters.getDureeValiditeConstantes() * 60000L;

	   		// Update if needed...
	   		if ((currentDate - lastRefreshDate) > minRefreshDate) {
	   			
	   			// Show a progress dialog while refreshing
		        if ((progressDialog == null) || (!progressDialog.isShowing())) {

		        	progressDialog = new ProgressDialog(getActivity());
		            progressDialog.setTitle("Chargement des données");
		            progressDialog.setMessage("Chargement en cours...");
		            progressDialog.setCancelable(false);
		            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Annuler", new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                    // cancel() also fires the OnCancelListener below, which cancels the
		                    // task and closes the fragment.
		                    dialog.cancel();
		                    progressDialog = null;
		                }
		            });
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // If task is running --> we cancel task too...
                            if (mDossierInfirmierRetrieveAsyncTask != null) {
                                // The task field is not cleared here; the fragment is closed right
                                // after, so no new fetch is attempted.
                                mDossierInfirmierRetrieveAsyncTask.cancel(true);
                            }

                            ActivityUtility.closeFragmentLevel(
                                    (AppCompatActivity) getActivity(),
                                    fragmentLevel,
                                    fragmentLevel
                            );
                        }
                    });
		            progressDialog.show();
		        }

				mDossierInfirmierRetrieveAsyncTask = new AsyncTaskRecuperationDossierInfirmier(
						getActivity(),
						this,
						cleUsager,
						idUsagerServeur,
						idArcadFiche
				);
				// Only the nursing file is requested; the constants are left untouched.
				mDossierInfirmierRetrieveAsyncTask.setNeedConstantesRefresh(false);
				mDossierInfirmierRetrieveAsyncTask.setNeedDossierInfirmierRefresh(true);
				// The results come back through onTaskCompletedWithoutErrors or
				// onTaskCompletedWithErrors.
				mDossierInfirmierRetrieveAsyncTask.execute();
	   		}
	   		else {
	   			// The stored data is still within its validity window, so it is rendered without
	   			// contacting the server.
	   			refreshPlanDeSoin();
	   		}
    	}
    }

   
    private boolean isPlanDeSoinValide() {
        // Both an HTML text and a refresh date are required. An empty string, which
        // refreshPlanDeSoin stores when no plan exists, counts as invalid and leads to the error
        // layout.
        if (!TextUtils.isEmpty(htmlPlanDeSoinValue) && (datePlanDeSoinUpdate != null)) {
        	return true;
        }
        else {
        	return false;
        }
    }

    
    /*
     *  AsyncTaskRecuperationDossierInfirmier.OnRecuperationDossierInfirmierCompletedListener
     */ 
	@Override
	public void onTaskCompletedWithoutErrors() {
		Log.v("etcehtag", LOG_TAG + " / onTaskCompletedWithoutErrors");
		
		// Clearing the field lets the next startDataRefresh start a new fetch.
		mDossierInfirmierRetrieveAsyncTask = null;

    	// We hide the progressdialog
    	if ((progressDialog != null) && (progressDialog.isShowing())) {
    		progressDialog.dismiss();
    	}

    	refreshPlanDeSoin();
	}


	@Override
	public void onTaskCompletedWithErrors(AsyncTaskRecuperationDossierInfirmier.ErrorCode responseCode, String errorMessage) {
		Log.e("etcehtag", LOG_TAG + " / onTaskCompletedWithErrors");
		
		// Cleared first, so a later refresh can start a new fetch whatever happens to the dialogs
		// below.
		mDossierInfirmierRetrieveAsyncTask = null;

    	// We hide the progressdialog when the background task is done
    	if ((progressDialog != null) && (progressDialog.isShowing())) {
    		progressDialog.dismiss();
    	}
		progressDialog = null;

		// We know data was erroneous
		htmlPlanDeSoinValue = null;
	   	// Both values are reset, but refreshPlanDeSoin at the end reloads them from the database,
	   	// so any previously stored plan is shown again behind the dialog.
	   	datePlanDeSoinUpdate = null;

		// Check the context is still valid. It may not if the activity has been killed 
    	Context context = getActivity();
        // If the activity is gone, no dialog is built and the views are not refreshed.
        if (context == null) {
	    	return;
	    }

    	// Error handling along with a pop-up
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SimpleDialog);
        // The numeric code of the error is appended in parentheses after the server message.
        builder.setMessage(errorMessage + " (" + responseCode.intValue + ")")
		        .setTitle("Récupération impossible");
	
	    // Only a server error gives a non-cancellable dialog whose SORTIR button closes the
	    // fragment. Other errors leave a cancellable dialog, and the user stays on the stored
	    // data.
	    if (responseCode == AsyncTaskRecuperationDossierInfirmier.ErrorCode.SERVER_ERROR) {
		    builder.setPositiveButton("SORTIR", new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int id) {
		                    ActivityUtility.closeFragmentLevel(
		                        (AppCompatActivity) getActivity(), 
		                        fragmentLevel, 
		                        fragmentLevel
		                    );
		                }
		            });
		        builder.setCancelable(false);
	    }
	
	        exitAlert = builder.create();
        exitAlert.show();
        
        refreshPlanDeSoin();
	}


	/* 
	 * Functions
	 */
	private void refreshPlanDeSoin() {
        // Re-reads the user record because the retrieval task may have updated its refresh
        // timestamp.
        ClassUsagerDataSource usagerDataSource = new ClassUsagerDataSource();
    	usagerDataSource.open();
    	ClassUsager usager = usagerDataSource.getUsagerByIdUsagerServeur(idUsagerServeur);
    	usagerDataSource.close();

    	// Update the timestamp and force the GUI to show it
    	if (usager != null) {
        	datePlanDeSoinUpdate = new GregorianCalendar();
        	datePlanDeSoinUpdate.setTimeZone(DateUtility.getTimeZone());
        	// The shown date is the stored time of the last successful refresh, not the current
        	// time, and it uses the application's time zone.
        	datePlanDeSoinUpdate.setTimeInMillis(usager.getCommentaireInfirmierRefreshDate());
    	}
    	else {
        	datePlanDeSoinUpdate = null;
    	}


        ClassPlanDeSoinDataSource planDeSoinDataSource = new ClassPlanDeSoinDataSource();
    	planDeSoinDataSource.open();
    	ClassPlanDeSoin planDeSoin = planDeSoinDataSource.getPlanDeSoinForUsager(idUsagerServeur);
    	planDeSoinDataSource.close();

    	if (planDeSoin != null) {
            htmlPlanDeSoinValue = planDeSoin.getValue();
    	}
    	else {
            // An empty string instead of null still makes isPlanDeSoinValide return false, so a
            // missing plan shows the error layout.
            htmlPlanDeSoinValue = "";
    	}
        planDeSoinErrorMessage = null;
    	
        if (isPlanDeSoinValide()) {
    		lytPlanDeSoinErreur.setVisibility(View.GONE);
    		wvPlanDeSoin.setVisibility(View.VISIBLE);
    		
    		if (htmlPlanDeSoinValue != null) {
    			// The HTML is loaded with no base URL, so relative links and resources in it have
    			// nothing to resolve against.
    			wvPlanDeSoin.loadDataWithBaseURL(null, htmlPlanDeSoinValue, "text/html", "UTF-8", null);
    		}
    		
    		// We display the date of last refresh
    	    if (datePlanDeSoinUpdate != null) {
    	    	// The date and the time go to two separate TextViews, each formatted by
    	    	// DateUtility.
    	    	tvPlanDeSoinUpdateDate.setText("Mis à jour le " + DateUtility.getReadableDateStringFromGregorianCalendar(datePlanDeSoinUpdate));
    	    	tvPlanDeSoinUpdateTime.setText("à " + DateUtility.getReadableTimeStringFromGregorianCalendar(datePlanDeSoinUpdate));
    	    }
        }
    	else {
    		lytPlanDeSoinErreur.setVisibility(View.VISIBLE);
    		wvPlanDeSoin.setVisibility(View.GONE);

    		if (!TextUtils.isEmpty(planDeSoinErrorMessage)) {
        		tvPlanDeSoinErreur.setText(planDeSoinErrorMessage);
    		}
    		
	    	// This placeholder replaces any earlier date, and the time field is emptied so no
	    	// stale time remains.
	    	tvPlanDeSoinUpdateDate.setText("Donnée indisponible"); 
	    	tvPlanDeSoinUpdateTime.setText(""); 
    	}		
	}
}
