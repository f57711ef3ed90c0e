/*
 * Shows the home screen's large menu buttons in a RecyclerView, one per configured function, and
 * sends each tap to the screen or action that matches the function's name. onBindViewHolder
 * colours each button, greys out and disables it when hiding is on (except the volume item), and
 * installs a click handler. It also starts a notification-count task for selected functions and
 * hands that task to the home fragment. The emergency ("urgence") button works by press and hold
 * instead of a click. The touch listener stores lastDown and posts StartDatiCount on
 * handlerRefreshDati; that runnable animates pw for three seconds and then asks for confirmation
 * before opening ActivityDati. Several fields point only at the most recently bound row.
 */
package com.obtabex.etchetag.View.Adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obtabex.etchetag.Model.ClassParametersCustomDisplayFunction;
import com.obtabex.etchetag.Model.ClassParametersDisplayFunction;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Tasks.AsyncTaskUpdateNotification;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.View.ActivityCalendar;
import com.obtabex.etchetag.View.ActivityDati;
import com.obtabex.etchetag.View.ActivityExpediteur;
import com.obtabex.etchetag.View.ActivityJournal;
import com.obtabex.etchetag.View.ActivityRepertoire;
import com.obtabex.etchetag.View.ActivitySms;
import com.obtabex.etchetag.View.ActivityTrajet;
import com.obtabex.etchetag.View.Beneficiaire.ActivityBeneficiaireListe;
import com.obtabex.etchetag.View.Beneficiaire.FragmentBeneficiaireList;
import com.obtabex.etchetag.View.Communication.ActivityCommunication;
import com.obtabex.etchetag.View.Communication.FragmentCommunication;
import com.obtabex.etchetag.View.Configuration.ActivityConfiguration;
import com.obtabex.etchetag.View.Configuration.FragmentConfiguration;
import com.obtabex.etchetag.View.CustomViews.ProgressWheel;
import com.obtabex.etchetag.View.DomeJournal.JournalDomeActivity;
import com.obtabex.etchetag.View.DomeJournal.JournalDomeFragment;
import com.obtabex.etchetag.View.FragmentExpediteur;
import com.obtabex.etchetag.View.FragmentJournal;
import com.obtabex.etchetag.View.FragmentPlanning;
import com.obtabex.etchetag.View.FragmentRepertoire;
import com.obtabex.etchetag.View.FragmentSms;
import com.obtabex.etchetag.View.FragmentTrajet;
import com.obtabex.etchetag.View.Historique.ActivityHistorique;
import com.obtabex.etchetag.View.Historique.FragmentHistorique;
import com.obtabex.etchetag.View.Home.FragmentAccueil;
import com.obtabex.etchetag.View.JournalTransmissionCiblee.ActivityJournalTransmissionCiblee;
import com.obtabex.etchetag.View.JournalTransmissionCiblee.FragmentJournalTransmissionCiblee;
import com.obtabex.etchetag.View.MiniForm.MiniFormModelInputListActivity;
import com.obtabex.etchetag.View.MiniForm.MiniFormModelInputListActivityFragment;
import com.obtabex.etchetag.View.PortageRepas.ActivityPortageRepas;
import com.obtabex.etchetag.View.PortageRepas.FragmentPortageRepas;
import com.obtabex.etchetag.View.Tournee.ActivityTournee;
import com.obtabex.etchetag.View.Tournee.FragmentTournee;

import java.util.List;

public class AdapterMenuButtonLarge extends RecyclerView.Adapter<AdapterMenuButtonLarge.MenuButtonViewHolder> {
    /**
     * Used as a prefix in the verbose log lines of the constructor and onBindViewHolder.
     */
    private static final String LOG_TAG = AdapterMenuButtonLarge.class.getSimpleName();
    /**
     * Overwritten by each bind, click and touch, so it holds whichever item was handled last;
     * listeners re-read the list rather than trusting it.
     */
    private ClassParametersDisplayFunction function;


