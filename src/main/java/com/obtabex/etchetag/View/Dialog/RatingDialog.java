/*
 * Shows a star-rating dialog and stores the user's answer locally for later upload. onCreateDialog
 * inflates the layout, binds the annotated fields and click methods, and sets a listener that
 * rewrites the instruction text as the stars change. onOkClick refuses a rating that rounds to
 * zero; otherwise it saves that rating. onNoCommentClick saves 0.0 instead. Both save paths insert
 * a feedback row, queue an upload entry pointing at it, set the HAVE_RATED_V3 preference flag,
 * schedule a JSON upload job and dismiss the dialog.
 */
package com.obtabex.etchetag.View.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obtabex.etchetag.Model.ClassFeedback;
import com.obtabex.etchetag.Model.ClassFeedbackDataSource;
import com.obtabex.etchetag.Model.ClassJob;
import com.obtabex.etchetag.Model.ClassUpload;
import com.obtabex.etchetag.Model.ClassUploadDataSource;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService.JobSchedulerService;
import com.obtabex.etchetag.Utils.DateUtility;

public class RatingDialog extends DialogFragment  {

    @BindView(R.id.rating_ok) Button okButton;
    @BindView(R.id.ratingbar) RatingBar ratingBar;
    @BindView(R.id.tv_consigne) TextView tvConsigne;
    @BindView(R.id.btNoComment) View btNoComment;

    @BindColor(R.color.transparent) int transparent;
    @BindColor(R.color.red) int red;
    @BindColor(R.color.dark) int dark;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The root is null because the view is handed to the dialog builder rather than attached
        // to a parent here.
        View view = getActivity().getLayoutInflater().inflate(R.layout.rate_v3, null);
        // Fills the @BindView and @BindColor fields from this view and hooks up the @OnClick
        // methods, so ratingBar and the other fields are null until this line runs.
        ButterKnife.bind(this, view);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 0);
        builder.setView(view);

        ratingBar.setOnRatingBarChangeListener((RatingBar.OnRatingBarChangeListener) (ratingBar, v, b) -> {

            // Text indications according to rating.
            String ratingText;
            // Math.round rounds half up, so 3.5 becomes 4, and 0.4 becomes 0, which falls to the
            // default prompt.
            int roundRating = Math.round(v);
            switch (roundRating) {
                case 1:
                    ratingText = "A améliorer";
                    break;
                case 2:
                    ratingText = "C'est passable";
                    break;
                case 3:
                    ratingText = "C'est correct";
                    break;
                case 4:
                    ratingText = "C'est très bien";
                    break;
                case 5:
                    ratingText = "C’est excellent !";
                    break;
                default:
                    ratingText = "Appuyer sur l'étoile pour donner votre avis";
                    break;
            }
            tvConsigne.setText(ratingText);

            // Bottom no comment link only visible when no rating yet.
            if(v > 0){
                // Once any star is set, the no-comment link is hidden and the text turns dark
                // again, undoing the red set by onOkClick. Clearing the stars back to zero does
                // not show the link again here.
                btNoComment.setVisibility(View.GONE);
                tvConsigne.setTextColor(dark);
            }
        });

        Dialog dialog = builder.create();
        // A background color of 0 is fully transparent, so only the inflated layout is visible
        // around the dialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return dialog;
    }

    @OnClick(R.id.rating_ok)
    public void onOkClick(View v){
        // Uses the same rounding as the listener, so a rating below 0.5 counts as no rating.
        int roundRating = Math.round(ratingBar.getRating());
        if (roundRating == 0) {
            tvConsigne.setTextColor(red);
            Toast.makeText(getContext(), "Validation impossible", Toast.LENGTH_SHORT).show();
            // Offers the no-comment path as the way out when no stars were chosen; the dialog
            // stays open.
            btNoComment.setVisibility(View.VISIBLE);
        } else {
            tvConsigne.setTextColor(dark);

            // Persist the new feedback in etchetag DB.
            ClassFeedback classFeedback = new ClassFeedback(ratingBar.getRating(), DateUtility.getNowTimestamp());
            final ClassFeedbackDataSource classFeedbackDataSource = new ClassFeedbackDataSource();
            classFeedbackDataSource.open();
            // The returned id is what the upload entry refers to, so this insert must finish
            // before the upload is queued. Each data source is opened and closed around its single
            // call.
            Long feedbackId = classFeedbackDataSource.insert(classFeedback);
            classFeedbackDataSource.close();

            // Queue the upload
            final ClassUpload classUpload = new ClassUpload(17, feedbackId);
            // Adds the entry that references the feedback id obtained just above.
            final ClassUploadDataSource classUploadDataSource = new ClassUploadDataSource();
            classUploadDataSource.open();
            classUploadDataSource.add(classUpload);
            classUploadDataSource.close();
            Log.v("etchetag", " rating is " + ratingBar.getRating());

            // Rating done, do not ask again.
            v.getContext().getSharedPreferences("APP_LEVEL_SP", Context.MODE_PRIVATE)
                    .edit().putBoolean("HAVE_RATED_V3", true).apply();

            // getContext() is null once the fragment is detached. In that case the job is skipped,
            // even though the feedback and the flag are already saved.
            if(getContext() != null) {
                JobSchedulerService.schedule(new ClassJob(ClassJob.JOB_TYPE_JSON_UPLOAD, false, 1),
                        JobSchedulerService.SCHEDULE_MODE_UPDATE, getContext());
            }

            // Reached only for a nonzero rounded rating; the zero case returns without closing.
            dismiss();
        }
    }

    @OnClick(R.id.btNoComment)
    public void onNoCommentClick(View v){
        // Persist the new feedback in etchetag DB.
        ClassFeedback classFeedback = new ClassFeedback(0.0, DateUtility.getNowTimestamp());
        // Stores 0.0 as the no-comment answer through the same insert, queue, flag and schedule
        // steps as onOkClick.
        final ClassFeedbackDataSource classFeedbackDataSource = new ClassFeedbackDataSource();
        classFeedbackDataSource.open();
        Long feedbackId = classFeedbackDataSource.insert(classFeedback);
        classFeedbackDataSource.close();

        // Queue the upload
        final ClassUpload classUpload = new ClassUpload(17, feedbackId);
        final ClassUploadDataSource classUploadDataSource = new ClassUploadDataSource();
        classUploadDataSource.open();
        classUploadDataSource.add(classUpload);
        classUploadDataSource.close();
        Log.v("etchetag", "Rating: No comment.");

        // Rating done, do not ask again.
        v.getContext().getSharedPreferences("APP_LEVEL_SP", Context.MODE_PRIVATE)
                .edit().putBoolean("HAVE_RATED_V3", true).apply();

        if(getContext() != null) {
            JobSchedulerService.schedule(new ClassJob(ClassJob.JOB_TYPE_JSON_UPLOAD, false, 1),
                JobSchedulerService.SCHEDULE_MODE_UPDATE, getContext());
        }

        // Closes the dialog whether or not the upload job could be scheduled.
        dismiss();
    }

}
