/*
 * Handles an NFC tag scan that declares the start or end of a home intervention. On each resume it
 * reads the tag intent. It identifies the client first by tag UID in the local database, otherwise
 * by a key parsed from an NDEF text record, and offers auto-correction candidates when that key is
 * invalid. It then looks for an intervention already running or for candidate planned schedules,
 * asks the user through dialogs when several match, and redraws the screen from the shared fields
 * usager, cleUsager, idUsagerServeur, choosenPlanPrevi and planningEnCours. Validation checks the
 * activity choice, a one-minute duplicate window and timing rules before it writes the start or
 * end through the planning data source, then schedules uploads and optional follow-ups.
 */
package com.obtabex.etchetag.View.DeclareIntervention;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.MifareUltralight;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.obtabex.etchetag.Model.ClassActivite;
import com.obtabex.etchetag.Model.ClassActiviteDataSource;
import com.obtabex.etchetag.Model.ClassAgence;
import com.obtabex.etchetag.Model.ClassAgenceDataSource;
import com.obtabex.etchetag.Model.ClassJob;
import com.obtabex.etchetag.Model.ClassPECDataSource;
import com.obtabex.etchetag.Model.ClassPlanPrevi;
import com.obtabex.etchetag.Model.ClassPlanPreviDataSource;
import com.obtabex.etchetag.Model.ClassPlanning;
import com.obtabex.etchetag.Model.ClassPlanningDataSource;
import com.obtabex.etchetag.Model.ClassRequestSync;
import com.obtabex.etchetag.Model.ClassRequestSyncDataSource;
import com.obtabex.etchetag.Model.ClassTournee;
import com.obtabex.etchetag.Model.ClassTourneeDataSource;
import com.obtabex.etchetag.Model.ClassUploadDataSource;
import com.obtabex.etchetag.Model.ClassUsager;
import com.obtabex.etchetag.Model.ClassUsagerDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.Model.ClassUpload;
import com.obtabex.etchetag.R;
import com.obtabex.etchetag.ServicesAndReceivers.AlerteFinPlanningService;
import com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService.JobSchedulerService;
import com.obtabex.etchetag.ServicesAndReceivers.LocationService;
import com.obtabex.etchetag.ServicesAndReceivers.MediaPlayerService;
import com.obtabex.etchetag.Utils.AtHomeUtils;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.View.ActivityModel;
import com.obtabex.etchetag.View.Dialog.DialogAutocorrectUsagerSelector;
import com.obtabex.etchetag.View.Dialog.DialogPlanPreviSelector;
import com.obtabex.etchetag.View.Home.ActivityHOME;
import com.obtabex.etchetag.View.UsagerAutocorrectCandidate;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Receives the choice callbacks of the client auto-correction dialog and of the planned-schedule
 * selector dialog, plus the selection events of the activity spinner. Each callback updates the
 * shared fields, and several of them then redraw through refreshScreen.
 */
