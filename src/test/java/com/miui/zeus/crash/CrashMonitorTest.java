/*
 * Tests the crash monitor end to end: a fresh monitor is built per simulated process, fed a crash
 * directly through uncaughtException, and checked on its count, on the files under crash/recorder
 * and on the handler it passes the crash on to. A second monitor's init then stands for the next
 * start, which reports saved crashes through the analytics client and deletes them. Each test
 * swaps the JVM-wide default handler in setUp and restores it in tearDown, so handedOn only ever
 * holds crashes from the current test.
 */
package com.miui.zeus.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galtedor.adsdk.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import analytics.client.api.EventManager;

@RunWith(RobolectricTestRunner.class)
public class CrashMonitorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every throwable the monitor passes on to the previous default handler, in order; the tests
     * expect this even for crashes the keyword filter rejects.
     */
    private final List<Throwable> handedOn = new ArrayList<>();
    private Thread.UncaughtExceptionHandler original;

    @Before
    public void setUp() {
        // Saved so tearDown can put back the runner's own handler; the recording lambda must be in
        // place before any init so the monitor finds it as the handler to pass crashes on to.
        original = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, tr) -> handedOn.add(tr));
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    /**
     * A monitor as a new process would have it.
     */
    private static CrashMonitor newMonitor() throws Exception {
        // Calls the private no-argument constructor through reflection, so each call yields a new
        // instance with no state in memory, unlike the shared getInstance one; state that survives
        // must come from disk, as after a restart.
        Constructor<CrashMonitor> constructor = CrashMonitor.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private File[] saved() {
        File[] files = new File(app.getFilesDir(), "crash/recorder").listFiles();
        // listFiles gives null while the folder does not exist, so this maps that to an empty
        // array and a test can compare the length to 0 before any crash.
        return files == null ? new File[0] : files;
    }

    @Test
    public void crashIsCountedSavedHandedOnAndReportedAfterTheNextInit() throws Exception {
        CrashMonitor monitor = newMonitor().addKeyword("Boom").setDebug(true);
        monitor.init(app, "ads");
        RuntimeException crash = new RuntimeException("Boom");
        // The message "Boom" matches the keyword, so this crash is counted, saved as one file and
        // handed on unchanged.
        monitor.uncaughtException(Thread.currentThread(), crash);
        assertEquals(1, monitor.getCrashCount());
        assertEquals(1, saved().length);
        assertEquals(crash, handedOn.get(0));

        // A second monitor's init plays the next process start; the main looper is run for five
        // seconds of fake time, and the test waits until the saved file is gone as the sign that
        // its report was tracked.
        newMonitor().init(app, "ads");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AdServer.await(() -> saved().length == 0);
        List<EventManager.Record> tracked = EventManager.getInstance(app).getTracked();
        // The report is taken as the newest record, since the analytics stub's list is shared
        // across tests.
        EventManager.Record report = tracked.get(tracked.size() - 1);
        assertEquals("systemadsolution_crash com.miui.systemAdSolution", report.tracker + " " + report.appId);
        assertTrue(report.event.getParams().get("exception").contains("Module[ads]"));
        assertTrue(report.event.getParams().get("exception").contains("java.lang.RuntimeException: Boom"));
        assertEquals("ads true", report.event.getParams().get("module_name") + " " + report.event.getParams().get("debug"));
    }

    @Test
    public void keywordsFilterCrashesAndNoKeywordTakesAll() throws Exception {
        CrashMonitor monitor = newMonitor().addKeyword("Boom");
        monitor.init(app, "ads");
        // "other" does not contain the keyword, so nothing is counted or saved, yet the crash is
        // still handed on once.
        monitor.uncaughtException(Thread.currentThread(), new IllegalStateException("other"));
        assertEquals(0, monitor.getCrashCount());
        assertEquals(0, saved().length);
        assertEquals(1, handedOn.size());

        // A monitor with no keyword treats every crash as a match.
        CrashMonitor any = newMonitor();
        any.init(app, "ads");
        any.uncaughtException(Thread.currentThread(), new IllegalStateException("other"));
        assertEquals(1, any.getCrashCount());
    }

    @Test
    public void onlyTheNewestFilesAreKept() throws Exception {
        File dir = new File(app.getFilesDir(), "crash/recorder");
        assertTrue(dir.mkdirs());
        // Makes 32 files named 1000 to 1031 with modification times one second apart, so 1000 is
        // the oldest.
        for (int i = 0; i < 32; i++) {
            File old = new File(dir, String.valueOf(1000 + i));
            assertTrue(old.createNewFile());
            assertTrue(old.setLastModified(1000000L + i * 1000L));
        }
        CrashMonitor monitor = newMonitor();
        monitor.init(app, "ads");
        monitor.uncaughtException(Thread.currentThread(), new IllegalStateException("Boom"));
        // 32 old files plus the new one is 33; only 31 remain, so the two oldest, 1000 and 1001,
        // are deleted and 1002 is the oldest kept.
        assertEquals(31, saved().length);
        assertFalse(new File(dir, "1000").exists() || new File(dir, "1001").exists());
        assertTrue(new File(dir, "1002").exists());
    }

    @Test
    public void crashCountIsKeptAcrossARestartUntilReset() throws Exception {
        CrashMonitor monitor = newMonitor();
        monitor.init(app, "ads");
        monitor.uncaughtException(Thread.currentThread(), new IllegalStateException("Boom"));
        // The count is read back by a fresh instance's init, so it lives on disk; after
        // resetCrashCount the next instance starts from 0.
        CrashMonitor restarted = newMonitor();
        restarted.init(app, "ads");
        assertEquals(1, restarted.getCrashCount());
        restarted.resetCrashCount();
        CrashMonitor again = newMonitor();
        again.init(app, "ads");
        assertEquals(0, again.getCrashCount());
    }

    @Test
    public void initRefusesNoContextOrModule() throws Exception {
        // Both a null context and an empty module name are rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> newMonitor().init(null, "ads"));
        assertThrows(IllegalArgumentException.class, () -> newMonitor().init(app, ""));
    }
}
