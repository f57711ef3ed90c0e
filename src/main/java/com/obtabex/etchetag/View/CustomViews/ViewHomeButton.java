/*
 * Builds one colored home-menu tile: an icon centered in an upper layout, an optional single-line
 * title at the bottom, and a hidden badge over the icon's top-right corner. The background is a
 * state list that darkens the given color while pressed. A static table maps function names to
 * fixed view ids. The tile registers itself as its own click listener and forwards clicks to an
 * OnHomeButtonClickListener. onMeasure keeps the tile square unless double width is set, and the
 * notification methods toggle and fill in the badge.
 */
package com.obtabex.etchetag.View.CustomViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;

import java.util.HashMap;
import java.util.Map;

public class ViewHomeButton extends IHomeButton {

    /**
     * Les tailles de police
     * */
    public final static int SIZE_BIG_TEXT = 20;
    public final static int SIZE_SMALL_TEXT = 16;

    /**
     * The icon is given a fixed size of 60 dp by 60 dp, converted to pixels in the constructor.
     */
    public static final int ICON_DP_SIZE = 60;

    /**
     * Hauteur préférée des boutons du menu
     * */
    public static int preferredHeight = 200;

    //Map pour récupérer l'identifiant par rapport au nom de la fonction.
    private static final Map<String, Integer> idMapByFunctionName = new HashMap<String, Integer>();

    static {
        // Fixed mapping from function name to view id; a name missing from the map yields 0 in
        // getIdFromFunctionName.
        idMapByFunctionName.put("beneficiaire", R.id.id_home_button_beneficiaire);
        idMapByFunctionName.put("planning", R.id.id_home_button_planning);
        idMapByFunctionName.put("journal", R.id.id_home_button_call);
        idMapByFunctionName.put("communication", R.id.id_home_button_communication);
        idMapByFunctionName.put("urgence", R.id.id_home_button_emergency);
        idMapByFunctionName.put("historique", R.id.id_home_button_historic);
        idMapByFunctionName.put("repertoire", R.id.id_home_button_repertory);
        idMapByFunctionName.put("rappel", R.id.id_home_button_recall);
        idMapByFunctionName.put("message", R.id.id_home_button_message);
        idMapByFunctionName.put("sms", R.id.id_home_button_sms);
        idMapByFunctionName.put("trajet", R.id.id_home_button_trajet);
        idMapByFunctionName.put("volume", R.id.id_home_button_volume);
        idMapByFunctionName.put("tournee", R.id.id_home_button_tournee);
        idMapByFunctionName.put("miniform", R.id.id_home_button_miniform);
        idMapByFunctionName.put("dome", R.id.id_home_button_dome);
        idMapByFunctionName.put("portageRepas", R.id.id_home_button_portage_repas);
        idMapByFunctionName.put("guidageVocal", R.id.id_home_button_guidage);
    }

    /**
     * La listener détécant si on click sur un de nos boutons.
     */
    protected OnHomeButtonClickListener mListener = null;

    /**
     * Texte de notification
     */
    private final TextView mTextViewNumber;

    /**
     * L'icone du bouton
     */
    protected ImageView mIconView;

    /**
     * Titre du bouton
     */
    protected TextView mTitleTextView;

    private final RelativeLayout lUpperLayout;

    private boolean isTitleVisible = true;

    private final String functionName;

    private final int functionColor;

    private final String functionLibelle;

    private boolean doubleWidth = false;

