/*
 * Lets the user enter a new value for one constant in an alert dialog whose fields follow the
 * constant's unit code. On Valider it builds a value stamped with the current time and hands it to
 * the listener, which must be a Fragment. The constant's id is kept in the arguments so a
 * re-created dialog reads the constant again.
 */
package com.obtabex.etchetag.View.Constante;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.obtabex.etchetag.Model.ClassConstante;
import com.obtabex.etchetag.Model.ClassConstanteDataSource;
import com.obtabex.etchetag.Model.ClassConstanteValeur;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.DateUtility;

public class DialogConstanteValueInput extends DialogFragment
{
    /**
     * Longest text value kept; longer input is cut to this length when the value is built.
     */
    public static int MAX_STRING_CONSTANTE_LENGTH = 25;
    /**
     * Length limit on numeric input, in characters typed, not digits of precision.
     */
    public static int MAX_DEGITAL_LENGTH = 10;
    /**
     * Longest comment kept; for example a 140-character comment is saved as its first 125
     * characters.
     */
    public static int MAX_COMMENT_LENGTH = 125;
    public static final String TAG = "DialogConstanteValueInput";

    private EditText mEtValue, mEtValue2, mEtCommentaire;
    private TextView mTvTitle;
    private LinearLayout mLlBlocValue2;

    private ClassConstante mConstante;
    private DialogConstanteValueInputListener mListener;

    public static DialogConstanteValueInput newDialogInstance
            (@NonNull ClassConstante vConstante, DialogConstanteValueInputListener vListener)
    {
        DialogConstanteValueInput dialog = new DialogConstanteValueInput();
        dialog.setConstante(vConstante);
        dialog.setListener(vListener);
        // The constant's id goes in the arguments, so a dialog the system re-creates finds it again.
        Bundle args = new Bundle();
        args.putLong("idConstante", vConstante.getId());
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A dialog the system re-created has lost its constant: it is read again by its id.
        // FragmentConstanteGraphique sets the listener again.
        if (mConstante == null && getArguments() != null)
        {
            ClassConstanteDataSource lConstanteDS = new ClassConstanteDataSource();
            lConstanteDS.open();
            mConstante = lConstanteDS.getConstanteFromId(getArguments().getLong("idConstante"));
            lConstanteDS.close();
        }
    }


