/*
 * Shows the extra entries ("compléments") of one planning and of its linked previous and next
 * plannings, one list each, and lets the user edit and sign them. onCreateView reads the planning
 * key from the activity extras on phones or from the fragment arguments on tablets, binds the
 * views, then calls initData, which loads the three plannings and fills each list through
 * initDataForPlanning. Tapping a row goes to onEditComplementClick, which picks a string, list,
 * time or numeric dialog from the complement type. Each dialog listener checks the isPrevi lock
 * again, saves through mPlanningDS, refreshes the matching list and may open the signature dialog.
 * mPlanningDS is opened and closed around each use, and mComplementAsToSign carries the record id
 * from onSignatureButtonClick to onSignatureSaved or onCancel.
 */
package com.obtabex.etchetag.View.Complement;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obtabex.etchetag.Model.ClassComplement;
import com.obtabex.etchetag.Model.ClassComplementDataSource;
import com.obtabex.etchetag.Model.ClassComplementListe;
import com.obtabex.etchetag.Model.ClassComplementListeDataSource;
import com.obtabex.etchetag.Model.ClassComplementPlanningAs;
import com.obtabex.etchetag.Model.ClassPlanPrevi;
import com.obtabex.etchetag.Model.ClassPlanPreviDataSource;
import com.obtabex.etchetag.Model.ClassPlanning;
import com.obtabex.etchetag.Model.ClassPlanningDataSource;
import com.obtabex.etchetag.Model.ClassTournee;
import com.obtabex.etchetag.Model.ClassTourneeDataSource;
import com.obtabex.etchetag.Model.ClassUsager;
import com.obtabex.etchetag.Model.ClassUsagerDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.View.Dialog.DialogComplementListWithSubInput;
import com.obtabex.etchetag.View.Dialog.DialogNumericInput;
import com.obtabex.etchetag.View.Dialog.DialogStringInput;
import com.obtabex.etchetag.View.Dialog.SignatureDialogFragment;

import java.io.File;
import java.util.List;

/**
 * Acts as the adapter's signature-button callback and as the signature dialog's listener, so both
 * routes to signing end in onSignatureSaved or onCancel.
 */
public class FragmentSaisiesComplementaires extends Fragment implements AdapterSaisiesComplementaires.OnSignatureButtonClick, SignatureDialogFragment.SignatureDialogListener {
	private static final String LOG_TAG = FragmentSaisiesComplementaires.class.getSimpleName();
	private View root = null;
	private ListView mListPreviousComplements;
	private ListView mListCurrentComplements;
	private ListView mListNextComplments;
	private ClassPlanningDataSource mPlanningDS;
	private LinearLayout mCurrentLayout;
	private LinearLayout mPreviousLayout;
	private LinearLayout mNextLayout;
	/**
	 * Key of the planning shown in the centre list; it stays null when the bundle lacks the entry.
	 */
	private String mClePlanPlanningAppliExt;
	private Button mBtTitle;
	private RelativeLayout mStatus;
	private TextView mTextUsager;
	private TextView mTextDebut;
	private TextView mTextFin;
	private TextView mTextFinLibelle;
	private ClassPlanning mCurrentPlanning;
	private ClassPlanning mPreviousPlanning;
	private ClassPlanning mNextPlanning;
	/**
	 * Position of this fragment in the stacked fragment layout; it is used to close this level and
	 * to ask level minus one to refresh.
	 */
	private int mFragmentLevel;
	private Context mContext;
	/**
	 * Id of the planning/complement record waiting for a signature; set before the signature
	 * dialog opens and reset to -1 after a save or a cancel.
	 */
	private long mComplementAsToSign;
	@Override
	public View onCreateView(final LayoutInflater vInflater, final ViewGroup mContainer, Bundle mSavedInstanceState) {
		super.onCreate(mSavedInstanceState);

		root = vInflater.inflate(R.layout.fragment_saisies_complementaires, mContainer, false);
		FragmentActivity activity = getActivity();
		mContext = getActivity();
		Bundle lObjectBundle = null;

		// Phones get their data from the hosting activity's intent, tablets from this fragment's
		// arguments.
		if(!ActivityUtility.isTablet(activity)) {
			lObjectBundle = activity.getIntent().getExtras();
		} else {
			lObjectBundle = getArguments();
		}

		if (lObjectBundle != null) {

			if (lObjectBundle.containsKey("fragment_level")) {
				mFragmentLevel = lObjectBundle.getInt("fragment_level");
			}
			if (lObjectBundle.containsKey(ActivitySaisiesComplementaires.CLE_ID_SAISIES_COMPLEMENTAIRES)) {

				mClePlanPlanningAppliExt = lObjectBundle
						.getString(ActivitySaisiesComplementaires.CLE_ID_SAISIES_COMPLEMENTAIRES);
			}
		}

		Log.v("etchetag", LOG_TAG + " For plan with key : " + mClePlanPlanningAppliExt);
		// Views must be bound before initData, which sets their visibility and text; listeners are
		// attached last.
		retrieveGraphicalElements(root);
		initData();
		initListeners();
		ActivityUtility.setFragmentRootViewWidth(root, activity, 2);

		return root;
	}

