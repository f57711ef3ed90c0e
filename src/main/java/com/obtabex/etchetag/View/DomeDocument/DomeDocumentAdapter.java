/*
 * Shows dome documents in a RecyclerView, one row per item with its name and update date. A row
 * tap reports the item to a DocumentClickListener that the adapter holds only weakly. setList
 * replaces the whole list and redraws every row, and DomeDocumentViewHolder gets its views from
 * ButterKnife.
 */
package com.obtabex.etchetag.View.DomeDocument;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obtabex.etchetag.Model.Dome.DomeDocumentListResponse.DomeDocumentItem;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.DateUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DomeDocumentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held weakly so the adapter does not keep the listener alive; once it is collected, taps are
     * ignored.
     */
    private final WeakReference<DocumentClickListener> mWeakListener;

    private List<DomeDocumentItem> mList = new ArrayList<>();

    public DomeDocumentAdapter(DocumentClickListener listener) {
        mWeakListener = new WeakReference<>(listener);
    }

    public List<DomeDocumentItem> getList() {return mList;}

    public void setList(List<DomeDocumentItem> list) {
        // The list is kept by reference, not copied, and a null list would make getItemCount
        // throw.
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dome_document, parent, false);

        return new DomeDocumentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final DomeDocumentItem item = mList.get(position);
        final DomeDocumentViewHolder viewHolder = (DomeDocumentViewHolder)holder;

        viewHolder.tv_libelle.setText(item.getNom());
        // When the update time cannot be turned into a date, the call yields null and the date
        // view is hidden below.
        Date date = DateUtility.getDateFromStringAndFormat(item.getUpdateTime(), "yyy-MM-dd'T'HH:mm:ss");
        if (date == null) {
            // INVISIBLE rather than GONE keeps the row layout the same size.
            viewHolder.tv_date.setVisibility(View.INVISIBLE);
        } else {
            // Set explicitly because a recycled holder may still be invisible from an item without
            // a date.
            viewHolder.tv_date.setVisibility(View.VISIBLE);
            viewHolder.tv_date.setText(DateUtility.getStrDayDateTimeFormat(date));
        }

        // A new listener is attached on every bind so that it captures this position's item.
        viewHolder.layout.setOnClickListener(v -> {
            if (mWeakListener.get() != null) {
                mWeakListener.get().onDocumentClicked(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Its fields are filled by ButterKnife.bind in the constructor through the generated view
     * binding.
     */
    static class DomeDocumentViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.layout_dome_document)
        View layout;
        @BindView(R.id.tv_item_libelle)
        TextView tv_libelle;
        @BindView(R.id.iv_icon_file)
        ImageView iv_file;
        @BindView(R.id.tv_item_date)
        TextView tv_date;

        public DomeDocumentViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface DocumentClickListener {
        void onDocumentClicked(DomeDocumentItem item);
    }
}
