/*
 * Checks the device-facing bridges. It covers the location bridge's fix, its age limit and its
 * jump to settings, and how the chrome client answers geolocation prompts. It also sends a text
 * through a proxy SMS service registered with Robolectric, and exercises restart, moving to the
 * background and the ready flag.
 */
package com.taldalia.ZWRX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

import com.android.internal.telephony.ISms;
import com.fs.BasePlugin.appSystem;
import com.fs.BasePlugin.fsready;
import com.fs.BasePlugin.location;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowServiceManager;

/** Location, SMS, app lifecycle. */
public class DeviceTest extends AppTestBase {
    @Test
    public void locationFixAgeAndSettings() throws Exception {
        location gps = (location) bridge("androidLocation");
        LocationManager manager = activity.getSystemService(LocationManager.class);
        // With no fix received yet, the bridge answers the string "null" rather than a JSON
        // object.
        assertEquals("null", gps.getLocation(0));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        fix.setTime(System.currentTimeMillis());
        // This moment is taken after the fix's own time. The timestamp check below holds only when
        // the reported time is no earlier than this.
        long before = System.currentTimeMillis();
        shadowOf(manager).simulateLocation(fix);
        idle();
        JSONObject got = new JSONObject(gps.getLocation(0));
        assertEquals("31.25", got.getJSONObject("coords").getString("latitude"));
        assertEquals("121.5", got.getJSONObject("coords").getString("longitude"));
        assertTrue(got.getLong("timestamp") >= before);
        // After 30 ms the stored fix is older than 10 ms. The test expects an argument of 0 to
        // accept a fix of any age and 10 to reject this one with "null".
        Thread.sleep(30);
        assertEquals("null", gps.getLocation(10));

        // While a provider is enabled, openGPSSettings starts nothing. Only with both GPS and
        // network providers off does it start the location source settings screen for a result.
        assertTrue(gps.isOpen());
        gps.openGPSSettings();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertFalse(gps.isOpen());
        gps.openGPSSettings();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // the pages' own geolocation: the app's pages get it, other sites do not
        List<String> granted = new ArrayList<>();
        // Each answer is recorded as origin=allow in call order, so one list shows both decisions.
        GeolocationPermissions.Callback answer = (origin, allow, retain) -> granted.add(origin + "=" + allow);
        WebChromeClient chrome = shadowOf(activity.getCurrentWebView()).getWebChromeClient();
        chrome.onGeolocationPermissionsShowPrompt("file://", answer);
        chrome.onGeolocationPermissionsShowPrompt("https://example.com/", answer);
        assertEquals(List.of("file://=true", "https://example.com/=false"), granted);
    }

    @Test
    public void sendSmsSendsTextToNumber() {
        // the phone's SMS service, which the device has and Robolectric has not
        ISms service = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] {ISms.class},
                (proxy, method, args) -> method.getName().equals("asBinder") ? new Binder()
                        : method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? false : null);
        // Registering under "isms" lets SmsManager.getDefault find a service, so Robolectric's
        // SmsManager shadow can record the destination and text.
        ShadowServiceManager.addBinderService("isms", ISms.class, service);

        ((appSystem) bridge("appSystem")).sendSMS("5550100", "hello there");
        assertEquals("5550100", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("hello there", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }

    @Test
    public void lifecycle() {
        appSystem app = (appSystem) bridge("appSystem");
        app.reStartApp();
        // The restart is only seen after idle, so reStartApp posts its work to the UI thread.
        idle();
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // runToBack starts the home screen through a MAIN intent with the HOME category rather
        // than finishing the activity.
        app.runToBack();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        assertTrue(((fsready) bridge("fsstate")).isReady());
    }
}
