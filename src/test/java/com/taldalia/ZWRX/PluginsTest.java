/*
 * Covers the bridges that route page calls to PluginInterface objects by name, appSystem's loading
 * of classes and invoking of methods by name, and Task. Task runs a body on a background thread
 * and its callbacks on the UI thread.
 */
package com.taldalia.ZWRX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fs.BasePlugin.appSystem;
import com.fs.PluginManager.ActionCall;
import com.fs.PluginManager.PluginManager;
import com.fs.Task.Task;
import com.fs.Task.TaskInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.HashMap;

import org.junit.Test;

/** Native actions, client plugins, Java classes by name, background tasks. */
public class PluginsTest extends AppTestBase {
    @Test
    public void nativeActionsReachClientPlugin() {
        // A plugin added on the activity's manager is reached through the action bridge, which
        // goes through MainActivity's onJsAction. The async result is sent as got('...').
        activity.getPluginManager().addPlugin("echo", new EchoPlugin());
        ActionCall action = (ActionCall) bridge("action");
        assertEquals("echo:hi", action.action("echo", "hi"));
        action.actionAsync("echo", "there", "got");
        idle();
        assertEquals("got('async:there');", shadowOf(activity.getCurrentWebView()).getLastEvaluatedJavascript());
    }

    @Test
    public void clientPluginsInstallRunAndRemove() {
        PluginManager plugins = (PluginManager) bridge("plugin");
        // installPlugin creates the plugin from its class name. It returns false, registering
        // nothing, for a missing class or one that is not a PluginInterface.
        assertTrue(plugins.installPlugin("echo", EchoPlugin.class.getName()));
        assertEquals("echo:x", plugins.exec("echo", "x"));
        plugins.execAsync("echo", "y", "cb");
        idle();
        assertEquals("cb('async:y');", shadowOf(activity.getCurrentWebView()).getLastEvaluatedJavascript());
        assertFalse(plugins.installPlugin("gone", "com.taldalia.ZWRX.NoSuchPlugin"));
        assertFalse(plugins.installPlugin("text", "java.lang.String"));
        assertNull(plugins.getPlugin("text"));

        plugins.removePlugin("echo");
        assertNull(plugins.getPlugin("echo"));
        plugins.installPlugin("a", EchoPlugin.class.getName());
        plugins.installPlugin("b", EchoPlugin.class.getName());
        // removeAll drops every registered plugin at once.
        plugins.removeAll();
        assertNull(plugins.getPlugin("a"));
        assertNull(plugins.getPlugin("b"));
    }

    @Test
    public void javaClassesByName() {
        appSystem app = (appSystem) bridge("appSystem");
        // loadClass returns a new instance of the named class, or null when it cannot be found.
        Object echo = app.loadClass(EchoPlugin.class.getName());
        assertTrue(echo instanceof EchoPlugin);
        assertNull(app.loadClass("com.taldalia.ZWRX.NoSuchClass"));
        assertEquals("echo:k", app.doInvoke(echo, "exec", "k"));
        // An unknown method name yields null rather than an exception.
        assertNull(app.doInvoke(echo, "noSuchMethod"));
        // only the app's own classes: not the platform's
        assertNull(app.loadClass("java.util.HashMap"));
        // The same limit applies to doInvoke: a platform object is refused with null.
        assertNull(app.doInvoke(new HashMap<String, String>(), "put", "k", "v"));
    }

    /** A task that notes where each of its steps ran. */
    private static class Steps implements TaskInterface {
        final List<String> steps = Collections.synchronizedList(new ArrayList<String>());
        final Task task = new Task();

        private String where() {
            return Looper.getMainLooper().isCurrentThread() ? "@ui" : "@bg";
        }

        @Override
        public Object taskBody(Object[] args) throws Exception {
            steps.add("body:" + args[0] + where());
            // The value that reaches onError prints as "broken", the exception's message.
            if (args[0].equals("bad")) {
                throw new Exception("broken");
            }
            if (args[0].equals("slow")) {
                // The long sleep keeps the body running so that cancel arrives while it is still
                // busy.
                Thread.sleep(20000);
            }
            // update is expected to reach onUpdate on the UI thread before onFinish runs.
            task.update("half");
            return "done";
        }

        @Override
        public void onFinish(Object result) {
            steps.add("finish:" + result + where());
        }

        @Override
        public void onUpdate(Object[] args) {
            steps.add("update:" + args[0] + where());
        }

        @Override
        public void onCancel() {
            steps.add("cancel");
        }

        @Override
        public void onError(Object error) {
            steps.add("error:" + error + where());
        }
    }

    @Test
    public void backgroundTaskSteps() throws InterruptedException {
        Steps good = new Steps();
        good.task.exec(good, "x");
        // await stops only on a non-null result, so the predicate maps false to null.
        await(() -> good.steps.contains("finish:done@ui") ? true : null);
        assertEquals(List.of("body:x@bg", "update:half@ui", "finish:done@ui"), good.steps);

        Steps bad = new Steps();
        bad.task.exec(bad, "bad");
        await(() -> bad.steps.size() == 2 ? true : null);
        assertEquals(List.of("body:bad@bg", "error:broken@ui"), bad.steps);
    }

    @Test
    public void cancelledTaskStopsAndCallsOnCancel() throws InterruptedException {
        Steps slow = new Steps();
        slow.task.exec(slow, "slow");
        await(() -> slow.steps.isEmpty() ? null : true);
        // cancel may throw. The test accepts either outcome but requires the message "cancel" if
        // it does.
        try {
            slow.task.cancel();
        } catch (Exception e) {
            assertEquals("cancel", e.getMessage());
        }
        await(() -> slow.steps.size() == 2 ? true : null);
        // After cancel neither update nor finish runs; only the body and cancel steps appear.
        assertEquals(List.of("body:slow@bg", "cancel"), slow.steps);
    }
}
