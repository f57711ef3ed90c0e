package com.obtabex.etchetag.Utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Petites fonctions d'affichage communes.
 */
public class MainUtils {

    /**
     * Convertit une taille en dp en pixels pour l'écran du contexte donné.
     */
    public static int convertDipToPixels(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
