/*
 * Hosts a bundled web page in a full-screen WebView and connects it to native modules through one
 * WebAppInterface, which the module handler receives and the page sees as the JavaScript object
 * XCHost. onCreate picks an orientation from the estimated physical screen diagonal and binds one
 * of two in-app purchase handlers depending on OS.market. It then configures the WebView and
 * defers the page load to the first global layout, when the view's real size is known. Results
 * from other activities and from permission requests are routed back to the barcode, billing and
 * location handlers. The bridge calls back through SystemHandlerListener to hide the splash image
 * and repaint.
 */
package com.jalsavik.spro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amazon.device.iap.PurchasingService;
import com.zallelix.xcahost.module.ModuleHandler;
import com.zallelix.xcahost.module.barcodescanner.XCBarcodeScannerHandler;
import com.zallelix.xcahost.module.inapppurchase.XCInAppPurchaseHandler;
import com.zallelix.xcahost.module.inapppurchase.kindle.XCKindleInAppPurchaseHandler;
import com.zallelix.xcahost.module.locationservice.XCLocationServiceHandler;
import com.zallelix.xcahost.module.system.SystemHandlerListener;
import com.zallelix.xcahost.os.OS;
import com.zallelix.xcahost.webview.WebAppInterface;
import com.zallelix.xcahost.webview.XCAWebChromeClient;
import com.zallelix.xcahost.webview.XCAWebViewClient;

import java.lang.reflect.Method;
import java.util.Locale;

