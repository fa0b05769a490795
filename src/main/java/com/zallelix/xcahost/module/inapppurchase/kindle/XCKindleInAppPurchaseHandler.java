/*
 * Sends each purchase to Amazon's PurchasingService and keeps the returned RequestId mapped to the
 * JavaScript callback ID. onPurchaseResponse, as the PurchasingListener, removes that entry and
 * answers the callback with the receipt or the status. getInstance reaches the instance from the
 * latest init.
 */
package com.zallelix.xcahost.module.inapppurchase.kindle;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.RequestId;
import com.zallelix.xcahost.module.Module;
import com.zallelix.xcahost.module.ModuleCallback;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buys in-app products through Amazon's purchasing service; each answer goes to the callback of
 * its request.
 */
public class XCKindleInAppPurchaseHandler implements Module, PurchasingListener
{
    private static XCKindleInAppPurchaseHandler instance;

    private WeakReference<ModuleCallback> callback;
    /**
     * Filled by purchase and emptied by onPurchaseResponse; a request with no response stays in
     * the map.
     */
    private Map<RequestId, Integer> pendingRequests;
    private Activity activity;

    private XCKindleInAppPurchaseHandler(ModuleCallback callback)
    {
        this.pendingRequests = new HashMap<RequestId, Integer>();
        this.callback = new WeakReference<ModuleCallback>(callback);
    }

    public static XCKindleInAppPurchaseHandler getInstance()
    {
        if(instance == null)
        {
            throw new NullPointerException("XCKindleInAppPurchaseHandler did not initialized yet");
        }

        return instance;
    }

    public static XCKindleInAppPurchaseHandler init(ModuleCallback callback)
    {
        instance = new XCKindleInAppPurchaseHandler(callback);
        return instance;
    }

    @Override
    public void callHostFunc( final Activity activity, String fncName, String params, int callback ) throws Exception
    {
        // Same reflective dispatch as the Google handler: the name must match a method declared
        // here taking (Activity, String, int).
        Method m = getClass().getDeclaredMethod(fncName, new Class[]{Activity.class, String.class, int.class});
        m.invoke(this, new Object[]{activity, params, callback});
    }

    /**
     * Only stores the activity; there is no key or service connection here.
     */
    public void bind(Activity activity)
    {
        this.activity = activity;
    }

    public void purchase(Activity activity, String params, int callback) throws Exception
    {
        // params must be JSON holding productId; the activity argument is not used.
        String productId = new JSONObject(params).getString("productId");
        RequestId requestId = PurchasingService.purchase(productId);
        this.pendingRequests.put(requestId, callback);
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response)
    {
        // Responses without a pending entry are dropped without any answer.
        Integer callbackID = this.pendingRequests.remove(response.getRequestId());
        if( callbackID == null )
        {
            return;
        }

        JSONObject ret = new JSONObject();
        try
        {
            if( response.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL )
            {
                JSONObject value = new JSONObject();
                // A success answers {"value":{"receiptId":...,"productId":...}}, the product being
                // the receipt's SKU.
                value.put("receiptId", response.getReceipt().getReceiptId());
                value.put("productId", response.getReceipt().getSku());
                ret.put("value", value);
            }
            else
            {
                // The status enum name becomes the error text, for example FAILED or
                // ALREADY_PURCHASED.
                ret.put("error", response.getRequestStatus().toString());
            }
        }
        catch (JSONException e)
        {
            // On a JSON error the callback still gets whatever was built.
            Log.e("XCHost", e.getMessage());
        }
        this.callback.get().callJsFunc(callbackID, ret.toString());
    }
}
