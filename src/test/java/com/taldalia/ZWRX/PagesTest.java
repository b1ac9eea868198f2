/*
 * Drives the page stack through the appSystem bridge. open pushes a new web view, close pops back
 * and sends onResume to the page below, and redirect replaces the top page. It also checks page
 * ids and messages, the back key with and without a page handler, and how remote links are split
 * between the view and the browser.
 */
package com.taldalia.ZWRX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebViewClient;

import com.fs.AppActivity.AppKeyEvent;
import com.fs.AppActivity.AppWebView;
import com.fs.BasePlugin.appSystem;

import org.junit.Test;

/** Pages, page messages and ids, the back-key handler. */
public class PagesTest extends AppTestBase {
    private appSystem pages() {
        return (appSystem) bridge("appSystem");
    }

    private boolean back() {
        // The return value tells whether the activity consumed the back key. The idle that follows
        // runs the close or handler call it posts.
        boolean handled = activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        return handled;
    }

    @Test
    public void openCloseRedirectReload() {
        AppWebView first = activity.getCurrentWebView();
        // The options give the new view an id and name a callback that runs once the page
        // finishes. The relative path resolves under the bundled www assets.
        pages().open("page2.html", "{\"id\":\"p2\",\"complete\":\"opened\"}");
        idle();
        AppWebView second = activity.getCurrentWebView();
        assertNotSame(first, second);
        assertEquals("file:///android_asset/www/page2.html", shadowOf(second).getLastLoadedUrl());
        assertEquals("p2", second.getID());
        assertTrue(scripts(second).contains("opened();"));

        pages().close();
        idle();
        assertSame(first, activity.getCurrentWebView());
        // Returning to a page reports onResume through a jQuery trigger with null data.
        assertEquals("$(document).trigger('onResume',null);", shadowOf(first).getLastEvaluatedJavascript());

        pages().open("a.html", "{}");
        idle();
        // redirect replaces only the top page, so first stays its parent.
        pages().redirect("b.html", "{}");
        idle();
        assertSame(first, activity.getParentWebView());
        assertEquals("file:///android_asset/www/b.html", shadowOf(activity.getCurrentWebView()).getLastLoadedUrl());

        // closeAndRedirect leaves a single view loaded with c.html and no parent, and first is
        // destroyed rather than reused.
        pages().closeAndRedirect("c.html", "{}");
        idle();
        assertFalse(activity.haveParentWebView());
        AppWebView only = activity.getCurrentWebView();
        assertEquals("file:///android_asset/www/c.html", shadowOf(only).getLastLoadedUrl());
        assertTrue(shadowOf(first).wasDestroyCalled());

        pages().reload();
        idle();
        assertEquals(1, shadowOf(only).getReloadInvocations());
    }

    @Test
    public void idsAndMessages() {
        pages().setID("home");
        assertEquals("home", pages().getID());
        pages().open("page2.html", "{\"id\":\"p2\"}");
        idle();
        AppWebView first = activity.getWebView(0);
        AppWebView second = activity.getCurrentWebView();

        // sendMsg triggers the event on the top page with evaluateJavascript. The data goes in
        // unquoted, as a script value.
        pages().sendMsg("ping", "{\"a\":1}");
        idle();
        assertEquals("$(document).trigger('ping',{\"a\":1});", shadowOf(second).getLastEvaluatedJavascript());

        // sendMsgTo finds the page by id and delivers through a javascript: URL. That URL replaces
        // first's last loaded URL, while second's stays page2.html.
        pages().sendMsgTo("home", "hello", "1");
        idle();
        assertEquals("javascript:$(document).trigger('hello',1);", shadowOf(first).getLastLoadedUrl());
        assertEquals("file:///android_asset/www/page2.html", shadowOf(second).getLastLoadedUrl());

        // Indexes count from the bottom of the stack: 0 is the first page and 1 is the one opened
        // over it.
        activity.sendMsgToIndex(1, "hi", "2");
        idle();
        assertEquals("javascript:$(document).trigger('hi',2);", shadowOf(second).getLastLoadedUrl());
        assertSame(second, activity.getAppViewByID("p2"));
        activity.closeAppViewByID("p2");
        idle();
        assertSame(first, activity.getCurrentWebView());
    }

    @Test
    public void backKeyCallsPageHandlerElseClosesChild() {
        AppWebView first = activity.getCurrentWebView();
        pages().open("page2.html", "{}");
        idle();
        AppWebView second = activity.getCurrentWebView();
        ((AppKeyEvent) bridge("KeyEvent")).onBack("goBack");
        assertTrue(back());
        assertSame(second, activity.getCurrentWebView());
        assertEquals("goBack();", shadowOf(second).getLastEvaluatedJavascript());

        // page3 registered no handler, so back closes it; handlers belong to the page that set
        // them.
        pages().open("page3.html", "{}");
        idle();
        assertTrue(back());
        assertSame(second, activity.getCurrentWebView());
        assertEquals("$(document).trigger('onResume',null);", shadowOf(second).getLastEvaluatedJavascript());
        assertSame(first, activity.getParentWebView());
    }

    @Test
    public void remotePagesOpenAndOtherSitesGoToBrowser() {
        pages().open("https://example.com/a.html", "{}");
        idle();
        AppWebView remote = activity.getCurrentWebView();
        assertEquals("https://example.com/a.html", shadowOf(remote).getLastLoadedUrl());

        WebViewClient client = shadowOf(remote).getWebViewClient();
        // A link to the page's own host loads in the same view. Another host goes to the browser
        // through an intent carrying the URL, and the view keeps its last URL.
        client.shouldOverrideUrlLoading(remote, "https://example.com/b.html");
        assertEquals("https://example.com/b.html", shadowOf(remote).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(remote, "https://other.example.org/");
        assertEquals("https://example.com/b.html", shadowOf(remote).getLastLoadedUrl());
        assertEquals("https://other.example.org/", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
