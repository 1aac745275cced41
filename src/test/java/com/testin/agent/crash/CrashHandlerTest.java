/*
 * Crashes a new thread and checks both ends of the crash path: the strings in
 * standin.StandIns.crashes() and the throwables that reach a recording default handler. Each start
 * clears CrashHandler's static instance by reflection and sets the recorder as the default handler
 * before the application's onCreate runs, as a new process would. The offline test starts the app
 * twice, so a report kept at the first start can be checked at the second.
 */
package com.testin.agent.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.alterel.activity.StartApp;
import com.testin.agent.data.ReportStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The app's crash reporting: a crash on any thread is posted (or kept until the network is back), then handed on. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    /**
     * What reached the recording default handler, in order of arrival.
     */
    private final List<Throwable> handedOn = new ArrayList<>();
    private Application app;

    /** A new process, with the platform's handler in place. */
    private static void newProcess(Thread.UncaughtExceptionHandler platform) throws Exception {
        // Sets CrashHandler's private static field named instance back to null; the name given
        // here must match that field.
        Field instance = CrashHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Thread.setDefaultUncaughtExceptionHandler(platform);
    }

    private void startApp() throws Exception {
        // The recorder must already be the default handler when onCreate runs.
        newProcess((t, e) -> handedOn.add(e));
        app = RuntimeEnvironment.getApplication();
        app.onCreate();
    }

    @Before
    public void start() throws Exception {
        StartApp.preparePhone();
        startApp();
    }

    @After
    public void end() throws Exception {
        // The default handler and the instance are JVM-wide statics, so they are cleared for later
        // tests.
        newProcess(null);
    }

    private static void crash(String message) throws InterruptedException {
        Thread t = new Thread(() -> { throw new IllegalStateException(message); });
        t.start();
        // The default handler runs on the crashing thread before it ends, so once join returns its
        // work is over; the 10 s limit keeps a handler that blocks from hanging the test.
        t.join(10000);
    }

    private static List<String> posted(String text) {
        // Copies the list, then keeps only the strings that contain text.
        List<String> l = new ArrayList<>(standin.StandIns.crashes());
        l.removeIf(c -> !c.contains(text));
        return l;
    }

    @Test
    public void crashIsPostedThenHandedOnLikeReportedExceptions() throws Exception {
        crash("测试崩溃一");
        List<String> l = posted("测试崩溃一");
        assertEquals(1, l.size());
        assertTrue(l.get(0), l.get(0).startsWith("submore "));
        assertTrue(l.get(0).contains("\"type\":\"submit\""));
        assertEquals("测试崩溃一", handedOn.get(0).getMessage());
        CrashHandler.reportException(new Exception("代理内部错误"));
        assertTrue(posted("代理内部错误").get(0).startsWith("sdkcatch 30000 {"));
    }

    @Test
    public void crashOfflineIsKeptAndSentWithTheNextReport() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        crash("离线崩溃");
        assertEquals(0, posted("离线崩溃").size());
        assertEquals(1, handedOn.size());

        StartApp.preparePhone();
        startApp();
        crash("联网崩溃");
        List<String> l = posted("离线崩溃");
        assertEquals(1, l.size());
        // Both crashes are expected in one posted string, with the new crash's text first.
        assertTrue(l.get(0).indexOf("联网崩溃") < l.get(0).indexOf("离线崩溃"));
        assertNull(new ReportStore(app).loadReport());
        assertEquals(2, handedOn.size());
    }

    @Test
    public void crashInAnotherReportModeIsHandedOnWithoutHanging() throws Exception {
        Bundle meta = new Bundle();
        meta.putInt("TESTIN_REPORT_MODE", 2);
        // This is set after onCreate has run in start(), so it counts only if the mode is read
        // when the crash is handled.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        crash("其他模式崩溃");
        assertEquals(1, handedOn.size());
        assertEquals(0, posted("其他模式崩溃").size());
    }
}
