package com.jalsavik.spro;

import static org.junit.Assert.assertEquals;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.Receipt;
import com.zallelix.xcahost.module.inapppurchase.kindle.XCKindleInAppPurchaseHandler;
import com.zallelix.xcahost.os.OS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KindleInAppPurchaseTest
{
    private MainActivity main;

    @Before
    public void startOnAmazon()
    {
        // Set before App.start, the order these tests rely on.
        OS.market = OS.AppMarket.Amazon;
        main = App.start();
    }

    @After
    public void backToGoogle()
    {
        // OS.market is static and outlives this test, so it is set back for the tests that follow.
        OS.market = OS.AppMarket.Google;
    }

    @Test
    public void theStandInAnswersUnpaid()
    {
        assertEquals("javascript:xcHostCallback(1, {\"error\":\"FAILED\"})", App.call(main, "inAppPurchase", "purchase", "{\"productId\":\"gold\"}", 1));
    }

    @Test
    public void aSuccessfulResponseAnswersItsReceipt()
    {
        final XCKindleInAppPurchaseHandler handler = XCKindleInAppPurchaseHandler.getInstance();
        PurchasingService.registerListener(main, new PurchasingListener()
        {
            @Override
            public void onPurchaseResponse(PurchaseResponse response)
            {
                handler.onPurchaseResponse(new PurchaseResponse(response.getRequestId(), PurchaseResponse.RequestStatus.SUCCESSFUL, new Receipt("r-1", "gold")));
            }
        });

        assertEquals("javascript:xcHostCallback(2, {\"value\":{\"receiptId\":\"r-1\",\"productId\":\"gold\"}})", App.call(main, "inAppPurchase", "purchase", "{\"productId\":\"gold\"}", 2));
    }
}