	/**
	 * Returns true only when a list was filled: false when the planning is null or when no
	 * complement matches its planning type and user. The caller hides the section on false. Needs
	 * mPlanningDS to be open already and mCurrentPlanning to be set, since both are used here.
	 */
	private boolean initDataForPlanning(@Nullable ClassPlanning vPlanning, @NonNull ListView vListView) {
		if (vPlanning == null) {
			return false;
		}
		List<ClassComplementPlanningAs> lCpAsList = null;
		// A planning without a key leaves the record list null, and that null is passed to the
		// adapter as is.
		if(vPlanning.getClePlanPlanningAppliExt() != null){
			lCpAsList = mPlanningDS.getComplementPlanningAsByPlanning(vPlanning.getClePlanPlanningAppliExt());
		}

		ClassUsagerDataSource lUsagerDS = new ClassUsagerDataSource();
		lUsagerDS.open();
		// The user always comes from mCurrentPlanning, so the previous and next lists are filtered
		// by the current planning's user too.
		ClassUsager lUsager = lUsagerDS.getUsagerByIdUsagerServeur(mCurrentPlanning.getIdUsagerServeur());
		lUsagerDS.close();

		ClassComplementDataSource lComplementDS = new ClassComplementDataSource();
		lComplementDS.open();
		List<ClassComplement> lComplementList = lComplementDS
				.getAllComplementsByTypePlanningAndUsagerAuth(vPlanning.getTypePlanning(), lUsager);
		lComplementDS.close();
		Parameters lParams = Parameters.getInstance();
		
		if ((lComplementList == null) || (lComplementList.size() == 0)) {
			return false;
		}
		else {
			AdapterSaisiesComplementaires lAdapter = new AdapterSaisiesComplementaires(mContext, lComplementList,
					vPlanning, lCpAsList, this);
			vListView.setAdapter(lAdapter);
			// Row click: editing opens only when the current planning has a key and
			// isDureeSaisieComplementaireDepassee returns more than 0 for the tapped complement
			// against the configured duration. Any other result shows the "time exceeded" alert.
			// The check always uses mCurrentPlanning, even in the previous and next lists.
			vListView.setOnItemClickListener((parent, view, position, id) -> {
				ClassComplement iComplement = lComplementList.get(position);

				ClassTourneeDataSource tourneeDataSource = new ClassTourneeDataSource();
				tourneeDataSource.open();
				tourneeDataSource.getOpenedGenericTourneeByTypes(new int[] { ClassTournee.TYPE_TOURNEE });
				tourneeDataSource.close();

				if ((mCurrentPlanning.getClePlanPlanningAppliExt()!= null) && iComplement.isDureeSaisieComplementaireDepassee(mCurrentPlanning, lParams.getDureeSaisieComplement()) > 0) {
					Log.v("etchetag", LOG_TAG + " Signature yes " + iComplement.isDureeSaisieComplementaireDepassee(mCurrentPlanning, lParams.getDureeSaisieComplement()));
					// The adapter's planning is the one this list was built for, so edits are
					// saved against that planning.
					onEditComplementClick(lAdapter.getPlanning(), lComplementList.get((int) id));
				} else {
					Log.v("etchetag", LOG_TAG + " Signature no " + iComplement.isDureeSaisieComplementaireDepassee(mCurrentPlanning, lParams.getDureeSaisieComplement()));
					createAlertModifExpired();
				}

			});
			// The height is computed from the rows, so it has to run after the adapter is set.
			ActivityUtility.setListViewHeightBasedOnChildren(vListView);
			return true;
		}
	}

