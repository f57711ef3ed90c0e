package com.obtabex.etchetag.View.Adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.Model.ClassUpload;
import com.obtabex.etchetag.Model.ClassPlanPrevi;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.Utils.DateUtility;

import java.util.Date;
import java.util.List;

/**
 * Detail rows for one network element type; mType selects how each entry's mInfo list is laid out.
 * Resource 0 is passed because getView inflates row_reseau_detail itself.
 */
public class AdapterReseauElement extends ArrayAdapter<AdapterReseauElement.FragmentReseauElementDetail> {

    private final int mType;

    /**
     * These fields point to the views of the row bound by the latest getView call. createTextInfo
     * and the create*Display methods write to them, so they are meant to run right after getView
     * sets them.
     */
    private TextView mTvDate, mTvInfo, mTvTitre, mTvRetryTimes, mTvLastUpdate;

    public AdapterReseauElement(Context context, List<FragmentReseauElementDetail> objects, int vType) {
        super(context, 0, objects);
        this.mType = vType;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final FragmentReseauElementDetail lReseauElement = getItem(position);

        if( null == convertView ){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_reseau_detail, parent, false);
        }

        // A null item gives a hidden row rather than an exception.
        if( null == lReseauElement ){
            convertView.setVisibility(View.GONE);
            return convertView;
        }

        convertView.setVisibility(View.VISIBLE);

        // Affichage commun à tous les détails
        mTvTitre        = (TextView) convertView.findViewById(R.id.tv_reseau_detail_titre);
        mTvRetryTimes   = (TextView) convertView.findViewById(R.id.tv_retry_time);
        mTvLastUpdate   = (TextView) convertView.findViewById(R.id.tv_last_update);

        // Affichage en fonction de chaque type
        mTvDate         = (TextView) convertView.findViewById(R.id.tv_reseau_detail_date);
        mTvInfo         = (TextView) convertView.findViewById(R.id.tv_reseau_detail_message);

        createTextInfo(lReseauElement);

