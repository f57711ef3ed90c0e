/*
 * Shows the recorded values of one constant as a vertical list of cards and keeps one card
 * highlighted as the current selection. The values and constant come from the factory method, or
 * from the database when the system re-creates the page. The adapter picks the card layout and the
 * text by the constant's unit code and redraws the highlight from mCurrentIndex on every bind. A
 * tap highlights the card and reports the index to the listener. An outside call to selected
 * scrolls to the card and highlights it without reporting back.
 */
package com.obtabex.etchetag.View.Constante;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtabex.etchetag.Model.ClassConstante;
import com.obtabex.etchetag.Model.ClassConstanteDataSource;
import com.obtabex.etchetag.Model.ClassConstanteValeur;
import com.obtabex.etchetag.Model.ClassConstanteValeurDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ConstanteListFragment extends LinkableViewPagerFragment
{
    /**
     * Prefixes the error logged when the list's layout manager cannot be used for scrolling.
     */
    private final static String LOG_TAG = ConstanteListFragment.class.getSimpleName();

    private int mFragmentIndex = -1;

    private ImageButton mIbAdd;
    private RecyclerView mRecyclerView;
    private View rootView;

    private ClassConstante mConstante;
    private List<ClassConstanteValeur> mConstanteValeur;

    /**
     * An unselected card is drawn raised at 4; a selected card is lowered to 1, so the highlighted
     * card sits flatter than the rest.
     */
    private final static float DEFEAUT_CARDVIEW_ELEVATION = 4;
    private final static float SELECTED_CARDVIEW_ELEVATION = 1;

    /**
     * Sets no arguments, so onCreate finds nothing to reload from and the constant and values stay
     * unset.
     */
    public static LinkableViewPagerFragment newInstance(int vFragmentIndex)
    {
        ConstanteListFragment f = new ConstanteListFragment();
        f.mFragmentIndex = vFragmentIndex;
        return f;
    }

    /**
     * The couple's value list is kept by reference, so the adapter shows that same list object.
     * The constant's id and the filter the values were read with go in the arguments.
     */
    public static LinkableViewPagerFragment newInstance(int vFragmentIndex, FragmentConstanteGraphique.CoupleConstanteValue vCoupleConstante,
                                                        Long vIdUsagerServeur, long vTimestampOffset, int vConstantesNb)
    {
        ConstanteListFragment f = new ConstanteListFragment();
        f.mFragmentIndex = vFragmentIndex;
        f.mConstanteValeur = vCoupleConstante.mValues;
        f.mConstante = vCoupleConstante.mConstante;
        Bundle args = new Bundle();
        args.putLong("idConstante", vCoupleConstante.mConstante.getId());
        args.putLong("idUsagerServeur", vIdUsagerServeur);
        args.putLong("timestampOffset", vTimestampOffset);
        args.putInt("constantesNb", vConstantesNb);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A page the system re-created has lost its constant and values: they are read again with
        // the same filter.
        Bundle args = getArguments();
        // Only a page whose fields are still empty reads the database, so a page built by the
        // couple factory never reads it.
        if (mConstante == null && args != null) {
            ClassConstanteDataSource lConstanteDS = new ClassConstanteDataSource();
            // Each data source is opened just for its query and closed right after.
            lConstanteDS.open();
            mConstante = lConstanteDS.getConstanteFromId(args.getLong("idConstante"));
            lConstanteDS.close();
            ClassConstanteValeurDataSource lValeurDS = new ClassConstanteValeurDataSource();
            lValeurDS.open();
            // Uses the user, time offset and count stored by the factory, so the re-created page
            // shows the same window of values as before.
            mConstanteValeur = lValeurDS.getConstanteValeurFromIdConstanteForUsagerWithFilter(args.getLong("idConstante"),
                    args.getLong("idUsagerServeur"), args.getLong("timestampOffset"), args.getInt("constantesNb"));
            lValeurDS.close();
        }
        initData();
    }

    private void initData()
    {
        if (mConstante != null ) {
            List<ClassConstanteValeur> mConstanteValeur = this.mConstanteValeur;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Not attached here because the fragment manager adds the returned view to the container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_temperature_list, container, false);
        mRecyclerView = rootView.findViewById(R.id.rv_temperature_list);
        mIbAdd = rootView.findViewById(R.id.ib_ajouter_constante);
        // The add button may be absent from the inflated layout, so it is only tinted when found.
        if(mIbAdd != null)
        {
            // SRC_IN keeps the icon's shape and paints it entirely white.
            mIbAdd.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }

        // Set the adapter
        if (mRecyclerView != null)
        {
            setupRecyclerView();
        }
        return rootView;
    }

    private void setupRecyclerView()
    {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        // The adapter shows the fragment's own list object, so rows follow whatever that list
        // holds when they are bound.
        mRecyclerView.setAdapter(new SimpleFloatRecyclerViewAdapter(getActivity(), mConstanteValeur));
    }

    /*
     * Retourner une liste de float de 0 à mNbPoint-1
     */
    private List<Float> createAxisXValues(int mNbPoint) {
        List<Float> result = new ArrayList<Float>(mNbPoint);
        for (float i = 0; i < mNbPoint; i++) {
            result.add(i);
        }
        return result;
    }


    /*
     * Retourner une liste de Float contenant les valeurs du tableau d'entrée
     */
    private List<Float> getRandomSublist(float[] array) {
        ArrayList<Float> list = new ArrayList<Float>();
        Random random = new Random();
        for(float f : array) {
            list.add(new Float(f));
        }
        return list;
    }

    /*
     * Retourner une liste de string aléatoire dont la taille est définie par l'utilisateur
     */
    private List<String> getRandomSubStringlist(String[] array, int vNbPoint)
    {
        ArrayList<String> list = new ArrayList<String>(vNbPoint);
        Random random = new Random();
        while(list.size() < vNbPoint)
        {
            list.add(array[random.nextInt(array.length)]);
        }
        return list;
    }

    /**
     * Moves the highlight from the card at mCurrentIndex to the card at vIdx; a repeat of the
     * current index does nothing.
     */
    private void selectionChange(int vIdx)
    {
        if(mCurrentIndex == vIdx)
        {
            return;
        }

        if(mCurrentIndex != -1)
        {
            // The rebind requested here clears the old highlight even when the card is off screen,
            // because binding compares each position with mCurrentIndex.
            mRecyclerView.getAdapter().notifyItemChanged(mCurrentIndex);
            // Returns null when the row has no view on screen; for a visible card the highlight is
            // changed at once rather than waiting for the rebind.
            SimpleFloatRecyclerViewAdapter.ViewHolder previousView = (SimpleFloatRecyclerViewAdapter.ViewHolder)
                    mRecyclerView.findViewHolderForAdapterPosition(mCurrentIndex);
            if(previousView != null)
            {
                modifySelectionVisibility(previousView, false);
            }
        }
        mRecyclerView.getAdapter().notifyItemChanged(vIdx);
        SimpleFloatRecyclerViewAdapter.ViewHolder currentView = (SimpleFloatRecyclerViewAdapter.ViewHolder)
                mRecyclerView.findViewHolderForAdapterPosition(vIdx);
        if(currentView != null)
        {
            modifySelectionVisibility(currentView, true);
        }

        // Stored last; the rebinds asked for above run on a later layout pass, so they already see
        // the new index. Example: with 3 selected, selectionChange(5) unhighlights card 3,
        // highlights card 5 and leaves mCurrentIndex at 5.
        mCurrentIndex = vIdx;
    }

    /**
     * Handles a tap on a card: the highlight moves first, then the listener hears the index, with
     * 0 as the second argument.
     */
    public void onItemClick(int vIdx)
    {
        selectionChange(vIdx);

        if (getListener() != null)
        {
            getListener().select(vIdx, 0);
        }
    }


    /**
     * Applies a selection that comes from outside; the listener is not called, so the change is
     * not sent back to where it came from.
     */
    @Override
    public void selected(int vIdx)
    {
        // On a tablet the list only scrolls until the card is visible; elsewhere the card is
        // brought to the top with a zero offset.
        if (ActivityUtility.isTablet(getContext()))
        {
            mRecyclerView.scrollToPosition(vIdx);
        }else{
            // A layout manager that is missing or not linear throws here; the error is logged and
            // the highlight is still moved below.
            try{
            ((LinearLayoutManager)mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(vIdx, 0);
            }catch (Exception e){
                Log.e("etchetag", LOG_TAG +" LinearLayoutManager equals null");
            }
        }
        selectionChange(vIdx);
    }

    /**
     * An inner class, so it reads the fragment's mConstante and mCurrentIndex directly; every row
     * belongs to the same constant and so to the same unit.
     */
    public class SimpleFloatRecyclerViewAdapter extends RecyclerView.Adapter<SimpleFloatRecyclerViewAdapter.ViewHolder>
    {
        /**
         * Resource id of the theme's selectableItemBackground, resolved once in the constructor
         * and set as each new card's background.
         */
        private final int mBackground;
        private final List<ClassConstanteValeur> mList;
        private final TypedValue mTypedValue = new TypedValue();

        /**
         * Writes the fragment's selected index without redrawing any row.
         */
        public void setCurrentIndex(int vIdx){mCurrentIndex = vIdx;}

        public SimpleFloatRecyclerViewAdapter(Context context, List<ClassConstanteValeur> vList)
        {
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
            mList = vList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view;
            // Text values (COM25C) get their own card layout; every other unit uses the numeric
            // card.
            if(("COM25C").equals(mConstante.getUnite()))
            {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cardview_constante_string, parent, false);
            }
            else
            {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cardview_constante, parent, false);
            }
            view.setBackgroundResource(mBackground);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position)
        {
            ClassConstanteValeur iValue = mList.get(position);

            if(iValue == null)
            {
                return;
            }

            // Decimal units read the decimal value, text units the string value, and every other
            // unit, including ENTIER and 2ENTIER, the integer value.
            String typedValue;
            if (mConstante.getUnite().equals("NUM2DEC"))
            {
                typedValue = iValue.getDecimalValeur();
            }
            else if(mConstante.getUnite().equals("COM25C"))
            {
                typedValue = iValue.getStringValeur();
            }
            else{
                typedValue = iValue.getIntegerValeur();
            }

            // A null or empty value is written as an empty string so a recycled card does not keep
            // the text of an earlier row.
            if(!TextUtils.isEmpty(typedValue)){
                holder.mTvValue.setText(typedValue);
            }else{
                holder.mTvValue.setText("");
            }

            // Only 2ENTIER shows a second value; for other units the second line is hidden, and
            // since every row shares one unit it never needs showing again.
            if("2ENTIER".equals(mConstante.getUnite()))
            {
                if(!TextUtils.isEmpty(iValue.getIntegerValeur2()))
                {
                    holder.mTvValue2.setText(iValue.getIntegerValeur2());
                }else{
                    holder.mTvValue2.setText("");
                }
            }
            else
            {
                if(holder.mLine2Values != null)
                { // ce viewGroup n'est pas disponible sur la version Tablet
                    holder.mLine2Values.setVisibility(View.GONE);
                }
                holder.mTvValue2.setVisibility(View.GONE);
            }

            holder.mTvName.setText(mList.get(position).getAuteur());
            holder.mTvDate.setText(DateUtility
                    .getReadableDatetimeFormatFromTimestamp(mList.get(position).getDateCreation()));

            // Valeur en attente d'envoi
            if(iValue.needToBeUploaded()){
                holder.mToUpload.setVisibility(View.VISIBLE);
            }else{
                holder.mToUpload.setVisibility(View.GONE);
            }
            // Commentaire
            if(!TextUtils.isEmpty(iValue.getCommentaire()))
            {
                holder.mTvComment.setText(iValue.getCommentaire());
                holder.mTvComment.setVisibility(View.VISIBLE);
            }else{
                holder.mTvComment.setVisibility(View.GONE);
            }

            // The highlight is worked out again on every bind, so recycled cards never carry a
            // stale selection.
            modifySelectionVisibility(holder, mCurrentIndex == position);
        }

        @Override
        public int getItemCount()
        {
            return mList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder
        {
            public final View mView;
            /**
             * Looked up once per card so binding does not search the view tree again.
             */
            public final TextView mTvValue, mTvValue2, mTvName, mTvDate, mTvComment;

            public CardView mCardView;
            public final View mSelection;
            public final View mLine2Values;
            public ImageView mToUpload;

            public ViewHolder(View view)
            {
                super(view);
                mView = view;
                mTvValue = mView.findViewById(R.id.tv_value);
                mTvValue2 = mView.findViewById(R.id.tv_value2);
                mTvName = mView.findViewById(R.id.tv_nom_salarie);
                mTvDate = mView.findViewById(R.id.tv_date_saisie);
                mTvComment = mView.findViewById(R.id.tv_commentaire);
                mCardView = mView.findViewById(R.id.cv_constante);
                mSelection = mView.findViewById(R.id.view_selection);
                mLine2Values = mView.findViewById(R.id.view_line_2values);
                mToUpload = mView.findViewById(R.id.iv_to_upload);

                // Only the card reacts to taps; a layout without a card view gives rows that
                // cannot be selected.
                if(mCardView != null)
                {
                    mCardView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // The layout position is read at tap time, so the index matches where
                            // the card currently sits in the list.
                            onItemClick(ViewHolder.this.getLayoutPosition());
                        }
                    });
                }
            }

            @Override
            public String toString()
            {
                return super.toString() + " '" + mTvValue.getText();
            }
        }

    }

    /**
     * Shows or hides one card's selection marker and sets the card's elevation to match; a null
     * holder is ignored.
     */
    private void modifySelectionVisibility(SimpleFloatRecyclerViewAdapter.ViewHolder vHolder, boolean vVisible)
    {
        if(vHolder == null)
        {
            return;
        }

        if(vVisible)
        {
            // make visiable
            vHolder.mSelection.setVisibility(View.VISIBLE);
            // The marker's bottom is tied to the comment when it is shown, otherwise to the info
            // block, so it covers the card's visible content.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)vHolder.mSelection.getLayoutParams();
            if(vHolder.mTvComment.getVisibility() == View.VISIBLE)
            {
                params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.tv_commentaire);
            }else{
                params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.ll_bloc_info);
            }
            // Setting the changed params back asks for a new layout, so the new bottom rule takes
            // effect.
            vHolder.mSelection.setLayoutParams(params);
            vHolder.mCardView.setCardElevation(SELECTED_CARDVIEW_ELEVATION);
        }
        else
        {
            // make invisiable
            vHolder.mSelection.setVisibility(View.INVISIBLE);
            vHolder.mCardView.setCardElevation(DEFEAUT_CARDVIEW_ELEVATION);
        }
    }

}
