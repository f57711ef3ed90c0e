/*
 * Header row for an activity group. It shows the group title and turns the state icon to show
 * whether the group is open or closed. onBind sets the icon at once, with a duration of 0, to
 * match the current state when a row is bound or recycled. expand and collapse are called by the
 * library when the user toggles the group, and they animate the same turn over 200 ms.
 */
package com.obtabex.etchetag.View.TransmissionCibleeChoixCible;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obtabex.etchetag.R;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

/**
 * Classe servant de groupe (activité) pour la liste de cibles des
 * transmissions ciblées
 */
public class TransmissionCibleeCible_ActiviteViewHolder extends GroupViewHolder {

    @BindView(R.id.activity_libelle)
    public TextView activityLibelle;

    @BindView(R.id.picto_etat)
    public ImageView pictoEtat;

    TransmissionCibleeCible_ActiviteViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * expanded comes from the adapter's isGroupExpanded. Using duration 0 avoids replaying an
     * animation every time a row scrolls into view.
     */
    public void onBind(ExpandableGroup cible, boolean expanded) {
        activityLibelle.setText(cible.getTitle());

        if (expanded) {
            animateExpand(0);
        } else {
            animateCollapse(0);
        }
    }

    @Override
    public void expand() {
        animateExpand(200);
    }

    @Override
    public void collapse() {
        animateCollapse(200);
    }

    /**
     * Rotation du pictogramme d'état à l'ouverture du groupe
     * @param animTime durée de l'animation en millisecondes
     */
    private void animateExpand(long animTime) {
        // Turns the icon from 180 back to 0 degrees around its own centre (0.5 relative to self on
        // both axes). setFillAfter keeps the final angle once the animation ends.
        RotateAnimation rotate =
                new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(animTime);
        rotate.setInterpolator(new DecelerateInterpolator());
        rotate.setFillAfter(true);
        pictoEtat.setAnimation(rotate);
    }

    private void animateCollapse(long animTime) {
        // The reverse turn, 0 to 180 degrees, so a collapsed group's icon rests upside down
        // relative to an open one.
        RotateAnimation rotate =
                new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(animTime);
        rotate.setInterpolator(new DecelerateInterpolator());
        rotate.setFillAfter(true);
        pictoEtat.setAnimation(rotate);
    }
}