public class ActivityDeclareIntervention extends ActivityModel implements DialogAutocorrectUsagerSelector.DialogAutocorrectUsagerSelectorListener,
    DialogPlanPreviSelector.DialogPlanPreviSelectorListener,
    AdapterView.OnItemSelectedListener {
    private static final String LOG_TAG = ActivityDeclareIntervention.class.getSimpleName();

    /**
     * Icons set on the status card by refreshScreen: the first when a planned schedule is matched,
     * the second otherwise. Like every bound field, they are null until ButterKnife.bind runs in
     * onCreate.
     */
    @BindDrawable(R.drawable.ic_action_planning)
    Drawable dwPlanningPrevu;
    @BindDrawable(R.drawable.ic_planning_non_prevu)
    Drawable dwPlanningNonPrevu;

    /**
     * Status colours: prevuColor for a matched planned schedule, nonPrevuColor when there is none,
     * startedColor when an intervention is already running, and warningColor for the
     * missing-activity hint set by showWarningChoixActivite.
     */
    @BindColor(R.color.planning)
    int prevuColor;
    @BindColor(R.color.red)
    int    nonPrevuColor;
    @BindColor(R.color.orange)
    int    startedColor;
    @BindColor(R.color.rose)
    int    warningColor;

    /**
     * Header whose background follows the schedule status colour chosen in refreshScreen.
     */
    @BindView(R.id.type_declaration)
    TextView tvTypeDeclaration;
    @BindView(R.id.txtUsager)
    TextView txtUsager;

    /**
     * Warning card, shown only while neither a client key nor a server client id is known.
     */
    @BindView(R.id.warningArea)
    CardView cvWarningUsagerInconnu;

    /**
     * Activity chooser block. It is visible only when no planned schedule and no running
     * intervention were found and at least one displayable activity exists.
     */
    @BindView(R.id.cvActivite)
    View     blocActivite;
    @BindView(R.id.spActivite)
    Spinner  spinnerActivite;
    @BindView(R.id.activiteTitle)
    TextView tvActiviteTitle;
    @BindView(R.id.activiteWarning)
    TextView tvActiviteWarning;

    /**
     * Birthday card, filled by displayBirthdayIntervention when the known client's birthday falls
     * on the relevant day.
     */
    @BindView(R.id.cardBirthday)
    CardView  cvCardBirthday;
    @BindView(R.id.birthday_title)
    TextView  tvBirthdayTitle;
    @BindView(R.id.birthday_today_title)
    TextView  tvBirthdayTodayTitle;
    @BindView(R.id.ic_birthday_intervention)
    ImageView ivBirthdayIntervention;

    /**
     * Status block; its background takes the same colour as the header and the activity title.
     */
    @BindView(R.id.bloc_planprevi_status)
    View      blocPlanPreviStatus;
    @BindView(R.id.portage_repas_title)
    TextView  tvPortageRepas;
    @BindView(R.id.planprevi_debut)
    TextView  tvPlanPreviDebut;
    @BindView(R.id.planprevi_fin)
    TextView  tvPlanPreviFin;
    @BindView(R.id.planprevi_status)
    TextView  tvPlanPreviStatus;

    /**
     * Titles of the start and end lines. The start title is recoloured for each case in
     * refreshScreen.
     */
    @BindView(R.id.planprevi_debut_title)
    TextView  tvPlanPreviDebutTitle;
    @BindView(R.id.planprevi_fin_title)
    TextView  tvPlanPreviFinTitle;

    @BindView(R.id.ic_planprevi_status)
    ImageView ivPlanPreviStatus;
    /**
     * Start and end choice. validerDeclaration reads only radioDebut.isChecked(), so that state
     * alone gives the debut flag used for a new declaration.
     */
    @BindView(R.id.radioDebut)
    RadioButton radioDebut;
    @BindView(R.id.radioFin)
    RadioButton radioFin;
    /**
     * Validation button. It is disabled while a declaration runs and re-enabled on each path that
     * refuses the declaration, so the user can retry.
     */
    @BindView(R.id.btOk)
    Button      btValider;

    @BindView(R.id.txtfininter)
    TextView tvTitle;

    /**
     * Client resolved for this scan, set by the UID lookup, the key lookup or an auto-correction
     * choice. It is null when nothing matched, which lets recupUsager queue a server request and
     * hides the birthday card.
     */
    private ClassUsager      usager;
    /**
     * Planned schedule tied to this declaration; null means an unplanned intervention. Set by
     * searchPlanningCandidates or by the selector dialog.
     */
    private ClassPlanPrevi   choosenPlanPrevi;
    /**
     * Intervention already started for this client and not yet ended. When set, validation
     * declares its end instead of a new start.
     */
    private ClassPlanning    planningEnCours;

    /**
     * Scan timestamp in yyyyMMdd HH:mm:ss, taken in onCreate and onNewIntent rather than at
     * validation. The end time recorded is therefore the moment the tag was read.
     */
    private String           dateFinStr;
    /**
     * Hex form of the tag id; empty rather than null when the intent carries no id.
     */
    private String           uid;
    /**
     * Client key read from the tag or copied from a resolved client. It is reset to null when the
     * read key fails checkCleUsagerValid.
     */
    private String           cleUsager;
    /**
     * Server-side client id. When both it and cleUsager are missing, the client is shown as
     * unknown.
     */
    private Long            idUsagerServeur;

    /**
     * Name parts either read from the tag text or copied from the resolved client.
     * getNomPrenomScanned combines them for display, and the last and first names are sent with a
     * new start declaration.
     */
    private String           nomUsagerLu;
    private String           prenomUsagerLu;
    private String           civilite;

    /**
     * Support action bar, possibly null; refreshScreen recolours it with the client status colour.
     */
    ActionBar actionBar;

    /**
     * True when the chosen schedule is a meal delivery; refreshScreen sets it and validation
     * passes it with a new start declaration.
     */
    boolean isPortageRepas = false;

    /**
     * Candidates from the last search. They are handed to the selector dialog and cleared when an
     * intervention is already running.
     */
    private List<ClassPlanPrevi>    planPreviFoundedList = null;

    /**
     * True only after the user accepts an auto-correction candidate. It is recorded with the start
     * or end declaration and forces a location request.
     */
    private boolean isAutoCorrectedUsager = false;
    /**
     * Kept so resolveIntent can dismiss a dialog left from an earlier scan, and so that showing
     * reuses one instance.
     */
    private DialogAutocorrectUsagerSelector autocorrectUsagerDialog = null;

    /**
     * Displayable activities, reloaded on every resolveIntent; null or empty means no activity has
     * to be chosen.
     */
    private List<ClassActivite>  mListeActivite             = null;

    /**
     * Same lifetime rule as the auto-correction dialog: dismissed on each new resolve and reused
     * while shown.
     */
    private DialogPlanPreviSelector         planPreviSelectorDialog = null;

    /**
     * Activity chosen in the spinner. When several activities exist it stays null until a real
     * entry is picked, which blocks validation through needActivitySelection.
     */
    private ClassActivite   selectedActivite = null;


    /**
     * Turns the tag id bytes into lower-case, two-digit hex with no separators. A null array or
     * any failure gives an empty string.
     */
    private static String getHexString(byte[] raw) {
        if (raw == null) {
            return "";
        }
        String hex = "";
        try {
            for (final byte b : raw) {
                // Adding 0x100 forces three hex digits, so dropping the first one keeps a leading
                // zero. Byte 0x0A gives 266, "10a", then "0a"; byte -1 masks to 255, gives 511,
                // "1ff", then "ff".
                hex = hex + Integer.toString((b & 0xFF) + 0x100, 16).substring(1);
            }
        } catch (Exception ex) {
            hex = "";
        }
        return hex;
    }

    @OnClick(R.id.btOk)
    @Optional
    public void valider(View view) {
        // Disables the tapped view at once, so a second tap cannot start another declaration while
        // this one runs.
        view.setEnabled(false);
        validerDeclaration();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation opens the home screen and closes this one. Every other item is also
        // reported as handled, since the method always returns true.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(ActivityDeclareIntervention.this, ActivityHOME.class);
            try {
                startActivity(intent);
                finish();
            } catch (ActivityNotFoundException e) {
                // if the intent fails to be handled by Android
                Log.i("etchetag", "activity ActivityHOME not found");
            } catch (Exception e) {
                Log.i("etchetag", "activity ActivityHOME launch exception", e);
            }
        }
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Timestamp of the scan that launched this activity, in the application time zone from
        // DateUtility.
        final GregorianCalendar dateNow = new GregorianCalendar();
        dateNow.setTimeZone(DateUtility.getTimeZone());
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        sdf.setTimeZone(DateUtility.getTimeZone());
        dateFinStr = sdf.format(dateNow.getTime());	//Format du timestamp : yyyyMMdd HH:mm:ss

        actionBar = getSupportActionBar();
        // The layout must be set before ButterKnife.bind, which fills every bound field from it.
        setContentView(R.layout.declare_intervention);
        ButterKnife.bind(this);

        // Registered once here; the later setAdapter calls in initActiviteSpinner only swap the
        // entries.
        spinnerActivite.setOnItemSelectedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        final Parameters parameters = Parameters.getInstance();
        // The intent is processed only when both status parameters hold these exact values;
        // otherwise the activity closes without declaring anything.
        if ((parameters.getStatusTelephone() == 2) &&
            (parameters.getStatusOnServer() == 1)) {
            // Runs on every resume, not only after creation, so returning to the screen
            // reprocesses the current tag intent from scratch.
            resolveIntent(getIntent());
        } else {
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only the scan timestamp is refreshed here; ActivityModel.onNewIntent replaces getIntent().
        super.onNewIntent(intent);

        //Heure si pertinent
        final GregorianCalendar dateNow = new GregorianCalendar();
        dateNow.setTimeZone(DateUtility.getTimeZone());
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        sdf.setTimeZone(DateUtility.getTimeZone());
        // onResume follows onNewIntent, so the new tag is resolved there with this fresh
        // timestamp.
        dateFinStr = sdf.format(dateNow.getTime()); //Format du timestamp : yyyyMMdd HH:mm:ss
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Rebuilds all scan state from a tag intent. It reads the UID and, if needed, the tag
     * contents, resolves the client, then searches schedules and redraws.
     */
    protected void resolveIntent(Intent intent) {
        final String action = intent.getAction();

        // An intent without an action cannot be a tag discovery, so nothing is declared.
        if (action == null) {
            Log.e("etchetag", LOG_TAG + " / resolveIntent: type null --> should not happen");
            finish();
            return;
        }

        // Clears the results of a previous scan, because this method runs again on every resume.
        isAutoCorrectedUsager = false;
        nomUsagerLu           = null;
        prenomUsagerLu        = null;
        choosenPlanPrevi      = null;
        planningEnCours       = null;

        // Closes dialogs opened for an earlier scan so their callbacks cannot apply to the new
        // tag.
        if (autocorrectUsagerDialog != null) {
            autocorrectUsagerDialog.dismiss();
            autocorrectUsagerDialog = null;
        }

        if (planPreviSelectorDialog != null) {
            // dismissAllowingStateLoss avoids the exception a plain dismiss would raise once the
            // activity state has been saved.
            planPreviSelectorDialog.dismissAllowingStateLoss();
            planPreviSelectorDialog = null;
        }

        ClassActiviteDataSource activiteDataSource = new ClassActiviteDataSource();
        activiteDataSource.open();
        // Reloaded each time so the spinner built later reflects the current activities.
        mListeActivite = activiteDataSource.getDisplayableSalarieActiviteList();
        activiteDataSource.close();

        ClassPlanningDataSource planningDataSource = new ClassPlanningDataSource();
        planningDataSource.open();
        ClassPlanning lastPlanning = planningDataSource.getLastPlanning();
        planningDataSource.close();

        //Sound Playing
        final Intent playSoundIntent = new Intent(this, MediaPlayerService.class);
        // A last planning without an end date means an intervention is open, so the end sound
        // plays. No planning, or an ended one, plays the discovery sound.
        if ((null != lastPlanning) && (null == lastPlanning.getDateFin())) {
            playSoundIntent.setAction("MediaPlayerService.FIN_INTERVENTION");
        } else {
            playSoundIntent.setAction("MediaPlayerService.TAG_DISCOVERED");
        }
        startService(playSoundIntent);

        boolean tagIsCorrectlyReaded = false;
        // Tag id and NDEF messages come from the standard NFC intent extras; either may be
        // missing.
        final byte[] id                           = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
        final Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);

        uid                              = getHexString(id);
        cleUsager                        = null;
        idUsagerServeur                  = null;
        nomUsagerLu                      = null;
        prenomUsagerLu                   = null;
        civilite                         = null;

        if (uid == null) {
            Log.v("etchetag", LOG_TAG + " / tag is not correctly readed");
            finish(); //Terminate activity if tag readed does not have UID
            return;
        }

        Log.v("etchetag", LOG_TAG + " Tag UID readed: " + uid);

        // A client registered for this UID takes priority. The tag contents are read only when the
        // UID is unknown.
        boolean usagerExist = foundUsagerByUid(uid);
        if (!usagerExist) {
            // Only an NDEF discovery with at least one message is parsed, and only the first
            // message is used.
            if (action.equals(NfcAdapter.ACTION_NDEF_DISCOVERED) && (rawMsgs != null) && (rawMsgs.length > 0)) {
                tagIsCorrectlyReaded = true;
                Log.v("etchetag", LOG_TAG + " Tag NDEF readed");

                NdefMessage ndefMessage = null;

                try {
                    // The cast is guarded, so an unexpected element leaves the message null and no
                    // record is read.
                    ndefMessage = (NdefMessage) rawMsgs[0];
                } catch (Exception e) {
                    ndefMessage = null;
                }

                if (ndefMessage != null) {
                    NdefRecord records[] = ndefMessage.getRecords();

                    // Every well-known Text record is decoded; a later record with four fields
                    // overwrites an earlier one.
                    for (NdefRecord record : records) {
                        try {
                            String typeTxt    = new String(NdefRecord.RTD_TEXT);
                            String typeRecord = new String(record.getType());

                            // Type bytes are compared as strings against the standard Text record
                            // type.
                            if ((record.getTnf() == NdefRecord.TNF_WELL_KNOWN) && typeTxt.equals(typeRecord)) {

                                byte[] payload = record.getPayload();

                                // The first payload byte is the NDEF Text status byte: bit 7
                                // (octal 0200) selects UTF-16, and the low six bits (octal 0077)
                                // give the language code length. For a status byte 0x02, the text
                                // is UTF-8 and starts at index 3, after the status byte and a
                                // two-letter language code.
                                String textEncoding = ((payload[0] & 0200) == 0) ? "UTF-8" : "UTF-16"; // Check the bit#7 to see whether a UTF-16 or UTF-8 text is encoded
                                int languageCodeLength = payload[0] & 0077; // Last 6 bits are the language code length
                                byte[] textWithoutLanguageCodePayload = new byte[payload.length - 1 - languageCodeLength];
                                System.arraycopy(payload, languageCodeLength + 1, textWithoutLanguageCodePayload, 0, payload.length - 1 - languageCodeLength);
                                String text = null;

                                if (textEncoding.equals("UTF-8")) {
                                    text = new String(textWithoutLanguageCodePayload, StandardCharsets.UTF_8);
                                } else if (textEncoding.equals("UTF-16")) {
                                    text = new String(textWithoutLanguageCodePayload, StandardCharsets.UTF_16);
                                }

                                // The text must split on ':' into exactly four fields: key,
                                // civility, last name, first name, as in "123:Mme:NOM:PRENOM". Any
                                // other count leaves the fields null.
                                String[] textValue = text.split(":");

                                if (textValue.length == 4) {
                                    cleUsager       = textValue[0];
                                    civilite        = textValue[1];
                                    nomUsagerLu     = textValue[2];
                                    prenomUsagerLu  = textValue[3];
                                }
                            }
                        } catch (Exception e) {
                            // A malformed record, such as a payload shorter than its declared
                            // language code, is logged and skipped.
                            Log.e("etchetag", LOG_TAG + " / NFC scan exception");
                        }
                    } //for
                }
            } else {
                Log.v("etchetag", LOG_TAG + " / Tag is not NDEF");
                // Without NDEF data, the tag is accepted only if page 0 can be read as a MIFARE
                // Ultralight.
                Tag myTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

                if (myTag != null) {
                    tagIsCorrectlyReaded = false;
                    try {
                        // get returns null for a tag without that technology, and the resulting
                        // exception leaves the flag false.
                        MifareUltralight mful = MifareUltralight.get(myTag);
                        mful.connect();
                        mful.readPages(0);
                        mful.close();
                        tagIsCorrectlyReaded = true;
                    } catch (TagLostException tle) {
                        // Tag lost during the read: the tag stays considered as not correctly readed
                    } catch (Exception e) {
                        Log.v("etchetag", LOG_TAG + " / Exception: " + e);
                        tagIsCorrectlyReaded = false;
                    }
                } else {
                    Log.v("etchetag", LOG_TAG + " / tag is null ");
                    tagIsCorrectlyReaded = false;
                }
            }

            // Stops on an unreadable tag before any lookup or declaration.
            if (tagIsCorrectlyReaded == false) {
                Log.v("etchetag", LOG_TAG + " / tag is not correctly readed");
                finish(); //Terminate activity if tag readed with a file that it does not understand
                return;
            }

            // A missing or malformed key clears the read identity and falls back to
            // auto-correction. A readable Ultralight tag with no NDEF text also ends up here,
            // since its key stays null.
            if (!checkCleUsagerValid(cleUsager)) {
                Log.v("etchetag", LOG_TAG + " Cle usager lue mais invalide");
                cleUsager = null; //Cle usager not valid
                nomUsagerLu = null;
                prenomUsagerLu = null;
                civilite = null;
                // The dialog opens asynchronously: the search and redraw below still run now, and
                // its callbacks run them again with the chosen client.
                autoCorrection();
            } else {
                ClassUsagerDataSource classUsagerDataSource = new ClassUsagerDataSource();
                classUsagerDataSource.open();
                // usager stays null if the key is unknown locally. The key is kept, so the client
                // is not shown as unknown.
                usager = classUsagerDataSource.getUsagerByCleUsager(cleUsager);
                classUsagerDataSource.close();

                if (usager != null) {
                    idUsagerServeur = usager.getIdUsagerServeur();
                }

                Log.v("etchetag", LOG_TAG + " Cle usager valide");
            }
        } // if (!usagerExist)

        // Runs for both a UID match and a client read from the tag, once the identity fields are
        // final.
        searchPlanningCandidates();
        refreshScreen();
    } // resolveIntent()


    /**
     * Looks the UID up locally and, on a hit, copies the stored identity into the shared fields.
     * usager is reassigned even on a miss, leaving it null.
     */
    private boolean foundUsagerByUid(final String uid) {
        boolean result = false;
        ClassUsagerDataSource usagerdata = new ClassUsagerDataSource();
        usagerdata.open();
        usager = usagerdata.getUsagerByUid(uid);
        usagerdata.close();

        if (usager != null) {
            civilite                         = usager.getCivilite();
            nomUsagerLu                      = usager.getNom();
            prenomUsagerLu                   = usager.getPrenom();
            cleUsager                        = usager.getCleUsager();
            idUsagerServeur                  = usager.getIdUsagerServeur();
            result                           = true;

            Log.v("etchetag", LOG_TAG + " Usager trouvé via UID, Usager: " + usager.getNomPrenomLibelle());
        }

        return result;
    }

    // Propose des usagers candidats quand la cle usager lue est invalide
    private void autoCorrection() {
        final Parameters parameters = Parameters.getInstance();
        if (parameters.getAutocorrectionUsagerActive()) {
            ClassUsagerDataSource usagerDataSource = new ClassUsagerDataSource();
            usagerDataSource.open();

            List<UsagerAutocorrectCandidate> listeUsagerCandidate =
                usagerDataSource.getAutoCorrectUsagerList(parameters.getIdentifier());
            usagerDataSource.close();

            if ((listeUsagerCandidate != null) && (listeUsagerCandidate.size() > 0)) {
                showAutocorrectUsagerDialog(listeUsagerCandidate);
            }
        }
    }


    /**
     * Builds the display label: optional civility, then last and first name, or whichever one is
     * non-empty. Civility "Mme", last name "NOM" and no first name give "Mme NOM". With neither
     * name the result is "Inconnu", even if a civility is set.
     */
    private String getNomPrenomScanned() {
        String libelle = "";

        final boolean nomValide    = (nomUsagerLu != null) && (nomUsagerLu.length() > 0);
        final boolean prenomValide = (prenomUsagerLu != null) && (prenomUsagerLu.length() > 0);
        final boolean civiliteValide = (civilite != null) && (civilite.length() > 0);

        if (nomValide || prenomValide) {
            if (civiliteValide) {
                libelle = civilite + " ";
            }

            if (nomValide && prenomValide) {
                libelle += nomUsagerLu + " " + prenomUsagerLu;
            } else if (prenomValide) {
                libelle += prenomUsagerLu;
            } else {
                libelle += nomUsagerLu;
            }
        } else {
            libelle = "Inconnu";
        }

        return libelle;
    } // getNomPrenomScanned()


    /**
     * Queues a server lookup for a client not found locally, keyed by the first present of UID,
     * client key and server id. It then schedules an upload job to send the request.
     */
    private void recupUsager() { //Récupération asynchrone du profil de l'usager scanné

        // Nothing is requested once a local client is known.
        if (usager == null) {
            Log.v("etchetag", LOG_TAG + " Recup Usager Server");

            // Enregistrement de la demande de mise a jour de l'usager.
            try {
                final ClassRequestSync lRequestForUsagerUpdate = new ClassRequestSync();

                if (uid != null) {
                    lRequestForUsagerUpdate.setTypeSync(ClassRequestSync.TYPE_UPDATE_USAGER_BY_UID);
                    lRequestForUsagerUpdate.setCleSync(uid);
                    Log.v("etchetag", LOG_TAG + " Usager UID : " + uid);
                } else if (cleUsager != null) {
                    lRequestForUsagerUpdate.setTypeSync(ClassRequestSync.TYPE_USAGER_BY_CLEUSAGER);
                    lRequestForUsagerUpdate.setCleSync(cleUsager);
                    Log.v("etchetag", LOG_TAG + "Cle Usager : " + cleUsager);
                } else if (idUsagerServeur != null) {
                    lRequestForUsagerUpdate.setTypeSync(ClassRequestSync.TYPE_USAGER_BY_IDSERVER);
                    lRequestForUsagerUpdate.setCleSync(idUsagerServeur.toString());
                    Log.v("etchetag", LOG_TAG + "Id Usager : " + idUsagerServeur);
                } else {
                    Log.v("etchetag", LOG_TAG + " Usager Return");
                    return; //On ne peut pas demander une mise a jour si on ne connaît pas l'usager
                }

                final ClassRequestSyncDataSource lRequestSyncDS = new ClassRequestSyncDataSource();
                lRequestSyncDS.open();
                // The request row is stored before the job is scheduled, so the job has something
                // to send.
                lRequestSyncDS.insert(lRequestForUsagerUpdate);
                lRequestSyncDS.close();

                if (getApplicationContext() != null) {

                    final ClassJob job = new ClassJob(ClassJob.JOB_TYPE_JSON_UPLOAD, false, 1);
                    // Same job type and mode as the upload scheduled after each declaration in
                    // validerDeclaration.
                    JobSchedulerService.schedule(job, JobSchedulerService.SCHEDULE_MODE_UPDATE, getApplicationContext());

                    Log.v("etchetag", LOG_TAG + " RequestSync done UPDATE_USAGER");
                }
            } catch (SQLException e) {
                Log.e("etchetag", LOG_TAG + " RequestSync error UPDATE_USAGER " + e);
            }
        }
    }


    /**
     * Derives the screen from choosenPlanPrevi and planningEnCours in four cases: planned and
     * started, planned only, started only, or neither. Only the last case shows the activity
     * chooser and asks the server about the client.
     */
    private void refreshScreen() {
        final boolean    prevu               = (choosenPlanPrevi != null);
        final boolean    started             = (planningEnCours != null);
        // Unknown means no usable key and no server id. A client known only by key still counts as
        // known.
        final boolean    usagerInconnu       = TextUtils.isEmpty(cleUsager) && (idUsagerServeur == null);
        final int        color;
        final int        planPreviColor;
        final String     libelle;
        final String     planPreviDebut;
        final String     planPreviFin;
        boolean showActivitySelector = false;


        // color tints the client name and action bar by plan match alone. planPreviColor below
        // also reflects a running intervention.
        if (prevu) {
            color = prevuColor;
            ivPlanPreviStatus.setImageDrawable(dwPlanningPrevu);
            blocActivite.setVisibility(View.GONE);
            libelle = "Planning prévu";
        } else {
            color = nonPrevuColor;
            ivPlanPreviStatus.setImageDrawable(dwPlanningNonPrevu);
            libelle = "Planning non prévu";
        }

        // Running intervention with a plan: the start line shows the actual start, and the end
        // line shows the planned end.
        if (prevu && started) { // Cas où l'intervention à déjà été déclaré
            planPreviColor = startedColor;
            planPreviDebut = "Démarré le <b>" + planningEnCours.getReadableStartDate() + "</b> à <b>" + planningEnCours.getReadableStartTime() + "</b>";
            planPreviFin   = "Le <b>" + choosenPlanPrevi.getReadableDateFin() + "</b> à <b>" + choosenPlanPrevi.getReadableEndTime() + "</b>";

            tvPlanPreviDebutTitle.setTextColor(startedColor);
        } else if (prevu) { // Cas où l'intervention n'est pas encore déclaré et qu'il y a un plan prévi trouvé
            planPreviColor = prevuColor;
            planPreviDebut = "Le <b>" + choosenPlanPrevi.getReadableDateDebut() + "</b> à <b>" + choosenPlanPrevi.getReadableStartTime() + "</b>";
            planPreviFin = "Le <b>" + choosenPlanPrevi.getReadableDateFin() + "</b> à <b>" + choosenPlanPrevi.getReadableEndTime() + "</b>";

            tvPlanPreviDebutTitle.setTextColor(prevuColor);
        } else if (started) {
            planPreviColor = startedColor;
            planPreviDebut = "Démarré le <b>" + planningEnCours.getReadableStartDate() + "</b> à <b>" + planningEnCours.getReadableStartTime() + "</b>";
            planPreviFin   = "";

            tvPlanPreviDebutTitle.setTextColor(startedColor);
        } else { //Cas où il n'y a pas de planning prévu
            planPreviColor = nonPrevuColor;
            planPreviDebut = "";
            planPreviFin   = "";

            showActivitySelector = true;

            // Only in the neither case is a server lookup queued for a client unknown locally.
            recupUsager();

            tvPlanPreviDebutTitle.setTextColor(nonPrevuColor);
        }

        // Html.fromHtml renders the bold tags; empty strings give empty text.
        tvPlanPreviDebut.setText(Html.fromHtml(planPreviDebut));
        tvPlanPreviFin.setText(Html.fromHtml(planPreviFin));

        // Meal delivery hides both radios and flags isPortageRepas for the start declaration.
        if ((null != choosenPlanPrevi) && (choosenPlanPrevi.getTypePlanning() == ClassPlanPrevi.TYPE_PLANNING_PORTAGE_REPAS)) {
            radioDebut.setVisibility(View.GONE);
            radioFin.setVisibility(View.GONE);
            tvPortageRepas.setVisibility(View.VISIBLE);
            isPortageRepas = true;
        } else if ((null != choosenPlanPrevi) && (choosenPlanPrevi.getTypePlanning() == ClassPlanPrevi.TYPE_PLANNING_SANTELYS)) {
            radioDebut.setVisibility(!started ? View.VISIBLE : View.GONE);
            radioDebut.setChecked(!started);

            radioFin.setVisibility(started ? View.VISIBLE : View.GONE);
            radioFin.setChecked(started);

            tvPortageRepas.setVisibility(View.GONE);
            isPortageRepas = false;
        } else {
            // Other cases always offer end and offer start only before anything is running. The
            // checked radio defaults to start, or to end when running.
            radioDebut.setVisibility(!started ? View.VISIBLE : View.GONE);
            radioDebut.setChecked(!started);

            radioFin.setVisibility(View.VISIBLE);
            radioFin.setChecked(started);

            tvPortageRepas.setVisibility(View.GONE);
            isPortageRepas = false;
        }

        cvWarningUsagerInconnu.setVisibility(usagerInconnu ? View.VISIBLE : View.GONE);

        // The start line needs a plan or a running intervention; the end line needs a plan.
        tvPlanPreviDebutTitle.setVisibility(started || prevu ? View.VISIBLE : View.GONE);
        tvPlanPreviDebut.setVisibility(started || prevu ? View.VISIBLE : View.GONE);

        tvPlanPreviFinTitle.setVisibility(prevu ? View.VISIBLE : View.GONE);
        tvPlanPreviFin.setVisibility(prevu ? View.VISIBLE : View.GONE);

        tvPlanPreviStatus.setText(libelle);
        tvTypeDeclaration.setBackgroundColor(planPreviColor);
        blocPlanPreviStatus.setBackgroundColor(planPreviColor); //La couleur sera "prevuColor" uniquement si un planning prévu
        tvActiviteTitle.setBackgroundColor(planPreviColor);

        // The birthday is checked only for a known client. displayBirthdayIntervention still hides
        // the card when usager is null, as for a client known only by key.
        if (!usagerInconnu) {
            displayBirthdayIntervention(color);
        } else {
            cvCardBirthday.setVisibility(View.GONE);
        }

        // Called on every refresh so the chooser is rebuilt or hidden to match the current case;
        // either path resets selectedActivite.
        initActiviteSpinner(showActivitySelector);

        txtUsager.setText(getNomPrenomScanned());
        txtUsager.setBackgroundColor(color);
        if(null != actionBar) actionBar.setBackgroundDrawable(new ColorDrawable(color));

    } // refreshScreen()


    /**
     * Shows the birthday card when the client's birthday falls on the chosen plan's start date, or
     * on today without a plan. The age comes from the stored birth date.
     */
    private void displayBirthdayIntervention(final int color) {
        final GregorianCalendar dateChoosenPlanPrevi;

        if (choosenPlanPrevi == null) {
            dateChoosenPlanPrevi = new GregorianCalendar();
        } else {
            dateChoosenPlanPrevi = choosenPlanPrevi.getDateDebCalendar();
        }

        if (usager != null) {
            if (usager.isDateMyBirthday(dateChoosenPlanPrevi)) {
                tvBirthdayTodayTitle.setBackgroundColor(color);
                tvBirthdayTitle.setText("Anniversaire : " + DateUtility.getAgeFromBirthdayTimestamp(usager.getDateNaissance()) + " ans");
                cvCardBirthday.setVisibility(View.VISIBLE);
            } else {
                cvCardBirthday.setVisibility(View.GONE);
            }
        } else {
            Log.d("BIRTHDAY", "Null for some reasons...");
            cvCardBirthday.setVisibility(View.GONE);
        }

    } // displayBirthdayIntervention()


    /**
     * Fills the activity spinner only when show is true and activities exist. Otherwise it hides
     * the block and clears the selection.
     */
    private void initActiviteSpinner(final boolean show) {
        if ((mListeActivite != null) && (mListeActivite.size() != 0) && show) {
            blocActivite.setVisibility(View.VISIBLE);

            final ArrayAdapter<ClassActivite> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);

            // With several activities, a blank placeholder with id -1 comes first, so no activity
            // is chosen by default; onItemSelected maps negative ids to null. A single activity is
            // preselected.
            if (mListeActivite.size() > 1) {
                final ClassActivite emptyActivite = new ClassActivite();
                emptyActivite.setLibelle("");
                emptyActivite.setId(-1L);
                adapter.add(emptyActivite);

                selectedActivite = null;
            } else {
                selectedActivite = mListeActivite.get(0);
            }

            adapter.addAll(mListeActivite);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerActivite.setAdapter(adapter);
        } else {
            blocActivite.setVisibility(View.GONE);
            selectedActivite = null;
        }
    } // initActiviteSpinner()


    /**
     * Finds a running intervention for the client, first by server id, then by UID. If none
     * exists, it gathers planned schedules and either picks one automatically or opens the
     * selector. choosenPlanPrevi stays null for an unplanned intervention.
     */
    private void searchPlanningCandidates() {
        final Parameters  parameters    = Parameters.getInstance();
        Log.v("etchetag", LOG_TAG + " / refresh");

        final GregorianCalendar now = new GregorianCalendar();
        now.setTimeZone(DateUtility.getTimeZone());

        if (idUsagerServeur != null) {
            final ClassPlanningDataSource datasource = new ClassPlanningDataSource();
            datasource.open();
            planningEnCours = datasource.getPlanningEnCoursForIdUsagerServeur(idUsagerServeur, parameters.getIdentifier());
            datasource.close();
        }

        // The UID fallback also covers clients without a server id, since only the first query
        // needs one.
        if (planningEnCours == null) {
            final ClassPlanningDataSource datasource = new ClassPlanningDataSource();
            datasource.open();
            planningEnCours = datasource.getLastPlanningStartedWithUID(uid, parameters.getIdentifier());
            datasource.close();
        }

        if (planningEnCours != null) { //Cas où l'intervention a déjà été déclaré
            ClassPlanPreviDataSource classPlanPreviDataSource;
            // A link key of zero or less means the running intervention was unplanned.
            if (planningEnCours.getClePlanPrevi() > 0) {
                classPlanPreviDataSource = new ClassPlanPreviDataSource();
                classPlanPreviDataSource.open();
                choosenPlanPrevi = classPlanPreviDataSource.getPlanPrevi(planningEnCours.getClePlanPrevi());
                classPlanPreviDataSource.close();
            } else {
                choosenPlanPrevi = null;
            }

            // No candidate selection is needed while an intervention is running.
            planPreviFoundedList = null;
        } else {
            final ClassTourneeDataSource tourneeDS = new ClassTourneeDataSource();
            tourneeDS.open();
            // An open generic tour limits the candidates to that tour. Otherwise the search uses
            // the configured selection interval.
            ClassTournee tourneeGenericOuverte = tourneeDS.getOpenedGenericTourneeByTypes(new int[]{ClassTournee.TYPE_TOURNEE});
            tourneeDS.close();

            ClassPlanPreviDataSource planPreviDataSource = new ClassPlanPreviDataSource();
            planPreviDataSource.open();

            if (tourneeGenericOuverte != null) {
                planPreviFoundedList = planPreviDataSource.getPlanPreviListForTourneeAndUsager(idUsagerServeur,
                    parameters.getIdentifier(), tourneeGenericOuverte);
            } else {
                planPreviFoundedList = planPreviDataSource.getPlanPreviListForScanedUsager(idUsagerServeur,
                    parameters.getIdentifier(), parameters.getIntervalSelectionPlanPrevi());
            }
            planPreviDataSource.close();

            choosenPlanPrevi = null;

            // Several candidates always go to the dialog. Exactly one is taken directly, unless
            // unplanned choice is enabled outside a tour and the candidate is not due within the
            // interval around now; then the user confirms through the dialog. With none, the
            // intervention stays unplanned.
            if ((planPreviFoundedList != null) && (planPreviFoundedList.size() > 1)) {
                showDialogPlanPreviSelector();
            } else if ((planPreviFoundedList != null) && (planPreviFoundedList.size() == 1)) {
                ClassPlanPrevi planPreviCandidate = planPreviFoundedList.get(0);
                if (parameters.getPlanninNonPrevuChoiceActive() && (tourneeGenericOuverte == null)) {
                    if (planPreviCandidate.shallBeSelectedForDatetime(now, parameters.getIntervalSelectionPlanPrevi(),
                        parameters.getIntervalSelectionPlanPrevi())) {
                        choosenPlanPrevi = planPreviCandidate;
                    } else {
                        showDialogPlanPreviSelector();
                    }
                } else {
                    choosenPlanPrevi = planPreviCandidate;
                }
            }
        }
    } // searchPlanningCandidates()


    /**
     * Reuses the existing dialog and updates its list, showing it only if it is not already added,
     * so repeated calls do not stack dialogs.
     */
    private void showAutocorrectUsagerDialog(List<UsagerAutocorrectCandidate> aUsagerCandidateList) {
        if (autocorrectUsagerDialog == null) {
            autocorrectUsagerDialog = new DialogAutocorrectUsagerSelector();
            autocorrectUsagerDialog.setDialogAutocorrectUsagerSelectorListener(this);
            autocorrectUsagerDialog.setUsagerAutocorrectCandidateList(aUsagerCandidateList);
        } else {
            autocorrectUsagerDialog.setUsagerAutocorrectCandidateList(aUsagerCandidateList);
        }

        if (!autocorrectUsagerDialog.isAdded()) {
            autocorrectUsagerDialog.show(getSupportFragmentManager(), null);
        }
    } // showAutocorrectUsagerDialog()


    /**
     * Same reuse rule as the auto-correction dialog. The list comes from planPreviFoundedList
     * together with the resolved client, which may be null.
     */
    private void showDialogPlanPreviSelector() {
        if (planPreviSelectorDialog == null) {
            planPreviSelectorDialog = new DialogPlanPreviSelector();
            planPreviSelectorDialog.setPlanPreviChoiceList(planPreviFoundedList, usager);
            planPreviSelectorDialog.setDialogPlanPreviSelectorListener(this);
        } else {
            planPreviSelectorDialog.setPlanPreviChoiceList(planPreviFoundedList, usager);
        }

        if (!planPreviSelectorDialog.isAdded()) {
            planPreviSelectorDialog.show(getSupportFragmentManager(), null);
        }
    } // showDialogPlanPreviSelector()


    /**
     * True when the plan belongs to a tour that must be started as a whole: its real start and end
     * are both missing or both set, and the scan-mode parameter for the tour's type is on.
     */
    private boolean isPrevuInTourneeGenericNotStated( final ClassPlanPrevi aPlanPrevi ) {

        //Check si le planning est de type tournee non demmaree
        if ((aPlanPrevi != null) && (aPlanPrevi.getCleTournee() > 0)) {

            final Parameters  parameters = Parameters.getInstance();

            final ClassTourneeDataSource tourneeDS = new ClassTourneeDataSource();
            tourneeDS.open();
            ClassTournee tournee = tourneeDS.getTourneeFromCleTournee(aPlanPrevi.getCleTournee());
            tourneeDS.close();

            if (null == tournee) {
                return false;
            }

            // Compares the two null checks: true when both dates are missing or both are present,
            // false when only one is set.
            final boolean isTourneePasDemarree = (tournee.getDebutReel() == null) == (tournee.getFinReelle() == null);
            if (isTourneePasDemarree) {
                // Meal tours need portage scan mode and regular tours need tour scan mode; any
                // other type returns false.
                if ((tournee.getTypeTournee() == ClassTournee.TYPE_REPAS) && parameters.getPortageRepasModeScan()) {
                    return true;
                } else {
                    return (tournee.getTypeTournee() == ClassTournee.TYPE_TOURNEE) && parameters.getTourneeModeScan();
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Refuse la declaration si le meme usager a ete declare il y a moins d'une minute.
     */
    private boolean checkDeclarationIsAllowed() {
        // Verification si derniere declaration effectuee il y a longtemps.
        final Date     now = new Date();
        // Window start is one minute before now. Now 10:00:30 gives 09:59:30, and a last end at
        // 09:59:45 falls inside the window.
        final long     maxScanTimeAllowedInMillis = now.getTime() - DateUtils.MINUTE_IN_MILLIS;
        boolean isInterminated = false;
        boolean sameUser = false;

        ClassPlanningDataSource planningDataSource = new ClassPlanningDataSource();
        planningDataSource.open();
        ClassPlanning lastPlanning = planningDataSource.getLastPlanning();
        planningDataSource.close();

        // Only the most recent planning is compared.
        if (lastPlanning != null) {
            final GregorianCalendar lastScanGregorianCalendar = lastPlanning.getGregorianDateFin();

            // A last planning without an end date keeps 0, so it never counts as recent.
            long   lastScanTimeInMilliseconds                 = 0l;

            if (lastScanGregorianCalendar != null) {
                lastScanTimeInMilliseconds = lastScanGregorianCalendar.getTimeInMillis();
            }

            isInterminated = lastScanTimeInMilliseconds > maxScanTimeAllowedInMillis;

            // Verifier l'usager scanne
            if (cleUsager != null) {
                // The client key takes priority over UID, and UID over server id, as the identity
                // compared with the last planning.
                Log.v("etchetag", LOG_TAG + " declaration par cleUsager");

                final String cleUsagerLastPlanning = lastPlanning.getCleUsager();
                sameUser = (cleUsagerLastPlanning != null) && cleUsagerLastPlanning.equals(cleUsager);
            } else if (uid != null) {
                Log.v("etchetag", LOG_TAG + " declaration par uid");

                final String uidLastPlanning = lastPlanning.getUid();
                sameUser = (uidLastPlanning != null) && uidLastPlanning.equals(uid);
            } else if (idUsagerServeur != null) {
                Log.v("etchetag", LOG_TAG + " declaration par id Serveur");

                final Long idUsagerLastPlanning = lastPlanning.getIdUsagerServeur();
                sameUser = (idUsagerLastPlanning != null) && idUsagerLastPlanning.equals(idUsagerServeur);
            }
        }

        if (sameUser && isInterminated) {
            // Meme usager declare il y a moins d'une minute : declaration refusee
            return false;
        }

        return true;
    } // checkDeclarationIsAllowed()


    /**
     * Declares the start or end for this scan once its checks pass, then handles tours, the upload
     * job, the external deep link and the financer popup, and closes the activity.
     */
    private void validerDeclaration() {
        long clePlanPreviLink = -1;
        GregorianCalendar dateHeureDebutPrevision = null;
        // Date transmise a Athome Mobile, si le lancement est active
        GregorianCalendar dateTime = null;

        btValider.setEnabled(false);

        // The activity check comes first, so an unplanned start without a chosen activity is
        // refused before anything is read.
        if (needActivitySelection()) {
            showWarningChoixActivite();
            btValider.setEnabled(true);
            return;
        }

        Log.v("etchetag", LOG_TAG + " declaration");

        final Parameters  parameters    = Parameters.getInstance();

        final GregorianCalendar allowedStartTime;

        // ability to declare ongoing intervention successfully
        if (!checkDeclarationIsAllowed()) {
            Toast.makeText(this, "Dernière déclaration effectuée il y a moins de 1 min", Toast.LENGTH_LONG).show();

            btValider.setEnabled(true);
            return;
        }

        final ClassAgenceDataSource agenceDS = new ClassAgenceDataSource();
        agenceDS.open();
        ClassAgence agence = agenceDS.getMyAgence();
        agenceDS.close();

        // Read once. Start declarations pass its negation, and it also chooses the start or end
        // location request.
        final boolean debut = radioDebut.isChecked();
        final ClassPlanningDataSource planningDataSource = new ClassPlanningDataSource();
        planningDataSource.open();
        // Start branch: nothing is running for this client.
        if (planningEnCours == null) { //Cas où l'intervention n'a pas encore été déclaré
            final Calendar now = Calendar.getInstance();
            // Timing rules apply only to a plan that has a start date.
            if ((choosenPlanPrevi != null) && (choosenPlanPrevi.getDateDebCalendar() != null)) {
                dateHeureDebutPrevision = choosenPlanPrevi.getDateDebCalendar();
                clePlanPreviLink = choosenPlanPrevi.getClePlanPrevi();

                if (choosenPlanPrevi.getCleTournee() > 0) {
                    final ClassPlanPreviDataSource classPlanPreviDataSource = new ClassPlanPreviDataSource();
                    classPlanPreviDataSource.open();
                    ClassPlanPreviDataSource.PlanPreviWindow planPreviWindow = classPlanPreviDataSource.getPossibleTimeIntervalForPlanPrevi(choosenPlanPrevi);
                    classPlanPreviDataSource.close();

                    // Tour plans use the earliest start that the data source computes for the
                    // plan.
                    allowedStartTime = DateUtility.getGregorianCalendarFromString(planPreviWindow.dateDebPossible);
                } else {
                    // Cloned so that subtracting the allowed advance leaves the plan's own
                    // calendar unchanged. A plan at 14:00 with 15 minutes of advance gives 13:45,
                    // so with the ban on, a scan at 13:30 is refused.
                    allowedStartTime = (GregorianCalendar) dateHeureDebutPrevision.clone();
                    allowedStartTime.add(Calendar.MINUTE, -parameters.getDelaiInterditDemarrageEnAvance());
                }

                if (parameters.getInterditDemarrageEnAvance() && (allowedStartTime != null) && allowedStartTime.after(now)) {
                    Toast.makeText(this, "Interdit de démarrer l'intervention avant le début prévisionnel", Toast.LENGTH_LONG).show();

                    btValider.setEnabled(true);
                    return;
                }
            }

            // Plans of a tour set for whole-tour scanning cannot be started one by one; the
            // dialog's button closes the activity.
            if (isPrevuInTourneeGenericNotStated( choosenPlanPrevi)) {
                final boolean isPortageRepas = choosenPlanPrevi.getTypePlanning() == ClassPlanPrevi.TYPE_PLANNING_PORTAGE_REPAS;

                btValider.setEnabled(true);
                final String message = "Il n'est pas possible de déclarer individuellement les interventions prévues liées à "
                    + (isPortageRepas ? "un portage de repas" : "une tournée")
                    + ". Pour déclarer l'intervention, aller sur " + (isPortageRepas ? "le portage de repas" : "la tournée")
                    + " puis appuyer sur \"Démarrer " + (isPortageRepas ? "portage de repas" : "tournée") + "\" ";

                new AlertDialog.Builder(this)
                    .setTitle("Scan auto activé")
                    .setMessage(message)
                    .setPositiveButton("Retour", (dialog, which) -> finish())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
                return;
            }

            // Without an agency, the method comes from getFromInt(-1). Methods TWO, THREE and FOUR
            // set the complement flag passed below.
            ClassAgence.MethodeGestionComplement lMethodeGestionComplement;
            if (agence == null) {
                lMethodeGestionComplement = ClassAgence.MethodeGestionComplement.getFromInt(-1);
            } else {
                lMethodeGestionComplement = agence.getMethodGestionComplement();
            }

            // Creates the planning row and returns it, possibly null. The negated start choice,
            // the meal-delivery flag and the auto-correction flag are stored with it.
            ClassPlanning planning = planningDataSource.declareNFCStartOfIntervention(parameters.getIdentifier(),
                    uid,
                    clePlanPreviLink,
                    cleUsager,
                    idUsagerServeur,
                    nomUsagerLu,
                    prenomUsagerLu,
                    isAutoCorrectedUsager,
                    !debut,
                    isPortageRepas,
                    parameters.getActesPrecoches(),
                    parameters.isHeuresContiguesIntervalActive(dateHeureDebutPrevision),
                    (lMethodeGestionComplement == ClassAgence.MethodeGestionComplement.TWO) || (lMethodeGestionComplement == ClassAgence.MethodeGestionComplement.THREE) || (lMethodeGestionComplement == ClassAgence.MethodeGestionComplement.FOUR),
                    selectedActivite);


            if (choosenPlanPrevi != null) {
                // An end alert is planned from the plan's duration and tied to its key.
                AlerteFinPlanningService.planifiAlerte(ActivityDeclareIntervention.this, choosenPlanPrevi.getDuration(), clePlanPreviLink);
            }

            Log.v("etchetag", "requestManualScanStartPosition Before If");

            // lancer requete de recup de la localisation si option activé
            if (((isAutoCorrectedUsager) || parameters.getPosGpsHorodatageNfc()) && (planning != null)) {
                final String planBox = planning.getClePlanPlanningAppliExt();

                Log.v("etchetag", " before requestManualScanStartPosition call " + debut);

                if (debut) {
                    LocationService.requestScanStartPosition(ActivityDeclareIntervention.this, planBox);
                } else {
                    LocationService.requestScanEndPosition(ActivityDeclareIntervention.this, planBox);
                }
            }

            Log.v("etchetag", "requestManualScanStartPosition After If");

            // planifier le job différé si l'on est au debut d'une intervention horodatable
            if (debut && (planning != null) && planning.isHorodatable()) {
                final ClassJob job = new ClassJob(ClassJob.JOB_TYPE_CLOTURE_AUTO, false,
                        parameters.getTpsAvantCloture() * 3600); //delay

                JobSchedulerService.schedule(job, JobSchedulerService.SCHEDULE_MODE_INSERT, this);
            }

            // Keeps the start time for the deep link sent after the declaration.
            if ((planning != null) && (agence != null) && (agence.isLaunchAtHome())) {
                dateTime = planning.getGregorianDateDeb();
            }
        }
        else { //Cas où l'intervention a déjà été déclaré

            /**
             * Rajout de la correction automatique
             */
            int autocorrectionFin = 0;
            // Flag 1 on the end marks a client chosen by auto-correction during this scan.
            if (isAutoCorrectedUsager) {
                autocorrectionFin = 1;
            }

            planningEnCours.setAutocorrectionUsagerFin(autocorrectionFin);
            Calendar nowForPlanning = Calendar.getInstance();
            // The end time is the scan time from dateFinStr, not the time of validation.
            nowForPlanning.setTime(DateUtility.getDateSecondFromString(dateFinStr));

            if (   parameters.getActiveDureeMinPlanning()
                && (parameters.getDureeMinPlanning() > 0)
                && (planningEnCours.getGregorianDateDeb() != null)) {

                // Minimum duration check: with 10 minutes and a scan at 10:05 the limit is 09:55,
                // so a start at 09:58 comes after it and the end is refused.
                nowForPlanning.add(Calendar.MINUTE, -parameters.getDureeMinPlanning());

                if (planningEnCours.getGregorianDateDeb().after(nowForPlanning)) {
                    Toast.makeText(this, "Attention horodatage de fin impossible. Vous avez déclaré un début d’intervention il y a moins de " + parameters.getDureeMinPlanning() + " minutes", Toast.LENGTH_LONG).show();

                    btValider.setEnabled(true);
                    return;
                }
            }

            final ClassAgence.MethodeGestionComplement methodeGestionComplement;
            if (agence == null) {
                methodeGestionComplement = ClassAgence.MethodeGestionComplement.getFromInt(-1);
            } else {
                methodeGestionComplement = agence.getMethodGestionComplement();
            }

            // Ends the running planning at dateFinStr; the complement flag follows the same agency
            // rule as a start.
            planningDataSource.declareEndOfIntervention(planningEnCours,
                    "",
                    parameters.getIdentifier(),
                    null,
                    null,
                    this,
                    dateFinStr,
                    uid,
                    (methodeGestionComplement==ClassAgence.MethodeGestionComplement.TWO) || (methodeGestionComplement==ClassAgence.MethodeGestionComplement.THREE) || (methodeGestionComplement==ClassAgence.MethodeGestionComplement.FOUR),
                    true
            );

            // Stops the end alert planned at start.
            AlerteFinPlanningService.stop(this);

            // lancer requete de recup de la localisation si option activé
            if (isAutoCorrectedUsager || parameters.getPosGpsHorodatageNfc()) {
                LocationService.requestScanEndPosition(ActivityDeclareIntervention.this, planningEnCours.getClePlanPlanningAppliExt());
            }

            // For an end, only TYPE_PLANNING_SANTELYS planning passes a time to the deep link.
            if ((planningEnCours.getTypePlanning() == ClassPlanPrevi.TYPE_PLANNING_SANTELYS) && (agence != null) && (agence.isLaunchAtHome())) {
                dateTime = planningEnCours.getGregorianDateFin();
            }
        }

        // A plan tied to a tour also starts that tour when no generic tour of the three types is
        // open. If starting returns a key of zero or less, the tour is reopened instead. A
        // realised-tour upload is then queued.
        if ((choosenPlanPrevi != null) && (choosenPlanPrevi.getCleTournee() > 0 )) {
            final ClassTourneeDataSource tourneeDS = new ClassTourneeDataSource();
            tourneeDS.open();
            if (tourneeDS.getOpenedGenericTourneeByTypes(new int[]{ClassTournee.TYPE_TOURNEE, ClassTournee.TYPE_REPAS, ClassTournee.TYPE_SANTELYS}) == null) {
                final long cleTournee = tourneeDS.startGenericTournee( choosenPlanPrevi.getCleTournee());

                if (cleTournee<=0) {
                    tourneeDS.reOpenGenericTourneeByCleTourneeAndTypes( choosenPlanPrevi.getCleTournee(), new int[]{ClassTournee.TYPE_REPAS, ClassTournee.TYPE_TOURNEE, ClassTournee.TYPE_SANTELYS} );
                }
            } else {
                ClassTournee tourneeEnCours = tourneeDS.getOpenedGenericTourneeByTypes( new int[]{ClassTournee.TYPE_TOURNEE, ClassTournee.TYPE_REPAS, ClassTournee.TYPE_SANTELYS} );
                // An open tour other than the plan's is only logged.
                if ((tourneeEnCours!= null) && (tourneeEnCours.getCleTournee() != choosenPlanPrevi.getCleTournee())) {
                    Log.e("etchetag", " un plan previ en dehors de la tournée en cours est sélectionné, cas d'errueur<------Should not happen");
                }
            }
            tourneeDS.close();

            final ClassUploadDataSource uploadDataSource = new ClassUploadDataSource();
            uploadDataSource.open();
            uploadDataSource.add(ClassUpload.DATATYPE_TOURNEE_REALISEE, choosenPlanPrevi.getCleTournee());
            uploadDataSource.close();
        }

        // Closed only after the tour handling, so the data source stays open across both branches.
        planningDataSource.close();

        Toast.makeText(this, "Déclaration effectuée", Toast.LENGTH_LONG).show();

        // Every completed declaration schedules an upload job.
        final ClassJob job = new ClassJob(ClassJob.JOB_TYPE_JSON_UPLOAD, false, 1 );
        JobSchedulerService.schedule(job, JobSchedulerService.SCHEDULE_MODE_UPDATE, this);

        // lancement du scan auto de Athome Mobile si l'option est activée
        if ((agence != null) && (agence.isLaunchAtHome()) && (dateTime != null)) {
            // True when this validation created a start, since planningEnCours is set only for an
            // end.
            final boolean debutAthomeMobile = (planningEnCours == null);
            final Uri uri = AtHomeUtils.getDeepLinkUri(getApplicationContext(), cleUsager, debutAthomeMobile, dateTime);

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from this activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                getApplicationContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), "Athome Mobile n'est pas installé.", Toast.LENGTH_LONG).show();
            }
        }

        // The financer popup needs a client key and the option turned on. When shown, it keeps the
        // activity open until OK is pressed.
        if ((cleUsager != null) && parameters.getUtilTgFinanceurPopup()) {
            final ClassPECDataSource pecDataSource = new ClassPECDataSource();
            pecDataSource.open();
            final boolean needPopUpUtilTgFinanceur = pecDataSource.isUtilTgFinanceurForIdUsagerServeur(idUsagerServeur);
            pecDataSource.close();

            if (needPopUpUtilTgFinanceur) {
                showDialogUtilTgFinanceur();
            } else {
                finish();
            }
        } else {
            finish();
        }
    } // validerDeclaration()

    private void showWarningChoixActivite() {
        Toast.makeText(this, "Veuillez sélectionner une activité", Toast.LENGTH_LONG).show();

        // Recolours the hint under the activity title; the caller re-enables the button.
        tvActiviteWarning.setTextColor(warningColor);
    } // showWarningChoixActivite()

    /**
     * Accepts only digits, e.g. "12345", or a U or u followed by eight digits, e.g. "U12345678".
     * Null or empty fails.
     */
    private boolean checkCleUsagerValid(String cleUsager) {
        if(TextUtils.isEmpty(cleUsager)) return false;
        else {
            return ( cleUsager.matches("^\\d+$") || cleUsager.matches("^[U|u]\\d{8}$") );
        }
    }


    /**
     * OK is the only button, and its listener is what closes the activity.
     */
    private void showDialogUtilTgFinanceur() {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SimpleDialog);

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setMessage("Attention, cette prestation liée à un organisme financeur nécessite un pointage sur le téléphone fixe du client").setTitle("Organisme financeur");
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
                finish();
            }
        });

        // 3. Get the AlertDialog from create()
        AlertDialog dialog = builder.create();

        dialog.show();
    } // showDialogUtilTgFinanceur()


    /*******************************
     ** Methodes utilitaires
     **/
    /**
     * Check si une activité doit être sélectionnée.
     */
    private boolean needActivitySelection() {
        // An activity is required only for a new unplanned start when activities are available and
        // none is chosen.
        return ((choosenPlanPrevi == null) && (mListeActivite != null) && (mListeActivite.size() > 0) && (planningEnCours == null) && (selectedActivite == null));
    } // needActivitySelection()


    /**
     ** Methode de DialogAutocorrectUsagerSelector.DialogAutocorrectUsagerSelectorListener
     */
    @Override
    public void onDialogAutocorrectUsagerSelectorPositiveClick(UsagerAutocorrectCandidate usagerselected) {
        // Copies the chosen client's identity over the cleared tag values and marks the
        // correction, then reruns the search with the new server id.
        usager = usagerselected.getUsager();
        if (usager != null) {
            civilite         = usager.getCivilite();
            nomUsagerLu      = usager.getNom();
            prenomUsagerLu   = usager.getPrenom();
            cleUsager        = usager.getCleUsager();
            idUsagerServeur  = usager.getIdUsagerServeur();

            isAutoCorrectedUsager = true;
        }

        searchPlanningCandidates();
        refreshScreen();
    } // onDialogAutocorrectUsagerSelectorPositiveClick()


    @Override
    public void onDialogAutocorrectUsagerSelectorNegativeClick() {
        // Keeps the unknown identity and reruns search and redraw, so the intervention can still
        // be declared without a known client.
        isAutoCorrectedUsager = false;
        searchPlanningCandidates();
        refreshScreen();
    } // onDialogAutocorrectUsagerSelectorNegativeClick()


    @Override
    public void onDialogAutocorrectUsagerCancelClick() {
        // Cancelling the correction abandons the whole scan.
        finish();
    } // onDialogAutocorrectUsagerCancelClick()


    @Override
    public void onPlanPreviSelected( @Nullable ClassPlanPrevi selectedPlanPrevi ) {
        // A null choice means the user picked an unplanned intervention.
        choosenPlanPrevi = selectedPlanPrevi;
        refreshScreen();
    } // onPlanPreviSelected()


    @Override
    public void onCancelClicked() {
        finish();
    } // onCancelClicked()


    /**
     ** Methode de AdapterView.OnItemSelectedListener
     */
    @Override
    public void onItemSelected( AdapterView<?> parent, View view, int pos, long id ) {
        Log.d("etchetag", LOG_TAG + " onItemSelected at pos " + pos);
        // Negative ids mark the blank placeholder, so picking it clears the selection.
        final Object selectedItem = parent.getItemAtPosition(pos);

        if ((selectedItem == null) || !(selectedItem instanceof ClassActivite)) {
            selectedActivite = null;
        } else {
            final ClassActivite activite = (ClassActivite) selectedItem;

            if (activite.getId() < 0) {
                selectedActivite = null;
            } else {
                selectedActivite = activite;
            }
        }
    } // onItemSelected()


    @Override
    public void onNothingSelected( AdapterView<?> parent ) {
        // No selection means validation is blocked again while an activity is needed.
        selectedActivite = null;
    } // onNothingSelected()



    /*******************************
     ** NOT USED
     **/

    private void launchAtHome(ClassPlanning planningEnCours, boolean finiDemarre) {
        if ((planningEnCours == null) || (planningEnCours.getClePlanPrevi() <= 0)
                || (planningEnCours.getTypePlanning() != ClassPlanPrevi.TYPE_PLANNING_SANTELYS) || (planningEnCours.getCleUsager() == null)) {
            return;
        }

        AtHomeUtils.getDeepLinkUri(getApplicationContext(), planningEnCours.getCleUsager(), true, DateUtility.getGregorianCalendarFromString(planningEnCours.getDateDeb()));

    }

}
