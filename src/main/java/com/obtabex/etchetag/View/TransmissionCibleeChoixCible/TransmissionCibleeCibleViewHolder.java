package com.obtabex.etchetag.View.TransmissionCibleeChoixCible;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obtabex.etchetag.R;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

/**
 * Classe servant d'"enfant" pour la liste de cibles des
 * transmissions ciblées
 */
public class TransmissionCibleeCibleViewHolder extends ChildViewHolder implements View.OnClickListener {

    @BindView(R.id.tv_libelle)
    public TextView tvLibelle;

    @BindView(R.id.blocCibleItem)
    public View blocCibleItem;

    /**
     * Remembered so a click reports the item currently bound, not the one bound before recycling.
     */
    private TransmissionCibleeCibleItem cibleItem;
    private TransmissionCibleeCibleAdapter.OnCibleClickListener mListener;

    TransmissionCibleeCibleViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Mise à jour des items de la liste de cibles
     * @param cibleItem donnée à associer à chaque item de la liste de cibles
     */
    public void onBind(TransmissionCibleeCibleItem cibleItem) {
        this.cibleItem = cibleItem;
        tvLibelle.setText(cibleItem.getLibelle());
        // The whole block is clickable, not only the label.
        blocCibleItem.setOnClickListener(this);
    }

    /**
     * Association du listener sur chaque item de la liste des cibles
     * @param listener, objet de type listener pour réagir au click
     */
    public void setOnClickListener(TransmissionCibleeCibleAdapter.OnCibleClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View view) {
        // Without a listener a click does nothing.
        if (mListener != null) {
            mListener.onCibleClick(cibleItem);
        }
    }
}
