/*
 * Shows a wheel of ClassComplementListe items and, depending on mSubType, an extra input below it:
 * a text field, numeric wheels for an integer part and a decimal part, or hour and minute wheels
 * for a duration. Callers set the list, selection, bounds and mode through the setters and the
 * show* methods before the dialog is built, because onCreateDialog reads those fields once to
 * build every adapter. The positive button hands the selected item, the numeric value (or null)
 * and the text (or null) to the listener. While the integer wheel scrolls, onScrollingStarted
 * records the shown decimal value and onScrollingFinished swaps the decimal wheel between its
 * regular, lower-bound and upper-bound ranges, keeping that value where it can.
 */
package com.obtabex.etchetag.View.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obtabex.etchetag.Model.ClassComplementListe;
import com.obtabex.etchetag.Model.ClassComplement;
import com.obtabex.etchetag.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericStepWheelAdapter;

/**
 * Objet représentant une boite de dialogue de choix parmis une liste d'éléments (de type
 * complément de liste en fait) avec des options de saisie supplémentaires :
 * - sélection numérique (ou durée)
 * - sélection chaîne de caractères
 *
 * Si le complément de liste est associé à une saisie supplémentaire, alors elle s'affiche juste en
 * dessous de la liste.
 */
public class DialogComplementListWithSubInput extends DialogFragment implements OnWheelScrollListener {

    /**
     * Shown between the two numeric wheels when mSubSeparateur is empty.
     */
    private static final String DEFAULT_SEPARATOR = ",";
    /**
     * Default upper bound; in time mode the last-hour minute range is built only when the maximum
     * differs from this value.
     */
    private static final double DEFAULT_MAX_VALUE = 1000.0;

    /**
     * interface afin d'appeler la méthode onclic.valider de la boite de dialogue
     * et de tansmettre l'item sélectionné
     * on utilise donc cette interface pour la transmettre lorsque le bouton valider est clické
     */
    public interface DialogComplementListWithSubInputListener {
        /**
         * sub_value is null unless the sub type is numeric, sub_string is null unless it is
         * TYPE_CHAINE, and responseComplementListe is null when the wheel index cannot be read
         * from the list.
         */
        void onDialogListInputPositiveClick(ClassComplementListe responseComplementListe, Float sub_value, String sub_string);
    }

    // Les éléments graphiques
    @BindView(R.id.wvListeItem) WheelView wvListeItem;

    /**
     * Numeric block, visible only when mSubType is positive and not TYPE_CHAINE.
     */
    @BindView(R.id.blocSubNumeric) View blocSubNum;
    @BindView(R.id.wvSubPartieEntiere) WheelView wvPartieEntiere;
    @BindView(R.id.wvSubPartieDecimale) WheelView wvPartieDecimale;
    @BindView(R.id.tvSubSeparator) TextView tvSubSeparateur;
    @BindView(R.id.tvSubUnite) TextView tvSubUnite;

    /**
     * Text block, visible only for TYPE_CHAINE.
     */
    @BindView(R.id.blocSubString) View blocSubString;
    @BindView(R.id.etSubString) EditText edSubString;

    private String title;
    private List<ClassComplementListe> listItem;
    private ArrayWheelAdapter wheelAdapter;
    private String unite;
    private boolean mHasSignature;
    /**
     * Item to preselect, matched by id and label; the setter never puts null here.
     */
    @Nullable private ClassComplementListe mSelectedListe;
    private DialogComplementListWithSubInputListener mListener = null;
    /**
     * 0 means a plain list, TYPE_CHAINE a text input, and any other positive value a numeric
     * input.
     */
    private int mSubType = 0;
    /**
     * In time mode all values are minutes: the integer wheel shows hours and the decimal wheel
     * minutes.
     */
    private boolean mSubIsTime = false;
    /**
     * Bounds and initial value use the same unit as the value returned by getNumericSubValue.
     */
    private double mSubMinValue = 0.0;
    private double mSubMaxValue = DEFAULT_MAX_VALUE;
    private double mSubInitialValue = 0.0;
    private String mSubSeparateur;
    /**
     * Step of the decimal wheel; 0 or less falls back to 10^(digits-1).
     */
    private int mSubDecimalStep = 0;
    /**
     * Digits after the separator; 0 gives a pure integer wheel with no decimal part.
     */
    private int mSubDigitAfterSeparator = 2;
    private NumericStepWheelAdapter wheelAdapterPartieEntiere;
    private NumericStepWheelAdapter wheelAdapterPartieDecimale;
    /**
     * Range shown when the integer wheel is on its first item; built only in time mode.
     */
    private NumericStepWheelAdapter wheelAdapterPartieDecimaleMin;
    /**
     * Range shown when the integer wheel is on its last item.
     */
    private NumericStepWheelAdapter wheelAdapterPartieDecimaleMax;
    private String mInitialText;
    /**
     * Decimal value captured when the integer wheel starts scrolling, reset to 0 once the scroll
     * is handled.
     */
    private int valeurDecimale;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Activity activity = getActivity();

