/*
 * Builds chat-style rows for a list of messages. Sent messages show as yellow bubbles on the right
 * with an upload marker. Received messages show as blue bubbles on the left with a new-message
 * marker and, when acknowledgement applies, a checkbox. getView reuses row views through a cached
 * holder and sets each row's views for the message at that position. The checkbox reports to the
 * listener given to setMessageButtonClickListener, which reads the message id from the box's tag,
 * and checkMessageById records an acknowledgement in the model.
 */
package com.obtabex.etchetag.View.Message;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.obtabex.etchetag.Model.ClassMessage;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.DateUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdaptaterMessages extends BaseAdapter {
    private static final String LOG_TAG = AdaptaterMessages.class.getSimpleName();

    /**
     * Date format for date comparisons
     */
    private static final SimpleDateFormat mDateFormat = new SimpleDateFormat("ddMMyyyy");

    /**
     * List of Message objects
     */
    private List<ClassMessage> mMessages;

    private final Context mContext;

    /**
     * Gets check changes of the acknowledgement box. The message id sits in the box's tag under
     * R.id.id_message and is null when the row has nothing to acknowledge.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;

    public AdaptaterMessages(Context context) {

        mContext = context;
        mMessages = new ArrayList<ClassMessage>();
    }

    /**
     * getView attaches whichever listener is current at the moment it binds a row, so a listener
     * set later reaches only rows bound after that.
     */
    public void setMessageButtonClickListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        mOnCheckedChangeListener = onCheckedChangeListener;
    }

    /**
     * Replaces mMessages with a list of Message objects and notifies observers that
     * the data has changed
     *
     * @param lstMessages list of Message objects
     */
    public void setListeMessage(List<ClassMessage> lstMessages) {
        // The list is stored as given and must not be null, because getCount reads its size.
        mMessages = lstMessages;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMessages.size();
    }

    @Override
    public Object getItem(int i) {
        return mMessages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever the list order changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder;

        // Get the current message
        ClassMessage message = (ClassMessage) getItem(position);
        // A row is inflated only when no recycled view is offered. Its child views are looked up
        // once and kept in a holder stored as the view's tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.messages_row, parent, false);

            // cache view fields into the holder
            viewHolder.message = (TextView) convertView.findViewById(R.id.message_text);
            viewHolder.time = (TextView) convertView.findViewById(R.id.message_time);
            viewHolder.mLayoutTotalBulle = (LinearLayout) convertView.findViewById(R.id.message_totalbulle);
            viewHolder.mLayoutUpperBulle = (TableLayout) convertView.findViewById(R.id.message_upperbulle);
            viewHolder.mUploadIcon = (ImageView) convertView.findViewById(R.id.message_uploadicon);
            viewHolder.mNewIcon = (ImageView) convertView.findViewById(R.id.message_new);
            viewHolder.mTextLu = (TextView) convertView.findViewById(R.id.message_lu);
            viewHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.cb_status);
            viewHolder.mBulleQueue = (ImageView) convertView.findViewById(R.id.message_bullequeue);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Set the data for views
        viewHolder.message.setText(message.getCorpsMessage());

        Date date = new Date();
        // The time zone is set on every call before today is formatted, so "today" follows
        // DateUtility's zone.
        mDateFormat.setTimeZone(DateUtility.getTimeZone());
        String currentDate = mDateFormat.format(date);


        // Today is formatted as two-digit day, two-digit month and four-digit year, then compared
        // with the message's day, month and year joined in that order. A match shows "Aujourd'hui
        // à" plus the time; anything else shows the full date and time. The parts must be padded
        // the same way for a match to happen.
        String dateandtime = (!currentDate.equals(message.getJour() + message.getMois() + message.getAnnee()) ?
                "Le " + message.getDate() + " à " + message.getTime() : "Aujourd'hui à " + message.getTime());
        viewHolder.time.setText(dateandtime);

        Log.v("etchetag", LOG_TAG + "recu " + message.getRecu());


        // New parameters are built each time, so an alignment rule left over from the row's
        // earlier use cannot stay on a bubble that should face the other way.
        RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The tail's existing parameters are changed in place and set back at the end, so the view
        // lays itself out again.
        LinearLayout.LayoutParams lparamesQueue = (LinearLayout.LayoutParams) viewHolder.mBulleQueue.getLayoutParams();

        // mutate gives this row its own drawable state, so coloring this bubble does not recolor
        // other rows that share the same background.
        GradientDrawable lShape = (GradientDrawable) viewHolder.mLayoutUpperBulle.getBackground().mutate();

        if (!message.getRecu()) {
            Log.v("etchetag", LOG_TAG + "getCleMesgAppliExt" + message.getCleMesgAppliExt());

            viewHolder.mNewIcon.setVisibility(View.INVISIBLE);
            viewHolder.mCheckBox.setVisibility(View.GONE);
            viewHolder.mTextLu.setVisibility(View.GONE);

            // Sent message: bubble on the right
            lShape.setColor(mContext.getResources().getColor(R.color.bullejaune));
            lparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lparamesQueue.gravity = Gravity.RIGHT;
            // Upload icon shown until the message has been uploaded
            if (message.getUploaded()) {
                viewHolder.mUploadIcon.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.mUploadIcon.setVisibility(View.VISIBLE);
            }
            viewHolder.mBulleQueue.setImageResource(R.drawable.message_queue_envoye);
            // Clearing the tag stops a recycled box from still carrying a received message's id.
            viewHolder.mCheckBox.setTag(R.id.id_message, null);
        } else {
            // Message reçu

            viewHolder.mUploadIcon.setVisibility(View.GONE);
            lShape.setColor(mContext.getResources().getColor(R.color.bullebleu));

            viewHolder.mBulleQueue.setImageResource(R.drawable.message_queue_recu);

            lparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lparamesQueue.gravity = Gravity.LEFT;
            // Message non acquittable
            if (message.getAcquittement() == false)

            {
                viewHolder.mTextLu.setVisibility(View.GONE);
                viewHolder.mCheckBox.setVisibility(View.GONE);
            } else if (message.getAck() == 1) {
                // Message acquitté
                viewHolder.mTextLu.setVisibility(View.GONE);
                viewHolder.mCheckBox.setVisibility(View.VISIBLE);
                // The listener is detached while the box is forced to checked, so this change in
                // code is not reported as a user action, and then attached again. The null tag
                // marks the row as having nothing left to acknowledge.
                viewHolder.mCheckBox.setOnCheckedChangeListener(null);
                viewHolder.mCheckBox.setEnabled(false);
                viewHolder.mCheckBox.setChecked(true);
                viewHolder.mCheckBox.setTag(R.id.id_message, null);
                viewHolder.mCheckBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
            } else

            {
                // Message acquitable mais non encore acquitté
                viewHolder.mTextLu.setVisibility(View.VISIBLE);
                viewHolder.mCheckBox.setVisibility(View.VISIBLE);
                // The same detach, set, reattach order keeps the reset to unchecked from being
                // reported.
                viewHolder.mCheckBox.setOnCheckedChangeListener(null);
                viewHolder.mCheckBox.setEnabled(true);
                viewHolder.mCheckBox.setChecked(false);
                viewHolder.mCheckBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
                // store the message id in the tag for use in the checked-change listener
                viewHolder.mCheckBox.setTag(R.id.id_message, message.getId());
                // With mandatory reading, the box is checked here after the listener and the id
                // tag are in place. The listener therefore receives the id, and the message is
                // reported for acknowledgement as soon as its row is drawn.
                Parameters param = Parameters.getInstance();
                if (param != null) {
                    if (param.getObligateReadMessage())
                        viewHolder.mCheckBox.setChecked(true);
                }
            }
            // The new-message marker shows on a received message whenever its read flag is
            // anything other than 1.
            viewHolder.mNewIcon.setVisibility(message.getLu() == 1 ? View.INVISIBLE : View.VISIBLE);
        }
        viewHolder.mBulleQueue.setLayoutParams(lparamesQueue);
        viewHolder.mLayoutTotalBulle.setLayoutParams(lparams);
        return convertView;
    }

    /**
     * Sets ack to 1 on the first message with the given id, and does nothing when no id matches.
     * Only the model changes; the row shows the new state the next time it is bound.
     */
    public void checkMessageById(long vId) {
        for (int i = 0; i < mMessages.size(); i++) {
            if (mMessages.get(i).getId() == vId) {
                mMessages.get(i).setAck(1);
                break;
            }
        }
    }

    /**
     * Holds the child views of one row, looked up once when the row is inflated and reused each
     * time the row is recycled.
     */
    private static class ViewHolder {
        TextView message;
        TextView time;
        LinearLayout mLayoutTotalBulle;
        TableLayout mLayoutUpperBulle;
        ImageView mUploadIcon;
        ImageView mNewIcon;
        TextView mTextLu;
        CheckBox mCheckBox;
        ImageView mBulleQueue;
    }
}
