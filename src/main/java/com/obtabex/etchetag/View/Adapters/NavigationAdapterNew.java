/*
 * Builds the rows of a navigation drawer from a list of home-button functions and turns a click on
 * a row into navigation. Built-in items are matched by a fixed function name, and each opens a
 * screen, starts an activity or opens another app. Custom items either launch another app by
 * package name or open a URL. getView inflates a new row on every call, paints its background from
 * the item colour (or grey when the hide flag is set), and attaches a click listener that reads
 * the item again by position. With the hide flag set, only the configuration entry keeps its
 * colour and opens its screen, while the other entries just close the drawer.
 */
package com.obtabex.etchetag.View.Adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.obtabex.etchetag.Model.ClassParametersCustomDisplayFunction;
import com.obtabex.etchetag.Model.ClassParametersDisplayFunction;
import com.obtabex.etchetag.Model.HomeButtonFunction;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.View.ActivityCalendar;
import com.obtabex.etchetag.View.ActivityDati;
import com.obtabex.etchetag.View.ActivityExpediteur;
import com.obtabex.etchetag.View.ActivityJournal;
import com.obtabex.etchetag.View.ActivityModel;
import com.obtabex.etchetag.View.ActivityRepertoire;
import com.obtabex.etchetag.View.ActivitySms;
import com.obtabex.etchetag.View.ActivityTrajet;
import com.obtabex.etchetag.View.Beneficiaire.ActivityBeneficiaireListe;
import com.obtabex.etchetag.View.Beneficiaire.FragmentBeneficiaireList;
import com.obtabex.etchetag.View.Communication.ActivityCommunication;
import com.obtabex.etchetag.View.Communication.FragmentCommunication;
import com.obtabex.etchetag.View.Configuration.ActivityConfiguration;
import com.obtabex.etchetag.View.Configuration.FragmentConfiguration;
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
import com.obtabex.etchetag.View.JournalTransmissionCiblee.ActivityJournalTransmissionCiblee;
import com.obtabex.etchetag.View.JournalTransmissionCiblee.FragmentJournalTransmissionCiblee;
import com.obtabex.etchetag.View.MiniForm.MiniFormModelInputListActivity;
import com.obtabex.etchetag.View.MiniForm.MiniFormModelInputListActivityFragment;
import com.obtabex.etchetag.View.PortageRepas.ActivityPortageRepas;
import com.obtabex.etchetag.View.PortageRepas.FragmentPortageRepas;
import com.obtabex.etchetag.View.Tournee.ActivityTournee;
import com.obtabex.etchetag.View.Tournee.FragmentTournee;

import java.util.List;

public class NavigationAdapterNew extends BaseAdapter {
    List<HomeButtonFunction> mListeFunction;
    private final Context mContext;
    /**
     * Replaced on every getView call, so after a pass it refers only to the last row built; rows
     * never keep a holder of their own.
     */
    private ViewHolder holder;
    private final DrawerLayout mdrawerLayout;
    /**
     * Hide flag fixed at construction; it greys and disables rows and makes most clicks only close
     * the drawer.
     */
    private final boolean miHide;
    /**
     * Both item fields are shared by all rows and all click listeners; each use assigns them from
     * the list first, so their value between calls has no meaning.
     */
    private ClassParametersDisplayFunction function;
    private ClassParametersCustomDisplayFunction mfunction;

    /**
     * The context must be an AppCompatActivity, because the click handlers cast it to one for
     * showFragmentWithBundle.
     */
    public NavigationAdapterNew(Context context, List<HomeButtonFunction> listeFunction, boolean bHide, DrawerLayout mdrawerLayout) {
        this.mContext = context;
        this.mListeFunction = listeFunction;
        this.miHide = bHide;
        this.mdrawerLayout = mdrawerLayout;
    }

    @Override
    public int getCount() {
        return mListeFunction.size();
    }

    @Override
    public Object getItem(int position) {
        return mListeFunction.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so item ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        int iColor; // Color
        boolean isConfig = false;

        // convertView is never reused, so each call pays for a full inflate and findViewById pass.
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_view_item_type_navigation_drawer, parent, false);

