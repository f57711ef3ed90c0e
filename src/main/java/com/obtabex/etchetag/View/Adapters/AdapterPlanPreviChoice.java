/*
 * A RecyclerView adapter that lists ClassPlanPrevi entries as cards and lets the user pick at most
 * one of them. Every card shows the same single ClassUsager's name, along with that entry's start
 * and end times. A tap on any card reaches this adapter's onClick, which reads the position that
 * binding stored on the card. onClick then moves selectedPosition, rebinds the old and new rows so
 * their colours and checkbox follow, and passes the chosen item to the registered
 * OnItemClickListener. deselectAll clears the choice and reports null to that listener. The
 * selection is held as a position index, not as an item.
 */
package com.obtabex.etchetag.View.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.obtabex.etchetag.Model.ClassPlanPrevi;
import com.obtabex.etchetag.Model.ClassUsager;
import com.obtabex.etchetag.R;

import java.util.List;

public class AdapterPlanPreviChoice extends RecyclerView.Adapter<AdapterPlanPreviChoice.ViewHolder>
implements View.OnClickListener {

    /**
     * A value of -1 means nothing is selected. onBindViewHolder compares each bound position with
     * this value to choose between the highlighted style and the plain style.
     */
    private int selectedPosition = -1;

    private final List<ClassPlanPrevi> planPreviChoiceList;
    /**
     * This user may be null. When it is, every row with an item shows "Inconnu" and an empty first
     * name.
     */
    private final ClassUsager usager;

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView tvStartTime;
        private final TextView tvEndTime;
        private final TextView tvNomUsager;
        private final TextView tvPrenomUsager;
        private final CardView cvPlanPrevi;
        private final CheckBox cbSelected;

        public ViewHolder ( View v, View.OnClickListener listener )
        {
            super( v );
            this.tvStartTime = v.findViewById( R.id.tvStartTime );
            this.tvEndTime = v.findViewById( R.id.tvEndTime );
            this.tvNomUsager = v.findViewById( R.id.tvNomUsager );
            this.tvPrenomUsager = v.findViewById( R.id.tvPrenomUsager );
            this.cvPlanPrevi = v.findViewById( R.id.cv_planprevi );
            this.cbSelected = v.findViewById( R.id.cbSelected );

            // The card is the click target, and the adapter is passed in as its listener, so a tap
            // on any row ends up in the adapter's onClick.
            if ( this.cvPlanPrevi != null )
                this.cvPlanPrevi.setOnClickListener( listener  );
        }
    }

    public AdapterPlanPreviChoice(@NonNull Context context, @NonNull List<ClassPlanPrevi> planPreviChoiceList, @Nullable  ClassUsager usager)
    {
        this.planPreviChoiceList = planPreviChoiceList;
        this.usager = usager;
        this.mContext = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate( R.layout.plan_previ_choice_view, parent, false );

        // The adapter passes itself as the click listener, which is why it implements
        // View.OnClickListener.
        ViewHolder vh = new ViewHolder (v, this);

        return vh;
    }

    @Override
    // Replace the contents of a view (invoked by the layout manager)
    public void onBindViewHolder(ViewHolder vh, int position)
    {
        ClassPlanPrevi planPrevi = null;

        if ( this.planPreviChoiceList != null )
        {
            try
            {
                // Get element from your dataset at this position
                planPrevi = this.planPreviChoiceList.get(position);
            }
            catch ( IndexOutOfBoundsException ex )
            {
                // TODO - Erreur à gérer
            }
        }

        // This placeholder row gets dashes and empty times, and no position tag is written on its
        // card.
        if ( planPrevi == null )
        {
            vh.tvNomUsager.setText("-");
            vh.tvPrenomUsager.setText("-");
            vh.tvStartTime.setText( "" );
            vh.tvEndTime.setText( "" );
        }
        else
        {
            if ( this.usager == null )
            {
                vh.tvNomUsager.setText("Inconnu");
                vh.tvPrenomUsager.setText("");
            }
            else
            {
                vh.tvNomUsager.setText(this.usager.getNom()) ;
                vh.tvPrenomUsager.setText(this.usager.getPrenom()) ;
            }

            vh.tvStartTime.setText( planPrevi.getReadableTimeDebut() );
            vh.tvEndTime.setText( planPrevi.getReadableTimeFin() );
            // The position is stored on the card so that onClick can tell which row was tapped.
            // onClick ignores a card that has no such tag.
            vh.cvPlanPrevi.setTag( R.id.id_position, position );
        }

        // Both branches set elevation, colour, text colours and the checkbox. A recycled card
        // therefore never keeps the previous row's look.
        if ( position == this.selectedPosition )
        {
            vh.cvPlanPrevi.setCardElevation ( 0.0f );
            vh.cvPlanPrevi.setCardBackgroundColor( this.mContext.getResources ().getColor ( R.color.rose ) );
            vh.tvNomUsager.setTextColor ( Color.WHITE );
            vh.tvPrenomUsager.setTextColor ( Color.WHITE );
            vh.cbSelected.setChecked ( true );
        }
        else
        {
            vh.cvPlanPrevi.setCardElevation ( 4.0f );
            vh.cvPlanPrevi.setCardBackgroundColor( this.mContext.getResources ().getColor ( R.color.lightGrey ) );
            vh.tvNomUsager.setTextColor ( this.mContext.getResources ().getColor ( R.color.dark ) );
            vh.tvPrenomUsager.setTextColor ( this.mContext.getResources ().getColor ( R.color.dark ) );
            vh.cbSelected.setChecked ( false );
        }
    }

    @Override
    public int getItemCount()
    {
        if ( this.planPreviChoiceList == null )
            return 0;

        return this.planPreviChoiceList.size();
    }


    // Define the listener interface
    public interface OnItemClickListener
    {
        void onSelectedItemChange(ClassPlanPrevi planPrevi);
    }
    // Define the listener object
    private OnItemClickListener mListener;
    private final Context mContext;

    @Override
    public void onClick(View view)
    {
        // This is an Integer rather than an int, so a missing tag comes back as null instead of
        // failing to unbox.
        Integer newPosition;

        try
        {
            // A view that is not a CardView, or a tag that is not an Integer, throws here and is
            // caught, which makes the tap a no-op.
            newPosition = (Integer)(((CardView)view).getTag( R.id.id_position ));
            if ( newPosition == null )
                return;
        }
        catch ( Exception ex )
        {
            return;
        }

        // For example, with row 2 selected, tapping row 5 rebinds row 2 as grey and row 5 as pink,
        // then hands item 5 to the listener. Tapping row 5 again notifies row 5 twice and calls
        // the listener once more.
        int oldPosition = this.selectedPosition;
        this.selectedPosition = newPosition;

        // This step is skipped on the first selection, because oldPosition is still -1 then.
        if ( oldPosition >= 0 )
        {
            this.notifyItemChanged( oldPosition );
        }

        if ( this.selectedPosition >= 0 )
        {
            this.notifyItemChanged( newPosition );

            if ( ( this.mListener != null ) && ( newPosition >= 0 ) )
            {
                try
                {
                    // The item is read from the list at click time. An IndexOutOfBoundsException
                    // is swallowed and the listener is not called.
                    this.mListener.onSelectedItemChange( this.planPreviChoiceList.get ( newPosition.intValue () ) );
                }
                catch ( IndexOutOfBoundsException ex )
                {
                    // TODO - Erreur à gérer
                }
            }
        }
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    public void setOnItemClickListener ( OnItemClickListener listener )
    {
        this.mListener = listener;
    }

    /**
     * The listener gets null only when something was actually selected; calling this with nothing
     * selected does nothing.
     */
    public void deselectAll ()
    {
        int positionToDeselect = this.selectedPosition;
        this.selectedPosition = -1;

        if ( positionToDeselect >= 0 )
        {
            this.notifyItemChanged(positionToDeselect);
            if ( this.mListener != null )
                this.mListener.onSelectedItemChange( null );
        }
    }
}
