/*
 * Keeps one static registry from module name to Module, filled by init and read by callHostFunc,
 * which WebAppInterface runs for each call from the web app. init must run before any call; until
 * then every name is unknown. The inAppPurchase name holds the Amazon handler only when OS.market
 * is Amazon.
 */
package com.zallelix.xcahost.module;

import android.app.Activity;

import com.zallelix.xcahost.module.barcodescanner.XCBarcodeScannerHandler;
import com.zallelix.xcahost.module.inapppurchase.XCInAppPurchaseHandler;
import com.zallelix.xcahost.module.inapppurchase.kindle.XCKindleInAppPurchaseHandler;
import com.zallelix.xcahost.module.locationservice.XCLocationServiceHandler;
import com.zallelix.xcahost.module.system.XCSystemHandler;
import com.zallelix.xcahost.os.OS;
import com.zallelix.xcahost.webview.WebAppInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the native modules and finds them by the name that the web app calls.
 */
public class ModuleHandler
{
    /**
     * Shared by all callers; names are matched exactly, so "System" finds nothing.
     */
    private static Map<String, Module> modules = new HashMap<String, Module>();

    public static void init(WebAppInterface webAppInterface)
    {
        // A second init starts from an empty map, so each name points at the handler built for the
        // new WebAppInterface.
        modules.clear();
        modules.put("system", XCSystemHandler.init(webAppInterface.getListener()));
        modules.put("barcodeScanner", XCBarcodeScannerHandler.init(webAppInterface));
        modules.put("locationService", XCLocationServiceHandler.init(webAppInterface));

        // both purchase handlers exist, MainActivity reaches each; the market picks the module
        Module google = XCInAppPurchaseHandler.init(webAppInterface);
        Module kindle = XCKindleInAppPurchaseHandler.init(webAppInterface);
        modules.put("inAppPurchase", OS.market == OS.AppMarket.Amazon ? kindle : google);
    }

    public static void callHostFunc(Activity activity, String module, String fncName, String params, int callback) throws Exception
    {
        Module m = modules.get(module);
        // An unknown name, or any call before init, ends here; WebAppInterface turns the exception
        // into an error answer for the callback.
        if(m == null)
        {
            throw new IllegalArgumentException("unknown module: " + module);
        }

        m.callHostFunc(activity, fncName, params, callback);
    }
}