	/**
	 * Opens mPlanningDS once for the whole load; initDataForPlanning reads through it without
	 * opening it, so those calls must stay between this open and the close at the end.
	 */
	private void initData() {
		if (mPlanningDS == null) {
			mPlanningDS = new ClassPlanningDataSource();
		}

		mPlanningDS.open();
		mCurrentPlanning = mPlanningDS.getPlanningByClePlanningAppliExt(mClePlanPlanningAppliExt);
		if (initDataForPlanning(mCurrentPlanning, mListCurrentComplements)) {
			mCurrentLayout.setVisibility(View.VISIBLE);
		} else {
			mCurrentLayout.setVisibility(View.GONE);
		}
		// Previous and next are found through keys stored on the current planning, so
		// mCurrentPlanning must not be null from here on.
		mPreviousPlanning = mPlanningDS.getPlanningByClePlanningAppliExt(mCurrentPlanning.getLinkedClePlanningPrevious());
		if (initDataForPlanning(mPreviousPlanning, mListPreviousComplements)) {
			mPreviousLayout.setVisibility(View.VISIBLE);
		} else {
			mPreviousLayout.setVisibility(View.GONE);
		}

		mNextPlanning = mPlanningDS.getPlanningByClePlanningAppliExt(mCurrentPlanning.getLinkedClePlanningNext());
		if (initDataForPlanning(mNextPlanning, mListNextComplments)) {
			mNextLayout.setVisibility(View.VISIBLE);
		} else {
			mNextLayout.setVisibility(View.GONE);
		}

		// With no end date, the end fields are hidden (kept in the layout as INVISIBLE) and the
		// status bar is orange; otherwise the end time is shown and the bar is green.
		if (TextUtils.isEmpty(mCurrentPlanning.getDateFin())) {
			mTextFin.setVisibility(View.INVISIBLE);
			mTextFinLibelle.setVisibility(View.INVISIBLE);
			mStatus.setBackgroundColor(getResources().getColor(R.color.orange));
		} else {
			mTextFin.setVisibility(View.VISIBLE);
			mTextFinLibelle.setVisibility(View.VISIBLE);
			// Each colon becomes "h", so a readable time of "14:30" is shown as "14h30".
			mTextFin.setText(DateUtility.getReadableTimeStringFromDate(
					DateUtility.getDateFromString(mCurrentPlanning.getDateFin())).replace(":", "h"));
			mStatus.setBackgroundColor(getResources().getColor(R.color.green));
		}
		mTextDebut.setText(DateUtility.getReadableTimeStringFromDate(
				DateUtility.getDateFromString(mCurrentPlanning.getDateDeb())).replace(":", "h"));
		mTextUsager.setText(mPlanningDS.getUsagerNameFromClePlanPlanningAppliExt(mClePlanPlanningAppliExt));

		mPlanningDS.close();
	}


	private void initListeners() {
		if (mBtTitle != null) {
			mBtTitle.setOnClickListener((View vView)-> {
				AppCompatActivity activity = (AppCompatActivity)getActivity();
				ActivityUtility.closeFragmentLevel(activity, mFragmentLevel, mFragmentLevel);
			});
		}
	}

	private void retrieveGraphicalElements(View vContainer) {
		mListPreviousComplements = vContainer.findViewById(R.id.previous_planning);
		mListCurrentComplements = vContainer.findViewById(R.id.current_planning);
		mListNextComplments = vContainer.findViewById(R.id.next_planning);
		mCurrentLayout = vContainer.findViewById(R.id.current_layout);
		mPreviousLayout = vContainer.findViewById(R.id.previous_layout);
		mNextLayout = vContainer.findViewById(R.id.next_layout);
		mBtTitle = vContainer.findViewById(R.id.btTitle);
		mStatus = vContainer.findViewById(R.id.status);
		mTextUsager = vContainer.findViewById(R.id.txtUsager);
		mTextDebut = vContainer.findViewById(R.id.txtDebut);
		mTextFin = vContainer.findViewById(R.id.txtFin);
		mTextFinLibelle = vContainer.findViewById(R.id.libelleFin);
	}

