/*
 * Shows the start, end and operational comments of one planning entry and lets the user edit the
 * operational comment in a dialog. onCreateView reads the fragment level and the planning key,
 * requests closing when the key is null or empty, then finds the views and calls refreshComments.
 * refreshComments reloads the planning and its planned-schedule record, hides empty blocks,
 * renders the operational comment as HTML with the planned comment in front, and shows the edit
 * button only when Parameters enables comment editing and the planning is not ended. Saving from
 * the dialog writes the comment, reloads the display and marks the fragment level for refresh.
 */
package com.obtabex.etchetag.View;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.obtabex.etchetag.Model.ClassPlanPrevi;
import com.obtabex.etchetag.Model.ClassPlanPreviDataSource;
import com.obtabex.etchetag.Model.ClassPlanning;
import com.obtabex.etchetag.Model.ClassPlanningDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.View.Dialog.DialogEditComments;

/**
 * Receives the edit dialog's positive and negative callbacks. The dialog is tagged
 * "DialogEditComments" so it can be found again after the fragment is recreated.
 */
public class FragmentEditComments extends Fragment implements DialogEditComments.EditCommentsDialogListener {

    /************************************************************
     ****************************PROPERTIES**********************
     ************************************************************/


    private static final String LOG_TAG = FragmentEditComments.class.getSimpleName();

    private TextView tvCommentaireDebut;



    private TextView tvCommentaireFin;
    private TextView tvCommentaireOperationnel;
    private ImageButton btModifier;
    private Button btTitle;
    private View blocCommentaireDebut;
    private View blocCommentaireFin;
    private View blocCommentaireOperationnel;

    private ClassPlanPrevi planPrevi;
    private ClassPlanning planning;

    /**
     * Keeps "-1" when no key is passed; that value is non-empty, so the close check in
     * onCreateView lets it through.
     */
    private String clePlanPlanningAppliExt = "-1";
    private int fragmentLevel = -1;


    /************************************************************
     *****************************LIFECYCLE*********************
     ************************************************************/

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // After recreation, a dialog still showing under the tag gets this new fragment as its
        // listener, because its previous listener was the fragment instance that was replaced.
        if (savedInstanceState != null){
            DialogEditComments editComments = (DialogEditComments)getActivity().getSupportFragmentManager().findFragmentByTag("DialogEditComments");
            if (editComments != null){
                editComments.setEditCommentsDialogListener(this);
            }
        }


        View rootView = inflater.inflate(R.layout.fragment_edit_comments, container, false);

        AppCompatActivity activity = (AppCompatActivity)getActivity();
        Bundle objectBundle = null;
        // On a phone the values come from the activity's intent extras; on a tablet they come from
        // this fragment's arguments.
        if(!ActivityUtility.isTablet(activity)){
            Intent intent = activity.getIntent();
            objectBundle = intent.getExtras();
        } else{
            objectBundle = getArguments();
        }

        // get args if any
        if (objectBundle != null){
            if (objectBundle.containsKey("fragment_level")){
                fragmentLevel = objectBundle.getInt("fragment_level",-1);
            }
            if (objectBundle.containsKey(ActivityEditComments.CLE_PLAN_PLANNING_APPLI_EXT)){
                clePlanPlanningAppliExt = objectBundle.getString(ActivityEditComments.CLE_PLAN_PLANNING_APPLI_EXT);
            }
        }

        // if no cle planning --> leave
        if(clePlanPlanningAppliExt == null || clePlanPlanningAppliExt.length() <= 0){
            // The close is requested, but the method still builds and returns the view, and
            // refreshComments runs with the empty key.
            ActivityUtility.closeFragmentLevel(activity,fragmentLevel,fragmentLevel);
            Log.e("etchetag", LOG_TAG+" onCreateView: clePlanPlanningAppliExt == null --> close activity ");
        }


        retrieveGraphicalElements(rootView);
        initListeners();
        refreshComments();

        ActivityUtility.setFragmentRootViewWidth(rootView,getActivity(),2);