        return convertView;
    }

    public void createTextInfo(FragmentReseauElementDetail vReseauElement){

        if( null != mTvRetryTimes && null != mTvLastUpdate ) {
            // A retry count of zero or less means the entry was never sent, and the last-update
            // line is hidden. A send time is shown only when positive, converted to local time
            // first.
            if ( vReseauElement.mRetryTimes <= 0 ) {
                mTvRetryTimes.setText("Non transmis");
                mTvLastUpdate.setVisibility(View.GONE);
            } else {
                mTvRetryTimes.setText(vReseauElement.mRetryTimes + " tentative d'envoi");
                if ( vReseauElement.mLastSendTime > 0 ) {
                    mTvLastUpdate.setVisibility(View.VISIBLE);
                    mTvLastUpdate.setText("Dernier envoie : "
                            + DateUtility.getReadableDatetimeFormatFromTimestamp(
                            DateUtility.convertTimeZoneToLocal(vReseauElement.mLastSendTime)
                    ));
                } else {
                    mTvLastUpdate.setVisibility(View.GONE);
                }
            }
        }

        if( null != mTvTitre && null != mTvDate && null != mTvInfo ) {
            // Types 1, 2, 16 and 5 select the planning, message, mini form and createDarDisplay
            // layouts. Any other type leaves title, date and info as they were.
            switch (mType) {
                case ClassUpload.DATATYPE_PLANNING:
                    createPlanningDisplay(vReseauElement);
                    break;
                case ClassUpload.DATATYPE_MESSAGE:
                    createMessageDisplay(vReseauElement);
                    break;
                case ClassUpload.DATATYPE_MINI_FORM_INPUT:
                    createMiniformDisplay(vReseauElement);
                    break;
                case ClassUpload.DATATYPE_TRANSMISSION_CIBLEE_DAR:
                    createDarDisplay(vReseauElement);
                    break;

            }
        }
    }

    /**
     * Planning mInfo layout: 0 user name, 1 start date string, 2 end date string or null, 3
     * planning type as an integer string. A non-numeric or null type returns before any text is
     * set.
     */
    public void createPlanningDisplay(@NonNull FragmentReseauElementDetail vReseauElement){

        // Case 3 de la liste : le type de planning (livraison, heures salarié etc...)
        // En cas d'erreur on ne crée pas la ligne.
        int lTypePlanning;
        try {
            lTypePlanning = Integer.parseInt(vReseauElement.mInfo.get(3));
        } catch( NumberFormatException e){
            return;
        }

        // Si la case 'temps de fin' est null, le planning en cours est le début de l'intervention
        boolean lPlanningEnCours = vReseauElement.mInfo.get(2) == null;

        // Première ligne : le titre
        switch( lTypePlanning ){
            // Types not listed here, such as 5 or 7, leave the title unchanged.
            case ClassPlanPrevi.TYPE_PLANNING_TRAJET :
                mTvTitre.setText("Trajet");
                break;
            case ClassPlanPrevi.TYPE_PLANNING_INTERVACATION :
                mTvTitre.setText("Déplacement");
                break;
            case ClassPlanPrevi.TYPE_PLANNING_MENTION_PLANNING:
                mTvTitre.setText("Mention planning");
                break;
            case ClassPlanPrevi.TYPE_PLANNING_TEMPS_SALARIE:
                mTvTitre.setText("Heures salariés");
                break;
            case ClassPlanPrevi.TYPE_PLANNING_PORTAGE_REPAS :
                mTvTitre.setText(Html.fromHtml("Livraison chez <b>" + vReseauElement.mInfo.get(0) + "</b>"));
                break;
            case ClassPlanPrevi.TYPE_PLANNING_STANDARD:
            case ClassPlanPrevi.TYPE_PLANNING_SANTELYS:
                // Type de planning classique (visite ou intervention...)
                mTvTitre.setText(Html.fromHtml((lPlanningEnCours ? "Début" : "Fin") + " intervention chez <b>" + vReseauElement.mInfo.get(0) + "</b>"));
                break;
        }

        // Deuxième ligne : le jour, la date et les heures de début et fin d'intervention
        Date lDebut = DateUtility.getDateFromString(vReseauElement.mInfo.get(1));
        String lJour = DateUtility.getDayOftheWeek(lDebut);
        // The day name must not be empty; "LUNDI" or "lundi" both become "Lundi".
        lJour = lJour.substring(0, 1).toUpperCase() + lJour.substring(1).toLowerCase(); // On commence par une majuscule

        String str = "<b>"+lJour+"</b> le <b>"+DateUtility.getReadableDateStringFromDate(lDebut)+"</b>";

        // Si on a une heure de fin (et que ce n'est pas une livraison) on l'affiche dans la deuxième ligne
        if( !lPlanningEnCours
                && 6 != lTypePlanning){
            // A finished entry shows "de <start> à <end>". Deliveries (type 6) and running entries
            // show only the start time.
            str += " de <b>"+DateUtility.getReadableTimeStringFromDate(lDebut)+"</b> à <b>"+DateUtility.getReadableTimeStringFromDate(DateUtility.getDateFromString(vReseauElement.mInfo.get(2)))+"</b>";
        } else {
            str += " à <b>"+DateUtility.getReadableTimeStringFromDate(lDebut) +"</b>";
        }
        mTvDate.setText(Html.fromHtml(str));
        // Pas de ligne d'info pour le planning
        mTvInfo.setVisibility(View.GONE);
    }

    /**
     * Message mInfo layout: 0 recipient, 1 drop date already formatted, 2 message text. Newlines
     * become <br> because Html.fromHtml collapses raw line breaks.
     */
    public void createMessageDisplay(FragmentReseauElementDetail vReseauElement){

        // Première ligne ou on recupére le nom du destinataire
        String lTitre = "Message à <b>" + vReseauElement.mInfo.get(0) + "</b>";
        mTvTitre.setText(Html.fromHtml(lTitre));

        // Deuxieme ligne ou on affiche la date de dépôt
        String lDate = "Date dépot : <b>" + vReseauElement.mInfo.get(1) + "</b>";
        mTvDate.setText(Html.fromHtml(lDate));

        // 3eme et dernière ligne, le message en italique
        String lMessage = vReseauElement.mInfo.get(2);
        // A null or empty message clears mTvInfo.
        if( !TextUtils.isEmpty(lMessage) ) {
            mTvInfo.setText(Html.fromHtml("<i>" + lMessage.replace("\n", "<br>") + "</i>"));
        } else {
            mTvInfo.setText("");
        }
    }

    /**
     * Three entries mean the form is linked to an intervention (name, user, creation date).
     * Otherwise the form is outside any intervention (name, creation date). Both branches set
     * mTvInfo visibility because rows are recycled.
     */
    public void createMiniformDisplay(FragmentReseauElementDetail vReseauElement){

        // Première ligne ou on affiche le nom du mini formulaire
        String lTitre = "<b>" + vReseauElement.mInfo.get(0) + "</b>";
        mTvTitre.setText(Html.fromHtml(lTitre));

        // 2 cas de figure, soit on affiche le nom de l'usager d'intervention lié au mini formulaire
        // Soit on est dans un cas particulier, hors intervention. On met alors la date de création
        // Du mini formulaire.
        if( vReseauElement.mInfo.size() == 3 ){
            mTvInfo.setVisibility(View.VISIBLE);
            // En cas d'intervention liée à ce mini formulaire
            // On affiche le nom de l'usager
            String lUsager = "Chez <b>" + vReseauElement.mInfo.get(1) + "</b>";
            mTvDate.setText(Html.fromHtml(lUsager));

            // On met en 3eme et dernière ligne la date de création.
            String lDate = vReseauElement.mInfo.get(2);
            mTvInfo.setText(Html.fromHtml("<i>" + lDate + "</i>"));
        } else {
            // Cas hors intervention. On met la date de création en 2eme ligne
            String lDate = vReseauElement.mInfo.get(1);
            mTvDate.setText(Html.fromHtml("<i>" + lDate + "</i>"));

            // Pas de ligne d'info dans ce cas
            mTvInfo.setVisibility(View.GONE);
        }
    }

    /**
     * mInfo layout: 0 label, 1 date, 2 type code D, A or R, 3 HTML title or null. The code maps to
     * the renamed labels held by Parameters; a null or unknown code adds nothing.
     */
    public void createDarDisplay(FragmentReseauElementDetail vReseauElement){
        String lType = "";
        Parameters parameters = Parameters.getInstance();

        if( vReseauElement.mInfo.get(2) != null ) {
            switch( vReseauElement.mInfo.get(2)){
                case "D" :
                    lType = ", "+parameters.getRenameTcData();
                    break;
                case "A" :
                    lType = ", "+parameters.getRenameTcAction();
                    break;
                case "R" :
                    lType = ", "+parameters.getRenameTcResult();
                    break;
            }
        }

        // Without a code the label keeps a trailing space, e.g. "X ". This line goes to mTvDate
        // and the date goes to mTvInfo.
        String lTitre = vReseauElement.mInfo.get(0)+" "+lType;
        String lDate = "";

        if( vReseauElement.mInfo.get(1) != null ){
            lDate = "Le <b>" + vReseauElement.mInfo.get(1) + "</b>";
        }

        if( vReseauElement.mInfo.get(3) != null ){
            mTvTitre.setText(Html.fromHtml(vReseauElement.mInfo.get(3)));
        } else {
            mTvTitre.setText("");
        }

        mTvDate.setText(Html.fromHtml(lTitre));
        mTvInfo.setText(Html.fromHtml(lDate));
    }

    /**
     * One row entry. The meaning of each mInfo position depends on the adapter type. mRetryTimes
     * <= 0 means not sent, and mLastSendTime is shown only when > 0.
     */
    public static class FragmentReseauElementDetail {
        public List<String> mInfo;
        public int mRetryTimes;
        public long mLastSendTime;

        public FragmentReseauElementDetail(int vRetryTimes, long vLastSendTime, List<String> vInfo){
            this.mRetryTimes = vRetryTimes;
            this.mLastSendTime = vLastSendTime;
            this.mInfo = vInfo;
        }
    }
}
