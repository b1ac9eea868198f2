/*
 * Checks a fresh launch: the top page loads index.html from the bundled assets, the portrait
 * request from getScreenInfo takes effect, and every named bridge is registered on the top web
 * view.
 */
package com.taldalia.ZWRX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;

import org.junit.Test;

public class StartTest extends AppTestBase {
    @Test
    public void launchLoadsRootPageAndJoinsBridges() {
        assertEquals("file:///android_asset/www/index.html",
                shadowOf(activity.getCurrentWebView()).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        for (String name : new String[] {"appSystem", "session", "store", "webdb", "ajax", "action",
                "plugin", "update", "fsstate", "KeyEvent", "androidLocation"}) {
            // Passing the name as the message makes a failure name the missing bridge.
            assertNotNull(name, bridge(name));
        }
    }
}