	/**
	 * Reads the complement again by id so the lock check and the type use the stored values. A
	 * locked forecast value shows the "not possible" alert. Otherwise the type picks the dialog:
	 * km uses step 100 with 3 digits, decimal and amount use step 1 with 2 digits, integer and
	 * meal count use step 1 with 0 digits. Any other type does nothing.
	 */
	public void onEditComplementClick(ClassPlanning vPlanning, ClassComplement vComplementForId) {
		if ((vPlanning == null) || (vComplementForId == null)) {
			Log.v("etchetag", "cle planning ou id complement erreur. ");
			return;
		}
		ClassComplementDataSource lComplementDS = new ClassComplementDataSource();
		lComplementDS.open();
		ClassComplement vComplement = lComplementDS.getComplementById(vComplementForId.getId());
		lComplementDS.close();
		if (isPrevi(vComplement, vPlanning)) {
			Log.v("etchetag", LOG_TAG + " 1 ");
			createAlertModifNotPossible();

		} else {
			switch (vComplement.getType()) {
				case ClassComplement.TYPE_KM:
					showNumericDialogSaisie(vPlanning, vComplement, 100, 3);
					break;
				case ClassComplement.TYPE_DUREE:
					showTimeDialogSaisie(vPlanning, vComplement);
					break;
				case ClassComplement.TYPE_LISTE:
					showListDialogSaisie(vPlanning, vComplement);
					break;
				case ClassComplement.TYPE_DECIMAL:
					showNumericDialogSaisie(vPlanning, vComplement, 1, 2);
					break;
				case ClassComplement.TYPE_ENTIER:
					showNumericDialogSaisie(vPlanning, vComplement, 1, 0);
					break;
				case ClassComplement.TYPE_CHAINE:
					showStringDialogSaisie(vPlanning, vComplement);
					break;
				case ClassComplement.TYPE_MONTANT:
					showNumericDialogSaisie(vPlanning, vComplement, 1, 2);
					break;
				case ClassComplement.TYPE_NOMBRE_REPAS:
					showNumericDialogSaisie(vPlanning, vComplement, 1, 0);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Text entry for a string complement; the title falls back to a fixed label when the
	 * complement has none.
	 */
	public void showStringDialogSaisie(ClassPlanning vPlanning, ClassComplement vComplement) {
		DialogStringInput lDialogStringInput = new DialogStringInput();

		if (vComplement.getLibelle() != null) {
			lDialogStringInput.setTitle(vComplement.getLibelle());
		} else {
			lDialogStringInput.setTitle("Saisie du complément");
		}

		mPlanningDS.open();
		ClassComplementPlanningAs lComplementPlanningAs = mPlanningDS
				.getComplementPlanningAsByPlanningKeyAndComplementKey(vComplement.getId(),
						vPlanning.getClePlanPlanningAppliExt());
		mPlanningDS.close();

		String lOldString = null;

		// The saved text is used when it is not empty, otherwise the forecast text; for example a
		// saved "" with a forecast "abc" shows "abc". Without a record, the text stays null.
		if (lComplementPlanningAs != null) {
			if (TextUtils.isEmpty(lComplementPlanningAs.getValString())) {
				if (lComplementPlanningAs.getValStringPrevi() != null) {
					lOldString = lComplementPlanningAs.getValStringPrevi();
				}
			} else {
				lOldString = lComplementPlanningAs.getValString();
			}
		}
		// Set only when the complement uses signatures and the existing record already has a
		// non-empty signature path. The listener reads it back to decide on the warning.
		lDialogStringInput.setHasSignature(vComplement.getOptionSignature() != ClassComplement.SIGNATURE_NON
				&& (lComplementPlanningAs != null
						&& !TextUtils.isEmpty(lComplementPlanningAs.getSignaturePath())));
		lDialogStringInput.setInitialText(lOldString);
		// The complement is read again at save time, so the lock check uses what is stored when OK
		// is pressed and not what was stored when the dialog opened.
		lDialogStringInput.setListener((inputText) -> {
					ClassComplementDataSource lComplementDS = new ClassComplementDataSource();
					lComplementDS.open();
					ClassComplement vComplementUpdate = lComplementDS.getComplementById(vComplement.getId());
					lComplementDS.close();
					if (isPrevi(vComplementUpdate, vPlanning)) {
						Log.v("etchetag", LOG_TAG + " 2 ");
						createAlertModifNotPossible();
					} else {
						mPlanningDS.open();
						long idCompPlaning = mPlanningDS.insertOrUpdateComplementPlanningAs(vComplementUpdate,
								vPlanning.getClePlanPlanningAppliExt(), inputText);
						mPlanningDS.close();
						// The list is refreshed before any signature dialog opens, so the saved
						// value is already shown behind it.
						refreshDataOnChangeOfComplement(vPlanning.getClePlanPlanningAppliExt());
						// A required signature opens the signature dialog as non-cancelable, and
						// only when the save returned a positive record id.
						if ((vComplement.getOptionSignature() == ClassComplement.SIGNATURE_OBLIGATOIRE) && (idCompPlaning > 0)) {
							onSignatureButtonClick(idCompPlaning, vComplement.getLibelle(), false);
						}
						// When the record had a signature and signing is not required, this shows
						// a warning that the signature will be removed; this block only shows the
						// message.
						if (lDialogStringInput.isHasSignature() && (vComplement.getOptionSignature() != ClassComplement.SIGNATURE_OBLIGATOIRE)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.SimpleDialog);
							builder.setMessage("La signature de ce complément va être supprimée.")
									.setTitle("Attention.");
							builder.setPositiveButton(R.string.ok, (dialog, id) -> {
							});
							builder.setCancelable(false);
							AlertDialog dialog = builder.create();
							dialog.show();
						}
					}


		});

		lDialogStringInput.show(this.getActivity().getSupportFragmentManager(), "");

	}

	/**
	 * List entry with an optional sub-value. If the list of choices for the complement is null, it
	 * returns without a dialog; an empty list still opens one.
	 */
	public void showListDialogSaisie(ClassPlanning vPlanning, ClassComplement vComplement) {

		//ici recupere la list de donnée avec l'id du complement
		ClassComplementListeDataSource complementListeDataSource = new ClassComplementListeDataSource();
		complementListeDataSource.open();
		List<ClassComplementListe> testListe = complementListeDataSource.getComplementListByComplementId(vComplement.getId());
		complementListeDataSource.close();
		if(testListe == null){
			return;
		}
		DialogComplementListWithSubInput dialogListInput = new DialogComplementListWithSubInput();

		mPlanningDS.open();
		ClassComplementPlanningAs lComplementPlanningAs = mPlanningDS
				.getComplementPlanningAsByPlanningKeyAndComplementKey(vComplement.getId(),
						vPlanning.getClePlanPlanningAppliExt());
		mPlanningDS.close();

		ClassComplementListe lSelectedComplementListe = null;

		float lOldValue = vComplement.getMinVal();
		String lOldString = "";

		// The saved choice id is used when it is above 0, otherwise the forecast id; for example a
		// saved 0 and a forecast 7 preselects item 7.
		if (lComplementPlanningAs != null) {
			long lIdListe;
			if (lComplementPlanningAs.getComplementListeId() <= 0) {
				lIdListe = lComplementPlanningAs.getComplementListeIdPrevi();
			} else {
				lIdListe = lComplementPlanningAs.getComplementListeId();
			}

			ClassComplementListeDataSource lComplementListeDS = new ClassComplementListeDataSource();
			lComplementListeDS.open();
			lSelectedComplementListe = lComplementListeDS.getComplementListeById(lIdListe);
			lComplementListeDS.close();

			// When the forecast choice is used, its toString label is copied onto the in-memory
			// record only; nothing is written here.
			if ((lComplementPlanningAs.getComplementListeId() <= 0) && (lSelectedComplementListe != null)) {
				lComplementPlanningAs.setComplementListLibelle(lSelectedComplementListe.toString());
			}

			// A string sub-type uses the saved text unless it is empty, then the forecast text.
			// Numeric sub-types use the saved float unless it is negative, so a saved 0 stays 0
			// while -1 falls back to the forecast, e.g. 3.5.
			if (vComplement.getSubType() == ClassComplement.TYPE_CHAINE) {
				lOldString = TextUtils.isEmpty(lComplementPlanningAs.getValString())
						? lComplementPlanningAs.getValStringPrevi()
						: lComplementPlanningAs.getValString();
			} else {
				lOldValue = (lComplementPlanningAs.getValFloat() < 0) ? lComplementPlanningAs.getValFloatPrevi()
						: lComplementPlanningAs.getValFloat();
			}
		}

		// A sub-type above 0 passes the complement's bounds and unit to the dialog before the
		// sub-input is shown.
		if (vComplement.getSubType() > 0) {
			dialogListInput.setSubType(vComplement.getSubType());
			dialogListInput.setmSubMinValue(vComplement.getMinVal());
			dialogListInput.setmSubMaxValue(vComplement.getMaxVal());
			dialogListInput.setUnite(vComplement.getUnite());
		}

		// The sub-input dialog uses the same step and digit pairs as onEditComplementClick; time
		// takes the value as is, and other sub-types show no sub-input.
		switch (vComplement.getSubType()) {
			case ClassComplement.TYPE_KM:
				dialogListInput.showSubNumericDialog(lOldValue, 100, 3);
				break;
			case ClassComplement.TYPE_DUREE:
				dialogListInput.showTimeDialogSaisie(lOldValue);
				break;
			case ClassComplement.TYPE_DECIMAL:
				dialogListInput.showSubNumericDialog(lOldValue, 1, 2);
				break;
			case ClassComplement.TYPE_ENTIER:
				dialogListInput.showSubNumericDialog(lOldValue, 1, 0);
				break;
			case ClassComplement.TYPE_CHAINE:
				dialogListInput.showSubStringDialog(lOldString);
				break;
			case ClassComplement.TYPE_MONTANT:
				dialogListInput.showSubNumericDialog(lOldValue, 1, 2);
				break;
			case ClassComplement.TYPE_NOMBRE_REPAS:
				dialogListInput.showSubNumericDialog(lOldValue, 1, 0);
				break;
			default:
				break;
		}



		dialogListInput.setListItem(testListe);

		if (lSelectedComplementListe != null) {
			dialogListInput.setSelectedListe(lSelectedComplementListe);
		}

		dialogListInput.setHasSignature((vComplement.getOptionSignature() != ClassComplement.SIGNATURE_NON) && (lComplementPlanningAs != null
						&& !TextUtils.isEmpty(lComplementPlanningAs.getSignaturePath())));
		if (vComplement.getLibelle() != null) {
			dialogListInput.setTitle(vComplement.getLibelle());
		} else {
			dialogListInput.setTitle("Saisie du complément");
		}

		// The chosen item's id is saved as a decimal string together with the sub-value and the
		// sub-text; the lock check, refresh, signature and warning follow the same order as in the
		// string dialog.
		dialogListInput.setListener((item, floatValue, vString) -> {
			ClassComplementDataSource lComplementDS = new ClassComplementDataSource();
			lComplementDS.open();
			ClassComplement vComplementUpdate = lComplementDS.getComplementById(vComplement.getId());
			lComplementDS.close();
			if (isPrevi(vComplementUpdate, vPlanning)) {
				Log.v("etchetag", LOG_TAG + " 3 ");
				createAlertModifNotPossible();
			} else {
				mPlanningDS.open();
				long idCompPlaning = mPlanningDS.insertOrUpdateComplementPlanningAs(vComplementUpdate,
						vPlanning.getClePlanPlanningAppliExt(), Long.toString(item.getId()), floatValue,
						vString);
				mPlanningDS.close();
				refreshDataOnChangeOfComplement(vPlanning.getClePlanPlanningAppliExt());
				if ((vComplement.getOptionSignature() == ClassComplement.SIGNATURE_OBLIGATOIRE) && (idCompPlaning > 0)) {
					onSignatureButtonClick(idCompPlaning, vComplement.getLibelle(), false);
				}
				if (dialogListInput.isHasSignature() && (vComplement.getOptionSignature() != ClassComplement.SIGNATURE_OBLIGATOIRE)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.SimpleDialog);
					builder.setMessage("La signature de ce complément va être supprimée.")
							.setTitle("Attention.");
					builder.setPositiveButton(R.string.ok, (dialog, id) -> {
					});					builder.setCancelable(false);
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
		});

		dialogListInput.show(this.getActivity().getSupportFragmentManager(), "");
	}

	/**
	 * Time entry in minutes, shown with "h" as separator; the bounds come from the complement, and
	 * the unit is fixed to "m" instead of the complement's unit.
	 */
	public void showTimeDialogSaisie(ClassPlanning vPlanning, ClassComplement vComplement) {

		DialogNumericInput dialogNumericInput = new DialogNumericInput();

		if (vComplement.getLibelle() != null) {
			dialogNumericInput.setTitle(vComplement.getLibelle());
		} else {
			dialogNumericInput.setTitle("Saisie du complément");
		}

		mPlanningDS.open();
		ClassComplementPlanningAs lComplementPlanningAs = mPlanningDS
				.getComplementPlanningAsByPlanningKeyAndComplementKey(vComplement.getId(),
						vPlanning.getClePlanPlanningAppliExt());
		mPlanningDS.close();

		dialogNumericInput.setMaxValue(vComplement.getMaxVal());
		dialogNumericInput.setMinValue(vComplement.getMinVal());
		dialogNumericInput.setUnite("m");
		dialogNumericInput.setSeparateur("h");
		dialogNumericInput.setIsTime(true);

		dialogNumericInput.setHasSignature(vComplement.getOptionSignature() != ClassComplement.SIGNATURE_NON
				&& (lComplementPlanningAs != null
						&& !TextUtils.isEmpty(lComplementPlanningAs.getSignaturePath())));

		// Unlike the numeric dialog, a saved value of 0 or less falls back to the forecast. The
		// int cast truncates, so a stored 90.7 starts at 90.
		int lOldValue = vComplement.getMinVal();
		if (lComplementPlanningAs != null) {
			lOldValue = (int) ((lComplementPlanningAs.getValFloat() <= 0) ? lComplementPlanningAs.getValFloatPrevi()
					: lComplementPlanningAs.getValFloat());
		}
		dialogNumericInput.setInitialValue(lOldValue);
		dialogNumericInput.setDialogNumericInputListener((newValue) -> {
            ClassComplementDataSource lComplementDS = new ClassComplementDataSource();
            lComplementDS.open();
            ClassComplement vComplementUpdate = lComplementDS.getComplementById(vComplement.getId());
            lComplementDS.close();
            if (isPrevi(vComplementUpdate, vPlanning)) {
                Log.v("etchetag", LOG_TAG + " 4 ");
                createAlertModifNotPossible();
            } else {
                mPlanningDS.open();
                // Double.toString stores a whole value like 90 as "90.0".
                long idCompPlaning = mPlanningDS.insertOrUpdateComplementPlanningAs(vComplementUpdate,
                        vPlanning.getClePlanPlanningAppliExt(), Double.toString(newValue));
                mPlanningDS.close();
                refreshDataOnChangeOfComplement(vPlanning.getClePlanPlanningAppliExt());
                if ((vComplement.getOptionSignature() == ClassComplement.SIGNATURE_OBLIGATOIRE) && (idCompPlaning > 0)) {
                    onSignatureButtonClick(idCompPlaning, vComplement.getLibelle(), false);
                }
                if (dialogNumericInput.isHasSignature() && (vComplement.getOptionSignature() != ClassComplement.SIGNATURE_OBLIGATOIRE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.SimpleDialog);
                    builder.setMessage("La signature de ce complément va être supprimée.")
                            .setTitle("Attention.");
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });

		dialogNumericInput.show(this.getActivity().getSupportFragmentManager(), "");

	}

	/**
	 * Generic number entry; the caller chooses step and digit count from the complement type, and
	 * bounds and unit come from the complement.
	 */
	public void showNumericDialogSaisie(ClassPlanning vPlanning, ClassComplement vComplement, int decimalStep,
			int decimalDigitCount) {

		DialogNumericInput dialogNumericInput = new DialogNumericInput();

		if (vComplement.getLibelle() != null) {
			dialogNumericInput.setTitle(vComplement.getLibelle());
		} else {
			dialogNumericInput.setTitle("Saisie du complément");
		}

		dialogNumericInput.setMaxValue(vComplement.getMaxVal());
		dialogNumericInput.setMinValue(vComplement.getMinVal());
		dialogNumericInput.setUnite(vComplement.getUnite());
		dialogNumericInput.setDecimalStep(decimalStep);
		dialogNumericInput.setIsTime(false);
		dialogNumericInput.setDigitAfterSeparator(decimalDigitCount);

		mPlanningDS.open();
		ClassComplementPlanningAs lComplementPlanningAs = mPlanningDS
				.getComplementPlanningAsByPlanningKeyAndComplementKey(vComplement.getId(),
						vPlanning.getClePlanPlanningAppliExt());
		mPlanningDS.close();

		dialogNumericInput.setHasSignature(vComplement.getOptionSignature() != ClassComplement.SIGNATURE_NON
				&& (lComplementPlanningAs != null
						&& !TextUtils.isEmpty(lComplementPlanningAs.getSignaturePath())));

		// Starts at the complement minimum when there is no record, otherwise at the saved value.
		// Only a negative saved value falls back to the forecast, so a saved 0 is kept.
		float lOldValue = vComplement.getMinVal();
		if (lComplementPlanningAs != null) {
			lOldValue = (lComplementPlanningAs.getValFloat() < 0) ? lComplementPlanningAs.getValFloatPrevi()
					: lComplementPlanningAs.getValFloat();
		}
		dialogNumericInput.setInitialValue(lOldValue);
		// Same save order as the other dialogs: the lock is checked again, the value is saved as a
		// Double string, the list is refreshed, then the required signature or the removal warning
		// follows.
		dialogNumericInput.setDialogNumericInputListener((newValue) -> {
			ClassComplementDataSource lComplementDS = new ClassComplementDataSource();
			lComplementDS.open();
			ClassComplement vComplementUpdate = lComplementDS.getComplementById(vComplement.getId());
			lComplementDS.close();
			if (isPrevi(vComplementUpdate, vPlanning)) {
				Log.v("etchetag", LOG_TAG + " 5 ");
				createAlertModifNotPossible();
			} else {
				mPlanningDS.open();
				long idCompPlaning = mPlanningDS.insertOrUpdateComplementPlanningAs(vComplementUpdate,
						vPlanning.getClePlanPlanningAppliExt(), Double.toString(newValue));
				mPlanningDS.close();
				refreshDataOnChangeOfComplement(vPlanning.getClePlanPlanningAppliExt());
				if ((vComplement.getOptionSignature() == ClassComplement.SIGNATURE_OBLIGATOIRE) && (idCompPlaning > 0)) {
					onSignatureButtonClick(idCompPlaning, vComplement.getLibelle(), false);
				}
				if (dialogNumericInput.isHasSignature() && (vComplement.getOptionSignature() != ClassComplement.SIGNATURE_OBLIGATOIRE)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.SimpleDialog);
					builder.setMessage("La signature de ce complément va être supprimée.")
							.setTitle("Attention.");
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.ok, (dialog, id) -> {
					});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
		});

		dialogNumericInput.show(this.getActivity().getSupportFragmentManager(), "");

	}

	/**
	 * Picks the list whose planning key matches, checking current, previous, then next; an unknown
	 * key returns without doing anything. vClePlanning and mCurrentPlanning must not be null,
	 * because equals is called on the first and the second is read. The records are reloaded into
	 * the adapter, and the fragment one level below is asked to refresh.
	 */
	public void refreshDataOnChangeOfComplement(String vClePlanning) {
		ListView vListView = null;

		if (vClePlanning.equals(mCurrentPlanning.getClePlanPlanningAppliExt())) {
			vListView = mListCurrentComplements;
		} else if (mPreviousPlanning != null && vClePlanning.equals(mPreviousPlanning.getClePlanPlanningAppliExt())) {
			vListView = mListPreviousComplements;
		} else if (mNextPlanning != null && vClePlanning.equals(mNextPlanning.getClePlanPlanningAppliExt())) {
			vListView = mListNextComplments;
		}

		if (vListView == null) {
			return;
		}

		AdapterSaisiesComplementaires vAdapter = (AdapterSaisiesComplementaires) vListView.getAdapter();

		mPlanningDS.open();
		List<ClassComplementPlanningAs> lListAs = mPlanningDS.getComplementPlanningAsByPlanning(vClePlanning);
		mPlanningDS.close();
		vAdapter.setValues(lListAs);
		vAdapter.notifyDataSetChanged();
		ActivityUtility.needFragmentRefresh(mFragmentLevel - 1, (AppCompatActivity) this.getActivity());
	}

	@Override
	public void onSignatureButtonClick(long vClePlanningComplementAs, String vContent, boolean isCancelable) {
		// A negative id means no record to sign and is ignored; 0 is still accepted.
		if (vClePlanningComplementAs < 0) {
			return;
		}
		// Kept in a field because onSignatureSaved only receives the bitmap.
		mComplementAsToSign = vClePlanningComplementAs;
		SignatureDialogFragment signatureDialog = new SignatureDialogFragment();
		signatureDialog.setSignatureDialogListener(this);
        // An empty label leaves the dialog's own content unchanged.
        if(!TextUtils.isEmpty(vContent)) {
			signatureDialog.setContentToSign(vContent);
		}
		signatureDialog.setIsCancelable(isCancelable);
		signatureDialog.show(this.getActivity().getSupportFragmentManager(), "");

	}

	@Override
	public void onSignatureSaved(Bitmap bitmap) {
		mPlanningDS.open();
		ClassComplementPlanningAs lComplementAs = mPlanningDS.getComplementPlanningAsById(mComplementAsToSign);
		mPlanningDS.close();
		ClassComplementDataSource lComplementDS = new ClassComplementDataSource();
		lComplementDS.open();
		ClassComplement vComplement = lComplementDS.getComplementById(lComplementAs.getComplementId());
		lComplementDS.close();

		boolean isPrevi = (lComplementAs == null) ? false : lComplementAs.hasPredefinedFloatValue();
		if (vComplement.ismInterdireModifPrevi() && isPrevi) {
			Log.v("etchetag", LOG_TAG + " 6 ");
			createAlertModifNotPossible();
		}
		else {
			String lSignaturePngPath = SignatureDialogFragment.saveSignatureBitmap(bitmap, this.getActivity());
			// An empty or null path returns before the database update, so mComplementAsToSign
			// keeps its value.
			if ((lSignaturePngPath == null) || (lSignaturePngPath.length() <= 0)) {
				return;
			}
			if ((lComplementAs != null) && (!TextUtils.isEmpty(lComplementAs.getSignaturePath()))) {
				// The old file is deleted only after the new one has been written; the delete
				// result is only logged.
				File lOldSignature = new File(lComplementAs.getSignaturePath());
				boolean lDeleted = lOldSignature.delete();
				Log.v("etchetag", LOG_TAG + " delete old signature " + mComplementAsToSign + " : " + lDeleted);
			}

			mPlanningDS.open();
			boolean lOk = mPlanningDS.updateComplementPlanningAsSignature(mComplementAsToSign, lSignaturePngPath);
			mPlanningDS.close();
			Log.v("etchetag", LOG_TAG + " update complementAs " + mComplementAsToSign + " : " + lOk);
			mComplementAsToSign = -1;
			refreshDataOnChangeOfComplement(lComplementAs.getPlanningClePlanPlanningAppliExt());
		}
	}

	@Override
	public void onCancel() {
		// Clears the pending id so a later save cannot attach to an abandoned record.
		mComplementAsToSign = -1;
	}

	/**
	 * True only when the complement forbids changing forecast values, the planning has
	 * ClePlanPrevi above 0, and its record has a predefined float value. For example, a
	 * ClePlanPrevi of 0 always gives false. Opens and closes mPlanningDS itself.
	 */
	private boolean isPrevi(ClassComplement complement, ClassPlanning vPlanning) {
		boolean isPrevi = false;
		if (vPlanning.getClePlanPrevi() <= 0) {
			isPrevi = false;
		}
		else {
			mPlanningDS.open();
			ClassComplementPlanningAs lComplementPlanningAs = mPlanningDS
					.getComplementPlanningAsByPlanningKeyAndComplementKey(complement.getId(),
							vPlanning.getClePlanPlanningAppliExt());
			mPlanningDS.close();
			isPrevi = (lComplementPlanningAs == null) ? false : lComplementPlanningAs.hasPredefinedFloatValue();
		}
		return (complement.ismInterdireModifPrevi() && isPrevi);
	}

	/**
	 * Non-cancelable with a do-nothing OK button, so the user must confirm before going back.
	 */
	private void createAlertModifNotPossible() {
		AlertDialog.Builder builderAlertNoModification = new AlertDialog.Builder(
				this.getActivity(), R.style.SimpleDialog);
		builderAlertNoModification
				.setTitle("Modification impossible");
		builderAlertNoModification
				.setMessage("Vous ne pouvez pas modifier le complément prévisionnel");
		builderAlertNoModification.setCancelable(false);
		builderAlertNoModification.setPositiveButton(R.string.ok, null);
		AlertDialog alert = builderAlertNoModification.create();
		alert.show();
	}

	/**
	 * Shown from the row click when the complement's duration check returns 0 or less.
	 */
	private void createAlertModifExpired() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity(), R.style.SimpleDialog);
		builder.setTitle("Durée de modification dépassée");
		builder.setMessage("Vous avez dépassé la durée de modification possible des compléments après la fin de l'intervention ");
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ok,  null );
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * True only when a current forecast plan exists for the planning's employee with a tournée key
	 * other than -1, and that key equals the given tournée's key. tourneeEnCours is only read in
	 * that branch.
	 */
	private boolean verifTourneeOpen(ClassPlanning currentPlanning, boolean modeTournee, boolean modePortageRepas, ClassTournee tourneeEnCours) {
		ClassPlanPreviDataSource planPreviDataSource = new ClassPlanPreviDataSource();
		planPreviDataSource.open();
		ClassPlanPrevi currentPlanPrevi = planPreviDataSource.getCurrentPlanPrevi(currentPlanning.getCleSalarie(), modeTournee, modePortageRepas);
		planPreviDataSource.close();

		if (currentPlanPrevi != null && currentPlanPrevi.getCleTournee() != -1) {
			return tourneeEnCours.getCleTournee() == currentPlanPrevi.getCleTournee();
		} else {
			return false;
		}
	}


}