        // Partie commune
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with no parent because the AlertDialog becomes its container through setView.
        View v = inflater.inflate(R.layout.dialog_complement_list_input, null);
        // Binding must come before any widget field is touched below.
        ButterKnife.bind(this, v);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.SimpleDialog);

        // Parametrage du titre de la boite de dialogue
        if (TextUtils.isEmpty(title)) {
            builder.setTitle(activity.getResources().getString(R.string.dialog_numeric_input_default_title));
        } else {
            builder.setTitle(title);
        }

        // Values are read when the button is clicked, not when the dialog is built.
        builder.setPositiveButton(R.string.valider, (dialog, which) -> {
            if (mListener != null) {
                mListener.onDialogListInputPositiveClick(getSelectedItem(), getNumericSubValue(), getStringSubValue());
            }
        });

        builder.setNegativeButton(R.string.annuler, (dialog, which) -> dialog.dismiss());

        builder.setView(v);

        // Partie spécifique au complément de liste
        // init de l'unite de travail
        if (TextUtils.isEmpty(unite)) {
            tvSubUnite.setText("");
        } else {
            tvSubUnite.setText(unite);
        }

        // An empty list keeps toArray and the item wheel working when no list was set.
        if (listItem == null) {
            listItem = new ArrayList<>();
        }

        wheelAdapter = new ArrayWheelAdapter(activity, listItem.toArray());
        wvListeItem.setVisibleItems(3);
        wvListeItem.setViewAdapter(wheelAdapter);

        // Position du wheel sur l'item de liste déjà saisi (même id et même libellé)
        if (mSelectedListe != null && getListItem() != null) {
            for (ClassComplementListe iListe : getListItem()) {
                if (iListe.getId() == mSelectedListe.getId() && iListe.getLibelle().equals(mSelectedListe.getLibelle())) {
                    getWvListeItem().setCurrentItem(getListItem().indexOf(iListe));
                    break;
                }
            }
        }

        // Sous type : visibilité
        if (mSubType == ClassComplement.TYPE_CHAINE) {
            blocSubNum.setVisibility(View.GONE);
            blocSubString.setVisibility(View.VISIBLE);
            edSubString.setText(mInitialText);
        } else if (mSubType > 0) {
            blocSubNum.setVisibility(View.VISIBLE);
            blocSubString.setVisibility(View.GONE);

            // Ajustement du separateur
            if (TextUtils.isEmpty(mSubSeparateur)) {
                tvSubSeparateur.setText(DEFAULT_SEPARATOR);
            } else {
                tvSubSeparateur.setText(mSubSeparateur);
            }
            // With no decimal digits the separator is hidden.
            if (mSubDigitAfterSeparator > 0) {
                tvSubSeparateur.setVisibility(View.VISIBLE);
            } else {
                tvSubSeparateur.setVisibility(View.GONE);
            }

            // Init valeur initiale
            if (mSubInitialValue > mSubMaxValue) {
                mSubInitialValue = mSubMaxValue;
            }
            if (mSubInitialValue < mSubMinValue) {
                mSubInitialValue = mSubMinValue;
            }

            if (!mSubIsTime) {
                // Integer wheel spans the truncated bounds, e.g. min 0.5 and max 12.75 give 0..12.
                wheelAdapterPartieEntiere = new NumericStepWheelAdapter(getActivity(), (int)mSubMinValue, (int)mSubMaxValue, 1);
            } else {
                // Time mode counts hours: min 90 and max 600 minutes give 1..10.
                wheelAdapterPartieEntiere = new NumericStepWheelAdapter(getActivity(), (int)mSubMinValue /60, (int)mSubMaxValue /60, 1);
            }
            wvPartieEntiere.setVisibleItems(3);
            wvPartieEntiere.setViewAdapter(wheelAdapterPartieEntiere);

            if (mSubIsTime) {
                // Minutes run 0..59 when the maximum reaches an hour; otherwise the whole range
                // sits within the first hour, e.g. min 10 and max 45 give 10..45.
                wheelAdapterPartieDecimale = new NumericStepWheelAdapter(getActivity(), mSubMaxValue >= 60.0 ? 0 : (int)mSubMinValue, (int)Math.min(59.0, mSubMaxValue), 1, "%02d");

                // First-hour range starts at the minimum's minutes: min 90 and max 150 fall in
                // different hours and give 30..59.
                if (mSubMinValue != 0.0 && mSubMaxValue > 59.0) {
                    wheelAdapterPartieDecimaleMin = new NumericStepWheelAdapter(getActivity(), (int) mSubMinValue %60, (int) mSubMaxValue /60 == (int) mSubMinValue /60 ? (int) mSubMaxValue %60 : 59, 1, "%02d");
                }

                // Last-hour range ends at the maximum's minutes: max 150 gives 0..30, or starts at
                // the minimum's minutes when both bounds share an hour.
                if (mSubMaxValue != DEFAULT_MAX_VALUE) {
                    wheelAdapterPartieDecimaleMax = new NumericStepWheelAdapter(getActivity(), (int) mSubMaxValue /60 == (int) mSubMinValue /60 ? (int) mSubMinValue %60 : 0, (int) mSubMaxValue %60, 1, "%02d");
                }

                wvPartieDecimale.setVisibleItems(3);

                // Hour item is an offset from the first hour: initial 135 and min 90 give 2 - 1 =
                // item 1.
                wvPartieEntiere.setCurrentItem( (int)(mSubInitialValue / 60.0) - (int)(mSubMinValue / 60.0));

                // The hour position decides which minute range is shown, first hour before last
                // hour.
                if (wvPartieEntiere.getCurrentItem() == 0 && wheelAdapterPartieDecimaleMin != null) {
                    wvPartieDecimale.setViewAdapter(wheelAdapterPartieDecimaleMin);
                } else if (wvPartieEntiere.getCurrentItem() == wvPartieEntiere.getViewAdapter().getItemsCount() - 1 && wheelAdapterPartieDecimaleMax != null) {
                    wvPartieDecimale.setViewAdapter(wheelAdapterPartieDecimaleMax);
                } else {
                    wvPartieDecimale.setViewAdapter(wheelAdapterPartieDecimale);
                }
                // Lets onScrollingFinished swap the minute range whenever the hour changes.
                wvPartieEntiere.addScrollingListener(this);
                // Minute item is the initial minutes minus the value at the wheel's current item;
                // for min 90 and initial 100 the first-hour range 30..59 gives 40 - 30 = item 10,
                // showing 40.
                wvPartieDecimale.setCurrentItem((int) (mSubInitialValue % 60.0) - ((NumericStepWheelAdapter)wvPartieDecimale.getViewAdapter()).getValueOfItem( wvPartieDecimale.getCurrentItem() ));
                wvPartieDecimale.setVisibility(View.VISIBLE);
            } else if (mSubDigitAfterSeparator > 0) {
                // Largest decimal value for the digit count, e.g. 99 for 2 digits.
                int valueMax = (int) (Math.pow(10.0, mSubDigitAfterSeparator) - 1);
                int step;
                if (mSubDecimalStep > 0) {
                    step = mSubDecimalStep;
                } else {
                    // Default step for 2 digits is 10, so the wheel shows 00, 10, ... 90.
                    step = (int) Math.pow(10.0, mSubDigitAfterSeparator - 1);
                }

                // Builds a zero-padding format such as %02d from the digit count.
                String string_format = String.format("%%0%dd", mSubDigitAfterSeparator);

                int decMini;
                // When the maximum is 1 or less, the decimal part starts at the minimum's digits,
                // e.g. min 0.25 with 2 digits gives 25.
                if (mSubMaxValue > 1.0) {
                    decMini = 0;
                } else {
                    decMini = (int) Math.round(mSubMinValue * Math.pow(10.0, mSubDigitAfterSeparator));
                }

                wheelAdapterPartieDecimale = new NumericStepWheelAdapter(getActivity(), decMini, valueMax, step, string_format);
                // On the last integer item the decimal part can only be zero.
                wheelAdapterPartieDecimaleMax = new NumericStepWheelAdapter(getActivity(), 0, 0, step, string_format);
                wvPartieDecimale.setVisibleItems(3);

                // Integer item is an offset from the truncated minimum.
                wvPartieEntiere.setCurrentItem( (int) mSubInitialValue - (int) mSubMinValue);

                if (wvPartieEntiere.getCurrentItem() == wvPartieEntiere.getViewAdapter().getItemsCount() - 1 && wheelAdapterPartieDecimaleMax != null) {
                    wvPartieDecimale.setViewAdapter(wheelAdapterPartieDecimaleMax);
                } else {
                    wvPartieDecimale.setViewAdapter(wheelAdapterPartieDecimale);
                }

                // Decimal item is (fraction × 10^digits - first value) / step, rounded and capped
                // at the last item: 3.47 with 2 digits, step 10 and start 0 gives 47 / 10, rounded
                // to item 5 showing 50.
                wvPartieDecimale.setCurrentItem((int) Math.min(Math.round(((mSubInitialValue - (int) mSubInitialValue) * Math.pow(10.0, mSubDigitAfterSeparator) - wheelAdapterPartieDecimale.getValueOfItem(0)) / step), wheelAdapterPartieDecimale.getItemsCount() - 1));   // Repositionnement du wheel

                wvPartieDecimale.setVisibility(View.VISIBLE);
                // Scroll listener is registered only in decimal and time modes; the pure integer
                // case has nothing to swap.
                wvPartieEntiere.addScrollingListener(this);
            } else { // entier pur
                // Pure integer: offset from the minimum, with the decimal wheel hidden.
                wvPartieEntiere.setCurrentItem( (int) mSubInitialValue - (int) mSubMinValue);
                wvPartieDecimale.setVisibility(View.GONE);
            }
        } else {    // Cas d'un complément de liste simple
            blocSubNum.setVisibility(View.GONE);
            blocSubString.setVisibility(View.GONE);
        }

        return builder.create();
    }

    /*
     * GETTER/SETTER
     */

    /**
     * Accesseur de l'élément de liste sélectionné dans le widget
     * @return l'élément sélectionné, ou null s'il n'y en a pas
     */
    public ClassComplementListe getSelectedItem() {
        // Any exception, such as an index outside the list or fields not yet bound, is caught and
        // turned into null.
        try {
            int currentIndex = wvListeItem.getCurrentItem();
            return listItem.get(currentIndex);
        } catch (Exception e) {
            return null;
        }
    }

    public WheelView getWvListeItem() {
        return wvListeItem;
    }

    public void setWvListeItem(WheelView wvListeItem) {
        this.wvListeItem = wvListeItem;
    }

    public View getBlocSubNum() {
        return blocSubNum;
    }

    public void setBlocSubNum(View blocSubNum) {
        this.blocSubNum = blocSubNum;
    }

    public WheelView getWvPartieEntiere() {
        return wvPartieEntiere;
    }

    public void setWvPartieEntiere(WheelView wvPartieEntiere) {
        this.wvPartieEntiere = wvPartieEntiere;
    }

    public WheelView getWvPartieDecimale() {
        return wvPartieDecimale;
    }

    public void setWvPartieDecimale(WheelView wvPartieDecimale) {
        this.wvPartieDecimale = wvPartieDecimale;
    }

    public TextView getTvSubSeparateur() {
        return tvSubSeparateur;
    }

    public void setTvSubSeparateur(TextView tvSubSeparateur) {
        this.tvSubSeparateur = tvSubSeparateur;
    }

    public TextView getTvSubUnite() {
        return tvSubUnite;
    }

    public void setTvSubUnite(TextView tvSubUnite) {
        this.tvSubUnite = tvSubUnite;
    }

    public View getBlocSubString() {
        return blocSubString;
    }

    public void setBlocSubString(View blocSubString) {
        this.blocSubString = blocSubString;
    }

    public EditText getEdSubString() {
        return edSubString;
    }

    public void setEdSubString(EditText edSubString) {
        this.edSubString = edSubString;
    }

    public List<ClassComplementListe> getListItem() {
        return listItem;
    }

    public void setListItem(List<ClassComplementListe> listItem) {
        this.listItem = listItem;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isHasSignature() {
        return mHasSignature;
    }

    public void setHasSignature(boolean mHasSignature) {
        this.mHasSignature = mHasSignature;
    }

    public String getUnite() {
        return unite;
    }

    public void setUnite(String unite) {
        this.unite = unite;
    }

    public ArrayWheelAdapter getWheelAdapter() {
        return wheelAdapter;
    }

    public void setWheelAdapter(ArrayWheelAdapter wheelAdapter) {
        this.wheelAdapter = wheelAdapter;
    }

    public DialogComplementListWithSubInputListener getmListener() {
        return mListener;
    }

    public void setListener(DialogComplementListWithSubInputListener mListener) {
        this.mListener = mListener;
    }

    public NumericStepWheelAdapter getWheelAdapterPartieDecimale() {
        return wheelAdapterPartieDecimale;
    }

    public void setWheelAdapterPartieDecimale(NumericStepWheelAdapter wheelAdapterPartieDecimale) {
        this.wheelAdapterPartieDecimale = wheelAdapterPartieDecimale;
    }

    public NumericStepWheelAdapter getWheelAdapterPartieEntiere() {
        return wheelAdapterPartieEntiere;
    }

    public void setWheelAdapterPartieEntiere(NumericStepWheelAdapter wheelAdapterPartieEntiere) {
        this.wheelAdapterPartieEntiere = wheelAdapterPartieEntiere;
    }

    public boolean ismSubIsTime() {
        return mSubIsTime;
    }

    public void setmSubIsTime(boolean mSubIsTime) {
        this.mSubIsTime = mSubIsTime;
    }

    public double getmSubMinValue() {
        return mSubMinValue;
    }

    public void setmSubMinValue(double mSubMinValue) {
        this.mSubMinValue = mSubMinValue;
    }

    public double getmSubMaxValue() {
        return mSubMaxValue;
    }

    public void setmSubMaxValue(double mSubMaxValue) {
        this.mSubMaxValue = mSubMaxValue;
    }

    public double getmSubInitialValue() {
        return mSubInitialValue;
    }

    public void setmSubInitialValue(double mSubInitialValue) {
        this.mSubInitialValue = mSubInitialValue;
    }

    public int getDecimalStep() {
        return mSubDecimalStep;
    }

    public void setDecimalStep(int decimalStep) {
        this.mSubDecimalStep = decimalStep;
    }

    public int getmSubDigitAfterSeparator() {
        return mSubDigitAfterSeparator;
    }

    public void setmSubDigitAfterSeparator(int mSubDigitAfterSeparator) {
        this.mSubDigitAfterSeparator = mSubDigitAfterSeparator;
    }

    public String getmSubSeparateur() {
        return mSubSeparateur;
    }

    public void setmSubSeparateur(String mSubSeparateur) {
        this.mSubSeparateur = mSubSeparateur;
    }

    public int getSubType() {
        return mSubType;
    }

    public void setSubType(int vSubType) {
        mSubType = vSubType;
    }

    public void setSelectedListe(@Nullable  ClassComplementListe vSelectedItem) {
        // A null argument keeps the previous selection instead of clearing it.
        if (vSelectedItem != null) {
            mSelectedListe = vSelectedItem;
        }
    }

    /**
     * Methodes de paramétrage de la saisie supplémentaire
     */

    public void showSubNumericDialog(float oldValue, int decimalStep, int decimalDigitCount) {
        // Only stores values for onCreateDialog; it does not set mSubType or show the dialog, so
        // call it before the dialog is built.
        mSubInitialValue = oldValue;
        mSubDecimalStep = decimalStep;
        mSubDigitAfterSeparator = decimalDigitCount;
        mSubIsTime = false;
    }

    public void showTimeDialogSaisie(float oldValue) {
        // Time mode overwrites any unit and separator set earlier.
        unite = "m";
        mSubSeparateur = "h";
        mSubIsTime = true;
        mSubInitialValue = oldValue;
    }

    public Float getNumericSubValue() {
        int valeurEntiere = 0;
        int valeurDecimale = 0;
        // Only these five types produce a number; every other type returns null.
        if (mSubType == ClassComplement.TYPE_DECIMAL
            || mSubType == ClassComplement.TYPE_DUREE
            || mSubType == ClassComplement.TYPE_ENTIER
            || mSubType == ClassComplement.TYPE_MONTANT
            || mSubType == ClassComplement.TYPE_KM) {
            if (wheelAdapterPartieEntiere != null) {
                // Reads the value, not the index, because the wheel starts at the minimum rather
                // than zero.
                valeurEntiere = wheelAdapterPartieEntiere.getValueOfItem(wvPartieEntiere.getCurrentItem());
            }
            if (wheelAdapterPartieDecimale != null) {
                // L'adaptateur affiché peut être celui du min ou du max
                NumericStepWheelAdapter shownAdapter = wvPartieDecimale.getViewAdapter() instanceof NumericStepWheelAdapter
                        ? (NumericStepWheelAdapter) wvPartieDecimale.getViewAdapter()
                        : wheelAdapterPartieDecimale;
                // Uses the adapter actually on the wheel, which may be the first-hour or last-hour
                // range rather than the regular one.
                valeurDecimale = shownAdapter.getValueOfItem(wvPartieDecimale.getCurrentItem());
            }
            if (ismSubIsTime()) {
                // Time mode returns minutes: 2 hours and 15 gives 135.
                return (float) (valeurEntiere * 60 + valeurDecimale);
            } else {
                // Decimal mode divides by 10^digits: 3 and 50 with 2 digits gives 3.5; with no
                // decimal adapter the decimal part stays 0 and the integer is returned.
                return valeurEntiere + ((float) valeurDecimale) / ((float) Math.pow(10.0, mSubDigitAfterSeparator));
            }
        } else {
            return null;
        }
    }

    public String getStringSubValue() {
        if (mSubType == ClassComplement.TYPE_CHAINE) {
            // Text is read only for TYPE_CHAINE, from the field as the user left it.
            return edSubString.getText().toString();
        } else {
            return null;
        }
    }

    public void showSubStringDialog(String oldString) {
        // Used only when the sub type is TYPE_CHAINE.
        mInitialText = oldString;
    }

    /**
     * Les méthodes @Override
     */

    @Override
    public void onScrollingStarted(WheelView wheel) {
        // Records the decimal value shown before the integer wheel moves, so it can be kept when
        // the decimal range changes.
        valeurDecimale = 0;
        if (wvPartieDecimale.getViewAdapter() != null) {
            valeurDecimale = ((NumericStepWheelAdapter) wvPartieDecimale.getViewAdapter()).getValueOfItem(wvPartieDecimale.getCurrentItem());
        }
    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
        // Logs an error for a plain list and does nothing else.
        if (mSubType == 0) {
            Log.e("etchetag", " No sub type. Should not happen");
            return;
        }
        // A pure integer wheel has no decimal range to change.
        if (!ismSubIsTime() && mSubDigitAfterSeparator == 0) {
            Log.v("etchetag", "Integer ");
            return;
        }

        NumericStepWheelAdapter nextAdaptatorPartieDecimale;
        // First item takes the lower-bound range and last item the upper-bound range when those
        // exist; any other item takes the regular range.
        if (wheelAdapterPartieDecimaleMin != null && wheel.getCurrentItem() == 0) {
            nextAdaptatorPartieDecimale = wheelAdapterPartieDecimaleMin;
        } else if (wheelAdapterPartieDecimaleMax != null && wheel.getViewAdapter().getItemsCount() == wheel.getCurrentItem() + 1) {
            nextAdaptatorPartieDecimale = wheelAdapterPartieDecimaleMax;
        } else {
            nextAdaptatorPartieDecimale = wheelAdapterPartieDecimale;
        }

        // Same range as before: the decimal wheel keeps its position.
        if (wvPartieDecimale.getViewAdapter() == nextAdaptatorPartieDecimale) {
            valeurDecimale = 0;
            return;
        }
        wvPartieDecimale.setViewAdapter(nextAdaptatorPartieDecimale);
        boolean found = false;
        // Looks for the recorded value in the new range and jumps to it without animation.
        for( int i = 0; i < nextAdaptatorPartieDecimale.getItemsCount(); i++) {
            if (nextAdaptatorPartieDecimale.getValueOfItem(i) == valeurDecimale) {
                wvPartieDecimale.setCurrentItem(i, false);
                found = true;
                break;
            }
        }
        // If the value is missing, it snaps to the nearest end: going back to hour 1 with min 90
        // turns 15 minutes into item 0, showing 30; a value inside the range but between steps
        // leaves the wheel where it is.
        if (!found) {
            if (valeurDecimale < nextAdaptatorPartieDecimale.getValueOfItem(0)) {
                wvPartieDecimale.setCurrentItem(0,true);
            } else if (valeurDecimale > nextAdaptatorPartieDecimale.getValueOfItem(nextAdaptatorPartieDecimale.getItemsCount() - 1)) {
                wvPartieDecimale.setCurrentItem(nextAdaptatorPartieDecimale.getItemsCount() - 1,true);
            }
        }
        valeurDecimale = 0;
    }
}
