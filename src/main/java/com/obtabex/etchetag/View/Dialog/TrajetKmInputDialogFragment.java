/*
 * Shows a dialog with two wheels, one for whole kilometres and one for tenths of a kilometre, and
 * hands the combined distance to a listener. getNewInstance splits a starting distance into the
 * two wheel positions and keeps the planning and trip type, which come back unchanged with the
 * result. The wheels exist only once onCreateDialog has run, so getCurrentValue needs that call
 * first. setCurrentValue works before or after it: it stores the start positions and moves the
 * wheels when they exist. Without a listener set, both buttons just close the dialog.
 */
package com.obtabex.etchetag.View.Dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.obtabex.etchetag.Model.ClassPlanning;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.Adapters.WheelDistanceAdapter;

import kankan.wheel.widget.WheelView;

public class TrajetKmInputDialogFragment extends DialogFragment
{
    private int mInitValue = 0;
    private int kmInitValue = 0;

    private ClassPlanning currentPlanning              = null;
    private Integer       currentTypeTrajet            = null;

    private WheelView wheelViewKm;
    private WheelView wheelViewM;

    public static TrajetKmInputDialogFragment getNewInstance(ClassPlanning planning, Integer type_trajet, double d)
    {
        TrajetKmInputDialogFragment fragment = new TrajetKmInputDialogFragment();
        int km = (int)d;
        // Truncates to the tenths digit: for d = 12.37, km = 12 and 123.7 - 120 = 3.7 gives 3.
        int m = (int)(10*d - km*10);
        fragment.mInitValue = m;
        fragment.kmInitValue = km;
        fragment.currentPlanning            = planning;
        fragment.currentTypeTrajet          = type_trajet;

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SimpleDialog);

        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_km_trajet, null);

        wheelViewKm = (WheelView) v.findViewById(R.id.wheelKm);
        WheelDistanceAdapter wheelDistanceAdapterKm = new WheelDistanceAdapter(getActivity(), 900, 1);
        wheelDistanceAdapterKm.setTextSize(26);
        wheelViewKm.setVisibleItems(3);
        wheelViewKm.setViewAdapter(wheelDistanceAdapterKm);
        // The wheel index is read back as the kilometre count by getCurrentValue, so item 12 means
        // 12 km.
        wheelViewKm.setCurrentItem(kmInitValue);

        wheelViewM = (WheelView) v.findViewById(R.id.wheelM);
        WheelDistanceAdapter wheelDistanceAdapterM = new WheelDistanceAdapter(getActivity(), 900, 100);
        wheelDistanceAdapterM.setTextSize(26);
        wheelViewM.setVisibleItems(3);
        wheelViewM.setViewAdapter(wheelDistanceAdapterM);
        wheelViewM.setCurrentItem(mInitValue);

        builder.setView(v)
                .setIcon(R.drawable.planning_picto_car)
                .setPositiveButton("Valider", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int id) {
                        // The result is read from the wheels at click time, together with the
                        // planning and trip type given to getNewInstance.
                        if (mListener != null)      mListener.onDialogPositiveClick(TrajetKmInputDialogFragment.this, currentPlanning, currentTypeTrajet, getCurrentValue());
                    }
                })
                .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int id) {
                        if (mListener != null)      mListener.onDialogNegativeClick(TrajetKmInputDialogFragment.this, currentPlanning, currentTypeTrajet);
                    }
                });

        builder.setTitle("Saisie des kilomètres");

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Both callbacks receive this fragment and the planning and trip type it was created with.
     */
    public interface TrajetKmInputDialogListener {
        public void onDialogPositiveClick(TrajetKmInputDialogFragment dialog, ClassPlanning planning, Integer typeTrajet, double value);
        public void onDialogNegativeClick(TrajetKmInputDialogFragment dialog, ClassPlanning planning, Integer typeTrajet);
    }

    private TrajetKmInputDialogListener mListener;

    public void setTrajetKmInputDialogListener(TrajetKmInputDialogListener newListener) {
        mListener = newListener;
    }

    public double getCurrentValue() {

        double km = (double)wheelViewKm.getCurrentItem();
        // Each step of the second wheel is 100 m, converted to km: items 12 and 3 give 12 +
        // 300/1000 = 12.3.
        double m = (double)wheelViewM.getCurrentItem()*100/1000;
        double result = km + m;
        return result;
    }

    public void setCurrentValue(double d){
        int km =(int) d;
        // fractional part rounded to metres, then expressed in hundreds of metres
        int m = (int)Math.round(1000*(d - km))/100;
        mInitValue =m;
        kmInitValue = km;
        // Before onCreateDialog the wheels are null, and the stored start values are applied when
        // they are created.
        if (wheelViewKm != null) wheelViewKm.setCurrentItem(km);
        if (wheelViewM != null)  wheelViewM.setCurrentItem(m);
    }
}
