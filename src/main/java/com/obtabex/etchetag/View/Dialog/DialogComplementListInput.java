/*
 * List-input dialog for ClassComplementListe items. When it is built, it moves the picker wheel to
 * the item remembered by setSelectedListe, matched by id and label. It also holds a signature flag
 * that callers set and read.
 */
package com.obtabex.etchetag.View.Dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.obtabex.etchetag.Model.ClassComplementListe;

public class DialogComplementListInput extends DialogListInput<ClassComplementListe> {
    private ClassComplementListe mSelectedListe;
    private boolean mHasSignature = false;
 
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog lDialog = super.onCreateDialog(savedInstanceState);
        // The selection is applied only here, so setSelectedListe must be called before the dialog
        // is created.
        if (mSelectedListe != null && getListItem() != null) {
            for (ClassComplementListe iListe : getListItem()) {
                // Items match on both id and label. For example, an item with the same id but a
                // different label is skipped. The first match wins because of the break.
                if (iListe.getId() == mSelectedListe.getId() && iListe.getLibelle().equals(mSelectedListe.getLibelle())) {
                    getWvListeItem().setCurrentItem(getListItem().indexOf(iListe));
                    break;
                }
            }
        }

        return lDialog;
    }

    /**
     * Selectionne l'element dans la liste des choix passé en parametre
     */
    public void setSelectedListe(@Nullable ClassComplementListe vSelectedItem) {
        // A null argument leaves any earlier selection in place rather than clearing it.
        if (vSelectedItem != null) {
            this.mSelectedListe = vSelectedItem;
        }
    }

    public boolean isHasSignature() {
        return mHasSignature;
    }

    /**
     * Précise si la liste a besoin d'être signée (par défaut vaut false)
     */
    public void setHasSignature(boolean vHasSignature) {
        this.mHasSignature = vHasSignature;
    }
}