        holder = new ViewHolder();
        holder.mtvTitle = view.findViewById(R.id.tvName);
        holder.micon = view.findViewById(R.id.icon);
        holder.mbloc = view.findViewById(R.id.imgblock);
        holder.mrlfull = view.findViewById(R.id.rlfull);

        // Any item that is not a ClassParametersDisplayFunction is cast to
        // ClassParametersCustomDisplayFunction in the else branch, so a third subtype would throw
        // ClassCastException here.
        if (mListeFunction.get(position) instanceof ClassParametersDisplayFunction) {
            function = (ClassParametersDisplayFunction) mListeFunction.get(position);

            // Est-ce que c'est Configuration ?
            isConfig = function.getFunctionName().equals("volume");

            // Configuration keeps its own colour even when hidden, because it stays usable in that
            // state.
            if (miHide && !isConfig) {
                iColor = mContext.getResources().getColor(R.color.gris);
            } else {
                iColor = function.getColor();
            }

            holder.mtvTitle.setText(function.getLibelle());
            holder.micon.setImageResource(function.getResourceIcon());

            // SRC_IN keeps only the alpha shape of the icon and fills it with white, whatever
            // colours the resource has.
            holder.micon.setColorFilter(mContext.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);

            if (function.getFunctionName().equals("urgence")) {   // bouton Urgence
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.RECTANGLE);
                shape.setColor(iColor);
                // The stroke is 4 px in the fill colour, so the border blends into the fill.
                shape.setStroke(4, iColor);
                shape.setCornerRadius(6.0f);
                holder.mbloc.setBackgroundDrawable(shape);                  // la couleur d'urgence ne va pas changer au clic
            } else { // bouton normal
                // Création des états du bouton
                StateListDrawable lButtonStates = new StateListDrawable();
                // Création des formes des états : normal, pressé
                //  états du bouton sous forme HSV
                float[] lHsv = new float[3];
                // Calcul des HSV
                Color.colorToHSV(iColor, lHsv);
                // Darkens the pressed state by lowering brightness by 0.2 and clamping at 0. For
                // example, a value of 0.9 becomes 0.7, and 0.15 becomes 0.
                lHsv[2] = Math.max(0, lHsv[2] - 0.2f);
                // mutate() gives this drawable its own state; without it, setColor would change
                // the shared resource state and recolour every other use of the same drawable.
                GradientDrawable bgShapePressed = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.less_rounded_corner_warm_grey).mutate();
                bgShapePressed.setColor(Color.HSVToColor(lHsv));
                bgShapePressed.setStroke(4, Color.HSVToColor(lHsv));
                lButtonStates.addState(new int[]{android.R.attr.state_pressed}, bgShapePressed);
                GradientDrawable bgShape = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.less_rounded_corner_warm_grey).mutate();
                bgShape.setColor(iColor);
                bgShape.setStroke(4, iColor);
                // The empty state set matches any state, and StateListDrawable picks the first
                // match, so it must be added after the pressed state or the pressed shape would
                // never show.
                lButtonStates.addState(new int[]{}, bgShape);
                holder.mbloc.setBackgroundDrawable(lButtonStates);
            }
        } else {
            mfunction = (ClassParametersCustomDisplayFunction) mListeFunction.get(position);

            // Color
            if (miHide) {
                iColor = mContext.getResources().getColor(R.color.gris);
            } else {
                // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
                // IllegalArgumentException for anything else, which would fail the whole getView
                // call.
                iColor = Color.parseColor(mfunction.getColor());
            }

            // A plain colour background with no pressed variant; the grey filter further down is
            // applied to this drawable when the hide flag is set.
            holder.mbloc.setBackgroundColor(iColor);
            mfunction = (ClassParametersCustomDisplayFunction) mListeFunction.get(position);
            holder.mtvTitle.setText(mfunction.getLibelle());
            if(mfunction.getPicto()!=null){
                // Drops everything up to the first comma, such as a data-URI header. With no
                // comma, indexOf gives -1, so substring(0) keeps the whole string. A null picto
                // leaves the layout's default icon.
                String base64String = mfunction.getPicto().substring(mfunction.getPicto().indexOf(",") + 1);
                byte[] decodedString = Base64.decode(base64String, Base64.DEFAULT);
                // decodeByteArray returns null when the bytes are not an image, and
                // setImageBitmap(null) then leaves the icon empty.
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                holder.micon.setImageBitmap(decodedByte);
            }
        }

        // isConfig stays false for custom items, so every custom row is disabled when hidden. The
        // click listener is on mrlfull rather than mbloc, so clicks still arrive and each handler
        // checks the flag itself.
        if (miHide && !isConfig) {
            holder.mbloc.setEnabled(false);
            // The background is never null here, because both branches above set one on mbloc.
            holder.mbloc.getBackground().setColorFilter(mContext.getResources().getColor(R.color.gris), PorterDuff.Mode.SRC_IN);
        } else {
            holder.mbloc.setEnabled(true);
        }

        // The lambda captures position and reads the list when clicked, so if the list has changed
        // since, it acts on whatever item now sits at that index.
        holder.mrlfull.setOnClickListener(v -> {
            if (mListeFunction.get(position) instanceof ClassParametersDisplayFunction) {
                function = (ClassParametersDisplayFunction) mListeFunction.get(position);
                // A null name does nothing at all, and the drawer stays open.
                if (function.getFunctionName() == null)
                    return;
                switch (function.getFunctionName()) {
                    case "beneficiaire"://Beneficiare
                        if (!miHide) {
                            // Only the planning entry passes false as the final argument; every
                            // other entry here passes true.
                            ActivityUtility.showFragmentWithBundle(null, ((AppCompatActivity) mContext),
                                    ActivityBeneficiaireListe.class, FragmentBeneficiaireList.class, false, true, 0, true);
                        }
                        // The drawer is closed whether or not the screen was opened.
                        ActivityModel.closeDrawer(mdrawerLayout);
                        break;
                    case "planning": //Planning
                        if (!miHide) {
                            ActivityUtility.showFragmentWithBundle(null, ((AppCompatActivity) mContext), ActivityCalendar.class,
                                    FragmentPlanning.class, false, true, 0, false);
                        }
                        ActivityModel.closeDrawer(mdrawerLayout);
                        break;
                    case "communication": //Communication
                        if (!miHide) {
                            ActivityUtility.showFragmentWithBundle(null, ((AppCompatActivity) mContext),
                                    ActivityCommunication.class, FragmentCommunication.class, false, true, 0, true);
                        }
                        ActivityModel.closeDrawer(mdrawerLayout);
                        break;
                    case "urgence"://Urgence
                        if (!miHide) {
                            // Started directly rather than through showFragmentWithBundle; a
                            // failure to launch is only logged, and the user sees nothing.
                            Intent intent = new Intent(mContext, ActivityDati.class);
                            try {
                                mContext.startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                Log.i("etchetag", "activity ActivityDati not found");
                            } catch (Exception ex) {
                                Log.i("etchetag", "activity ActivityDati launch exception", ex);
                            }
                        }
                        ActivityModel.closeDrawer(mdrawerLayout);
                        break;
                    case "historique": //Historique
                        if (!miHide) {
                            ActivityUtility.showFragmentWithBundle(null, ((AppCompatActivity) mContext),
                                    ActivityHistorique.class, FragmentHistorique.class, false, true, 0, true);
                        }
                        ActivityModel.closeDrawer(mdrawerLayout);
                        break;
                    case "repertoire"://Repertoire
                        if (!miHide) {
                            ActivityUtility.showFragmentWithBundle(null, ((AppCompatActivity) mContext),
                                    ActivityRepertoire.class, FragmentRepertoire.class, false, true, 0, true);
                        }
                        ActivityModel.closeDrawer(mdrawerLayout);
                        break;
                    case "rappel": //Rappel
                        if (!miHide) {
                            ActivityModel.onBtRappelerClick(mContext);
                        }
                        ActivityModel.closeDrawer(mdrawerLayout);
                        break;
                    case "message": //Message
                        if (!miHide) {
                            Bundle bundlec = new Bundle();
                            bundlec.putString("TypeListe", "Messages");
                            ActivityUtility.showFragmentWithBundle(bundlec, ((AppCompatActivity) mContext),
                                    ActivityExpediteur.class, FragmentExpediteur.class, false, true, 0, true);
                        }
                        ActivityModel.closeDrawer(mdrawerLayout);
                        break;
                    case "sms": //Sms
                        if (!miHide) {
                            Bundle smsBundle = new Bundle();
                            smsBundle.putString("TypeListe", "SMS");
                            ActivityUtility.showFragmentWithBundle(smsBundle, ((AppCompatActivity) mContext),
                                    ActivityExpediteur.class, FragmentExpediteur.class, false, true, 0, true);
                        }
                        ActivityModel.closeDrawer(mdrawerLayout);
                        break;
                    case "trajet": //Montrer Trajet
                        if (!miHide) {
                            ActivityUtility.showFragmentWithBundle(null, ((AppCompatActivity) mContext),
                                    ActivityTrajet.class, FragmentTrajet.class, false, true, 0, true);
                        }
                        ActivityModel.closeDrawer(mdrawerLayout);
                        break;
                    case "tournee": //Tournée
                        if (!miHide) {
                            ActivityUtility.showFragmentWithBundle(null, ((AppCompatActivity) mContext),
                                    ActivityTournee.class, FragmentTournee.class, false, true, 0, true);
                        }
                        ActivityModel.closeDrawer(mdrawerLayout);
                        break;
                    case "volume": //Configuration
                        // There is no hide check here, which matches the isConfig colouring in
                        // getView.
                        ActivityUtility.showFragmentWithBundle(null, ((AppCompatActivity) mContext),
                                ActivityConfiguration.class, FragmentConfiguration.class, false, true, 0, true);
                        ActivityModel.closeDrawer(mdrawerLayout);
                        break;
                    case "journal": //Journal
                        if (!miHide) {
                            ActivityUtility.showFragmentWithBundle(null, ((AppCompatActivity) mContext),
                                    ActivityJournal.class, FragmentJournal.class, false, true, 0, true);
                        }
                        ActivityModel.closeDrawer(mdrawerLayout);
                        break;
                    case "caller": //Téléphone
                        if (miHide) {
                            ActivityModel.closeDrawer(mdrawerLayout);
                            break;
                        }
                        // The SIM state is checked after miHide. With no SIM the method returns
                        // early and the drawer stays open.
                        int etatSim = Parameters.getSimState(mContext);
                        if (etatSim == TelephonyManager.SIM_STATE_ABSENT) {
                            Toast.makeText(mContext, "Carte SIM absente, appel impossible", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // ACTION_DIAL with no data opens the dialer with an empty number. On this
                        // path the drawer is not closed.
                        final Intent phone_caller = new Intent(Intent.ACTION_DIAL);
                        mContext.startActivity(phone_caller);
                        break;
                    case "journalTc": //Journal transmission ciblée
                        if (!miHide) {
                            ActivityUtility.showFragmentWithBundle(null, (((AppCompatActivity) mContext)),
                                    ActivityJournalTransmissionCiblee.class, FragmentJournalTransmissionCiblee.class, false, true, 0, true);
                        }
                        ActivityModel.closeDrawer(mdrawerLayout);
                        break;
                    case "Daxium": //Daxium
                        if (miHide) {
                            ActivityModel.closeDrawer(mdrawerLayout);
                            break;
                        }
                        try {
                            // Launches through a custom URI scheme. Any exception, including no
                            // app handling the scheme, shows the toast, and the drawer is not
                            // closed on either outcome.
                            Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("daxium://home"));
                            mContext.startActivity(launchIntent);
                        } catch (Exception e) {
                            Toast.makeText(mContext, "Application Daxium non installée", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case "miniform": //miniform
                        if (!miHide) {
                            ActivityUtility.showFragmentWithBundle(null, (((AppCompatActivity) mContext)),
                                    MiniFormModelInputListActivity.class, MiniFormModelInputListActivityFragment.class, false, true, 0, true);
                        }
                        ActivityModel.closeDrawer(mdrawerLayout);
                        break;
                    case "dome": //journal - dome
                        if (!miHide) {
                            ActivityUtility.showFragmentWithBundle(null, (((AppCompatActivity) mContext)),
                                    JournalDomeActivity.class, JournalDomeFragment.class, false, true, 0, true);
                        }
                        ActivityModel.closeDrawer(mdrawerLayout);
                        break;
                    case "portageRepas": //portage Repas
                        if (!miHide) {
                            ActivityUtility.showFragmentWithBundle(null, (((AppCompatActivity) mContext)),
                                    ActivityPortageRepas.class, FragmentPortageRepas.class, false, true, 0, true);
                        }
                        ActivityModel.closeDrawer(mdrawerLayout);
                        break;
                    case "guidageVocal": //guidage vocal
                        if (miHide) {
                            ActivityModel.closeDrawer(mdrawerLayout);
                            break;
                        }
                        final Parameters parameters = Parameters.getInstance();
                        // With voice guidance turned off the click does nothing and the drawer
                        // stays open. If the maps app cannot be started, a device check dialog is
                        // shown instead.
                        if (parameters.isGuidageVocalActive()) {
                            try {
                                ActivityUtility.startNewActivity(mContext, "com.google.android.apps.maps");
                            } catch (ActivityNotFoundException exception) {
                                ActivityUtility.showFamocoDeviceMapCheckDialog(mContext);
                            }
                        }
                        break;
                }
            } else {
                // When hidden, the drawer is closed before any launch is attempted.
                mfunction = (ClassParametersCustomDisplayFunction) mListeFunction.get(position);
                if (miHide) {
                    ActivityModel.closeDrawer(mdrawerLayout);
                    return;
                }
                // Icon types other than 1 and 2 do
                // nothing except close the drawer.
                switch (mfunction.getIconType()) {
                    case ClassParametersCustomDisplayFunction.TYPE_APP:
                        // An empty package name returns at once, without closing the drawer.
                        if (mfunction == null || TextUtils.isEmpty(mfunction.getPackageName())) {
                            return;
                        }
                        try {
                            ActivityUtility.startNewActivity(mContext, mfunction.getPackageName());
                        } catch (ActivityNotFoundException exception) {
                            // A missing app is reported through the item's URL instead of its
                            // package.
                            ActivityUtility.notInstalled(mContext, mfunction.getUrl());
                        }
                        break;
                    case ClassParametersCustomDisplayFunction.TYPE_URL:
                        // Only spaces are encoded; for example, "a b" becomes "a%20b", and all
                        // other characters reach Uri.parse unchanged.
                        String url = mfunction.getUrl().replace(" ", "%20");
                        try {
                            Intent intentUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            // NEW_TASK lets the view intent start even if the context is not an
                            // activity.
                            intentUrl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            final PackageManager packageManager = mContext.getPackageManager();
                            // This compares two fixed literals and is false, so the else branch
                            // starts the intent without resolving it first. A missing handler then
                            // lands in the ActivityNotFoundException catch below.
                            if ("std".equals("wiko")) {
                                if (intentUrl.resolveActivity(packageManager) != null) {
                                    mContext.startActivity(intentUrl);
                                } else {
                                    ActivityUtility.chromeNotInstalled(mContext);
                                }
                            } else {
                                mContext.startActivity(intentUrl);
                            }
                        } catch (ActivityNotFoundException exception) {
                            Log.v("etchetag", "ActivityNotFoundException " + exception);
                            ActivityUtility.chromeNotInstalled(mContext);
                        } catch (Exception exception) {
                            Log.v("etchetag", "Url error");
                            Toast.makeText(mContext, "L'url renseignée n'est pas correcte", Toast.LENGTH_SHORT).show();
                        }
                }
                ActivityModel.closeDrawer(mdrawerLayout);
            }
        });
        return view;
    }

    /**
     * Returns the same value as getCount.
     */
    public int getItemCount() {
        return mListeFunction.size();
    }

    /**
     * Kept only in the adapter field and never attached to the row as a tag.
     */
    class ViewHolder {
        RelativeLayout mbloc;
        ImageView micon;
        TextView mtvTitle;
        RelativeLayout mrlfull;
    }
}
