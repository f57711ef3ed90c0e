/*
 * Builds one list row per ClassComplement by pairing it with the first ClassComplementPlanningAs
 * in mValues that has the same complement id. Each row shows the label, the value, the unit, an
 * optional sub-value and a signature button. The text colour encodes where the value comes from:
 * previColor for a predefined value shown because nothing was entered, saisiColor for an entered
 * value with no predefined one, and previModifieColor for an entered value replacing a predefined
 * one. The signature button's visibility depends on the complement's signature option and on
 * ClassPlanningDataSource.isPredefinedNotPossibleToModify. A click re-checks the rules and either
 * shows a blocking dialog or passes the row's record id, text and optional flag to the
 * OnSignatureButtonClick callback.
 */
package com.obtabex.etchetag.View.Complement;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.obtabex.etchetag.Model.ClassComplement;
import com.obtabex.etchetag.Model.ClassComplementDataSource;
import com.obtabex.etchetag.Model.ClassComplementPlanningAs;
import com.obtabex.etchetag.Model.ClassPlanning;
import com.obtabex.etchetag.Model.ClassPlanningDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;

import java.util.List;

public class AdapterSaisiesComplementaires extends ArrayAdapter<ClassComplement> {

    /**
     * The tag takes the simple name of FragmentSaisiesComplementaires, so this adapter's log lines
     * carry that name.
     */
    private static final String LOG_TAG = FragmentSaisiesComplementaires.class.getSimpleName();

    /**
     * These view fields belong to the adapter, not to a row: ButterKnife.bind in getView re-points
     * them at the row being built, so they are only valid during that call.
     */
    @BindView(R.id.tvcomplement_libelle)
    TextView mTvLibelle;

    @BindView(R.id.tvcomplement_valeur)
    TextView mTvValeur;

    @BindView(R.id.tvcomplement_unite)
    TextView mTvUnite;

    @BindView(R.id.ib_signature)
    View mIbSignature;

    @BindView(R.id.tv_signature)
    TextView mTvSignature;

    @BindView(R.id.iv_check_mark)
    ImageView ivCheckMark;

    @BindView(R.id.blocSubValue)
    View mBlocSubValue;

    @BindView(R.id.tvSubValue)
    TextView mTvSubValue;

    @BindView(R.id.tvSubUnite)
    TextView mTvSubUnite;

    //////////////////////////////////
    //// COULEURS
    //////////////////////////////////

    @BindColor(R.color.white)
    int whiteColor;

    /**
     * Used for a predefined value displayed because no value has been entered.
     */
    @BindColor(R.color.planning)
    int previColor;

    /**
     * Used for an entered value that has no predefined counterpart.
     */
    @BindColor(R.color.dark)
    int saisiColor;

    /**
     * Used for an entered value that overrides a predefined one.
     */
    @BindColor(R.color.orange)
    int previModifieColor;


    /**
     * Passed to the modification and duration checks that decide whether a signature may be taken.
     */
    private final ClassPlanning mPlanning;

    private final Context mContext;

    /**
     * When false, a visible signature button still appears but gets no click listener, because
     * getView clears the listener first.
     */
    private boolean mShowEdit = true;

    ////////////////////////////
    /// CALLBACK DE SIGNATURE
    ///
    public interface OnSignatureButtonClick {
        /**
         * vId is the ClassComplementPlanningAs id, vLibelle is the text "label: value unit
         * sub-value", and vOptionnel is true whenever the signature is not mandatory.
         */
        void onSignatureButtonClick(long vId, String vLibelle, boolean vOptionnel);
    }
    private final OnSignatureButtonClick mOnSignatureButtonClickListener;

    /**
     * Scanned linearly for each row. Not final, so setValues can replace it.
     */
    private List<ClassComplementPlanningAs> mValues;

