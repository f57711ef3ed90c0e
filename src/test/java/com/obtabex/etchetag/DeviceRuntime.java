package com.obtabex.etchetag;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.obtabex.etchetag.Model.ClassJob;
import com.obtabex.etchetag.Mqtt.MQTTConnectionService;
import com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService.JobSchedulerService;
import com.obtabex.etchetag.ServicesAndReceivers.SyncDb;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * What Android does between the app's parts and Robolectric leaves to a test: the services the app
 * starts get created and their onStartCommand (JobSchedulerService, MQTTConnectionService and
 * Paho's MqttService by default), Paho's MqttService is bound for MqttAndroidClient, and the main
 * looper turns while the app's AsyncTasks and MQTT threads work. Test helper (backend helper).
 * <pre>
 * DeviceRuntime device = new DeviceRuntime();
 * ... click / start a job ...
 * assertTrue(device.runUntil(() -> condition, 20000));
 * device.stop();   // in an @After (before stopping the backend)
 * </pre>
 */
public final class DeviceRuntime {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final Set<String> delivered = new HashSet<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<Intent> waiting = new ArrayList<>();
    private int startId;
    private boolean stopping;

    public DeviceRuntime() {
        this(JobSchedulerService.class, MQTTConnectionService.class, MqttService.class);
    }

    /** Only the services of these classes are run; other started services are left aside. */
    @SafeVarargs
    public DeviceRuntime(Class<? extends Service>... runServices) {
        for (Class<? extends Service> c : runServices) {
            delivered.add(c.getName());
        }
        if (delivered.contains(MqttService.class.getName())) {
            MqttService mqttService = service(MqttService.class);
            Intent bind = new Intent().setClassName(app, MqttService.class.getName());
            shadowApp.setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName(app, MqttService.class), mqttService.onBind(bind));
        }
    }

    /** The running instance of a service (created when needed). */
    @SuppressWarnings("unchecked")
    public synchronized <T extends Service> T service(Class<T> serviceClass) {
        ServiceController<? extends Service> c = services.get(serviceClass.getName());
        if (c == null) {
            c = Robolectric.buildService(serviceClass).create();
            services.put(serviceClass.getName(), c);
        }
        return (T) c.get();
    }

    /**
     * Turns the main looper once and hands the started services their intents. A job scheduled
     * while one of its type runs is skipped by the scheduler and left to its periodic run; here it
     * is handed on once that job has ended, as that run would. The upload job sends the rows queued
     * before the second in which it reads the queue (upload.date_maj, in seconds); a row queued in
     * that same second is also left to the periodic run, so here the upload job is handed on in the
     * next second.
     */
    public void step() {
        ShadowLooper.idleMainLooper();
        List<Intent> intents = new ArrayList<>(waiting);
        waiting.clear();
        for (int i = 0; ; i++) {
            Intent intent = i < intents.size() ? intents.get(i) : shadowApp.getNextStartedService();
            if (intent == null) {
                break;
            }
            ComponentName component = intent.getComponent();
            if (stopping || component == null || !delivered.contains(component.getClassName())) {
                continue;
            }
            ClassJob job = scheduled(intent);
            if (job != null && runningJobs().get(job.getJobType()) != null) {
                waiting.add(intent);
                continue;
            }
            if (job != null && job.getJobType() == ClassJob.JOB_TYPE_JSON_UPLOAD
                    && SyncDb.number("SELECT count(*) FROM upload WHERE send_retry = 0 AND date_maj >= strftime('%Y%m%d %H:%M:%S', 'now')") > 0) {
                try {
                    Thread.sleep(1000 - System.currentTimeMillis() % 1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> c = (Class<? extends Service>) Class.forName(component.getClassName());
                service(c);
                ServiceController<? extends Service> controller = services.get(c.getName());
                controller.withIntent(intent).startCommand(0, ++startId);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** The job an ACTION_SCHEDULE intent of the scheduler carries, else null. */
    private static ClassJob scheduled(Intent intent) {
        return JobSchedulerService.ACTION_SCHEDULE.equals(intent.getAction()) ? (ClassJob) intent.getSerializableExtra("JOB") : null;
    }

    /** The scheduler's jobs under way, by type. */
    private SparseArray<?> runningJobs() {
        return ReflectionHelpers.getField(service(JobSchedulerService.class), "runningJobs");
    }

    /** Steps until the condition holds (true) or the time is out (false). */
    public boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /**
     * Steps until no job of JobSchedulerService runs: the ones started have ended and reported back,
     * and the jobs they scheduled in turn have ended too.
     */
    public boolean jobsEnded(long timeoutMs) {
        return runUntil(() -> runningJobs().size() == 0, timeoutMs);
    }

    /** Steps until the AsyncTasks already queued have ended and reported back. */
    public boolean drain(long timeoutMs) {
        step();
        CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        boolean done = runUntil(() -> drained.getCount() == 0, timeoutMs);
        step();
        return done;
    }

    /** Lets the AsyncTasks already queued end (no new service start), disconnects MQTT, destroys the services. */
    public void stop() {
        stopping = true;
        drain(60000);
        MQTTConnectionService mqtt = MQTTConnectionService.getInstance();
        if (mqtt != null && mqtt.getConection() != null && mqtt.getConection().getClient() != null) {
            try {
                mqtt.getConection().getClient().setCallback(null);
                mqtt.getConection().getClient().unregisterResources();
                mqtt.getConection().getClient().disconnect();
            } catch (Exception e) {
                // already gone
            }
        }
        for (String name : Arrays.asList(MQTTConnectionService.class.getName(), JobSchedulerService.class.getName(),
                MqttService.class.getName())) {
            ServiceController<? extends Service> c = services.remove(name);
            if (c != null) {
                try {
                    c.destroy();
                } catch (RuntimeException e) {
                    // a service that did not start cleanly
                }
            }
        }
        for (ServiceController<? extends Service> c : services.values()) {
            try {
                c.destroy();
            } catch (RuntimeException e) {
                // idem
            }
        }
        services.clear();
        ShadowLooper.idleMainLooper();
    }
}
