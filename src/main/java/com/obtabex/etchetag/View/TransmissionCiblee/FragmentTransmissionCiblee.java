package com.obtabex.etchetag.View.TransmissionCiblee;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.obtabex.etchetag.Model.ClassJob;
import com.obtabex.etchetag.Model.ClassParametersDisplayFunctionsDataSource;
import com.obtabex.etchetag.Model.ClassSalarie;
import com.obtabex.etchetag.Model.ClassSalarieDataSource;
import com.obtabex.etchetag.Model.ClassTransmissionCiblee;
import com.obtabex.etchetag.Model.ClassTransmissionCibleeDataSource;
import com.obtabex.etchetag.Model.ClassUsager;
import com.obtabex.etchetag.Model.ClassUsagerDataSource;
import com.obtabex.etchetag.Model.ClassZipDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService.JobSchedulerService;
import com.obtabex.etchetag.Tasks.AsyncTaskRecuperationTransmissionsCiblees;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.View.ActivityTransmissionCibleeChoixCible;
import com.obtabex.etchetag.View.ActivityTransmissionCibleeDetail;
import com.obtabex.etchetag.View.FragmentTransmissionCibleeDetail;
import com.obtabex.etchetag.View.TransmissionCibleeChoixCible.FragmentTransmissionCibleeChoixCible;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows the targeted-transmission list for one usager. On tablets its title bar is coloured and it
 * reloads the previous fragment level once a download finishes. Popup-menu items are routed
 * through onOptionsItemSelected.
 */