    @Override
    public void onStart()
    {
        super.onStart();
        // Set in onStart because the dialog's window only exists once onCreateDialog has run.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.white);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Inflated without a parent because the AlertDialog gives the view its place when setView
        // is called.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_constante_value_input, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SimpleDialog);

        mEtValue = view.findViewById(R.id.et_value);
        mEtValue2 = view.findViewById(R.id.et_value_2);
        mEtCommentaire = view.findViewById(R.id.et_comment);

        mLlBlocValue2 = view.findViewById(R.id.ll_bloc_value2);

        // Initialization
        if(mConstante != null)
        {
            builder.setTitle(mConstante.getLibelle());

            // The unit code sets the keyboard, the length filter and whether the second field is
            // shown.
            switch (mConstante.getUnite())
            {
                case "NUM2DEC":
                    // A number keyboard that also allows a decimal point.
                    mEtValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    mEtValue.setFilters(new InputFilter[] {new InputFilter.LengthFilter(MAX_DEGITAL_LENGTH)});
                    mLlBlocValue2.setVisibility(View.GONE);
                    break;

                case "COM25C":
                    mEtValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
                    mEtValue.setFilters(new InputFilter[] {new InputFilter.LengthFilter(MAX_STRING_CONSTANTE_LENGTH)});
                    mLlBlocValue2.setVisibility(View.GONE);
                    break;

                case "ENTIER":
                    mEtValue.setInputType(InputType.TYPE_CLASS_NUMBER);
                    mEtValue.setFilters(new InputFilter[] {new InputFilter.LengthFilter(MAX_DEGITAL_LENGTH)});
                    mLlBlocValue2.setVisibility(View.GONE);
                    break;

                case "2ENTIER":
                    mEtValue.setInputType(InputType.TYPE_CLASS_NUMBER);
                    mEtValue.setFilters(new InputFilter[] {new InputFilter.LengthFilter(MAX_DEGITAL_LENGTH)});
                    mEtValue2.setInputType(InputType.TYPE_CLASS_NUMBER);
                    mLlBlocValue2.setVisibility(View.VISIBLE);
                    break;

                // An unknown unit keeps the layout's default input settings and only logs.
                default:
                    Log.e("etchetag", " Type de contante non reconnu");
                    break;

            }

            builder.setView(view);
            builder.setPositiveButton("Valider", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    // The listener is cast to Fragment, so a listener that is not a Fragment
                    // throws here; once its fragment has lost its activity, nothing is saved.
                    if(((Fragment) mListener).getActivity() == null)
                    {
                        return;
                    }
                    // An empty first value only shows a toast; the alert dialog still closes after
                    // its button is pressed, so the entry is lost.
                    if(!TextUtils.isEmpty(mEtValue.getText().toString()))
                    {
                        addConstanteValue();
                    }
                    else
                    {
                        Toast.makeText(getActivity(), "La première valeur ne doit pas être vide!", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            builder.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });

            return builder.create();
        }

        return null;
    }

    private void addConstanteValue()
    {
        // Without a constant or a listener there is nothing to attach the value to or send it to,
        // so nothing is built.
        if(mConstante == null || mListener == null){return;}

        ClassConstanteValeur lValue = new ClassConstanteValeur();
        lValue.setIdConstante(mConstante.getId());
        // A NumberFormatException from any setter below shows a toast and returns, so no value
        // reaches the listener.
        try
        {
            if (mConstante.getUnite().equals("ENTIER"))
            {
                lValue.setIntegerValeur(mEtValue.getText().toString());
            }
            else if (mConstante.getUnite().equals("NUM2DEC"))
            {
                lValue.setDecimalValeur(mEtValue.getText().toString());
            }
            else if (mConstante.getUnite().equals("COM25C"))
            {
                // The length filter already limits typing; this cut also covers text that reaches
                // the field some other way, e.g. 30 characters become the first 25.
                if(mEtValue.getText().toString().length() > MAX_STRING_CONSTANTE_LENGTH)
                {
                    lValue.setValeur(mEtValue.getText().toString().substring(0, MAX_STRING_CONSTANTE_LENGTH));
                }else{
                    lValue.setValeur(mEtValue.getText().toString());
                }
            }
            // A separate check, not part of the chain above; 2ENTIER sets both integer values.
            if (mConstante.getUnite().equals("2ENTIER"))
            {
                lValue.setIntegerValeur(mEtValue.getText().toString());
                lValue.setIntegerValeur2(mEtValue2.getText().toString());
            }
        }catch (NumberFormatException e){
            Toast.makeText(getActivity(), "La valeur saisie n'est pas valide.", Toast.LENGTH_SHORT).show();
            return;

        }

        // An empty comment is left unset on the value.
        if(!TextUtils.isEmpty(mEtCommentaire.getText().toString()))
        {
            if(mEtCommentaire.getText().toString().length() > MAX_COMMENT_LENGTH )
            {
                lValue.setCommentaire(mEtCommentaire.getText().toString().substring(0, MAX_COMMENT_LENGTH));
            }else{
                lValue.setCommentaire(mEtCommentaire.getText().toString());
            }
        }
        // Creation time is the moment of validation, in milliseconds.
        lValue.setDateCreation(DateUtility.getNowTimestampMs());

        mListener.addConstanteValue(lValue);

    }

    public interface DialogConstanteValueInputListener{
        void addConstanteValue(ClassConstanteValeur vValeur);
    }

    public void setListener(DialogConstanteValueInputListener vListener) {
        mListener = vListener;
    }

    public void setConstante(ClassConstante mConstante) {
        this.mConstante = mConstante;
    }
}
