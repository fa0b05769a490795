/*
 * Drives the barcode scanner module end to end under Robolectric. Each test starts MainActivity,
 * sets whether a camera exists and whether its permission is granted, calls the module through
 * XCHost and checks the javascript: URL of the answer. Robolectric does not start activities for
 * result, so showScanner builds BarcodeScanner from the recorded intent and returnToMain hands its
 * result back. showQrCode feeds a made-up preview frame holding a QR code.
 */
package com.jalsavik.spro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zallelix.xcahost.module.barcodescanner.BarcodeScanner;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BarcodeScannerTest
{
    /**
     * JUnit builds a new instance for each test, so each test gets a fresh MainActivity.
     */
    private MainActivity main = App.start();
    /**
     * The request showScanner recorded; returnToMain answers it.
     */
    private ShadowActivity.IntentForResult started;

    private MainActivity withCamera(boolean camera, boolean granted)
    {
        // The feature flag decides supportScanner; the permission decides whether showScanner
        // opens the scanner.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, camera);
        if( granted )
        {
            // Without a grant the camera permission stays denied.
            shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        return main;
    }

    /** Calls showScanner and starts the activity that it asked for, as the system would. */
    private BarcodeScanner showScanner(String params, int callback)
    {
        App.call(main, "barcodeScanner", "showScanner", params, callback);
        started = shadowOf(main).getNextStartedActivityForResult();
        // Fails if showScanner asked for any other activity.
        assertEquals(BarcodeScanner.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(BarcodeScanner.class, started.intent).setup().get();
    }

    /** Hands the camera's preview callback a frame whose luminance plane holds a QR code of text. */
    private void showQrCode(BarcodeScanner scanner, String text) throws Exception
    {
        // The scanner's camera is private; reflection reaches the instance opened in onResume.
        Field field = BarcodeScanner.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera)field.get(scanner);
        int width = camera.getParameters().getPreviewSize().width;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        // Sized as a YUV 4:2:0 frame, width*height*3/2 bytes; BarcodeScanner reads only the first
        // width*height of them.
        byte[] frame = new byte[width * camera.getParameters().getPreviewSize().height * 3 / 2];
        // All white, so only the code's modules are dark.
        Arrays.fill(frame, (byte)255);
        for (int y = 0; y < 200; y++)
        {
            for (int x = 0; x < 200; x++)
            {
                // Rows of the Y plane are width bytes apart; the 200x200 code sits in the top-left
                // corner, which needs a preview at least 200 pixels wide and high.
                frame[y * width + x] = code.get(x, y) ? 0 : (byte)255;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    private String returnToMain(BarcodeScanner scanner)
    {
        assertTrue(scanner.isFinishing());
        // Delivers the scanner's result code and intent as the system would after finish.
        shadowOf(main).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // Runs the posted callJsFunc so the answer URL is loaded.
        ShadowLooper.idleMainLooper();
        return App.lastUrl(main);
    }

    @Test
    public void supportScannerTellsWhetherThereIsACamera()
    {
        // No permission is granted in either case: supportScanner depends only on the camera
        // feature.
        assertEquals("javascript:xcHostCallback(1, {\"value\":true})", App.call(withCamera(true, false), "barcodeScanner", "supportScanner", null, 1));
        assertEquals("javascript:xcHostCallback(1, {\"value\":false})", App.call(withCamera(false, false), "barcodeScanner", "supportScanner", null, 1));
    }

    @Test
    public void autoCloseScanAnswersTheDecodedText() throws Exception
    {
        withCamera(true, true);
        BarcodeScanner scanner = showScanner("{\"autoClose\":true}", 2);

        showQrCode(scanner, "SPRO-4711");
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("javascript:xcHostCallback(2, {\"value\":\"SPRO-4711\"})", returnToMain(scanner));
    }

    @Test
    public void withoutAutoCloseTheTextWaitsForOkOrCancel() throws Exception
    {
        withCamera(true, true);
        BarcodeScanner scanner = showScanner("{\"autoClose\":false,\"text\":{\"ok\":\"Take\"}}", 3);
        // The text JSON has no scan key, so that button keeps its layout label.
        assertEquals("Scan", ((Button)scanner.findViewById(R.id.barcode_btn_scan)).getText().toString());
        assertEquals("Take", ((Button)scanner.findViewById(R.id.barcode_btn_ok)).getText().toString());

        showQrCode(scanner, "SPRO-42");
        // Without autoClose the decoded text waits on screen.
        assertFalse(scanner.isFinishing());
        assertEquals("SPRO-42", ((TextView)scanner.findViewById(R.id.barcode_result)).getText().toString());
        scanner.findViewById(R.id.barcode_btn_ok).performClick();
        assertEquals("javascript:xcHostCallback(3, {\"value\":\"SPRO-42\"})", returnToMain(scanner));

        scanner = showScanner("{\"autoClose\":false}", 4);
        scanner.findViewById(R.id.barcode_btn_cancel).performClick();
        // Cancel answers the aborted error instead of a value.
        assertEquals("javascript:xcHostCallback(4, {\"error\":\"aborted\"})", returnToMain(scanner));
    }

    @Test
    public void withoutCameraPermissionItIsRequested()
    {
        withCamera(true, false);

        assertEquals("javascript:xcHostCallback(5, {\"error\":\"no camera permission\"})", App.call(main, "barcodeScanner", "showScanner", null, 5));
        // Besides the error answer, the camera permission is asked for on the main activity.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }
}
