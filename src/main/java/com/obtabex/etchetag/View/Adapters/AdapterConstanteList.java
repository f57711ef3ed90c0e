/*
 * Shows a list of CoupleConstanteValue items as rows, each with the constant's label and an icon
 * picked from its unit string. Rows are inflated in getView, so the resource id passed to
 * ArrayAdapter is 0.
 */
package com.obtabex.etchetag.View.Adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obtabex.etchetag.R;
import com.obtabex.etchetag.View.Constante.FragmentConstanteGraphique.CoupleConstanteValue;

import java.util.List;

public class AdapterConstanteList extends ArrayAdapter<CoupleConstanteValue>
{
    public AdapterConstanteList(Context context, List<CoupleConstanteValue> vList)
    {
        super(context, 0, vList);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent)
    {
        CoupleConstanteValue iConstante = getItem(position);

        if(convertView == null)   {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_list_constante,parent,false);
        }
        TextView tvLibelle = convertView.findViewById(R.id.tv_libelle_constante);
        ImageView ivIcon = convertView.findViewById(R.id.iv_icon_constante);

        // Both label and unit must be non-empty. Otherwise an error is logged and the row is
        // returned without setting its text or icon, so a recycled row keeps what it showed
        // before.
        if(!TextUtils.isEmpty(iConstante.mConstante.getLibelle()) && ! TextUtils.isEmpty(iConstante.mConstante.getUnite()) ) {
            if(!TextUtils.isEmpty(iConstante.mConstante.getLibelle())) {
                tvLibelle.setText(iConstante.mConstante.getLibelle());
            }
            else
            {
                Log.e("etchetag"," Nom de la constante est vide");
                return convertView;
            }
            if(ivIcon != null)
            {
                int unite= -1;
                // Unit strings map to codes, then codes to icons: ENTIER (3) and NUM2DEC (2) use
                // the simple icon, COM25C (0) the text icon and 2ENTIER (1) the double icon. Any
                // other unit keeps -1 and leaves the icon unchanged.
                switch (iConstante.mConstante.getUnite()) {
                    case "ENTIER":
                        unite = 3;
                        break;
                    case "COM25C":
                        unite = 0;
                        break;
                    case "NUM2DEC":
                        unite = 2;
                        break;

                    case "2ENTIER":
                        unite = 1;
                        break;
                }
                switch (unite)
                {
                    case 3:
                        ivIcon.setImageResource(R.drawable.ic_constante_simple);
                        break;

                    case 0:
                        ivIcon.setImageResource(R.drawable.ic_constante_text);
                        break;
                    case 2:
                        ivIcon.setImageResource(R.drawable.ic_constante_simple);
                        break;
                    case 1:
                        ivIcon.setImageResource(R.drawable.ic_constante_double);
                        break;
                }
            }
        }else
        {
            Log.e("etchetag"," Nom ou unité de la constante est vide");
            return convertView;
        }

        return convertView;
    }

}
