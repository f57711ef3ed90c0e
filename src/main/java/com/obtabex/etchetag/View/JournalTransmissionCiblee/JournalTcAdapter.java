/*
 * Fills a RecyclerView with two kinds of rows taken from one list: date headers and entry cards.
 * getItemViewType decides the kind from the item itself, and onCreateViewHolder and
 * onBindViewHolder both follow that choice. An entry card shows the usager, a label coloured by
 * closed state, an optional salarie, a time, a lock icon, and a stacked block of D/A/R lines
 * rebuilt on every bind. A click on a card stores its position in selectedPosition, which later
 * binds read to highlight that card, and passes the item id to the listener. getFirstSelectable
 * gives callers the first card position to select.
 */
package com.obtabex.etchetag.View.JournalTransmissionCiblee;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obtabex.etchetag.Model.ClassTransmissionCibleeDarDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.DateUtility;

import java.util.Date;
import java.util.List;

public class JournalTcAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private final Context mContext;
    private final List<ClassTransmissionCibleeDarDataSource.TransmissionCibleeResume> mTcResumeList;
    private final JournalTcClickListener mListener;
    private static final int TYPE_DATE = 0;
    private static final int TYPE_TC = 1;
    /**
     * -1 means no card is selected; it never matches a real position during bind.
     */
    private int selectedPosition = -1;

    public JournalTcAdapter(Context mContext, List<ClassTransmissionCibleeDarDataSource.TransmissionCibleeResume> mTcResumeList, JournalTcClickListener mListener) {
        this.mContext = mContext;
        this.mTcResumeList = mTcResumeList;
        this.mListener = mListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder holder = null;
        switch (i){
            // Any type other than TYPE_DATE gets the card layout, so only the value 0 produces a
            // header.
            default:
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.journal_tc_adapter, viewGroup, false);
                holder = new TcViewHolder(view);
                break;
            case TYPE_DATE:
                View viewDate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.journal_tc_date_adapter, viewGroup, false);
                holder = new DateViewHolder(viewDate);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {


        // For header rows the item may be null; the TYPE_DATE branch checks for that before
        // reading it.
        ClassTransmissionCibleeDarDataSource.TransmissionCibleeResume iTc = mTcResumeList.get(i);
        int type = getItemViewType(i);

        if(type == TYPE_TC){
            TcViewHolder holder = (TcViewHolder) viewHolder;
            // The selected card drops its elevation to 0 and marks its inner layout selected.
            // Every other card is reset to elevation 4, so a recycled view never keeps an old
            // highlight.
            if (i == selectedPosition) {
                holder.cvTc.setCardElevation(0);
                holder.cardLayout.setSelected(true);

            } else {
                holder.cardLayout.setSelected(false);
                holder.cvTc.setCardElevation(4);
            }
            holder.tvUsager.setText(iTc.getUsager());
            holder.tvDar.setText(iTc.getLibelle());
            holder.tvDar.setTextColor(iTc.isClosed() ? mContext.getResources().getColor(R.color.dark) : mContext.getResources().getColor(R.color.tc_color));
            // The literal text "null" counts as absent, the same as an empty string, and hides the
            // view.
            if (!TextUtils.isEmpty(iTc.getSalarie()) && !iTc.getSalarie().equals("null")) {
                holder.tvSalarie.setText(iTc.getSalarie());
                holder.tvSalarie.setVisibility(View.VISIBLE);
            } else {
                holder.tvSalarie.setText("");
                holder.tvSalarie.setVisibility(View.GONE);
            }

            // Timestamps are stored in seconds and converted to milliseconds; 0 means no time and
            // leaves the text blank.
            if(iTc.getDateTimeStamp() != 0)
                holder.tvDate.setText(DateUtility.getReadableTimeStringFromTimestamp(iTc.getDateTimeStamp()*1000L));
            else
                holder.tvDate.setText("");
            if (!iTc.isClosed())
                holder.ivLock.setVisibility(View.GONE);
            else
                holder.ivLock.setVisibility(View.VISIBLE);

            // Recycled holders still carry the previous item's lines, so the block is emptied
            // before it is refilled.
            holder.blocDar.removeAllViews();
            if(iTc.getDarList().size() != 0){
                holder.blocDar.setVisibility(View.VISIBLE);
                Parameters p = Parameters.getInstance();
                int darIndex = 0;

                for (Pair<String,String> iDar : iTc.getDarList()){
                    LinearLayout iDarLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dar_item_journal_tc_adapter, null, false);

                    ImageView ivDarType = iDarLayout.findViewById(R.id.iv_icon_dar);
                    TextView tvDarType = iDarLayout.findViewById(R.id.tv_dar_type);
                    TextView tvInfo = iDarLayout.findViewById(R.id.tv_info);
                    // The first element of each pair picks a renamed label from Parameters and an
                    // icon. Any other key keeps whatever the inflated layout shows, while the
                    // second element is still set as the info text.
                    switch (iDar.first){
                        case "D":
                            tvDarType.setText(p.getRenameTcData());
                            ivDarType.setImageResource(R.drawable.ic_transcb_donnee);
                            break;
                        case "A":
                            tvDarType.setText(p.getRenameTcAction());
                            ivDarType.setImageResource(R.drawable.ic_transcb_action);
                            break;
                        case "R":
                            tvDarType.setText(p.getRenameTcResult());
                            ivDarType.setImageResource(R.drawable.ic_transcb_resultat);
                            break;
                    }

                    tvInfo.setText(iDar.second);
                    holder.blocDar.addView(iDarLayout);

                    // A separator goes only between lines, not after the last. With 3 entries,
                    // darIndex reaches 1 and then 2, adding two separators, and the loop stops
                    // when it reaches 3.
                    if(++darIndex == iTc.getDarList().size())
                        break;
                    // A separator view 1 pixel high, spanning the full width, drawn in grey.
                    View v = new View(mContext);
                    v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    v.setBackgroundColor(Color.parseColor("#B3B3B3"));
                    holder.blocDar.addView(v);
                }
            } else{
                holder.blocDar.setVisibility(View.GONE);

            }
        }

        if(type == TYPE_DATE){
            DateViewHolder holder = (DateViewHolder) viewHolder;
            // A null item still counts as a header row, shown with empty text.
            if(iTc == null)
                holder.tvDate.setText("");
            else if(iTc.getDateTimeStamp() == ((DateUtility.getTimestampEndOfToday()/1000L)))
                holder.tvDate.setText("aujourd'hui");
            else
                holder.tvDate.setText(DateUtility.getReadableShortStringFromDate(new Date(iTc.getDateTimeStamp()*1000L)));
        }

    }


    @Override
    public int getItemCount() {
        // A null list yields zero rows, but the other methods index the list without a null check.
        return mTcResumeList == null ? 0 : mTcResumeList.size() ;
    }

    public int getSelectedPosition(){
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    class TcViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.cv_tc)
        CardView cvTc;

        @BindView(R.id.ll_card_layout)
        View cardLayout;

        @BindView(R.id.tv_usager)
        TextView tvUsager;

        @BindView(R.id.tv_date)
        TextView tvDate;

        @BindView(R.id.tv_salarie)
        TextView tvSalarie;

        @BindView(R.id.tv_dar)
        TextView tvDar;

        @BindView(R.id.iv_lock)
        ImageView ivLock;

        @BindView(R.id.ll_bloc_dar)
        LinearLayout blocDar;

        public TcViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // This listener is set after ButterKnife.bind, so it replaces the one that bind
            // attached. Both paths end in onItemClick.
            cvTc.setOnClickListener(view -> JournalTcAdapter.this.onItemClick(getLayoutPosition()));
        }

        @OnClick(R.id.cv_tc)
        public void onClick() {
            onItemClick(getLayoutPosition());
        }
    }

    static class DateViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.tvDate)
        TextView tvDate;

        public DateViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Clicks on header positions are ignored. Nothing is redrawn here, so the caller must notify
     * the adapter for the highlight to move.
     */
    public void onItemClick(int position) {
        if (getItemViewType(position) != TYPE_TC) {
            return;
        }
        selectedPosition = position;
        // The listener gets the item's id, not its position.
        if (mListener != null && mTcResumeList.get(position) != null) {
            mListener.onJournalTcClick(mTcResumeList.get(position).getId());
        }
    }

    public interface JournalTcClickListener {
        void onJournalTcClick(long idTc);
    }

    /**
     * A row is a card only when its item is non-null and has a non-empty usager. For example, an
     * item whose usager is "" becomes a date header.
     */
    @Override
    public int getItemViewType(int position) {
        ClassTransmissionCibleeDarDataSource.TransmissionCibleeResume item = mTcResumeList.get(position);
        if (item != null && !TextUtils.isEmpty(item.getUsager())) {
            return TYPE_TC;
        } else {
            return TYPE_DATE;
        }
    }

    /**
     * Scans in list order and returns the first card position, or -1 for a null list or one with
     * only headers.
     */
    public int getFirstSelectable() {
        if (mTcResumeList == null) {
            return -1;
        }
        for (int i = 0; i < mTcResumeList.size(); i++) {
            if (getItemViewType(i) == TYPE_TC) {
                return i;
            }
        }
        return -1;
    }
}
