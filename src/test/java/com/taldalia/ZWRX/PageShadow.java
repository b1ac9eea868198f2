/*
 * Both overrides still call the ShadowWebView versions after their own step. getLastLoadedUrl and
 * getLastEvaluatedJavascript therefore keep working alongside the full script list.
 */
package com.taldalia.ZWRX;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Test shadow of WebView: every page that is loaded reaches WebViewClient.onPageFinished, as on a
 * device, and every script the app sends to the page is kept in order.
 */
@Implements(WebView.class)
public class PageShadow extends ShadowWebView {
    /**
     * There is one list per web view, since each view has its own shadow. It records only
     * evaluateJavascript scripts, not javascript: URLs passed to loadUrl.
     */
    public final List<String> scripts = new ArrayList<>();

    @Implementation
    protected void loadUrl(String url) {
        // Firing the finish callbacks here lets the app run its page-ready work, such as the
        // complete callback after open, without a real page load.
        performSuccessfulPageLoadClientCallbacks();
        super.loadUrl(url);
    }

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        scripts.add(script);
        super.evaluateJavascript(script, callback);
    }
}
