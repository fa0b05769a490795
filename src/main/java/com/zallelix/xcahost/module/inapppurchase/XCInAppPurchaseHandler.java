/*
 * Binds to Google Play's billing service, asks it for a buy intent on each purchase call and
 * starts that intent for result under a fresh request code. The request code maps back to the
 * JavaScript callback ID, so handleOnActivityResult can answer the right callback once the buy
 * flow returns. bind must run before purchase, since the service arrives asynchronously through
 * serviceConnection and the public key is stored there; unbind drops the service. getInstance
 * reaches the instance from the latest init.
 */
package com.zallelix.xcahost.module.inapppurchase;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.zallelix.xcahost.module.Module;
import com.zallelix.xcahost.module.ModuleCallback;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buys in-app products through Google Play's billing service; a purchase counts only when its data
 * carries the signature of the app's public key.
 */
public class XCInAppPurchaseHandler implements Module
{
    /**
     * Billing API version passed to getBuyIntent.
     */
    private static final int API_VERSION = 3;
    /**
     * RESPONSE_CODE value for success; it is also the default when the code is missing.
     */
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    // Above the barcode scanner's 2000, so the two never share a request code.
    private static final int FIRST_REQUEST_CODE = 3000;

    /**
     * Replaced by each init.
     */
    private static XCInAppPurchaseHandler instance;

    private WeakReference<ModuleCallback> callback;
    /**
     * Request code to callback ID; an entry lives from startIntentSenderForResult until its result
     * arrives.
     */
    private Map<Integer, Integer> pendingRequests;
    /**
     * Counts up by one per started purchase: 3000, 3001, and so on; codes are not reused.
     */
    private int nextRequestCode;
    private Activity activity;
    private String base64PublicKey;
    private IInAppBillingService service;

    private ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            // Set some time after bind returns; purchase checks it for null.
            service = IInAppBillingService.Stub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            service = null;
        }
    };

    private XCInAppPurchaseHandler(ModuleCallback callback)
    {
        this.pendingRequests = new HashMap<Integer, Integer>();
        this.nextRequestCode = FIRST_REQUEST_CODE;
        this.callback = new WeakReference<ModuleCallback>(callback);
    }

    public static XCInAppPurchaseHandler getInstance()
    {
        if(instance == null)
        {
            throw new NullPointerException("InAppPurchaseHandler did not initialized yet");
        }

        return instance;
    }

    public static XCInAppPurchaseHandler init(ModuleCallback callback)
    {
        instance = new XCInAppPurchaseHandler(callback);
        return instance;
    }

    @Override
    public void callHostFunc( final Activity activity, String fncName, String params, int callback ) throws Exception
    {
        // Only methods declared here taking (Activity, String, int), such as purchase, are
        // callable by name; any other name throws NoSuchMethodException, which WebAppInterface
        // answers as an error.
        Method m = getClass().getDeclaredMethod(fncName, new Class[]{Activity.class, String.class, int.class});
        m.invoke(this, new Object[]{activity, params, callback});
    }

    public void bind(Activity activity, String base64PublicKey)
    {
        this.activity = activity;
        this.base64PublicKey = base64PublicKey;

        // setPackage limits the bind to the Play Store package.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        activity.bindService(serviceIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbind()
    {
        // The guard makes a second unbind, or one without bind, skip unbindService.
        if( this.activity != null )
        {
            this.activity.unbindService(this.serviceConnection);
            this.activity = null;
        }
        this.service = null;
    }

    /**
     * Lets the activity tell this handler's results from those of other request codes.
     */
    public boolean hasPendingRequestCode(int requestCode)
    {
        return this.pendingRequests.containsKey(requestCode);
    }

    /**
     * Starts Google Play's buy flow for params' productId; its result comes to
     * handleOnActivityResult.
     */
    public void purchase(Activity activity, String params, int callback) throws Exception
    {
        // Answered at once rather than thrown, so the web app sees a plain error.
        if( this.service == null )
        {
            JSONObject ret = new JSONObject();
            ret.put("error", "billing service not connected");
            this.callback.get().callJsFunc(callback, ret.toString());
            return;
        }

        // A missing productId throws JSONException, which reaches WebAppInterface through the
        // reflective call.
        String productId = new JSONObject(params).getString("productId");
        Bundle buyIntentBundle = this.service.getBuyIntent(API_VERSION, activity.getPackageName(), productId, "inapp", "");
        int response = buyIntentBundle.getInt("RESPONSE_CODE");
        // A non-zero code such as 7 answers {"error":"buy intent failed:7"}.
        if( response != BILLING_RESPONSE_RESULT_OK )
        {
            JSONObject ret = new JSONObject();
            ret.put("error", "buy intent failed:" + response);
            this.callback.get().callJsFunc(callback, ret.toString());
            return;
        }

        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
        int requestCode = this.nextRequestCode++;
        // The entry is stored before the flow starts, so its result always finds it.
        this.pendingRequests.put(requestCode, callback);
        activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
    }

    public void handleOnActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Removing makes the answer one-shot: a repeated or foreign code returns without
        // answering.
        Integer callbackID = this.pendingRequests.remove(requestCode);
        if( callbackID == null )
        {
            return;
        }

        JSONObject ret = new JSONObject();
        try
        {
            // A missing RESPONSE_CODE counts as success. Trace: RESULT_OK with RESPONSE_CODE 1
            // gives "purchase failed:1"; RESULT_CANCELED gives "purchase canceled" whatever the
            // code.
            int response = (data == null) ? BILLING_RESPONSE_RESULT_OK : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            if( resultCode != Activity.RESULT_OK || data == null )
            {
                ret.put("error", "purchase canceled");
            }
            else if( response != BILLING_RESPONSE_RESULT_OK )
            {
                ret.put("error", "purchase failed:" + response);
            }
            else
            {
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                if( verifyPurchase(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE")) )
                {
                    // The purchase JSON is parsed and nested as an object, not sent as a string.
                    ret.put("value", new JSONObject(purchaseData));
                }
                else
                {
                    ret.put("error", "purchase signature verification failed");
                }
            }
        }
        catch (JSONException e)
        {
            // On a JSON error the answer may be {} or partly filled, but the callback is still
            // called.
            Log.e("XCHost", e.getMessage());
        }
        this.callback.get().callJsFunc(callbackID, ret.toString());
    }

    /**
     * True only when the signature (base64, SHA1withRSA) of the purchase data verifies with the
     * public key.
     */
    private boolean verifyPurchase(String purchaseData, String signature)
    {
        // Missing data or signature fails verification without touching the key.
        if( purchaseData == null || signature == null )
        {
            return false;
        }

        try
        {
            // The key is decoded anew on each check; a bad key or signature encoding is caught
            // below and fails the purchase.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(this.base64PublicKey)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.getDecoder().decode(signature));
        }
        catch (Exception e)
        {
            Log.e("XCHost", "purchase signature: " + e);
            return false;
        }
    }
}