    public ViewHomeButton(Context context, final int ressourceImage, String functionName, String label, int color) {
        super(context);
        this.functionName = functionName;
        this.functionColor = color;
        this.functionLibelle = label;

        // An id of 0 is skipped, so an unknown function name leaves the view's id unchanged.
        int id = getIdFromFunctionName(functionName);
        if(id != 0) {
            this.setId(id);
        }
        // The tile handles its own clicks and onClick passes them on to mListener.
        this.setOnClickListener(this);

        //Préparation pour positionner la View à l'intérieur du boutton
        RelativeLayout.LayoutParams lImagelayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lImagelayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lImagelayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        lImagelayoutParams.width = (int) ActivityUtility.convertDpToPixel(ICON_DP_SIZE);
        lImagelayoutParams.height =  (int) ActivityUtility.convertDpToPixel(ICON_DP_SIZE);

        RelativeLayout.LayoutParams lLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        lUpperLayout = new RelativeLayout(this.getContext());

        lLayoutParams.addRule(RelativeLayout.ABOVE, R.id.id_home_button_title);
        lLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        this.addView(lUpperLayout, lLayoutParams);

        /**
         * Début Code pour le mIconView
         */
        mIconView = new ImageView(context);
        mIconView.setImageResource(ressourceImage);
        mIconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mIconView.setId(R.id.id_home_button_icons);
        mIconView.setColorFilter(this.getContext().getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);

        lUpperLayout.addView(mIconView, lImagelayoutParams);
        /**
         * Fin du Code pour la mIconView
         */

        /**
         * Début Code pour le mTitleTextView
         */
        RelativeLayout.LayoutParams lTitleTextViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        lTitleTextViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // With an empty or null label no title view is created, so mTitleTextView stays null;
        // setTextVisibility and configueForSlidingMenu check for that.
        if (!TextUtils.isEmpty(label)) {
            mTitleTextView = new TextView(context);
            mTitleTextView.setText(label);
            mTitleTextView.setGravity(Gravity.CENTER);
            mTitleTextView.setTextColor(Color.WHITE);
            mTitleTextView.setSingleLine(true);

            mTitleTextView.setTextSize(20);
            mTitleTextView.setEllipsize(TextUtils.TruncateAt.END);

            mTitleTextView.setId(R.id.id_home_button_title);
            mTitleTextView.setPadding(0,0,0,10);
            // isTitleVisible is still its initial true here, because field initializers run before
            // the constructor body; setTextVisibility changes it later.
            mTitleTextView.setVisibility(isTitleVisible ? VISIBLE : GONE);

            this.addView(mTitleTextView, lTitleTextViewLayoutParams);
        }
        /**
         * Fin du code pour le mTitleTextView
         */

        /**
         * Début Code pour le mTextViewNumber
         */
        mTextViewNumber = new TextView(context);
        mTextViewNumber.setGravity(Gravity.CENTER);
        // Placeholder text; the badge stays invisible until setNotificationLoading or
        // setNotificationNumber shows it.
        mTextViewNumber.setText("+99");
        mTextViewNumber.setVisibility(View.INVISIBLE);
        mTextViewNumber.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.shape_rounded_rectangle));
        mTextViewNumber.setTextColor(Color.WHITE);
        mTextViewNumber.setTypeface(null, Typeface.BOLD);
        mTextViewNumber.setSingleLine(true);

        // on affiche le badge en haut à droite de l'icone, par dessus le bord droit
        RelativeLayout.LayoutParams lNumberLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Both alignment rules refer to the icon by id, so the icon must be given its id before
        // these rules are built.
        lNumberLayout.addRule(RelativeLayout.ALIGN_RIGHT, mIconView.getId());
        lNumberLayout.addRule(RelativeLayout.ALIGN_TOP, mIconView.getId());
        float top = ActivityUtility.convertDpToPixel(8);
        float right = ActivityUtility.convertDpToPixel(4);

        // Negative margins push the badge 8 dp above and 4 dp to the right of the icon's top-right
        // corner, so it overlaps the edge.
        lNumberLayout.setMargins(0, (int) -top, (int) -right, 0);
        lUpperLayout.addView(mTextViewNumber, lNumberLayout);

        /**
         * Fin code pour le mTextViewNumber
         */


        //Rendu de notre bouton (le fond selon l'état)
        StateListDrawable lButtonStates = new StateListDrawable();

        // Change state pressed color to figure out selected button
        float[] lHsv = new float[3];
        // Converts to HSV so that only the brightness changes. For example, a value of 0.9 becomes
        // 0.7 when pressed, and 0.1 is floored at 0.
        Color.colorToHSV(color, lHsv);

        // Darker for pressed state
        lHsv[2] = Math.max(0.f, lHsv[2] - 0.2f);
        // The pressed state must come before the empty catch-all state, because StateListDrawable
        // uses the first state that matches.
        lButtonStates.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.HSVToColor(lHsv)));
        lButtonStates.addState(new int[]{}, new ColorDrawable(color));

        setBackgroundDrawable(lButtonStates);

    }

    /**
     * Returns 0 both for unknown names and for null, since HashMap.get returns null in either
     * case.
     */
    public static int getIdFromFunctionName(String functionName){
        Integer id = idMapByFunctionName.get(functionName);
        return id == null ? 0 : id.intValue();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec makes the measured height follow the width, so
        // single tiles are square.
        if(doubleWidth) super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        else super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    /**
     * Hiding the title adds 18 dp of top and bottom padding. Showing it again only changes
     * visibility and leaves the padding as it is.
     */
    public void setTextVisibility(boolean visibility) {
        isTitleVisible = visibility;
        if (mTitleTextView != null) {
            mTitleTextView.setVisibility(visibility ? VISIBLE : GONE);
            if(!visibility) {
                float padding = ActivityUtility.convertDpToPixel(18);
                this.setPadding(0, (int) padding, 0, (int) padding);
            }
        }
    }

    /**
     * @return le nom de la fonctionnalité
     */
    public String getFunctionName() {
        return functionName;
    }

    /**
     * @return la couleur de la fonctionnalité (ce n'est pas la couleur de l'icone)
     */
    public int getFunctionColor() {
        return functionColor;
    }

    /**
     * @return le libellé de la fonctionnalité
     */
    public String getFunctionLibelle() {
        return functionLibelle;
    }

    public boolean isDoubleWidth() {
        return doubleWidth;
    }

    @Override
    public void setDoubleWidth(boolean doubleWidth) {
        this.doubleWidth = doubleWidth;
    }

    /**
     * On communique à la View que le button à été selectinné par l'utilisateur.
     */
    public void setSelected() {
        if(mIconView == null)
            return;
        // The pulse animation only runs on tablets; on other devices the call does nothing.
        if(ActivityUtility.isTablet(this.getContext())) {
            AnimationSet animationSet = new AnimationSet(true);
            // Scales from 1 to 0.8 around the center over 500 ms and reverses forever, which gives
            // a continuous pulse until setUnselected clears it.
            Animation shrink = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            shrink.setDuration(500);
            animationSet.addAnimation(shrink);
            shrink.setRepeatCount(Animation.INFINITE);
            shrink.setRepeatMode(Animation.REVERSE);
            mIconView.startAnimation(animationSet);
        }
    }

    /**
     * On communique à la View que le button est déselectionné.
     */
    public void setUnselected() {
        // Clearing the animation stops the endless pulse started by setSelected.
        if(mIconView != null)
            mIconView.clearAnimation();
    }

    /**
     * Configure le bouton pour le menu coulissant (petit ou grand texte).
     */
    @Override
    public void configueForSlidingMenu(boolean setButtonSmall) {
        // Without a title the method returns at once, so neither the text size nor the badge
        // changes.
        if (mTitleTextView == null) return;
        if((setButtonSmall) && (mTextViewNumber!=null) && (mTitleTextView!=null)) {
            mTitleTextView.setTextSize(SIZE_SMALL_TEXT);
            mTextViewNumber.setTextSize(SIZE_SMALL_TEXT);
            mIconView.setPadding(0, 20, 0 ,0);
            RelativeLayout.LayoutParams lNumberLayout = (RelativeLayout.LayoutParams)mTextViewNumber.getLayoutParams();
            // These margins are raw pixels rather than dp: 10 on tablets, −10 elsewhere.
            int lMarginTop = ActivityUtility.isTablet(getContext()) ? 10 : -10;
            lNumberLayout.setMargins(0, lMarginTop, -10, 0);
        }
        //Configuration : On agrandit mon bouton.
        else {
            mTitleTextView.setTextSize(SIZE_BIG_TEXT);
            mTextViewNumber.setTextSize(SIZE_BIG_TEXT);
        }
    }

    /**
     * Définit le listener appelé lors d'un clic sur le bouton.
     */
    public void setOnHomeButtonClickListener(OnHomeButtonClickListener iHomeButtonClickListener) {
        this.mListener = iHomeButtonClickListener;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until setOnHomeButtonClickListener has supplied a listener.
        if(mListener != null) {
            mListener.onHomeButtonClick(this);
        }
    }

    /**
     * Affiche une bulle de chargement sur l'icone
     */
    public void setNotificationLoading() {
        // Shows "..." in the badge while a count is loading; setNotificationNumber replaces it
        // later.
        mTextViewNumber.setText("...");
        mTextViewNumber.setVisibility(View.VISIBLE);
    }
    /**
     * Ajoute une bulle avec un nombre sur l'icone
     */
    public void setNotificationNumber(int vNb) {
        // si la valeur est superieure a 0, on l'affiche...
        if (vNb > 0) {
            String lNumString;
            // Counts from 1 to 99 are shown as they are, 100 or more show "+99", and 0 or negative
            // values hide the badge. For example, 150 displays "+99".
            if (vNb < 100){
                lNumString = String.valueOf(vNb);
            } else {
                lNumString = String.valueOf("+99");
            }
            mTextViewNumber.setText(lNumString);
            mTextViewNumber.setVisibility(View.VISIBLE);
        } else {
            mTextViewNumber.setVisibility(View.INVISIBLE);
        }

        // Redraws the tile after the badge text or visibility has changed.
        invalidate();
    }

    /**
     * Callback that receives the tapped tile, so one listener can serve several buttons and tell
     * them apart with getFunctionName.
     */
    public static interface OnHomeButtonClickListener {
        public abstract void onHomeButtonClick(ViewHomeButton homeButton);
    }
}