@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends Activity implements SystemHandlerListener {

    /**
     * Taken from the activity_main layout in onCreate, then used by the layout listener and by
     * both SystemHandlerListener callbacks.
     */
    private WebView engine;
    private Handler handler;
    /**
     * Guard for the global layout listener, which can fire many times; once it is true, later
     * layout passes skip the setup and load.
     */
    private Boolean isLoaded;
    private WebAppInterface mWebAppInterface;
    /**
     * Initial zoom in percent, passed to setInitialScale and to the bridge; any value other than
     * 100 changes the reported page size.
     */
    private int scale = 100;

    /**
     * Passed to the purchase handler on the non-Amazon branch of onCreate.
     */
    private static String encodedPubKey = 
			"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApEUYxWV4hN7BgYzGIlv2"+
			"psfB59giXmq3QKB89LvdSKKoMbM79ucw7Ug5RYjv9BpLSWv7JZGZqkS8koTvMLj8"+
			"Mb09s9zTxWB54jjLDMaMIzudcssvhmmnBVzF3QrVOGli9nxkzInumpBg7gaTfHbd"+
			"xGDRkOZSkgZ5TwRGKILV7YhlgSjHXZOG826v9pbY9O1uje7YfghwmWkbSVF6YCv1"+
			"z0Ppc045hVGFvAC2CdJv1U2E6z6tWYtsnWZmL7QwN0FN1oTuvgOWtG0jUBJsOQ6U"+
			"lkCvs/PwsU+/rnkyK81goYjkmaEwLYJ0IzliCAQASFlBmdVYVqXXzMHdy9jDTRPg"+
			"8QIDAQAB";

    @SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Determine the app distributor...
        if ("Google".equalsIgnoreCase(OS.AppMarket.Amazon.name())) {
            OS.market = OS.AppMarket.Amazon; // Yup, Amazon
        }

        // initialize
        this.isLoaded = false;
        this.handler = new Handler();

        // get screen dimensions
        // and determine screen size
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // The dpi estimate averages the horizontal and vertical density, and the larger of that
        // and densityDpi is used, so the size estimate errs small. For example, 1080x1920 pixels
        // with xdpi 400, ydpi 420 and densityDpi 480 gives dpi 480 and a diagonal of sqrt(1166400
        // + 3686400) / 480, about 4.59 inches.
        int estimatedDpi = (int)((metrics.xdpi + metrics.ydpi) / 2.0f);
        int dpi = estimatedDpi >= metrics.densityDpi ? estimatedDpi : metrics.densityDpi;
        double screenSize = (Math.sqrt((width * width) + (height * height))) / dpi;
        Log.d("XCAHost", "screen: " + width + "*" + height +
                " (" + metrics.densityDpi + "|" + estimatedDpi + " - " + screenSize + ")");
        // A diagonal over 6 inches locks landscape, otherwise portrait; the sensor variants let
        // the device flip between the two directions and are requested only above API level 8.
        if (screenSize > 6) {
            // set orientation for bigger screen
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            // set orientation for smaller screen
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        // The activity serves both as the context and as the SystemHandlerListener, and the same
        // Handler is later used by hideStartscreen.
        this.mWebAppInterface = new WebAppInterface(this, handler, this);

        // initialize module handler
        ModuleHandler.init(mWebAppInterface);

        // initialize purchase handler
        if (OS.market == OS.AppMarket.Amazon) { // Amazon or not ?
            // Amazon
            PurchasingService.registerListener(this.getApplicationContext(), XCKindleInAppPurchaseHandler.getInstance());
            // The listener is registered with the application context before the handler binds to
            // this activity.
            Log.i("IQONTROL", "onCreate: sandbox mode is:" + PurchasingService.IS_SANDBOX_MODE);
            XCKindleInAppPurchaseHandler.getInstance().bind(this);
        } else {
            // Google
            XCInAppPurchaseHandler.getInstance().bind(this, encodedPubKey);
        }

        // initialize web view
        this.engine = findViewById(R.id.web_view);
        this.engine.setBackgroundColor(Color.parseColor("#FFFFFF"));
        this.engine.getSettings().setJavaScriptEnabled(true);
        this.engine.getSettings().setDomStorageEnabled(true);
        // Web storage databases go to the app's internal files directory.
        this.engine.getSettings().setDatabasePath(getFilesDir().getAbsolutePath());
        this.engine.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // No-cache mode plus clearCache below make each start load the bundled files fresh rather
        // than from a previous run.
        this.engine.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.engine.setInitialScale(this.scale);        
        this.engine.setVerticalScrollBarEnabled(false);
        this.engine.setHorizontalScrollBarEnabled(false);
        this.engine.setWebViewClient(new XCAWebViewClient());
        // Reflection reaches this setting on API 16 and later; getMethod throws rather than
        // returning null when the method is absent, and the empty catch lets startup continue with
        // the default setting.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Method setAllow = this.engine.getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", Boolean.TYPE);
                if (setAllow != null) {
                    setAllow.invoke(this.engine.getSettings(), true);
                }
            }
        } catch (Exception e) { }
        this.engine.setWebChromeClient(new XCAWebChromeClient());
        // Registered before the page is loaded in the layout listener, so the first page load
        // already has XCHost available.
        this.engine.addJavascriptInterface(this.mWebAppInterface, "XCHost");
        this.engine.clearHistory();
        this.engine.clearFormData();
        this.engine.clearCache(true);

        // listen for rendering
        // let's promptly get down to business, as soon as this little screen comes up...
        final RelativeLayout relLayout = findViewById(R.id.main_view);
        // The listener is never removed, so isLoaded is what keeps later layout passes from
        // reloading the page.
        relLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!isLoaded) {
                    int newWidth = engine.getWidth();
                    int newHeight = engine.getHeight();
                    // The pixel size is converted to page units by dividing by scale / 100 and
                    // rounding up; with scale 150, a 1081-pixel width becomes ceil(720.67) = 721.
                    if (scale != 100) {
                        mWebAppInterface.setWidth((int)Math.ceil(newWidth * 100d / scale));
                        mWebAppInterface.setHeight((int)Math.ceil(newHeight * 100d / scale));
                    } else {
                        mWebAppInterface.setWidth(newWidth);
                        mWebAppInterface.setHeight(newHeight);
                    }       
                    String lang = Locale.getDefault().getLanguage();
                    mWebAppInterface.setScale(scale);
                    mWebAppInterface.setLanguage(lang);
                    // Width, height, scale and language are all set on the bridge before this load
                    // starts.
                    engine.loadUrl("file:///android_asset/www/app/index.html");
                    isLoaded = true;
                }
            }
        });

        Log.d("XCAHost","started!");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onDestroy() {
        super.onDestroy();
        // Only the handler bound with the key is unbound here, whichever market branch ran in
        // onCreate.
        XCInAppPurchaseHandler.getInstance().unbind();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the exit item is handled here; any other item falls through to the default
        // handling.
        switch (item.getItemId()) {
            case R.id.exit_program: {
                this.exitApp();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When this activity is the root of its task, Back shows a confirmation instead of
        // closing, and returning true consumes the key. The "no" button has no listener, so it
        // only dismisses the dialog. In every other case the key goes to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && isTaskRoot()) {
            // exit program by confirmation
            new AlertDialog.Builder(MainActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.program_exit_dialog_title)
                .setMessage(R.string.program_exit_dialog_text)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.this.exitApp();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		// The barcode request code is checked first; any other code reaches billing only if the
		// purchase handler reports it as pending, and unmatched results are dropped.
		if (requestCode != XCBarcodeScannerHandler.REQUEST_CODE) {
			// handle billing ?
	        if (XCInAppPurchaseHandler.getInstance().hasPendingRequestCode(requestCode)) {
	        	XCInAppPurchaseHandler.getInstance().handleOnActivityResult(requestCode, resultCode, data);  
	        }
		} else {
			// handle scan ?
			XCBarcodeScannerHandler.getInstance().onActivityResult(requestCode, resultCode, data);
		}
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == XCLocationServiceHandler.REQUEST_LOCATION) {
            // An empty result array, as when the request is interrupted, counts as a rejection;
            // only the first permission's result is read.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                XCLocationServiceHandler.getInstance().readLastLocation();
            } else {
                XCLocationServiceHandler.getInstance().rejectPermission();
            }
        }
    }

    private void exitApp() {
        // finish is followed by System.exit, which ends the whole process and not just this
        // activity.
        this.finish();
        System.exit(0);
    }

    @Override
    public void hideStartscreen() {
    	// The splash is hidden one second after the bridge asks, on the Handler created in
    	// onCreate. INVISIBLE keeps the image's layout space, and the WebView is then redrawn.
    	handler.postDelayed(new Runnable() {
			
		    public void run() {
                // hide splash screen
                ImageView splash = findViewById(R.id.splash_view);
                splash.setVisibility(View.INVISIBLE);
                // render webview again
                engine.refreshDrawableState();
                engine.postInvalidate();
		    }
		}, 1000);
    }

    @Override
    public void refreshWebView() {
        // postInvalidate queues a redraw and may be called off the UI thread, unlike invalidate.
        this.engine.postInvalidate();
    }
}
