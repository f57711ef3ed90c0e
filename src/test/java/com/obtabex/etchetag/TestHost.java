package com.obtabex.etchetag;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.os.Bundle;

import com.obtabex.etchetag.Model.ClassParameters;
import com.obtabex.etchetag.Model.DatabaseManager;
import com.obtabex.etchetag.Model.EncryptedDatabaseManager;
import com.obtabex.etchetag.Model.JsonImportReturn;
import com.obtabex.etchetag.Model.JsonRecup;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.Utils.SecurityUtils;
import com.obtabex.etchetag.View.Home.ActivityLaunchConfiguration;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test host shared by every area (owned by the data helper).
 *
 * <h3>API</h3>
 * <ul>
 * <li>{@code @Rule public final TestRule host = TestHost.rule();} (preferred): {@link #reset()} before
 * each test and {@link #clear()} after it, so the next test class starts clean even if it does not
 * use TestHost. Or call {@code TestHost.reset()} in a {@code @Before}.</li>
 * <li>{@link #reset()}: closes and forgets the app's static singletons and caches (Parameters,
 * DatabaseManager, EncryptedDatabaseManager, JsonRecup flags, DateUtility time zone, AuthManager,
 * HomeCallReceiver, MQTTConnectionService, the job rest services, the static views/drawers/dialogs
 * some screens keep, EventBus.getDefault(), LocalBroadcastManager, FileProvider's path cache,
 * butterknife's click debouncer), then initialises the two
 * database managers on the current Robolectric application as DomatelMobileApplication does.
 * Installs the test AndroidKeyStore provider (AndroidKeyStoreStandIn.install()).</li>
 * <li>{@link #enrol()}: an enrolled device without the network: identifier {@link #EMPLOYEE_KEY},
 * platform url {@link #PLATFORM_URL}, service code {@link #SERVICE_CODE}, ack id {@link #ACK_ID},
 * imei {@link #IMEI}, statusTelephone 2, statusOnServer 1, registration steps done
 * (LIST_OF_ZIP_DOWNLOADED / mqtt DOWNLOAD, not started), CONFIGURATION_DONE = true in
 * ActivityLaunchConfiguration's prefs. {@link #enrol(String, String)} takes the platform url (e.g.
 * the backend stand-in's "http://127.0.0.1:PORT/") and the MQTT broker url (null: none).</li>
 * <li>{@link #importFixture(String)}: imports src/test/resources/fixtures/NAME.json through
 * JsonRecup.recupAll (the app's own import) and fails if a section is refused; returns the
 * results. Before the import, date tokens are replaced (test-data convenience): {@code {{J}}},
 * {@code {{J+n}}}, {@code {{J-n}}} become the date yyyyMMdd of today +/- n days, and
 * {@code {{NOW+n}}}, {@code {{NOW-n}}} become "yyyyMMdd HH:mm" now +/- n minutes; both in the time
 * zone of the fixture's AGENCE (else DateUtility's). Use {@link #fixtureText(String)} for the text
 * alone (e.g. to serve it from the backend stand-in).</li>
 * </ul>
 * Usual order: {@code enrol(); importFixture("base");} (the device's own order: the agency is
 * matched on the enrolled service code, and base's plannings are for the enrolled employee).
 *
 * <h3>fixtures/base.json</h3>
 * <ul>
 * <li>AGENCE: codeService "AG075" (= SERVICE_CODE), "Agence Paris Est", time_zone {{TZ}} (ZONE),
 * methodeGestionComplement 1 (so "trajet" shows), not Dôme, tâches off.</li>
 * <li>PARAMS_AGENCE: nb_jour_refus / nb_jour_refus_limite / nb_jour_affiche = "0" (no "new planning"
 * popup: every future planning is acknowledged automatically), num_tel_agence "0145678900"; all
 * other parameters keep their defaults.</li>
 * <li>SALARIE: cleSalarie "SAL0042" (= EMPLOYEE_KEY), idSalarieServeur 4201, Mme Claire Bernard.</li>
 * <li>USAGER (originalTro 2 = ENREGISTREMENT): cleUsager "U000101" / id 101 Mme Jeanne Martin (NFC
 * uid "04A1B2C3000101"), "U000102" / 102 M. Pierre Dubois (uid "04A1B2C3000102"), "U000103" / 103
 * Mme Marie Lefebvre (uid "04A1B2C3000103"); no PEC, no sector.</li>
 * <li>ACTES (Type "1", so listed by getAllActesPrevus): ClePrestat 301 "TOI" Aide à la toilette,
 * 302 "REP" Préparation du repas.</li>
 * <li>PLANNING (plan_previ, standard type 0, cleSalarie SAL0042): 5001 Martin today 08:00-09:00
 * (actes 301+302), 5002 Dubois today 10:30-11:30, 5003 Lefebvre today 14:00-15:30, 5004 Martin
 * tomorrow 08:00-09:00. No PLANNING_REALISE (nothing started).</li>
 * <li>MESSAGE (from "Agence Paris Est", both read, originalTro 2): cleMessageWs 9001 yesterday
 * 17:30, 9002 today 07:45 (clePlanPrevi 5002).</li>
 * <li>ANNUAIRE: id 1 "Agence Paris Est" 0145678900 (urgence), id 2 Sophie Durand 0612345678.</li>
 * <li>AFFICHAGE_FONCTIONS: all 22 function names visible, ordre = position: planning 1,
 * beneficiaire 2, communication 3, message 4, urgence 5, rappel 6, historique 7, trajet 8,
 * tournee 9, volume 10, journalTc 11, miniform 12, dome 13, portageRepas 14, guidageVocal 15,
 * caller 16, Daxium 17, repertoire 18, journal 19, sms 20, communicationMessage 21,
 * communicationAbsences 22.</li>
 * </ul>
 * After enrol() + importFixture("base") the upload table holds, as on a device, 4 planning
 * acquittements (DATATYPE_PLAN_PREVI_ACQUITTEMENT) and 3 request-syncs (DATATYPE_REQUEST_SYNC, one per
 * new beneficiary), and JobSchedulerService has been asked for the upload job.
 * An area needing more writes its own fixtures/&lt;area&gt;.json (same shape) and imports it after base.
 */
public final class TestHost {

    public static final String EMPLOYEE_KEY = "SAL0042";
    public static final String SERVICE_CODE = "AG075";
    public static final int ACK_ID = 4242;
    public static final String IMEI = "358240051111110";
    /** Nothing listens there (discard port): a call fails at once. */
    public static final String PLATFORM_URL = "http://localhost:9/";

    /**
     * The agency's ({@code {{TZ}}} in the fixtures) and the phone's time zone: a fixed offset in
     * which it is now between 22:00 and 23:00, so the fixtures' times around now (three hours back
     * at most, twenty minutes ahead) and the day's visits (08:00 to 15:30) fall the same way
     * whenever the tests run.
     */
    public static final TimeZone ZONE = zoneAtHour(22);

    private TestHost() {
    }

    /** JUnit rule: reset() before each test, clear() after it. */
    public static TestRule rule() {
        return new ExternalResource() {
            @Override
            protected void before() {
                reset();
            }

            @Override
            protected void after() {
                clear();
            }
        };
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** clear(), then set the app up again on the current application as its onCreate does. */
    public static void reset() {
        clear();
        Application app = app();
        EncryptedDatabaseManager.initializeInstance(app);
        DatabaseManager.initializeInstance(app);
        TimeZone.setDefault(ZONE);
        DateUtility.refreshTimeZone();
        // DateUtility's formats may have been made before the phone's zone was set; on a phone they take its zone
        try {
            for (Field f : DateUtility.class.getFields()) {
                if (f.getType() == SimpleDateFormat.class) {
                    ((SimpleDateFormat) f.get(null)).setTimeZone(ZONE);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        registerKeyStoreStandIn();
        retrofitCallbacksOnTheMainThread();
        app.registerActivityLifecycleCallbacks(new LifecycleWatch());
    }

    /** The activities of the test not yet destroyed, with their state: 1 created, 2 started, 3 resumed. */
    private static final Map<Activity, Integer> OPEN = new LinkedHashMap<>();

    private static final class LifecycleWatch implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityCreated(Activity a, Bundle b) { OPEN.put(a, 1); }
        @Override public void onActivityStarted(Activity a) { OPEN.put(a, 2); }
        @Override public void onActivityResumed(Activity a) { OPEN.put(a, 3); }
        @Override public void onActivityPaused(Activity a) { OPEN.put(a, 2); }
        @Override public void onActivityStopped(Activity a) { OPEN.put(a, 1); }
        @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        @Override public void onActivityDestroyed(Activity a) { OPEN.remove(a); }
    }

    /**
     * Leaves the screens the test left open, as the user does: their timers and refresh loops stop
     * (paused in onPause/onStop) instead of ticking into the next tests.
     */
    private static void closeOpenActivities() {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        for (Map.Entry<Activity, Integer> open : new ArrayList<>(OPEN.entrySet())) {
            try {
                if (open.getValue() == 3) {
                    instrumentation.callActivityOnPause(open.getKey());
                }
                if (open.getValue() >= 2) {
                    instrumentation.callActivityOnStop(open.getKey());
                }
                instrumentation.callActivityOnDestroy(open.getKey());
            } catch (RuntimeException e) {
                System.err.println("closing " + open.getKey() + ": " + e);
            }
        }
        OPEN.clear();
    }

    /**
     * Retrofit hands its callbacks to the main looper, as on a device, only when it finds itself on
     * Dalvik; on this JVM it would run them on OkHttp's threads beside the main looper.
     */
    private static TimeZone zoneAtHour(int hour) {
        int offset = Math.floorMod(hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY), 24);
        return TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+03d:00", offset > 14 ? offset - 24 : offset));
    }

    private static void retrofitCallbacksOnTheMainThread() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, TestHost.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Closes the databases and forgets every static singleton/cache of the app. */
    public static void clear() {
        closeOpenActivities();
        closeManager(DatabaseManager.class, "mDatabaseHelper");
        closeManager(EncryptedDatabaseManager.class, null);
        set(EncryptedDatabaseManager.class, "DB_PATH", null);

        set(Parameters.class, "instance", null);
        set(Parameters.class, "currentVersion", -1);
        set(Parameters.class, "currentVersionLibelle", null);
        set(Parameters.class, "sonnerie_pour_planprevi", -1L);
        set(Parameters.class, "last_push_time", 0L);
        set(JsonRecup.class, "notifyUsager", false);
        set(JsonRecup.class, "notifyTcDuJour", false);
        set(DateUtility.class, "timeZone", TimeZone.getDefault());

        String p = "com.obtabex.etchetag.";
        set(p + "Auth.AuthManager", "instance", null);
        set(p + "Utils.ActivityUtility$HomeCallReceiver", "instance", null);
        set(p + "Mqtt.MQTTConnectionService", "_instance", null);
        set(p + "Mqtt.MQTTConnectionService", "mNotificationBuilder", null);
        set(p + "ServicesAndReceivers.JobSchedulerService.AsyncJobJsonDownload", "restService", null);
        set(p + "ServicesAndReceivers.JobSchedulerService.AsyncJobRequestListOfZip", "restService", null);
        set(p + "ServicesAndReceivers.JobSchedulerService.AsyncJobJsonUpload", "restService", null);
        set(p + "ServicesAndReceivers.LocationService", "mDatiTime", -1);
        // static views, dialogs and tasks kept by screens (they hold a dead activity)
        set(p + "View.Home.ActivityHOME", "count", 0);
        set(p + "View.Home.ActivityHOME", "drawer", null);
        set(p + "View.Parametres.ActivityParametres", "drawer", null);
        set(p + "View.Reseau.ActivityReseau", "drawer", null);
        set(p + "View.DayInterventationList.ActivityInterventation", "drawer", null);
        set(p + "View.Home.FragmentHome", "isTutoShowing", false);
        for (String f : new String[]{"mAsyncTaskList", "ivBatteryLevel", "tvBatteryLevel", "tvNetworkType",
                "ivLogo", "ivNetwork", "ivbluetooth", "ivnetworknotification"}) {
            set(p + "View.Home.FragmentAccueil", f, null);
        }
        set(p + "View.MiniForm.MiniFormModelInputListActivityFragment", "mAlertDialog", null);
        set(p + "View.MiniForm.MiniFormModelInputActivityFragment", "File_Tablet", "");
        set(p + "View.ActivityCall", "fa", null);
        for (String f : new String[]{"mStateDrwableGreen", "mStateDrwableOrange", "mStateDrwableGrey"}) {
            set(p + "View.Adapters.AdapterTrajetList", f, null);
        }
        set(p + "View.TachesHistoriques.TachesHistoriquesActivityFragment", "alertBuilder", null);
        set(p + "View.CustomViews.ViewHomeButton", "preferredHeight", 200);

        // library singletons that keep subscribers/receivers of finished activities
        set("org.greenrobot.eventbus.EventBus", "defaultInstance", null);
        set("androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance", null);
        // FileProvider keeps the roots of the first app data folder that used it; butterknife's
        // click debouncer stays off when the looper is reset before its re-enabling post
        set("androidx.core.content.FileProvider", "sCache", new java.util.HashMap<>());
        set("butterknife.internal.DebouncingOnClickListener", "enabled", true);
    }

    /** enrol(backend's url, mqttBroker), the phone known to the backend stand-in, with the key it gave. */
    public static void enrol(stub.backend.Backend backend, String mqttBroker) {
        enrol(backend.url(), mqttBroker);
        new SecurityUtils().storeAuthKey(backend.addDevice(ACK_ID, IMEI),
                app().getSharedPreferences(SecurityUtils.SHARED_PREFS_AUTH_NAME, Context.MODE_PRIVATE));
    }

    /** enrol(PLATFORM_URL, null). */
    public static void enrol() {
        enrol(PLATFORM_URL, null);
    }

    public static void enrol(String platformUrl, String mqttBroker) {
        Parameters parameters = Parameters.getInstance();
        assertTrue(parameters.setParameters(EMPLOYEE_KEY, platformUrl, 0, DateUtility.getNowString(), SERVICE_CODE));
        assertTrue(parameters.setImei(IMEI));
        if (mqttBroker != null) {
            assertTrue(parameters.setMqttBroker(mqttBroker));
        }
        assertTrue(parameters.setAckId(ACK_ID));
        parameters.setStatusTelephone(ClassParameters.TELEPHONE_STATUS_PARAMETRE);
        parameters.setStatusOnServer(ClassParameters.SERVER_STATUS_ACTIVE);
        parameters.setUsimSync(1);
        parameters.setRegisteredMessage("");
        parameters.setRegistrationStep(ClassParameters.RegistrationStep.LIST_OF_ZIP_DOWNLOADED);
        parameters.setMqttRegistrationStep(ClassParameters.RegistrationMqttStep.DOWNLOAD);
        parameters.setRegistrationStarted(false);
        app().getSharedPreferences(ActivityLaunchConfiguration.SHAREDPREFERENCES, Context.MODE_PRIVATE)
                .edit().putBoolean(ActivityLaunchConfiguration.CONFIGURATION_DONE, true).commit();
        DateUtility.refreshTimeZone();
    }

    /** Imports fixtures/NAME.json through JsonRecup.recupAll; fails when any section is refused. */
    public static List<JsonImportReturn> importFixture(String name) {
        List<JsonImportReturn> results = JsonRecup.recupAll(fixtureText(name), app());
        List<String> refused = new ArrayList<>();
        for (JsonImportReturn r : results) {
            if (!r.getEtat()) {
                refused.add(r.getMessage());
            }
        }
        assertTrue("fixture " + name + " refused: " + refused, refused.isEmpty() && !results.isEmpty());
        return results;
    }

    /** The text of fixtures/NAME.json with its date tokens replaced. */
    public static String fixtureText(String name) {
        String text = read("/fixtures/" + name + ".json").replace("{{TZ}}", ZONE.getID());
        TimeZone tz = DateUtility.getTimeZone();
        try {
            String agencyTz = new JSONObject(text).getJSONArray("AGENCE").getJSONObject(0).optString("time_zone", "");
            if (!agencyTz.isEmpty()) {
                tz = TimeZone.getTimeZone(agencyTz);
            }
        } catch (Exception noAgency) {
            // keep DateUtility's time zone
        }
        Matcher m = Pattern.compile("\\{\\{(J|NOW)([+-]\\d+)?}}").matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            boolean day = m.group(1).equals("J");
            int n = m.group(2) == null ? 0 : Integer.parseInt(m.group(2).replace("+", ""));
            Calendar c = Calendar.getInstance(tz);
            c.add(day ? Calendar.DAY_OF_MONTH : Calendar.MINUTE, n);
            SimpleDateFormat f = new SimpleDateFormat(day ? DateUtility.strDateOnlyFormat : DateUtility.strDateFormat, Locale.FRENCH);
            f.setTimeZone(tz);
            m.appendReplacement(out, f.format(c.getTime()));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static String read(String resource) {
        try (InputStream in = TestHost.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalArgumentException("no test resource " + resource);
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes the open connection (whatever the open count) and forgets the manager. */
    private static void closeManager(Class<?> manager, String helperField) {
        try {
            Object instance = field(manager, "instance").get(null);
            if (instance != null) {
                Object db = field(manager, "mDatabase").get(instance);
                if (db != null) {
                    db.getClass().getMethod("close").invoke(db);
                }
                if (helperField != null) {
                    Object helper = field(manager, helperField).get(null);
                    if (helper != null) {
                        helper.getClass().getMethod("close").invoke(helper);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("closing " + manager.getSimpleName(), e);
        }
        set(manager, "instance", null);
        set(manager, manager == DatabaseManager.class ? "mDatabaseHelper" : "mEncryptedDatabaseHelper", null);
    }

    private static void registerKeyStoreStandIn() {
        try {
            Class.forName("com.obtabex.etchetag.AndroidKeyStoreStandIn").getMethod("install").invoke(null);
        } catch (ClassNotFoundException notThere) {
            // the backend helper's stand-in is not there
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(String className, String name, Object value) {
        try {
            set(Class.forName(className, true, TestHost.class.getClassLoader()), name, value);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("TestHost: class " + className + " is gone", e);
        }
    }

    private static void set(Class<?> c, String name, Object value) {
        try {
            field(c, name).set(null, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException("TestHost: " + c.getName() + "." + name + " is gone", e);
        }
    }
}
