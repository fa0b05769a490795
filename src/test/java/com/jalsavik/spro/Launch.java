/*
 * Starts MainActivity, runs its pending main-thread work, and prints the loaded URL and the values
 * XCHost gives the page, without asserting anything.
 */
package com.jalsavik.spro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.zallelix.xcahost.webview.WebAppInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric and prints what the web app gets: `mvn -q test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
    @Test
    public void launch()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Runs posted startup work so the page load and layout are done before the values are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = activity.findViewById(R.id.web_view);
        // The object the activity registered with the WebView under the name XCHost.
        WebAppInterface xcHost = (WebAppInterface)shadowOf(webView).getJavascriptInterface("XCHost");
        System.out.println("loaded: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("XCHost: width " + xcHost.getWidth() + ", height " + xcHost.getHeight()
                + ", scale " + xcHost.getScale() + ", language " + xcHost.getLanguage());
    }
}
