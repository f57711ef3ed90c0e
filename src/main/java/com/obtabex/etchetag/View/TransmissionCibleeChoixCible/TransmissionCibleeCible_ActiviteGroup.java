package com.obtabex.etchetag.View.TransmissionCibleeChoixCible;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

/**
 * Groupe de cibles associées à une même activité,
 * titré par le libellé de l'activité
 */
class TransmissionCibleeCible_ActiviteGroup extends ExpandableGroup<TransmissionCibleeCibleItem> {

    /**
     * The title is shown on the group row; the items become the child rows, in the given order.
     */
    TransmissionCibleeCible_ActiviteGroup(String title, List<TransmissionCibleeCibleItem> items) {
        super(title, items);
    }
}
