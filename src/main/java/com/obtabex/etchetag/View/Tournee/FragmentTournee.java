package com.obtabex.etchetag.View.Tournee;

import com.obtabex.etchetag.Model.ClassTournee;
import com.obtabex.etchetag.View.PortageRepas.FragmentPortageRepas;

/**
 * Fragment de visualisation des tournées (type 0) via un agenda. Même fonctionnement que
 * FragmentPortageRepas, dont il reprend tout ; un clic sur une tournée ouvre son détail
 * (FragmentTourneeDetail). Ses vues sont liées par FragmentTournee_ViewBinding.
 */
public class FragmentTournee extends FragmentPortageRepas {

    public FragmentTournee() {
        super(ClassTournee.TYPE_TOURNEE, "tournee", ActivityTourneeDetail.class, FragmentTourneeDetail.class,
                "Tournées", "En cours de chargement des tournées");
    }

    /**
     * Action du clic sur la flèche menant à retourner au fragment précédent
     */
    public void onTitleClick() {
        onClick();
    }
}