        return rootView;
    }


    /************************************************************
     ***************************EXE********************************
     ************************************************************/



    private void onModifierClick(){


        // planning is null until refreshComments finds a row, and without it there is nothing to
        // edit.
        if (planning == null)
            return;


        DialogEditComments dialogEditComment = new DialogEditComments();
        // The dialog starts with only the typed operational comment, not the planned comment shown
        // above it.
        dialogEditComment.setInitialValue(planning.getCommentaireOperationnel());
        dialogEditComment.setEditCommentsDialogListener(this);

        // This tag must match the lookup in onCreateView, or the listener is not rebound after
        // recreation.
        dialogEditComment.show(getActivity().getSupportFragmentManager(),"DialogEditComments");


    }


    private void refreshComments(){

        Parameters parameters = Parameters.getInstance();

        // Retrieve planning

        ClassPlanningDataSource planningDataSource = new ClassPlanningDataSource();
        planningDataSource.open();
        planning = planningDataSource.getPlanningByClePlanningAppliExt(clePlanPlanningAppliExt);
        planningDataSource.close();

        // When nothing is found, the previous texts and block visibility stay as they were.
        if (planning == null){
            Log.e("etchetag", LOG_TAG+" / refreshComments: planning not found --> should not happen");
            return;
        }



        ClassPlanPreviDataSource planPreviDataSource = new ClassPlanPreviDataSource();
        planPreviDataSource.open();
        planPrevi = planPreviDataSource.getPlanPrevi(planning.getClePlanPreviString());
        planPreviDataSource.close();




        String commentaireDebut = planning.getCommentaireDebut();
        String commentaireFin = planning.getCommentaireFin();
        String commentaireOperationnelSaisi = planning.getCommentaireOperationnel();
        String commentaireOperationnel = "";

        // With a planned comment "Check gate" and a typed comment "Done", the string becomes <font
        // color="#1CA1E2"><i>Check gate</i></font><br/>Done, which renders in blue italics
        // followed by a new line.
        if (planPrevi != null && planPrevi.getCommentaire() != null && planPrevi.getCommentaire().length() > 0){
            commentaireOperationnel += "<font color=\"#1CA1E2\"><i>"+planPrevi.getCommentaire()+"</i></font><br/>";
        }

        if ((commentaireOperationnelSaisi != null )&& commentaireOperationnelSaisi.length()  >0 ){
            commentaireOperationnel += commentaireOperationnelSaisi;
        }


        // manage empty blocs
        if (commentaireDebut == null || commentaireDebut.length() <= 0){
            blocCommentaireDebut.setVisibility(View.GONE);

        } else {
            blocCommentaireDebut.setVisibility(View.VISIBLE);

        }

        if (commentaireFin == null || commentaireFin.length() <= 0){
            blocCommentaireFin.setVisibility(View.GONE);
        } else {
            blocCommentaireFin.setVisibility(View.VISIBLE);
        }


        // set text (and parse html code)
        if (commentaireOperationnel != null){
            // Html.fromHtml treats raw newlines as whitespace, so they become <br> to keep the
            // line breaks typed in the comment.
            String finalStr = commentaireOperationnel.replace("\n", "<br>");
            tvCommentaireOperationnel.setText(Html.fromHtml(finalStr));
        } else {
            tvCommentaireOperationnel.setText("");
        }

        // The start and end comments are set as plain text, so any markup in them is shown as
        // written.
        tvCommentaireDebut.setText(commentaireDebut);
        tvCommentaireFin.setText(commentaireFin);


        //manage edition
        if (parameters.getEditionCommentaireActive() && (planning == null || !planning.isEnded())){
            // When editing is allowed, the operational block stays visible even when empty, so the
            // edit button can still be reached.
            blocCommentaireOperationnel.setVisibility(View.VISIBLE);
            btModifier.setVisibility(View.VISIBLE);
            btModifier.setClickable(true);

        } else {
            // manage empty comment
            if (commentaireOperationnel == null || commentaireOperationnel.length() <= 0){
                blocCommentaireOperationnel.setVisibility(View.GONE);
            } else {
                blocCommentaireOperationnel.setVisibility(View.VISIBLE);
            }
            btModifier.setVisibility(View.GONE);
            btModifier.setClickable(false);
        }




    }

    /*****************************************************************
     *********************LISTENERS & UI MANAGEMENT*******************
     *****************************************************************/


    private void initListeners() {



        if (btTitle != null){
            btTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtility.closeFragmentLevel((AppCompatActivity) getActivity(),fragmentLevel,fragmentLevel);
                }
            });
        }


        btModifier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onModifierClick();
            }
        });

    }


    private void retrieveGraphicalElements(View rootView) {

        btTitle = (Button)rootView.findViewById(R.id.btTitle);

        tvCommentaireDebut = (TextView)rootView.findViewById(R.id.tvCommentaireDebutValue);
        tvCommentaireFin = (TextView)rootView.findViewById(R.id.tvCommentaireFinValue);
        tvCommentaireOperationnel = (TextView)rootView.findViewById(R.id.tvCommentaireOperationnelValue);
        btModifier = (ImageButton) rootView.findViewById(R.id.btModifier);

        blocCommentaireDebut = rootView.findViewById(R.id.blocCommentaireDebut);
        blocCommentaireFin = rootView.findViewById(R.id.blocCommentaireFin);
        blocCommentaireOperationnel = rootView.findViewById(R.id.blocCommentaireOperationnel);

    }

    /************************************************************
     ****************************CALLBACKS************************
     ************************************************************/


    @Override
    public void onEditCommentsPositiveClick(String newCommentValue) {

        // Writes the new value straight to the database by planning key. refreshComments then
        // reloads the planning, so both the display and the next dialog's starting value show it.
        ClassPlanningDataSource planningDataSource = new ClassPlanningDataSource();
        planningDataSource.open();
        planningDataSource.setCommentaireOperationnel(clePlanPlanningAppliExt,newCommentValue);
        planningDataSource.close();

        refreshComments();
        // Marks this fragment level for refresh so that other screens reading the same planning
        // can reload.
        ActivityUtility.needFragmentRefresh(fragmentLevel,(AppCompatActivity)getActivity());
    }

    /**
     * Cancelling leaves the stored comment and the display unchanged.
     */
    @Override
    public void onEditCommentsNegativeClick() {

    }
}
