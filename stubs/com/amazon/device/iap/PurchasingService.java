/*
 * Stand-in for Amazon's in-app purchasing service (a billing service: not rebuilt). It answers
 * unpaid: every purchase hands the registered listener a FAILED response on the main thread.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.RequestId;

public final class PurchasingService
{
    public static final boolean IS_SANDBOX_MODE = true;

    private static PurchasingListener listener;

    public static void registerListener(Context context, PurchasingListener purchasingListener)
    {
        listener = purchasingListener;
    }

    public static RequestId purchase(String sku)
    {
        final RequestId requestId = new RequestId();
        final PurchasingListener target = listener;
        if( target != null )
        {
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Always FAILED, unlike Amazon's service, which asks the store.
                    target.onPurchaseResponse(new PurchaseResponse(requestId, PurchaseResponse.RequestStatus.FAILED, null));
                }
            });
        }
        return requestId;
    }
}
