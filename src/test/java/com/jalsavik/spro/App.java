package com.jalsavik.spro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.zallelix.xcahost.webview.WebAppInterface;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts MainActivity as the app does and talks to it as the web app does, through XCHost.
 */
final class App
{
    static MainActivity start()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what the start posted, so the first call finds a settled activity.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static WebAppInterface xcHost(MainActivity activity)
    {
        // The object registered under the name the web app uses.
        return (WebAppInterface)shadowOf(webView(activity)).getJavascriptInterface("XCHost");
    }

    /**
     * Calls a module function and returns the last URL the WebView loaded once the main thread is
     * idle: the javascript: URL of the answer, if one came.
     */
    static String call(MainActivity activity, String module, String fncName, String params, int callback)
    {
        xcHost(activity).callHostFunc(module, fncName, params, callback);
        // callHostFunc only posts; idling runs the module function and the answer it posts.
        ShadowLooper.idleMainLooper();
        // If no answer came, this is the URL loaded before.
        return lastUrl(activity);
    }

    /**
     * Runs the main thread's tasks one by one and returns each javascript: URL the WebView loads.
     */
    static List<String> answers(MainActivity activity)
    {
        List<String> urls = new ArrayList<String>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!looper.isIdle())
        {
            looper.runOneTask();
            String url = lastUrl(activity);
            // The last URL stays the same across tasks that load nothing, so repeats in a row
            // count as one answer.
            if( url.startsWith("javascript:") && (urls.isEmpty() || !url.equals(urls.get(urls.size() - 1))) )
            {
                urls.add(url);
            }
        }
        return urls;
    }

    static String lastUrl(MainActivity activity)
    {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    private static WebView webView(MainActivity activity)
    {
        return activity.findViewById(R.id.web_view);
    }
}
