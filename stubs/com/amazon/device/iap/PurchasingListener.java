/*
 * Stand-in for Amazon's PurchasingListener (a billing service: not rebuilt): just the purchase
 * answer.
 */
package com.amazon.device.iap;

import com.amazon.device.iap.model.PurchaseResponse;

public interface PurchasingListener
{
    void onPurchaseResponse(PurchaseResponse response);
}
