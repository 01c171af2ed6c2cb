/*
 * Checks that the application's onCreate initialises the game SDK, whose stub prints
 * onInitCompleted to standard output, and that onTerminate is passed on to that SDK, which logs
 * the package name under the tag HyDJ.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HyApplicationTest {

    @Test
    public void startInitsTheSdkAndTerminateReachesIt() {
        HyApplication app = (HyApplication) RuntimeEnvironment.getApplication();

        PrintStream out = System.out;
        // System.out is redirected only around onCreate and put back in finally, so the output
        // stays captured and restored even if onCreate throws.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            app.onCreate();
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("onInitCompleted"));

        app.onTerminate();
        // The newest log item is checked, so earlier HyDJ lines from init do not get in the way.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("HyDJ");
        assertEquals("onTerminate com.galtedor.mergeplane.mi", logs.get(logs.size() - 1).msg);
    }
}
