/*
 * Checks MainActivity as the web app sees it. It tests the loaded page and the screen values
 * XCHost reports, and the delayed hiding of the splash view. It also tests the errors for an
 * unknown module or function, and the exit dialog the back key opens. Each test starts its own
 * activity through App.start.
 */
package com.jalsavik.spro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zallelix.xcahost.webview.WebAppInterface;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Test
    public void startLoadsTheWebAppWithTheScreenValues()
    {
        MainActivity activity = App.start();
        WebView webView = activity.findViewById(R.id.web_view);
        WebAppInterface xcHost = App.xcHost(activity);

        assertEquals("file:///android_asset/www/app/index.html", shadowOf(webView).getLastLoadedUrl());
        // XCHost reports the WebView's own size.
        assertEquals(webView.getWidth(), xcHost.getWidth());
        assertEquals(webView.getHeight(), xcHost.getHeight());
        assertEquals(100, xcHost.getScale());
        assertEquals(Locale.getDefault().getLanguage(), xcHost.getLanguage());
    }

    @Test
    public void hideStartscreenHidesTheSplashOneSecondLater()
    {
        MainActivity activity = App.start();
        View splash = activity.findViewById(R.id.splash_view);

        App.call(activity, "system", "hideStartscreen", null, 0);
        // After 900 ms of looper time the splash is still visible; 100 ms more, 1000 ms in all,
        // hides it. So the hide is posted with a delay above 900 ms and at most 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(View.VISIBLE, splash.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, splash.getVisibility());
    }

    @Test
    public void unknownModuleOrFunctionAnswersAnError()
    {
        MainActivity activity = App.start();

        // Only the start of the message is fixed, up to the module name.
        assertTrue(App.call(activity, "noSuchModule", "hideStartscreen", null, 4).startsWith("javascript:xcHostCallback(4, {\"error\":\"unknown module: noSuchModule"));
        // The regex only needs the function name somewhere in the error message.
        assertTrue(App.call(activity, "system", "noSuchFunction", null, 5).matches("javascript:xcHostCallback\\(5, \\{\"error\":\".*noSuchFunction.*\"\\}\\)"));
    }

    @Test
    public void backKeyAsksBeforeExitAndNoKeepsTheAppRunning()
    {
        MainActivity activity = App.start();

        // True means the back key is consumed, not passed on to finish the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.program_exit_dialog_title), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.program_exit_dialog_text), ((TextView)dialog.findViewById(android.R.id.message)).getText().toString());

        // The negative button closes the dialog; idling the looper processes the dismissal before
        // the checks.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }
}