    /**
     * Kept by reference from the constructor; getItemCount and every listener read it at call
     * time.
     */
    List<ClassParametersDisplayFunction> mListeFunction;
    List<ClassParametersCustomDisplayFunction> mListeFunctionTablet;
    /**
     * When true, every button except the volume item is drawn grey and disabled.
     */
    private final boolean miHide;
    /**
     * Receives the rappel click and collects each notification task launched during binding
     * through addAsyncTaskList.
     */
    private final FragmentAccueil mfragmentAccueil;
    // Counts down 3 seconds while the emergency button is held, then asks for confirmation
    private final Runnable StartDatiCount = new Runnable() {

        // Last whole second shown in the wheel. It starts at 3 so that the first tick (0 s
        // elapsed) differs from it and writes the text "3".
        private long lastPwValue = 3L;

        @Override
        public void run() {
            long nowUptime = DateUtility.getNowTimestampMs();
            // lastDown is set by the ACTION_DOWN branch of the touch listener just before this
            // runnable is first posted.
            long lElapsedTime = nowUptime - lastDown;
            if (lElapsedTime < 3000L) {
                // A new whole second resets the wheel to full and shows the remaining count; ticks
                // within the same second fill it in proportion. Example: at 1000 ms the text
                // becomes "2"; at 1500 ms the progress is 500*360/1000 = 180.
                if (lastPwValue != lElapsedTime / 1000) {
                    lastPwValue = lElapsedTime / 1000;
                    pw.setText(String.valueOf(3L - lastPwValue));
                    pw.setProgress(360);
                } else {
                    pw.setProgress((int) ((lElapsedTime % 1000) * 360 / 1000));
                }
                // Zero delay makes the runnable run again on each pass of the main looper until
                // release removes it or 3000 ms is reached.
                handlerRefreshDati.postDelayed(this, 0);
            } else {
                pw.setProgress(360);
                pw.setText("0");
                // Drops any queued copy so that the dialog opens once per hold.
                handlerRefreshDati.removeCallbacks(this);
                // Confirm opens ActivityDati, with launch failures only logged; Annuler just
                // dismisses the dialog.
                new AlertDialog.Builder(mContext, R.style.SimpleDialog)
                        .setTitle("")
                        .setMessage("Etes vous sûr de vouloir lancer l'appel DATI ?")
                        .setPositiveButton("Confirmer", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(mContext, ActivityDati.class);
                                try {
                                    mContext.startActivity(intent);
                                } catch (android.content.ActivityNotFoundException ex) {
                                    Log.i("etchetag", "activity ActivityDati not found");
                                } catch (Exception e) {
                                    Log.i("etchetag", "activity ActivityDati launch exception", e);
                                }

                            }
                        })
                        .setNegativeButton("Annuler", null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        }
    };
    private final Context mContext;
    private ImageView mIconView;
    private MenuButtonViewHolder viewholder;
    private ClassParametersCustomDisplayFunction mfunction;
    /**
     * Created only when an urgence item is bound; the touch listener posts StartDatiCount on it.
     */
    private Handler handlerRefreshDati;
    /**
     * Timestamp in ms from DateUtility.getNowTimestampMs, taken on every down, up and cancel of
     * the urgence button.
     */
    private long lastDown;
    private TextView mTextViewNumber;
    /**
     * Progress wheel of the urgence row, set when that row is bound and driven by StartDatiCount.
     */
    private ProgressWheel pw;
    private TextView mTitleTextView;


    /**
     * Stores the list and flags only; the views are created later by the RecyclerView through
     * onCreateViewHolder.
     */
    public AdapterMenuButtonLarge(Context context, List<ClassParametersDisplayFunction> listeFunction, boolean iHide, FragmentAccueil FragmentAccueil) {
        mContext = context;
        mListeFunction = listeFunction;
        miHide = iHide;
        mfragmentAccueil = FragmentAccueil;
        Log.v("etchetag", LOG_TAG + " Constructor Called : called.");
    }

