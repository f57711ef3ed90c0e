/*
 * Supplies list rows for the targeted transmissions of one user, read from two data sources: the
 * transmission list, and a second list holding, at the same index, the type of each transmission's
 * first DAR. The constructor and refreshWithIdUsagerServeur reload both lists through
 * refreshForUsager. getView reuses recycled rows through a ViewHolder kept in the view tag. The
 * selection highlight applies only on tablets. Row clicks go to the listener given to
 * setOnClickListener, which reads the item and an action code from the row's tags.
 */
package com.obtabex.etchetag.View.TransmissionCiblee;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtabex.etchetag.Model.ClassTransmissionCiblee;
import com.obtabex.etchetag.Model.ClassTransmissionCibleeDarDataSource;
import com.obtabex.etchetag.Model.ClassTransmissionCibleeDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class  AdapterTransmissionCibleeList extends BaseAdapter {

    /**
     * Stored under R.id.id_type on each row so the click listener can tell which action was
     * requested; getView only ever stores ACTION_SHOW.
     */
    public static final int ACTION_SHOW = 1;
    public static final int ACTION_CLOTURER = 2;

    private final Context mContext;
    /**
     * Attached to a row only when that row is inflated, so setOnClickListener must be called
     * before the list first draws its rows.
     */
    private View.OnClickListener mListener;
    /**
     * Null until a load succeeds; getCount then reports 0.
     */
    private List<ClassTransmissionCiblee> lstTransmissionCiblee;
    // selection
    private ClassTransmissionCiblee tcSelected = null;
    /**
     * Replaced in the constructor by the tablet check, so phones never show the selection
     * highlight.
     */
    private boolean isSelectable = true;
    // type DAR
    private final List<String> lstTransmissionCibleeFirstDar;
    private static final String LOG_TAG = AdapterTransmissionCibleeList.class.getSimpleName();

    // on passe l'id serveur de l'usager courant
    public AdapterTransmissionCibleeList(Context c, Long id_usager_serveur) {
        mContext = c;
        lstTransmissionCibleeFirstDar = new ArrayList<>();
        // mContext is already assigned here, so refreshForUsager does not return early.
        refreshForUsager(id_usager_serveur);
        isSelectable = ActivityUtility.isTablet(c);
    }

    public void setOnClickListener(View.OnClickListener o) {
        mListener = o;
    }

    /**
     * Passing null clears the highlight; notifyDataSetChanged redraws every row so the old
     * highlight goes away.
     */
    public void setTransmissionCibleeSelected(ClassTransmissionCiblee transmissionCiblee) {
        tcSelected = transmissionCiblee;
        notifyDataSetChanged();
    }

    public void refreshWithIdUsagerServeur(Long id_usager_serveur) {
        refreshForUsager(id_usager_serveur);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lstTransmissionCiblee == null ? 0 : lstTransmissionCiblee.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for a null list or an out-of-range index, because the exception is
        // swallowed.
        ClassTransmissionCiblee tc = null;
        try {
            tc = lstTransmissionCiblee.get(i);
        } catch (Exception e) {
            // none
        }
        return tc;
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids are not stable across a refresh.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ClassTransmissionCiblee tc = lstTransmissionCiblee.get(i);

        // Inflation and the child lookups happen only for new rows; recycled rows get their holder
        // back from the tag.
        if (view == null) {
            // on recharge la vue
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.list_transmission_ciblee_item, viewGroup, false);
            ViewHolder holder = new ViewHolder();
            holder.ivLocked = (ImageView) view.findViewById(R.id.ivLocked);
            holder.layoutItem = (RelativeLayout) view.findViewById(R.id.rr_layout_tc_item);
            holder.ivShowTransCible = (ImageView) view.findViewById(R.id.ivShowTransCible);
            holder.textViewCible = (TextView) view.findViewById(R.id.textViewCible);
            holder.textViewDate = (TextView) view.findViewById(R.id.textViewDate);
            holder.textViewNewDARCount = (TextView) view.findViewById(R.id.textViewNewDARCount);
            holder.textViewDARCount = (TextView) view.findViewById(R.id.textViewDARCount);
            holder.ivSelector = (ImageView) view.findViewById(R.id.tc_item_selector);
            holder.iconTransCible = (ImageView)view.findViewById(R.id.iconFirstTransCible);
            // listener
            if (holder.ivLocked != null) {
                Drawable lockedIcon = holder.ivLocked.getDrawable();
                // mutate() gives this row its own drawable state, so the colour filter does not
                // spread to other users of the same resource.
                lockedIcon = lockedIcon.mutate();
                lockedIcon.setColorFilter(mContext.getResources().getColor(R.color.dark), PorterDuff.Mode.MULTIPLY);
            }
            if (holder.layoutItem != null) {
                holder.layoutItem.setOnClickListener(mListener);
            }
            view.setTag(holder);
        }

        // selection (tablette)
        boolean isThisTCSelected = false;
        // Needs all three: a tablet, a current selection, and equal ids. Objects.equals also
        // counts two null ids as equal.
        if ((isSelectable) && (tcSelected != null) && Objects.equals(tc.getId(), tcSelected.getId())) {
            isThisTCSelected = true;
        }

        ViewHolder holder = (ViewHolder) view.getTag();

        if (holder.ivSelector != null) {
            if (isThisTCSelected) {
                holder.ivSelector.setVisibility(View.VISIBLE);
            } else {
                holder.ivSelector.setVisibility(View.GONE);
            }

        }

        // This branch uses ivShowTransCible, textViewDARCount and iconTransCible without checks,
        // so it relies on the layout having them whenever ivLocked exists.
        if (holder.ivLocked != null) {
            if (tc.getEstCloture()) {
                holder.ivShowTransCible.setVisibility(View.INVISIBLE);
                holder.ivLocked.setVisibility(View.VISIBLE);
                holder.textViewDARCount.setVisibility(View.INVISIBLE);
                holder.iconTransCible.setColorFilter(mContext.getResources().getColor(R.color.darkGrey));
            } else {
                holder.ivShowTransCible.setVisibility(View.VISIBLE);
                holder.ivLocked.setVisibility(View.INVISIBLE);
                holder.textViewDARCount.setVisibility(View.VISIBLE);
                holder.iconTransCible.setColorFilter(mContext.getResources().getColor(R.color.black));
            }
        }
        // 1 fleche
        if (holder.ivShowTransCible != null) {
            if (isThisTCSelected) {
                holder.ivShowTransCible.setBackgroundColor(mContext.getResources().getColor(R.color.rose));

            } else {
                holder.ivShowTransCible.setBackgroundColor(mContext.getResources().getColor(R.color.darkGrey));
            }

        }
        // layout item
        if (holder.layoutItem != null) {
            // Rewritten on every bind because rows are recycled; without this a click would report
            // the item that previously used this row.
            holder.layoutItem.setTag(R.id.id_info, tc);
            holder.layoutItem.setTag(R.id.id_type, Integer.valueOf(ACTION_SHOW));
        }
        // textviewcible
        if (holder.textViewCible != null) {
            holder.textViewCible.setText(tc.getLibelleCible());
            if (tc.getEstCloture()) {
                holder.textViewCible.setTextColor(mContext.getResources().getColor(R.color.darkGrey));
            } else {
                holder.textViewCible.setTextColor(mContext.getResources().getColor(R.color.tc_color));
            }
        }
        // date modification

        if (holder.textViewDate != null) {
            // A closed transmission shows its closing date only when that timestamp is positive;
            // for example, closed with dateCloture 0 falls back to "Modifiée le" plus the last DAR
            // date.
            if (tc.getEstCloture() && (tc.getDateCloture() > 0)) {
                String text = "Clôturée le " + DateUtility.getReadableDateStringFromTimestamp(tc.getDateCloture());
                holder.textViewDate.setText(text);
            } else {
                String text = "Modifiée le " + DateUtility.getReadableDateStringFromGregorianCalendar(tc.getDateLastDAR());
                holder.textViewDate.setText(text);
            }
        }

        // nombre de nouveaux DAR
        if (holder.textViewNewDARCount != null) {
            int nbNewDARCount = tc.getNewDARCount();
            // A count of 0 hides the badge, but its text is still updated so a later non-zero
            // count shows correctly.
            if (nbNewDARCount == 0) {
                holder.textViewNewDARCount.setVisibility(View.GONE);
            } else {
                holder.textViewNewDARCount.setVisibility(View.VISIBLE);
            }
            holder.textViewNewDARCount.setText(Integer.toString(nbNewDARCount));
        }

        // nombre de DAR visibles
        if (holder.textViewDARCount != null) {
            holder.textViewDARCount.setText(Integer.toString(tc.getDarCount()));
        }
        // firstDAR Type
        if (holder.iconTransCible != null) {
            // Indexing by i relies on both lists having the same length, which refreshForUsager
            // keeps by rebuilding the second list from the first.
            if (lstTransmissionCibleeFirstDar.size() > 0) {
                String firstDar = lstTransmissionCibleeFirstDar.get(i);
                holder.iconTransCible.setVisibility(View.VISIBLE);
                // "D", "A" and "R" each get their own icon; any other value makes the icon
                // INVISIBLE, so it keeps its space in the row.
                switch (firstDar) {
                    case "D":
                        holder.iconTransCible.setImageResource(R.drawable.ic_transcb_donnee);
                        break;
                    case "A":
                        holder.iconTransCible.setImageResource(R.drawable.ic_transcb_action);
                        break;
                    case "R":
                        holder.iconTransCible.setImageResource(R.drawable.ic_transcb_resultat);
                        break;
                    default:
                        holder.iconTransCible.setVisibility(View.INVISIBLE);
                }
            }

        }
        return view;
    }

    /**
     * On any exception, the error is logged, the transmission list keeps what it held at that point
     * and the first-DAR list is emptied.
     */
    private void refreshForUsager(Long id_usager_serveur) {
        // Without a context there is nothing to load, and both lists keep their current contents.
        if (mContext == null) {
            return;
        }
        Parameters parameters = Parameters.getInstance();
        try {
            ClassTransmissionCibleeDataSource transmissionDataSource = new ClassTransmissionCibleeDataSource();
            transmissionDataSource.open();
            // The inner finally closes the source even when the query throws; the outer catch then
            // logs the error.
            try {
                // sur le ecran journal
                lstTransmissionCiblee = transmissionDataSource.getTransmissionCibleeListForIdUsagerServeur(id_usager_serveur, parameters.getModeAffichageTC());
            } finally {
                transmissionDataSource.close();
            }
            // type du premier DAR de chaque transmission
            lstTransmissionCibleeFirstDar.clear();
            ClassTransmissionCibleeDarDataSource darTcDataSource = new ClassTransmissionCibleeDarDataSource();
            darTcDataSource.open();
            try {
                // One query per transmission; for example, 5 transmissions produce 5 entries in
                // the same order.
                for(int i=0;i<lstTransmissionCiblee.size();i++){
                    lstTransmissionCibleeFirstDar.add(darTcDataSource.getFirstDarTypeForId(lstTransmissionCiblee.get(i).getId()));
                }
            } finally {
                darTcDataSource.close();
            }
        } catch (Exception e) {
            // Emptying this list tells getView to skip the icon, so it never reads a stale or
            // partial index.
            lstTransmissionCibleeFirstDar.clear();
            Log.v("etchetag", LOG_TAG + "error refresh transmissions ciblees for usager " + id_usager_serveur);
        }
    }

    /**
     * Caches the child views of one row; any field is null when the layout lacks that id, which is
     * why getView checks each one.
     */
    static class ViewHolder {
        ImageView ivLocked;
        ImageView ivShowTransCible;
        ImageView ivSelector;
        TextView textViewCible;
        TextView textViewDate;
        TextView textViewNewDARCount;
        TextView textViewDARCount;
        RelativeLayout layoutItem;
        ImageView iconTransCible;

    }
}
