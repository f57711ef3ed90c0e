/*
 * Tests the data layer against the app's two SQLite databases: the plain one reached through
 * DatabaseManager and the encrypted one that holds SMS. Every test runs inside the TestHost rule.
 * Most tests enrol the phone or import the "base" fixture, then write through JsonRecup, raw SQL
 * or a data source and read back through the data sources. Together they check five things: every
 * table class matches the schema, JSON imports and refusals land as expected, purges drop only old
 * or deleted rows, care values are encrypted per beneficiary, and fresh-install defaults and
 * enrolment survive a restart.
 */
package com.obtabex.etchetag.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obtabex.etchetag.TestHost;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.Utils.StringUtility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/** Data layer jobs: the two databases, the JSON import, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class DataJobsTest {

    /**
     * JUnit applies this rule around every test method, and the TestHost calls below rely on the
     * state it sets up.
     */
    @Rule
    public final TestRule host = TestHost.rule();

    /** Every Table_* of the data sources exists with its ALL_COLUMNS; legacy SMS move to the encrypted DB. */
    @Test
    public void bothDatabasesOpenWithEveryTable() throws Exception {
        // The row goes into the plain sms table before the encrypted database is first opened, so
        // that the first open has a legacy row to migrate.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.execSQL("insert into sms (date, num, texte, lu) values ('20240105 10:00', '0611223344', 'Je serai en retard', '0')");

        ClassSmsDataSource sms = new ClassSmsDataSource(TestHost.app());
        sms.open(); // first open of the encrypted DB: creates it and migrates the plain sms rows
        assertEquals("Je serai en retard", sms.getAllSms("0611223344").get(0).getTexte());
        int checked = 0;
        // Table classes are found by listing the compiled directory that holds Table_Agence.class,
        // so every Table_* class is covered without naming it. This relies on the classes being
        // loaded from a directory, since the resource URI is turned into a File.
        for (String file : new File(Table_Agence.class.getResource("Table_Agence.class").toURI()).getParentFile().list()) {
            if (!file.matches("Table_\\w+\\.class")) continue;
            Class<?> table = Class.forName("com.obtabex.etchetag.Model." + file.replace(".class", ""));
            String name = null, columns = "*";
            for (Field f : table.getDeclaredFields()) {
                // The table name is the first String field whose name starts with TABLE in any
                // case. The columns come from the String[] field starting with ALL_CO, and if
                // there is no such array the query selects *.
                if (name == null && f.getType() == String.class && f.getName().toUpperCase().startsWith("TABLE")) name = (String) f.get(null);
                if (f.getType() == String[].class && f.getName().startsWith("ALL_CO")) columns = String.join(",", (String[]) f.get(null));
            }
            if (name == null || name.isEmpty()) continue; // Table_Tache*: another version's empty stubs, not built
            // With "limit 0" no rows are read, but the statement is still compiled, so a missing
            // table or column makes rawQuery throw. For a table t with columns a and b, the query
            // is "select a,b from t limit 0".
            String sql = "select " + columns + " from " + name + " limit 0";
            // Table_Encrypt_Sms lives in the encrypted database, so it is queried through the SMS
            // data source's handle; every other table goes to the plain database.
            Cursor c = table == Table_Encrypt_Sms.class ? sms.getDatabase().rawQuery(sql, null) : db.rawQuery(sql, null);
            c.close();
            checked++;
        }
        // The lower bound catches a directory scan that finds almost nothing, which would
        // otherwise pass quietly.
        assertTrue("tables checked: " + checked, checked > 60);
        Cursor legacy = db.rawQuery("select count(*) from sms", null);
        legacy.moveToFirst();
        // Zero rows left in the plain table shows that the message was moved by the migration, not
        // copied.
        assertEquals(0, legacy.getInt(0));
        legacy.close();
        sms.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /** The base document goes through JsonRecup into the tables and reads back through the data sources. */
    @Test
    public void importedDocumentReadsBackThroughDataSources() {
        TestHost.enrol();
        ClassMessageDataSource messages = new ClassMessageDataSource();
        messages.open();
        ClassExpediteur none = messages.getAllExpediteur(TestHost.app()).get(0); // nothing received yet
        assertEquals("AGENCE", none.getExpediteur());
        assertEquals("20000101 00:00", none.getLastMessageDate());
        messages.close();

        // After the import, the same getAllExpediteur call must return the agency and its last
        // message instead of the placeholder sender.
        TestHost.importFixture("base");

        ClassUsagerDataSource usagers = new ClassUsagerDataSource();
        usagers.open();
        assertEquals("Dubois", usagers.getUsagerByCleUsager("U000102").getNom());
        assertEquals("Lefebvre", usagers.getUsagerByUid("04A1B2C3000103").getNom());
        usagers.close();

        ClassPlanPreviDataSource plans = new ClassPlanPreviDataSource();
        plans.open();
        GregorianCalendar today = DateUtility.getNowCalendar();
        // Three visits today for the enrolled employee. Visit 5004 is expected tomorrow at 08:00
        // relative to the run date, so the fixture dates move with the day the test runs.
        assertEquals(3, plans.getPlanPreviInfoByDateNew(today, TestHost.EMPLOYEE_KEY, false, false).size());
        today.add(GregorianCalendar.DAY_OF_MONTH, 1);
        assertEquals(DateUtility.getStringFromGregorianCalendarAndFormat(today, "yyyyMMdd") + " 08:00",
                plans.getPlanPrevi(5004L).getDateDeb());
        plans.close();
        ClassActesDataSource actes = new ClassActesDataSource();
        actes.open();
        assertEquals(2, actes.getAllActesPrevus(5001L, "").size());
        actes.close();
        ClassPlanPreviLogDataSource logs = new ClassPlanPreviLogDataSource();
        logs.open();
        assertTrue(logs.getNewPlanPrevi().isEmpty()); // nb_jour_refus 0: nothing to confirm
        logs.close();

        messages.open();
        ClassExpediteur agence = messages.getAllExpediteur(TestHost.app()).get(0);
        assertEquals("Agence Paris Est", agence.getExpediteur());
        assertTrue(agence.getLastMessageContent().startsWith("M. Dubois attend"));
        assertEquals(0, messages.getNumberAllMessagesNonAcquitted());
        messages.close();

        ClassAgenceDataSource agences = new ClassAgenceDataSource();
        agences.open();
        assertEquals("Agence Paris Est", agences.getMyAgence().getNom());
        agences.close();
        // The import also sets the time zone and the agency phone number held by Parameters.
        assertEquals(TestHost.ZONE.getID(), DateUtility.getTimeZone().getID());
        assertEquals("0145678900", Parameters.getInstance().getNumTelAgence());

        ClassParametersDisplayFunctionsDataSource functions = new ClassParametersDisplayFunctionsDataSource();
        functions.open();
        List<String> tiles = new ArrayList<>();
        for (ClassParametersDisplayFunction f : functions.getSixFirstHomeFunctionsListVisible()) tiles.add(f.getFunctionName());
        // Six tiles in this order after the import, whereas the fresh-install test expects four
        // default tiles.
        assertEquals("[planning, beneficiaire, communication, message, urgence, rappel]", tiles.toString());
        functions.close();
    }

    /** A realised visit is imported with its complement (valFloat null) and its task links. */
    @Test
    public void realisedVisitImportedWithComplementAndTasks() {
        TestHost.enrol();
        TestHost.importFixture("base");
        // The document adds complement 64 and a realised visit that uses it; valFloat is null to
        // check that a null number in a complement is accepted.
        JsonRecup.recupAll("{\"COMPLEMENT\": [{\"id\": 64, \"type\": 6, \"typePlanning\": 0, \"libelle\": \"Observation\", \"estSupprime\": 0}],"
                + " \"PLANNING_REALISE\": [{\"clePlanPlanningAppliExt\": \"R-0101\", \"clePlanPrevi\": 5001, \"typePlanning\": 0,"
                + " \"cleUsager\": \"U000101\", \"idUsagerServeur\": 101, \"cleSalarie\": \"SAL0042\", \"idSalarieServeur\": 4201,"
                + " \"dateDeb\": \"20240105 08:00:00\", \"dateFin\": \"20240105 09:00:00\","
                + " \"listeComplements\": [{\"complementId\": 64, \"valString\": \"Bon moral\", \"valFloat\": null}],"
                + " \"listeCleTaches\": [801, 802]}]}", TestHost.app());

        ClassFicheMissionNatureAideDataSource taches = new ClassFicheMissionNatureAideDataSource();
        taches.open();
        // Task keys 801 and 802 come back in order under the visit's external key R-0101.
        assertEquals("[801, 802]", taches.getAllTachesRealises("R-0101").toString());
        taches.close();
        ClassPlanningDataSource plannings = new ClassPlanningDataSource();
        plannings.open();
        assertEquals("Bon moral", plannings.getComplementPlanningAsByPlanningKeyAndComplementKey(64, "R-0101").getValString());
        assertEquals(5001L, plannings.getPlanningByClePlanningAppliExt("R-0101").getClePlanPrevi());
        plannings.close();
    }

    /** A malformed document or section is refused with the text the NACK carries, and nothing of it is kept. */
    @Test
    public void malformedDocumentIsRefused() {
        // An unterminated document fails as a whole: exactly one return, marked not OK, carrying
        // the message of the NACK.
        List<JsonImportReturn> outer = JsonRecup.recupAll("{\"USAGER\": [", TestHost.app());
        assertEquals(1, outer.size());
        assertFalse(outer.get(0).getEtat());
        assertEquals("Json zip mal forme", outer.get(0).getMessage());

        List<String> refused = new ArrayList<>();
        // All four sections are malformed, and each one yields its own failed return. The refusals
        // come in processing order rather than document order: Parametres comes first although
        // PARAMS_AGENCE is the second key in the document.
        for (JsonImportReturn r : JsonRecup.recupAll("{\"USAGER\": [{\"cleUsager\": \"U9\", \"nom\": \"Sans prénom\"}],"
                + " \"PARAMS_AGENCE\": \"pas un objet\", \"MESSAGE\": [{\"corpsMessage\": \"x\"}], \"GROUPCHANGE\": \"oui\"}", TestHost.app())) {
            if (!r.getEtat()) refused.add(r.getMessage());
        }
        assertEquals("[Erreur json Parametres, Exception sur recupUsager, Json Message Exception, Exception sur groupChange]",
                refused.toString());
        ClassUsagerDataSource usagers = new ClassUsagerDataSource();
        usagers.open();
        // The refused USAGER section leaves no row behind.
        assertNull(usagers.getUsagerByCleUsager("U9"));
        usagers.close();
    }

    /** Old rows go, recent ones stay: plannings and messages older than the kept months. */
    @Test
    public void purgeKeepsRecentRows() {
        TestHost.enrol();
        TestHost.importFixture("base");
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Rows dated years back sit next to the fixture's current rows, so each purge has exactly
        // one old row to remove.
        db.execSQL("insert into plan_previ (ClePlanPrevi, CleSalarie, DateDeb, DateFin) values (4001, 'SAL0042', '20200106 08:00', '20200106 09:00')");
        db.execSQL("insert into message (CleMessageWs, CleSalarie, CorpsMessage, DateDepotWs) values ('8001', 'SAL0042', 'Ancien', '20200106 08:00')");
        DatabaseManager.getInstance().closeDatabase();

        ClassPlanPreviDataSource plans = new ClassPlanPreviDataSource();
        plans.open();
        // The count of deleted rows is returned: only 4001 goes, while fixture visit 5001 stays
        // readable.
        assertEquals(1, plans.purgePlanPrevi(3));
        assertNull(plans.getPlanPrevi(4001L));
        assertEquals("Aide à domicile", plans.getPlanPrevi(5001L).getTypeIntervention());
        plans.close();
        ClassMessageDataSource messages = new ClassMessageDataSource();
        messages.open();
        assertEquals(1, messages.purgeMessages(3));
        // The fixture's recent messages keep the agency as the single sender.
        assertEquals(1, messages.getAllExpediteur(TestHost.app()).size()); // the agency's recent messages stay
        messages.close();
    }

    /** Complements marked deleted are purged by cleanComplements; the others stay. */
    @Test
    public void cleanComplementsPurgesTheDeletedOnes() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // One complement is marked deleted (estSupprime 1) and one is live, and the check below
        // expects only the live one to remain.
        db.execSQL("insert into complement (id, type, typePlanning, libelle, estSupprime) values (70, 6, 0, 'Ancien', 1), (71, 6, 0, 'Actuel', 0)");
        ClassComplementDataSource complements = new ClassComplementDataSource();
        complements.open();
        complements.cleanComplements(7);
        complements.close();
        // group_concat over both ids returns just "Actuel" once 70 is gone.
        Cursor c = db.rawQuery("select group_concat(libelle) from complement where id in (70, 71)", null);
        c.moveToFirst();
        assertEquals("Actuel", c.getString(0));
        c.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /** Care values are stored encrypted with the beneficiary key: readable with it, not with another. */
    @Test
    public void encryptedValuesRoundTripWithTheRightKeyOnly() {
        TestHost.importFixture("base");
        ClassConstanteValeur value = new ClassConstanteValeur();
        value.setIdConstante(1);
        value.setValeur("12.5");
        value.setCommentaire("À jeun");
        value.setCleUsager("U000101");
        value.setIdUsagerServeur(101L);
        value.setDateCreation(DateUtility.getNowTimestamp());
        ClassConstanteValeurDataSource values = new ClassConstanteValeurDataSource();
        values.open();
        // Inserting and reading through the data source encrypts and decrypts the comment without
        // the caller seeing it.
        long id = values.insert(value);
        assertEquals("À jeun", values.getConstanteValeurFromId(id).getCommentaire());
        values.close();

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Raw SQL bypasses the data source, so the text actually stored can be compared with the
        // plain comment.
        Cursor c = db.rawQuery("select commentaire from constante_valeur where id = ?", new String[]{String.valueOf(id)});
        c.moveToFirst();
        String stored = c.getString(0);
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        assertNotEquals("À jeun", stored);
        // The beneficiary key U000101 decrypts the value, while another beneficiary's key gives
        // null rather than garbled text.
        assertEquals("À jeun", StringUtility.aesDecryptData("U000101", stored));
        assertNull(StringUtility.aesDecryptData("U000102", stored));
    }

    /** Rules of a fresh install: settings password, default home positions, enrolment kept across a restart. */
    @Test
    public void freshInstallRulesAndEnrolmentSurviveRestart() {
        ClassLoginsDataSource logins = new ClassLoginsDataSource(TestHost.app());
        logins.open();
        // Before any enrolment the settings password is accepted and any other code is refused.
        assertTrue(logins.Authenticate("1612012"));
        assertFalse(logins.Authenticate("0000"));
        logins.close();

        ClassParametersDisplayFunctionsDataSource functions = new ClassParametersDisplayFunctionsDataSource();
        functions.open();
        List<String> tiles = new ArrayList<>();
        for (ClassParametersDisplayFunction f : functions.getSixFirstHomeFunctionsListVisible()) tiles.add(f.getFunctionName());
        assertEquals("[message, rappel, beneficiaire, planning]", tiles.toString());
        functions.close();

        Parameters before = Parameters.getInstance();
        assertFalse(before.isRegistered());
        assertEquals(2, before.getStatusOnServer());
        TestHost.enrol();
        // The step is set on the instance taken before the reset and read back after it, so it
        // must be persisted and not only held in memory.
        before.setMqttRegistrationStep(ClassParameters.RegistrationMqttStep.FAILED);
        TestHost.reset(); // process restart: same files, new singletons
        Parameters after = Parameters.getInstance();
        assertTrue(after.isRegistered());
        assertEquals(TestHost.EMPLOYEE_KEY, after.getIdentifier());
        assertEquals(ClassParameters.TELEPHONE_STATUS_PARAMETRE, after.getStatusTelephone());
        assertEquals(ClassParameters.RegistrationMqttStep.FAILED, after.getMqttRegistrationStep());
        // The client handle is read back after the restart, so it must be rebuilt from the
        // enrolment data stored before it.
        assertEquals("AG075_SAL0042_4242", after.getMqttClientHandle());
    }
}