    @Override
    public MenuButtonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the item view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_menu_button_item, parent, false);
        // Keeps only the most recently created holder.
        viewholder = new MenuButtonViewHolder(view);
        return viewholder;
    }

    @Override
    public void onBindViewHolder(MenuButtonViewHolder viewHolder, int position) {
        Log.v("etchetag", LOG_TAG + " onBindViewHolder: called.");

        boolean isConfig = false;
        // A null element fails this test, so its row gets no text, icon, colour or click handler,
        // though the enabling step below still runs.
        if (mListeFunction.get(position) instanceof ClassParametersDisplayFunction) {
            //Smartphone
            function = mListeFunction.get(position);
            // The volume item stays coloured and enabled even when miHide is set.
            isConfig = function.getFunctionName().equals("volume");
            int iColor;
            if (!miHide || isConfig) {
                iColor = function.getColor();
            } else {
                iColor = mContext.getResources().getColor(R.color.gris);
            }
            viewHolder.NameButton.setText(function.getLibelle());
            mTitleTextView = viewHolder.NameButton;
            viewHolder.ImageButton.setImageResource(function.getResourceIcon());
            // SRC_IN tints every opaque pixel of the icon white, whatever its own colours are.
            viewHolder.ImageButton.setColorFilter(mContext.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
            mIconView = viewHolder.ImageButton;
            mTextViewNumber = viewHolder.NotifButton;
            // The badge starts hidden on each bind; only the counted functions below make it
            // visible again.
            mTextViewNumber.setVisibility(View.INVISIBLE);
            // The urgence button gets a plain rounded rectangle with no pressed state and no click
            // listener, because the touch listener handles it.
            if (function.getFunctionName().equals("urgence")) {
                GradientDrawable RoundCornerForm = new GradientDrawable();
                RoundCornerForm.setShape(GradientDrawable.RECTANGLE);
                RoundCornerForm.setColor(iColor);
                RoundCornerForm.setStroke(4, iColor);
                RoundCornerForm.setCornerRadius(6f);
                handlerRefreshDati = new Handler();
                pw = viewHolder.ProgressWheel;
                viewHolder.RblocLine.setBackgroundDrawable(RoundCornerForm);
            } else {
                // The other buttons get a two-state background: a darker shade while pressed and
                // the function colour otherwise.
                StateListDrawable lButtonStates = new StateListDrawable();
                float[] lHsv = new float[3];
                Color.colorToHSV(iColor, lHsv);
                // Lowers the HSV value by 0.2, clamped at 0. Example: a value of 0.5 becomes 0.3,
                // and 0.1 becomes 0.
                lHsv[2] = Math.max(0f, lHsv[2] - 0.2f);
                // mutate() gives this row its own drawable, so changing its colour does not
                // recolour other rows that load the same resource.
                GradientDrawable bgShapePressed = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.less_rounded_corner_warm_grey).mutate();
                bgShapePressed.setColor(Color.HSVToColor(lHsv));
                bgShapePressed.setStroke(4, Color.HSVToColor(lHsv));
                // The pressed state is added first because a StateListDrawable uses the first
                // matching entry, and the empty state set added next matches every state.
                lButtonStates.addState(new int[]{android.R.attr.state_pressed}, bgShapePressed);
                GradientDrawable bgShape = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.less_rounded_corner_warm_grey).mutate();
                bgShape.setColor(iColor);
                bgShape.setStroke(4, iColor);
                lButtonStates.addState(new int[] {}, bgShape);
                viewHolder.RblocLine.setBackgroundDrawable(lButtonStates);
                viewHolder.RblocLine.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Re-reads the item at click time: the field holds the last bound item.
                        function = mListeFunction.get(position);
                        // A null name would make the switch throw NullPointerException, so such a
                        // click is ignored.
                        if (function.getFunctionName() == null) {
                            return;
                        }
                        switch (function.getFunctionName()) {
                            case "beneficiaire":
                                // Each screen opens through ActivityUtility.showFragmentWithBundle
                                // with the same flags, except planning, which passes false as the
                                // last argument.
                                ActivityUtility.showFragmentWithBundle(null, (AppCompatActivity) mContext, ActivityBeneficiaireListe.class, FragmentBeneficiaireList.class, false, true, 0, true);
                                break;
                            case "planning":
                                ActivityUtility.showFragmentWithBundle(null,
                                        (AppCompatActivity) mContext,
                                        ActivityCalendar.class,
                                        FragmentPlanning.class,
                                        false,
                                        true,
                                        0,
                                        false);

                                break;

                            case "communication":
                                ActivityUtility.showFragmentWithBundle(null, (AppCompatActivity) mContext, ActivityCommunication.class, FragmentCommunication.class, false, true, 0, true);
                                break;
                            case "urgence":
                                Intent intent = new Intent(mContext, ActivityDati.class);
                                try {
                                    mContext.startActivity(intent);
                                } catch (android.content.ActivityNotFoundException ex) {
                                    Log.i("etchetag", "activity ActivityDati not found");
                                } catch (Exception e) {
                                    Log.i("etchetag", "activity ActivityDati launch exception", e);
                                }
                                break;
                            case "historique":
                                ActivityUtility.showFragmentWithBundle(null, (AppCompatActivity) mContext, ActivityHistorique.class, FragmentHistorique.class, false, true, 0, true);
                                break;
                            case "repertoire":
                                ActivityUtility.showFragmentWithBundle(null, (AppCompatActivity) mContext, ActivityRepertoire.class, FragmentRepertoire.class, false, true, 0, true);
                                break;
                            case "rappel":
                                mfragmentAccueil.onRappelClick();
                                break;
                            case "message":
                                Bundle objectBundle = new Bundle();
                                // message and sms open the same activity and fragment and differ
                                // only in the TypeListe value in the bundle.
                                objectBundle.putString("TypeListe", "Messages");
                                ActivityUtility.showFragmentWithBundle(objectBundle, (AppCompatActivity) mContext, ActivityExpediteur.class, FragmentExpediteur.class, false, true, 0, true);
                                break;
                            case "sms":
                                Bundle smsBundle = new Bundle();
                                smsBundle.putString("TypeListe", "SMS");
                                ActivityUtility.showFragmentWithBundle(smsBundle, (AppCompatActivity) mContext, ActivityExpediteur.class, FragmentExpediteur.class, false, true, 0, true);
                                break;
                            case "trajet":
                                ActivityUtility.showFragmentWithBundle(null, (AppCompatActivity) mContext, ActivityTrajet.class, FragmentTrajet.class, false, true, 0, true);
                                break;
                            case "tournee":
                                ActivityUtility.showFragmentWithBundle(null, (AppCompatActivity) mContext, ActivityTournee.class, FragmentTournee.class, false, true, 0, true);
                                break;
                            case "volume":
                                ActivityUtility.showFragmentWithBundle(null, (AppCompatActivity) mContext, ActivityConfiguration.class, FragmentConfiguration.class, false, true, 0, true);
                                break;
                            case "journal":
                                ActivityUtility.showFragmentWithBundle(null, (AppCompatActivity) mContext, ActivityJournal.class, FragmentJournal.class, false, true, 0, true);
                                break;

                            case "caller":
                                // Only an absent SIM blocks the dialer; any other SIM state goes
                                // through.
                                int simState = Parameters.getSimState(mContext);
                                if (simState == TelephonyManager.SIM_STATE_ABSENT) {
                                    Toast.makeText(mContext, "Carte SIM absente, appel impossible", Toast.LENGTH_LONG).show();
                                    return;
                                }

                                // ACTION_DIAL with no number opens the dialer empty and does not
                                // place a call by itself.
                                Intent intentCaller = new Intent(Intent.ACTION_DIAL);
                                mContext.startActivity(intentCaller);
                                break;
                            case "journalTc":
                                ActivityUtility.showFragmentWithBundle(null, (AppCompatActivity) mContext, ActivityJournalTransmissionCiblee.class, FragmentJournalTransmissionCiblee.class, false, true, 0, true);
                                break;

                            case "Daxium":
                                try {
                                    // Any failure, including no app handling the daxium scheme, is
                                    // reported by the same toast.
                                    Intent intentDaxium = new Intent(Intent.ACTION_VIEW, Uri.parse("daxium://home"));
                                    mContext.startActivity(intentDaxium);
                                } catch (Exception e) {
                                    Toast.makeText(mContext, "Application Daxium non installée", Toast.LENGTH_LONG).show();
                                }
                                break;

                            case "miniform":
                                ActivityUtility.showFragmentWithBundle(null, (AppCompatActivity) mContext, MiniFormModelInputListActivity.class, MiniFormModelInputListActivityFragment.class, false, true, 0, true);
                                break;

                            case "dome":
                                ActivityUtility.showFragmentWithBundle(null,
                                        (AppCompatActivity) mContext,
                                        JournalDomeActivity.class,
                                        JournalDomeFragment.class,
                                        false,
                                        true,
                                        0,
                                        true);
                                break;

                            case "portageRepas":
                                ActivityUtility.showFragmentWithBundle(null,
                                        (AppCompatActivity) mContext,
                                        ActivityPortageRepas.class,
                                        FragmentPortageRepas.class,
                                        false,
                                        true,
                                        0,
                                        true);
                                break;

                            case "guidageVocal":
                                // Does nothing when voice guidance is off. If the maps package
                                // cannot be started, a device check dialog is shown instead.
                                Parameters parameters = Parameters.getInstance();
                                if (parameters.isGuidageVocalActive()) {
                                    try {
                                        ActivityUtility.startNewActivity(mContext, "com.google.android.apps.maps");
                                    } catch (ActivityNotFoundException e) {
                                        ActivityUtility.showFamocoDeviceMapCheckDialog(mContext);
                                    }
                                }
                                break;
                        }
                    }
                });
            }

            // The six counted functions show "..." on a visible badge until their task runs;
            // miniform starts the same task but leaves the badge hidden. Each task gets the row
            // position and is registered with the home fragment before it executes.
            switch (function.getFunctionName()) {
                case "message":
                case "communication":
                case "beneficiaire":
                case "journalTc":
                case "dome":
                case "planning":

                    mTextViewNumber.setText("...");
                    mTextViewNumber.setVisibility(View.VISIBLE);
                    AsyncTaskUpdateNotification asyncTaskUpdateNotification = new AsyncTaskUpdateNotification(function.getFunctionName(), mContext, position);
                    mfragmentAccueil.addAsyncTaskList(asyncTaskUpdateNotification);
                    asyncTaskUpdateNotification.execute();
                    break;

                case "miniform":
                    AsyncTaskUpdateNotification asyncTaskUpdateNotificationMiniForm = new AsyncTaskUpdateNotification(function.getFunctionName(), mContext, position);
                    mfragmentAccueil.addAsyncTaskList(asyncTaskUpdateNotificationMiniForm);
                    asyncTaskUpdateNotificationMiniForm.execute();
                    break;


                default:
                    //Do nothing
                    break;
            }
        }

        // A disabled row also gets a grey filter on its background. The background is built fresh
        // on each bind, so the filter does not reach other rows.
        if (!miHide || isConfig) {
            viewHolder.RblocLine.setEnabled(true);
        } else {
            viewHolder.RblocLine.setEnabled(false);
            viewHolder.RblocLine.getBackground().setColorFilter(mContext.getResources().getColor(R.color.gris), PorterDuff.Mode.SRC_IN  );
        }

        // Set on every row. It returns false except for urgence, so other rows still get their
        // click; for urgence it consumes down, up and cancel, so no click is delivered.
        viewHolder.RblocLine.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (mListeFunction.get(position) instanceof ClassParametersDisplayFunction) {
                    //Smartphone
                    function = mListeFunction.get(position);
                    if (function.getFunctionName().equals("urgence")) {
                        int action = motionEvent.getAction();
                        if (action == MotionEvent.ACTION_DOWN) {
                            // Pressing stores the start time, swaps the icon and name for the
                            // wheel, and starts the countdown right away.
                            lastDown = DateUtility.getNowTimestampMs();
                            setDatiEncours(viewHolder, position);
                            handlerRefreshDati.postDelayed(StartDatiCount, 0);
                            return true;
                        } else if (action == MotionEvent.ACTION_UP) {
                            // Releasing before three seconds stops the countdown and restores the
                            // views; after the dialog has opened, it only restores the views.
                            lastDown = DateUtility.getNowTimestampMs();
                            setDatiFinished(viewHolder, position);
                            handlerRefreshDati.removeCallbacks(StartDatiCount);
                            return true;
                        } else if (action == MotionEvent.ACTION_CANCEL) {
                            lastDown = DateUtility.getNowTimestampMs();
                            setDatiFinished(viewHolder, position);
                            handlerRefreshDati.removeCallbacks(StartDatiCount);
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * NameButton is null-checked because every holder view is optional.
     */
    private void setDatiEncours(MenuButtonViewHolder holder, int position) {
        if(holder.NameButton!= null){
            holder.NameButton.setVisibility(View.GONE);
        }

        holder.ImageButton.setVisibility(View.GONE);
        holder.ProgressWheel.setVisibility(View.VISIBLE);

    }

    /**
     * Undoes setDatiEncours: shows the name and icon again and hides the wheel.
     */
    private void setDatiFinished(MenuButtonViewHolder holder, int position){
        if(holder.NameButton!= null){
            holder.NameButton.setVisibility(View.VISIBLE);
        }
        holder.ImageButton.setVisibility(View.VISIBLE);
        holder.ProgressWheel.setVisibility(View.GONE);
    }


    @Override
    public int getItemCount() {
        // One button per list element; the list is read live, so its size at call time is what
        // counts.
        return mListeFunction.size();
    }



    public static class MenuButtonViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.nameButton)
        @Nullable
        TextView NameButton;

        @BindView(R.id.blocLine)
        @Nullable
        RelativeLayout RblocLine;

        @BindView(R.id.notifButton)
        @Nullable
        TextView NotifButton;

        @BindView(R.id.imageButton)
        @Nullable
        ImageView ImageButton;

        @BindView(R.id.progressWheel)
        @Nullable
        ProgressWheel ProgressWheel;


        public MenuButtonViewHolder(View view) {
            super(view);
            // ButterKnife.bind fills these fields through
            // AdapterMenuButtonLarge$MenuButtonViewHolder_ViewBinding.
            ButterKnife.bind(this, view);
        }
    }

}