public class FragmentTransmissionCiblee extends Fragment
		implements ActivityUtility.RefreshableFragment, View.OnClickListener, AsyncTaskRecuperationTransmissionsCiblees.OnRecuperationTransmissionCibleesCompletedListener, PopupMenu.OnMenuItemClickListener {

	private static final String LOG_TAG = FragmentTransmissionCiblee.class.getSimpleName();
	
	@Nullable
	@BindView(R.id.btTitle) Button btTitle;
	@BindView(R.id.nom_prenom_usager) TextView nom_prenom_usager;
	@Nullable
	@BindView(R.id.btMenu) ImageButton btMenu;
	@BindView(R.id.liste_transmissions) ListView liste_transmissions;
	
	public final Handler handlerRefreshStatus = new Handler();

	private int fragmentLevel = -1;

	private String cleUsager=null;
	private Long idUsagerServeur=null;
	private AdapterTransmissionCibleeList adapterTransmissionCiblee;
	private ClassTransmissionCiblee transmissionCibleeSelected = null;
	private ProgressDialog mProgressDialog;
	private Timer mTimer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_transmission_ciblee, container, false);
		ButterKnife.bind(this, rootView);
		
		setHasOptionsMenu(true);
		
		AppCompatActivity activity = (AppCompatActivity)getActivity();
		// on affiche le libelle des transmissions ciblees dans la barre des taches
		Parameters p = Parameters.getInstance();
		if(btTitle != null){
			btTitle.setText("< "+p.getRenameTC());
		} else {
			activity.setTitle(p.getRenameTC());
		}
		// on lit le parametre envoyé
		cleUsager = null;
		idUsagerServeur = null;
		Bundle objectBundle;

		// On a phone the usager comes from the activity intent extras; on a tablet it comes from
		// the fragment arguments.
		if(!ActivityUtility.isTablet(activity))
		{
			Bundle extras = activity.getIntent().getExtras();
			objectBundle = extras;
			// cle de l'usager recu
			if (extras ==null || !extras.containsKey("cleUsager")) {
			} else {
				cleUsager = activity.getIntent().getStringExtra("cleUsager");
			}
			// id de l'usager recu
			if (extras ==null || !extras.containsKey("idUsagerServeur")) {
			} else {
				// The default of 0 is never used, because the key was checked just above.
				idUsagerServeur = activity.getIntent().getLongExtra("idUsagerServeur", 0);
			}
		}
		else {
			objectBundle = getArguments();

			// cle de l'usager serveur recu
			if(objectBundle != null){
				cleUsager = objectBundle.getString("cleUsager");
				idUsagerServeur = objectBundle.getLong("idUsagerServeur");
			}

			// on changer la couleur
			RelativeLayout mbandeau = (RelativeLayout) rootView.findViewById(R.id.titlebar);
			ClassParametersDisplayFunctionsDataSource displayFunctionsDataSource = new ClassParametersDisplayFunctionsDataSource();
			displayFunctionsDataSource.open();
			int icolor  = displayFunctionsDataSource.getDisplayFunctionByName("journalTc").getColor();
			mbandeau.setBackgroundDrawable(new ColorDrawable(icolor));
			displayFunctionsDataSource.close();

		}
		// On a tablet getLong returns 0 when the key is missing, so this is only null when there
		// are no arguments at all. fragmentLevel is still -1 here because fragment_level is read
		// below.
		if (idUsagerServeur==null) {
			Log.e("etchetag", LOG_TAG+" / onCreateView : cleUsager not found in bundle --> should not happen");
			// on ferme simplement le fragment
			ActivityUtility.closeFragmentLevel(activity, fragmentLevel, fragmentLevel);
			return rootView;
		}

		// niveau de fragment (initialise à -1)
		if (objectBundle ==null || !objectBundle.containsKey("fragment_level")) {
		} else {
			// On a phone fragment_level comes from the intent extras; on a tablet it comes from
			// the arguments.
			fragmentLevel = objectBundle.getInt("fragment_level");
		}
		
		retrieveUsagerInfos();

		ActivityUtility.setFragmentRootViewWidth(rootView, getActivity(), 2);

		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//Menu dropdown
		switch (item.getItemId()) {
			case R.id.action_charger_3_mois:
				showDownloadInProgress(3);
				return true;
			case R.id.action_charger_6_mois:
				showDownloadInProgress(6);
				return true;
			case R.id.action_charger_9_mois:
				showDownloadInProgress(9);
				return true;
			case R.id.action_charger_tout:
				// The "tout" entry asks for 1000 months, about 83 years of transmissions.
				showDownloadInProgress(1000);
				return true;
			case R.id.action_add:
				onBtAddClick();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void retrieveUsagerInfos() {
		// récupération du nom et prénom de l'usager grâce à l'id envoyé
		ClassUsagerDataSource usagerDataSource = new ClassUsagerDataSource();
		usagerDataSource.open();
		ClassUsager usager = usagerDataSource.getUsagerByIdUsagerServeur(idUsagerServeur);
		usagerDataSource.close();
		// Shown when no local usager matches idUsagerServeur.
		String nomPrenomUsagerStr = "Inconnu";
		if (usager != null) {
			nomPrenomUsagerStr = usager.getNomPrenomLibelle();
		}
		nom_prenom_usager.setText(nomPrenomUsagerStr);
		
		// et la liste des transmissions ciblees
		adapterTransmissionCiblee = new AdapterTransmissionCibleeList(getActivity(), idUsagerServeur);
		adapterTransmissionCiblee.setOnClickListener(this);
		liste_transmissions.setAdapter(adapterTransmissionCiblee);
	}

	private void showDownloadInProgress(int nbMonth) {
		// on affiche un ring d'attente
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage("Téléchargement des transmissions ciblées ...");
		mProgressDialog.setTitle("Veuillez Patienter ...");
		mProgressDialog.setCanceledOnTouchOutside(false);

		// Annuler only hides the dialog. The task still runs and its success or error callback
		// still fires.
		mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Annuler",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// on affiche le ring
		mProgressDialog.show();

		// The result comes back through onRecuperationCompletedSuccess or
		// onRecuperationCompletedError.
		AsyncTaskRecuperationTransmissionsCiblees newTask = new AsyncTaskRecuperationTransmissionsCiblees(getActivity(), idUsagerServeur, nbMonth);
		newTask.setListener(this);
		newTask.execute();

	}

	@Optional
	@OnClick(R.id.btTitle)
	public void onTitleClick(View view) {
		AppCompatActivity activity = (AppCompatActivity) getActivity();
		// on ferme le niveau actuel de fragment
		ActivityUtility.closeFragmentLevel(activity, fragmentLevel, fragmentLevel);
	}

	@Optional
	@OnClick(R.id.btMenu)
	public void onShowMenuClick(View v) {
		PopupMenu popup = new PopupMenu(getActivity(), v);

		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.actionbar_menu_transmission_ciblee_large, popup.getMenu());
		popup.show();
		popup.setOnMenuItemClickListener(this);
	}

	private void startProgressDialogRefresh() {
		// Cancel any earlier timer so that only one polling loop is ever active.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handlerRefreshStatus.post(runnableRefreshStatus);
			}
		}, 5000L, 5000L);
	}

	private void closeProgressDialog() {
		//Close the progress dialog
		if (mProgressDialog != null) mProgressDialog.dismiss();
		stopRingDialogRefresh();
	}

	private void stopRingDialogRefresh() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}

	public final Runnable runnableRefreshStatus = new Runnable() {
		@Override
		public void run() {
			// Any exception is only logged; the timer keeps posting this check every 5 s until
			// closeProgressDialog stops it.
			try {
				if (mProgressDialog == null) {
					stopRingDialogRefresh();
					refreshFragment();
					return;
				}
				// si le nombre de zips à downaloader est à 0 on enleve le ring progress ...
				ClassZipDataSource  zipsource = new ClassZipDataSource();
				zipsource.open();
				int nbZipsEnCours = zipsource.getZipToDownloadCount();
				zipsource.close();
				// Polling ends only when no zip is left to download. A count of zero or below
				// closes the dialog and refreshes the list.
				if(nbZipsEnCours <= 0) {
					Log.v("etchetag", LOG_TAG + " /synchronisation transmissions ciblées: plus de fichiers à télécharger");
					closeProgressDialog();
					refreshFragment();
					if(getActivity() != null
							&& ActivityUtility.isTablet(getActivity())) {
						// on reaffiche le niveau de fragment precedent et ceux d'apres si besoin
						ActivityUtility.needFragmentRefresh(fragmentLevel - 1, (AppCompatActivity)getActivity());
					}
				}
			} catch (Exception e) {
				Log.v("etchetag", "progress dialog catch : "+e);
			}
		}
	};
	
	/**
	 * Does nothing once the fragment is detached, since the timer callback can still arrive after
	 * that.
	 */
	public void refreshListeTransmissions() {
		// si le fragment n'est plus attaché on ne fait rien
		if (getActivity() == null) {
			return;
		}
		if (adapterTransmissionCiblee!=null) {
			adapterTransmissionCiblee.refreshWithIdUsagerServeur(idUsagerServeur);
		}
	}
	
	private void showDetailForCleTransCibleeAppliExt(long idTc) {
		// on affiche le détail de la transmission ciblee selectionnee
		Bundle objectbunble = new Bundle();
		objectbunble.putLong("idTc", idTc);
		ActivityUtility.showFragmentWithBundle(objectbunble,
				(AppCompatActivity)getActivity(), ActivityTransmissionCibleeDetail.class,
				FragmentTransmissionCibleeDetail.class, false, true, fragmentLevel + 1, true);
	}
	
	private void cloturerTransmissionCiblee(long id) {
		// Ids of zero or below are rejected before any database access.
		if(id <= 0) {
			Log.e("etchetag", LOG_TAG+" / cloturerTransmissionCiblee : id invalide --> should not happen");
			return;
		}
		Parameters parameters = Parameters.getInstance();
		
		// récuperer les infos du salarie connecté
		ClassSalarieDataSource salarieDataSource = new ClassSalarieDataSource();
		salarieDataSource.open();
		ClassSalarie me = salarieDataSource.getSalarieByCle(parameters.getIdentifier());
		salarieDataSource.close();

		// la clôture de la transmission ciblee
		ClassTransmissionCibleeDataSource tcDataSource = new ClassTransmissionCibleeDataSource();
		tcDataSource.open();
		// The close is recorded under the name of the connected salarie, looked up by the
		// identifier in Parameters.
		tcDataSource.cloturerTransmissionById(id, me != null ? me.getNom() : "", me != null ? me.getPrenom() : "");
        tcDataSource.close();
	        
	    // rafraichir la liste des transmissions ciblees
	    refreshListeTransmissions();

		// planification du job
		ClassJob lJob = new ClassJob(ClassJob.JOB_TYPE_JSON_UPLOAD,false, 1);	
		JobSchedulerService.schedule(lJob, JobSchedulerService.SCHEDULE_MODE_UPDATE, getActivity());
	}

	/**
	 * Clears any highlighted row before the target-choice screen opens one level deeper.
	 */
	public void onBtAddClick() {
		// on affiche le sous fragment de sélection de la transmission cible a associee
		transmissionCibleeSelected = null;

		// adaptation du layout à la selection
		if (adapterTransmissionCiblee != null) {
			adapterTransmissionCiblee.setTransmissionCibleeSelected(null);
		}

		Bundle objectbunble = new Bundle();
		objectbunble.putString("cleUsager", cleUsager);
		// putLong unboxes idUsagerServeur, so this needs a non-null id.
		objectbunble.putLong("idUsagerServeur", idUsagerServeur);

		ActivityUtility.showFragmentWithBundle(objectbunble, (AppCompatActivity) getActivity(), ActivityTransmissionCibleeChoixCible.class, FragmentTransmissionCibleeChoixCible.class, false, true, fragmentLevel + 1, true);
	}
	
	@Override
	public void onClick(final View v) {
		Log.v("etchetag", LOG_TAG+" / onClick ");
		Object oInfo = v.getTag(R.id.id_info);
		Object oType = v.getTag(R.id.id_type);
		// The adapter tags each clickable view with the transmission (id_info) and an action code
		// (id_type). Clicks without both tags, or with a code other than 1 or 2, are ignored.
		if ((oInfo instanceof ClassTransmissionCiblee) && (oType instanceof Integer)) {
			ClassTransmissionCiblee tc = (ClassTransmissionCiblee)oInfo;
			final long id = tc.getId();
			final Integer type = (Integer)oType;
			// 1 : affichage du détail, 2 : clôture
			switch (type) {
				case AdapterTransmissionCibleeList.ACTION_SHOW : 
					// Keeps the row highlighted while its detail is shown, until
					// onSubFragmentClosed clears it.
					transmissionCibleeSelected = tc;
					adapterTransmissionCiblee.setTransmissionCibleeSelected(transmissionCibleeSelected);
					showDetailForCleTransCibleeAppliExt(id);
					break;
				case AdapterTransmissionCibleeList.ACTION_CLOTURER : 
					// creation de la boite de dialogue
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SimpleDialog);
					builder.setMessage("Cloturer la transmission ciblée '"+tc.getLibelleCible()+"'")
							.setTitle("Cloturer");

					// ajout du bouton 'Cloturer'
					builder.setPositiveButton("Cloturer", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// action a realiser si click 'sur Cloturer' dans la boite de dialogue
							cloturerTransmissionCiblee(id);
							// on dit que le fragment parent doit etre rafraichi
							ActivityUtility.needFragmentRefresh(-1, (AppCompatActivity)getActivity());
						}
					});
					
					// ajout du bouton 'Annuler'
					builder.setNegativeButton("Annuler", null);
					
					// creation de l'AlertDialog
					AlertDialog confirmDialog = builder.create();
					confirmDialog.show();
					break;
				default:
					break;
			}
		}
	}
	
	/** This function will be automatically called when fragment is back again on top of pile (after subwindow close) */
	@Override
	public void onResume()
	{
		super.onResume();
		// Reloads the list each time the fragment comes back on top, for example after a detail or
		// choice screen closes.
		refreshFragment();
	}
	
	/** Callback functions that should be called from activity when a sub fragment window is closed */
	@Override
	public void onSubFragmentClosed()
	{
		// on reset la transmission cible selectionnee pour dire qu'il n'y a rien
		transmissionCibleeSelected = null;
		// adaptation du layout à la selection
		if (adapterTransmissionCiblee != null) {
			adapterTransmissionCiblee.setTransmissionCibleeSelected(null);
		}
	}


	@Override
	public void refreshFragment() {
		refreshListeTransmissions();
	}

	/**
	 * With no zips pending the dialog closes at once. Otherwise the zip download runs as a
	 * scheduled job, and the 5 s polling decides when to close the dialog.
	 */
	@Override
	public void onRecuperationCompletedSuccess() {
		// on regarde le status des fichiers zip qu'il faut recuperer
		ClassZipDataSource  zipsource = new ClassZipDataSource();
		zipsource.open();
		int nbZipsEnCours = zipsource.getZipToDownloadCount();
		zipsource.close();
		if(nbZipsEnCours <= 0) {
			closeProgressDialog();
			return;
		}
		// si le fragment n'est plus attaché on ne fait rien
		if (getActivity() == null) {
			return;
		}
		// téléchargement des zips
		ClassJob lJob = new ClassJob(ClassJob.JOB_TYPE_JSON_DOWNLOAD,false, 1);
		JobSchedulerService.schedule(lJob, JobSchedulerService.SCHEDULE_MODE_UPDATE, getActivity());
		Log.v("etchetag", LOG_TAG+"/RecuperationTransmissionsCiblees success");
		// on affiche le ring d'attente en fond
		startProgressDialogRefresh();
	}

	@Override
	public void onRecuperationCompletedError() {
		//En cas d'erreur
		if (mProgressDialog != null) mProgressDialog.dismiss();
		if (getActivity() != null) {
			// creation de la boite de dialogue
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("Impossible de récupérer les transmissions ciblées");
			builder.setNegativeButton(R.string.ok, null);
			AlertDialog dialog = builder.create();
			dialog.show();
			Log.v("etchetag", LOG_TAG+"/RecuperationTransmissionsCiblees error");
		}
	}

	@Override
	public void onDestroy() {
		stopRingDialogRefresh();
		handlerRefreshStatus.removeCallbacks(runnableRefreshStatus);
		super.onDestroy();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// The popup menu reuses the action-bar handler, so both menus behave the same.
		return onOptionsItemSelected(item);
	}


}
