/*
 * Base for the Robolectric tests. Each test gets a freshly launched MainActivity, with PageShadow
 * in place of WebView's shadow. The test reaches the app as page scripts do, through the
 * JavaScript interfaces registered on the top web view. Helpers drain the main looper and poll for
 * results that bridge threads deliver as evaluated scripts.
 */
package com.taldalia.ZWRX;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/** Launches MainActivity as Android does and talks to it as a page's script does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public abstract class AppTestBase {
    protected MainActivity activity;

    @Before
    public void launch() {
        activity = launchApp();
    }

    protected static MainActivity launchApp() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return a;
    }

    /** Runs the work the app has posted to the UI thread, delayed work included. */
    protected static void idle() {
        // Idling for two seconds of looper time also runs messages posted with delays up to that
        // long. Timers the app sets at start-up therefore fire before any assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The bridge object that the top page's script reaches under this JS name. */
    protected Object bridge(String name) {
        return shadowOf(activity.getCurrentWebView()).getJavascriptInterface(name);
    }

    protected static List<String> scripts(WebView view) {
        return ((PageShadow) Shadow.extract(view)).scripts;
    }

    /** Waits, running the UI thread's work, until found gives something, and returns it. */
    protected static <T> T await(Supplier<T> found) throws InterruptedException {
        // Bridge threads run on real time while idle only drives the UI thread. The loop therefore
        // retries up to 500 times with a 20 ms real sleep between tries, about ten seconds at
        // most, before failing.
        for (int i = 0; i < 500; i++) {
            idle();
            T t = found.get();
            if (t != null) {
                return t;
            }
            Thread.sleep(20);
        }
        fail("timed out");
        return null;
    }

    /** Waits for a bridge's own thread to send the top page a script containing part. */
    protected String awaitScript(String part) throws InterruptedException {
        return await(() -> scripts(activity.getCurrentWebView()).stream()
                .filter(s -> s.contains(part)).findFirst().orElse(null));
    }
}