    /**
     * Initialise l'adapter pour la liste des complement
     */
    public AdapterSaisiesComplementaires(
            Context context,
            List<ClassComplement> objects,
            ClassPlanning  vPlanning,
            List<ClassComplementPlanningAs> vValues,
            OnSignatureButtonClick vOnSignatureButtonClickListener)
    {
        // Resource id 0 is passed because getView inflates row_complement itself and never uses
        // the base adapter's layout.
        super(context, 0, objects);
        mContext = context;
        mPlanning = vPlanning;
        mValues = vValues;
        mOnSignatureButtonClickListener = vOnSignatureButtonClickListener;
    }

    /**
     * Renvoie la vue d'un element de la liste
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ClassComplement lComplement = getItem(position);

        // Gets the inflater from the context
        if (convertView == null) {
            // attachToRoot is false so the ListView can add the row itself; a recycled convertView
            // is reused as is.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_complement, parent, false);
        }

        // Binding on every call, not only after inflation, is what makes the shared fields point
        // at this row's views, whether the view is new or recycled.
        ButterKnife.bind(this, convertView);

        // A null item hides the recycled row with GONE instead of throwing.
        if (lComplement == null) {
            convertView.setVisibility(View.GONE);
            return convertView;
        }
        // A recycled view may have been hidden by an earlier null item, so it is made visible
        // again.
        convertView.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(lComplement.getLibelle()) && mTvLibelle != null) {
            mTvLibelle.setText(lComplement.getLibelle());
        }

        // Every type except plain text shows its unit.
        if (mTvUnite != null && lComplement.getType() != ClassComplement.TYPE_CHAINE) {
            mTvUnite.setText(lComplement.getUnite());
            mTvUnite.setVisibility(View.VISIBLE);
        } else {
            mTvUnite.setVisibility(View.GONE);
        }

        // A positive sub-type means the row also carries a secondary value block.
        if (lComplement.getSubType() > 0){
            mBlocSubValue.setVisibility(View.VISIBLE);
        } else {
            mBlocSubValue.setVisibility(View.GONE);
        }

        // The check mark starts hidden; the signature logic below shows it only when a signature
        // path exists.
        ivCheckMark.setVisibility(View.INVISIBLE);

        boolean lHasSignature = false;
        // -1 marks "no matching record" and later decides whether an optional signature button
        // appears.
        long lComplementAsId = -1;
        String lTvValue = null;
        String lTvSubValue = null;

        if (mTvValeur != null) {
            // Both texts are cleared so a recycled row shows no stale value when no record
            // matches.
            mTvValeur.setText("");
            mTvSubValue.setText("");


            for (ClassComplementPlanningAs complementAs : mValues) {

                if (complementAs.getComplementId() == lComplement.getId()) {

                    // A record counts as signed as soon as its signature path is non-empty.
                    lHasSignature = !TextUtils.isEmpty(complementAs.getSignaturePath());
                    lComplementAsId = complementAs.getId();

                    switch (lComplement.getType()) {

                        case ClassComplement.TYPE_KM:
                        case ClassComplement.TYPE_DUREE:
                        case ClassComplement.TYPE_DECIMAL:
                        case ClassComplement.TYPE_MONTANT:
                        case ClassComplement.TYPE_NOMBRE_REPAS:

                            // A negative valFloat means nothing was entered. Examples: -1 with
                            // predefined 2.5 shows "2.5" in previColor; 3.0 with a predefined
                            // value shows "3.0" in previModifieColor; -1 with no predefined value
                            // leaves lTvValue null, which becomes " " below.
                            if (complementAs.getValFloat() < 0 && complementAs.hasPredefinedFloatValue()) {
                                lTvValue = String.valueOf(complementAs.getValFloatPrevi());
                                mTvValeur.setTextColor(previColor);
                            }  else if (complementAs.getValFloat() >= 0) {
                                lTvValue = String.valueOf(complementAs.getValFloat());
                                if (!complementAs.hasPredefinedFloatValue()) {
                                    mTvValeur.setTextColor(saisiColor);
                                } else {
                                    mTvValeur.setTextColor(previModifieColor);
                                }
                            }
                            break;

                        case ClassComplement.TYPE_LISTE:
                            // An entered list id of 0 or less falls back to the predefined choice
                            // when its id is 0 or more. Both branches display the same list label;
                            // only the colour differs.
                            if (complementAs.getComplementListeId() <= 0 &&
                                    complementAs.getComplementListeIdPrevi() >= 0) {
                                lTvValue = complementAs.getComplementListLibelle();
                                mTvValeur.setTextColor(previColor);
                            } else if (complementAs.getComplementListeId() >= 0) {

                                lTvValue = complementAs.getComplementListLibelle();
                                if (!complementAs.hasPredefinedFloatValue()) {
                                    mTvValeur.setTextColor(saisiColor);
                                } else {
                                    mTvValeur.setTextColor(previModifieColor);
                                }
                            }

                            // on teste le sous type du complement si il y a une valeur dans ce champ
                            if (lComplement.getSubType() > 0){

                                // A text sub-value follows the same three-way rule as TYPE_CHAINE,
                                // using valString and valStringPrevi.
                                if (lComplement.getSubType() == ClassComplement.TYPE_CHAINE) {

                                    if (TextUtils.isEmpty(complementAs.getValString()) &&
                                            !TextUtils.isEmpty(complementAs.getValStringPrevi())
                                    ) {
                                        lTvSubValue = complementAs.getValStringPrevi();
                                        mTvSubValue.setTextColor(previColor);
                                    } else if (!TextUtils.isEmpty(complementAs.getValString())) {

                                        lTvSubValue = complementAs.getValString();

                                        if (TextUtils.isEmpty(complementAs.getValStringPrevi())) {
                                            mTvSubValue.setTextColor(saisiColor);
                                        } else {
                                            mTvSubValue.setTextColor(previModifieColor);
                                        }
                                    }

                                } else {

                                    // A numeric sub-value reuses the record's float value. An
                                    // integer sub-type truncates it through an int cast, for
                                    // example 4.7 shows "4".
                                    if (complementAs.getValFloat() < 0 && complementAs.hasPredefinedFloatValue()) {

                                        if (lComplement.getSubType() == ClassComplement.TYPE_ENTIER) {
                                            lTvSubValue = String.valueOf((int) complementAs.getValFloatPrevi());
                                        } else {
                                            lTvSubValue = String.valueOf(complementAs.getValFloatPrevi());
                                        }

                                        mTvSubValue.setTextColor(previColor);
                                    } else if (complementAs.getValFloat() >= 0) {

                                        if (lComplement.getSubType() == ClassComplement.TYPE_ENTIER) {
                                            lTvSubValue = String.valueOf((int) complementAs.getValFloat());
                                        } else {
                                            lTvSubValue = String.valueOf(complementAs.getValFloat());
                                        }
                                        if (!complementAs.hasPredefinedFloatValue()) {
                                            mTvSubValue.setTextColor(saisiColor);
                                        } else {
                                            mTvSubValue.setTextColor(previModifieColor);
                                        }
                                    }
                                }

                                // When a sub-value exists, the unit moves next to the sub-value
                                // and the main unit is hidden.
                                mTvUnite.setVisibility(View.GONE);

                                if (!TextUtils.isEmpty(lComplement.getUnite())) {
                                mTvSubUnite.setText(lComplement.getUnite());
                                mTvSubUnite.setVisibility(View.VISIBLE);
                                } else mTvSubUnite.setVisibility(View.GONE);


                                if (TextUtils.isEmpty(lTvSubValue)) {
                                    mTvSubValue.setText("");
                                } else {
                                    mTvSubValue.setText(lTvSubValue);
                                }
                            }

                            break;

                        case ClassComplement.TYPE_ENTIER:
                            if (complementAs.getValFloat() < 0 && complementAs.hasPredefinedFloatValue()) {
                                // The int cast truncates toward zero, so a predefined 2.9 shows
                                // "2".
                                lTvValue = String.valueOf((int) complementAs.getValFloatPrevi());
                                mTvValeur.setTextColor(previColor);
                            } else if (complementAs.getValFloat() >= 0) {
                                lTvValue = String.valueOf((int) complementAs.getValFloat());
                                if (!complementAs.hasPredefinedFloatValue()) {
                                    mTvValeur.setTextColor(saisiColor);
                                } else {
                                    mTvValeur.setTextColor(previModifieColor);
                                }
                            }
                            break;

                        case ClassComplement.TYPE_CHAINE:

                            // Text counts as entered only when non-empty, so an empty string falls
                            // back to the predefined text.
                            if (TextUtils.isEmpty(complementAs.getValString()) && !TextUtils.isEmpty(complementAs.getValStringPrevi())) {
                                lTvValue = complementAs.getValStringPrevi();
                                mTvValeur.setTextColor(previColor);
                            } else if (!TextUtils.isEmpty(complementAs.getValString())) {

                                lTvValue = complementAs.getValString();
                                if (TextUtils.isEmpty(complementAs.getValStringPrevi())) {
                                    mTvValeur.setTextColor(saisiColor);
                                } else {
                                    mTvValeur.setTextColor(previModifieColor);
                                }
                            }
                            break;
                    }

                    if (TextUtils.isEmpty(lTvValue)){
                        // A single space replaces a missing value; this same " " also ends up in
                        // the signature text built below.
                        lTvValue = " ";
                    }

                    mTvValeur.setText(lTvValue);

                    // This break leaves the for loop, not the switch, so only the first record
                    // matching the complement id is used.
                    break;
                }
            }
        }

        if (mIbSignature != null) {

            // A data source is opened and closed for every rendered row.
            ClassPlanningDataSource lPlanningDS = new ClassPlanningDataSource();

            lPlanningDS.open();
            // The label and listener are reset because a recycled view may still hold the previous
            // row's state.
            mTvSignature.setText("Signature");
            mIbSignature.setOnClickListener(null);
            // si c'est prévisionnel il faut vérifier si c'est possible de modifier la valeur
            if (lComplement.getOptionSignature() == ClassComplement.SIGNATURE_OBLIGATOIRE) {

                // A mandatory signature shows the button even when no record matches, hides it
                // only when the predefined value cannot be modified, and marks an unsigned row
                // with "Signature*".
                if (lPlanningDS.isPredefinedNotPossibleToModify(lComplement, this.mPlanning)) {
                    mIbSignature.setVisibility(View.INVISIBLE);
                } else {
                    mIbSignature.setVisibility(View.VISIBLE);

                    if (lHasSignature) {
                        ivCheckMark.setVisibility(View.VISIBLE);
                    } else {
                        ivCheckMark.setVisibility(View.INVISIBLE);
                        mTvSignature.setText("Signature*");
                    }
                }

            } else if (lComplement.getOptionSignature() != ClassComplement.SIGNATURE_NON && lComplementAsId != -1) {
                // Optional signatures reach this point only when a matching record was found.
                if (lPlanningDS.isPredefinedNotPossibleToModify(lComplement, this.mPlanning)) {
                    mIbSignature.setVisibility(View.INVISIBLE);
                } else {
                    mIbSignature.setVisibility(View.VISIBLE);
                    if (lHasSignature) {
                        ivCheckMark.setVisibility(View.VISIBLE);
                    } else {
                        ivCheckMark.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                // Reached for SIGNATURE_NON, or for an optional signature with no matching record.
                mIbSignature.setVisibility(View.INVISIBLE);
            }

            lPlanningDS.close();
        }


        if (mIbSignature != null && mIbSignature.getVisibility() == View.VISIBLE) {

            // An id of 0 is excluded as well as -1, so only stored records get a click handler.
            if (lComplementAsId > 0  && mShowEdit) {
                final long finalLComplementAsId = lComplementAsId;

                String lContent;

                // Example: label "Trajet", value "12.0", unit "km" and sub-value "3" give "Trajet:
                // 12.0 km 3".
                if (TextUtils.isEmpty(lComplement.getUnite())) {
                    lContent = lComplement.getLibelle() + ": " + lTvValue;
                } else {
                    lContent = lComplement.getLibelle() + ": " + lTvValue + " " + lComplement.getUnite();
                }

                if (lComplement.getSubType() > 0 &&
                        !TextUtils.isEmpty(lTvSubValue)
                ){

                    lContent = lContent + " " + lTvSubValue;
                }

                final String lFinalContent = lContent;

                // Inside the lambda, this still refers to the adapter, which is why this.mContext
                // below reaches the adapter's context.
                mIbSignature.setOnClickListener(view -> {

                    if (mOnSignatureButtonClickListener != null) {

                        ClassComplementDataSource lComplementDS = new ClassComplementDataSource();
                        lComplementDS.open();
                        // The complement is reloaded at click time, so the current signature
                        // option and limits apply rather than those of the item held by the list.
                        ClassComplement vComplement = lComplementDS.getComplementById(lComplement.getId());
                        lComplementDS.close();

                        ClassPlanningDataSource lPlanningDS = new ClassPlanningDataSource();

                        // Supplies the duration limit passed to
                        // isDureeSaisieComplementaireDepassee.
                        Parameters lParams = Parameters.getInstance();

                        Log.v("etchetag", LOG_TAG + " Mode Tournée : " + lParams.getTourneeModeScan());

                        lPlanningDS.open();
                        // The predefined check is repeated at click time, because the data may
                        // have changed since the row was drawn.
                        if (lPlanningDS.isPredefinedNotPossibleToModify(vComplement, mPlanning)) {
                            AlertDialog.Builder builderAlertNoModification = new AlertDialog.Builder(this.mContext, R.style.SimpleDialog);
                            builderAlertNoModification.setTitle("Modification impossible");
                            builderAlertNoModification.setMessage("Vous ne pouvez pas modifier le complément prévisionnel");
                            builderAlertNoModification.setCancelable(false);
                            builderAlertNoModification.setPositiveButton(R.string.ok, null);
                            AlertDialog alert = builderAlertNoModification.create();
                            alert.show();

                        } else if (vComplement.isDureeSaisieComplementaireDepassee(mPlanning, lParams.getDureeSaisieComplement()) > 0) {
                            // Only a strictly positive result lets the signature go ahead; zero or
                            // a negative result shows the duration dialog below.
                            Log.v("etchetag", LOG_TAG + " Signature yes " + vComplement.isDureeSaisieComplementaireDepassee(mPlanning, lParams.getDureeSaisieComplement()));

                            // vOptionnel is true for every option except SIGNATURE_OBLIGATOIRE.
                            mOnSignatureButtonClickListener.onSignatureButtonClick(finalLComplementAsId, lFinalContent,
                                    vComplement.getOptionSignature() != ClassComplement.SIGNATURE_OBLIGATOIRE);


                        } else {
                            Log.v("etchetag", LOG_TAG + " Signature no " + vComplement.isDureeSaisieComplementaireDepassee(mPlanning, lParams.getDureeSaisieComplement()));
                            AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext, R.style.SimpleDialog);
                            builder.setTitle("Durée de modification dépassée");
                            builder.setMessage("Vous avez dépassé la durée de signature des compléments après la fin de l'intervention ");
                            builder.setCancelable(false);
                            builder.setPositiveButton(R.string.ok, null);
                            AlertDialog alert = builder.create();
                            alert.show();
                        }

                        // Closed after whichever branch ran. The whole check is skipped when no
                        // callback was supplied.
                        lPlanningDS.close();
                    }
                });
            }
        }

        // On enleve le focus
        if (mIbSignature != null) {
            // A focusable child inside a ListView row stops the row itself from receiving item
            // clicks, so the button gives up focus.
            mIbSignature.setFocusable(false);
        }


        return convertView;
    }

    public boolean isShowEdit() {
        return mShowEdit;
    }

    public void setShowEdit(boolean vShowEdit) {

        // The list is refreshed only when the flag actually changes, which avoids needless
        // redraws.
        if (mShowEdit != vShowEdit) {
            mShowEdit = vShowEdit;
            notifyDataSetChanged();
        }
    }

    public ClassPlanning getPlanning() {
        return mPlanning;
    }

    /**
     * The list is not refreshed here; the caller must call notifyDataSetChanged for the new values
     * to show.
     */
    public void setValues(List<ClassComplementPlanningAs> vValues) {
        this.mValues = vValues;
    }
}
