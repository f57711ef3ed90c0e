/*
 * Runs one zip sync from end to end. setUp writes two files into a temporary folder: a zip holding
 * the base fixture and a plain JSON file that cannot be parsed. It then starts the backend on that
 * folder and enrols the phone. The test schedules the zip-list job in update mode and waits for
 * the backend to record its replies. It then checks that base was acked, broken was nacked with
 * its error text, and the imported user exists. It also checks that no zip is left to download and
 * that the download job left the job table.
 */
package com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService;

import static com.obtabex.etchetag.ServicesAndReceivers.SyncDb.number;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.obtabex.etchetag.DeviceRuntime;
import com.obtabex.etchetag.TestHost;
import com.obtabex.etchetag.Model.ClassJob;
import com.obtabex.etchetag.Model.ClassUsagerDataSource;
import com.obtabex.etchetag.Model.ClassZipDataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stub.backend.Backend;

/** Zip list (job 1), download + JsonRecup import + ack/nack (job 3), through the job scheduler. */
@RunWith(RobolectricTestRunner.class)
public class BackendZipSyncTest {

    @Rule
    public final TestRule host = TestHost.rule();
    @Rule
    public final TemporaryFolder data = new TemporaryFolder();

    private Backend backend;
    private DeviceRuntime device;

    @Before
    public void setUp() throws Exception {
        // a zipped document and a plain one the import refuses
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(data.getRoot(), "base.zip")))) {
            // The base fixture's text, encoded as UTF-8, is the single entry of base.zip.
            zip.putNextEntry(new ZipEntry("base.json"));
            zip.write(TestHost.fixtureText("base").getBytes(StandardCharsets.UTF_8));
        }
        // The array is left open, so this JSON cannot parse; the test expects a nack for broken
        // carrying the message Json zip mal forme.
        Files.write(new File(data.getRoot(), "broken.json").toPath(), "{\"USAGER\": [".getBytes(StandardCharsets.UTF_8));
        // Both files are written before the backend starts on the folder.
        backend = Backend.start(data.getRoot());
        device = new DeviceRuntime();

        // The phone is enrolled against this backend before any job is scheduled.
        TestHost.enrol(backend, null);
    }

    @After
    public void tearDown() {
        device.stop();
        backend.stop();
    }

    @Test
    public void listDownloadImportThenAckOrNack() {
        // as the MQTT sync message does
        JobSchedulerService.schedule(new ClassJob(ClassJob.JOB_TYPE_REQUEST_ZIP, false, 1),
                JobSchedulerService.SCHEDULE_MODE_UPDATE, TestHost.app());

        // Waits up to 90000 ms for the nack of broken. The next line expects base already in the
        // ack list, so the test relies on base being acked no later than broken is nacked.
        assertTrue(device.runUntil(() -> backend.nacked(TestHost.ACK_ID).containsKey("broken"), 90000));
        assertEquals(Arrays.asList("base"), backend.acked(TestHost.ACK_ID));
        // The reply text ends in a newline and must match exactly.
        assertEquals("Json zip mal forme\n", backend.nacked(TestHost.ACK_ID).get("broken"));

        ClassUsagerDataSource usagers = new ClassUsagerDataSource();
        usagers.open();
        assertNotNull(usagers.getUsagerByCleUsager("U000101"));
        usagers.close();
        ClassZipDataSource zips = new ClassZipDataSource();
        zips.open();
        // Zero means no zip is left waiting for download after the run.
        assertEquals(0, zips.getZipToDownloadCount());
        zips.close();
        // the download job ended done: the scheduler removed it from the job table
        assertTrue(device.jobsEnded(30000));
        // Read only after jobsEnded has waited for the scheduler to finish, so a download job
        // still running is not counted.
        assertEquals(0, number("SELECT count(*) FROM job WHERE job_type = ?", ClassJob.JOB_TYPE_JSON_DOWNLOAD));
    }
}
