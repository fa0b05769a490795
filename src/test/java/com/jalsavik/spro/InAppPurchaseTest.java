/*
 * Drives the Google Play purchase path of the inAppPurchase module under Robolectric. With no
 * billing service bound, a purchase answers an error at once. The second test binds an in-process
 * fake store and hands the handler the public half of a fresh RSA key. A purchase then answers the
 * store's data only when its signature was made with the matching private key. A signature over
 * other data, or a cancelled result, answers an error. The bind and its looper run must come
 * before any buy() call.
 */
package com.jalsavik.spro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.zallelix.xcahost.module.inapppurchase.XCInAppPurchaseHandler;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest
{
    /**
     * Purchase data the fake store returns; a paid answer echoes it verbatim as its value.
     */
    private static final String DATA = "{\"productId\":\"gold\",\"purchaseToken\":\"t1\"}";

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own activity.
     */
    private MainActivity main = App.start();

    /**
     * One purchase round: request "gold", feed the store's result back to the activity under the
     * module's own request code, then read the callback URL. The signature may be null, as in the
     * cancel case.
     */
    private String buy(int callback, int resultCode, String signature)
    {
        App.call(main, "inAppPurchase", "purchase", "{\"productId\":\"gold\"}", callback);
        // The request code the module used when it started the buy intent sender, so the result
        // below reaches it as its own answer.
        int requestCode = shadowOf(main).getLastIntentSenderRequest().requestCode;
        main.onActivityResult(requestCode, resultCode, new Intent().putExtra("INAPP_PURCHASE_DATA", DATA).putExtra("INAPP_DATA_SIGNATURE", signature));
        // Runs work posted to the main thread, so an answer posted there is out before the URL is
        // read.
        ShadowLooper.idleMainLooper();
        return App.lastUrl(main);
    }

    /**
     * SHA1withRSA over the UTF-8 bytes, Base64-encoded; the paid case below shows the handler
     * accepts this form.
     */
    private static String sign(KeyPair keys, String data) throws Exception
    {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signer.sign());
    }

    @Test
    public void withoutBillingServiceAPurchaseAnswersAnError()
    {
        // No store is bound in this test, so the error comes straight back, tagged with callback
        // id 1.
        assertTrue(App.call(main, "inAppPurchase", "purchase", "{\"productId\":\"gold\"}", 1).startsWith("javascript:xcHostCallback(1, {\"error\":"));
    }

    @Test
    public void onlyAPurchaseSignedWithTheBoundKeyIsPaid() throws Exception
    {
        final PendingIntent buyIntent = PendingIntent.getActivity(main, 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE);
        // The store answers every getBuyIntent with response code 0 and the same pending intent,
        // whatever the sku.
        IInAppBillingService.Stub store = new IInAppBillingService.Stub()
        {
            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            {
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", 0);
                answer.putParcelable("BUY_INTENT", buyIntent);
                return answer;
            }
        };
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Routes the bind to this in-process stub, which asInterface then finds through
        // queryLocalInterface.
        shadowOf(main.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), store);
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The handler gets the public key as Base64 of its X.509 encoding.
        XCInAppPurchaseHandler.getInstance().bind(main, Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        // Delivers the service connection before the purchases start.
        ShadowLooper.idleMainLooper();

        assertEquals("javascript:xcHostCallback(2, {\"value\":" + DATA + "})", buy(2, Activity.RESULT_OK, sign(keys, DATA)));
        // A valid signature, but made over "{}" and not over DATA, so the check fails.
        assertTrue(buy(3, Activity.RESULT_OK, sign(keys, "{}")).startsWith("javascript:xcHostCallback(3, {\"error\":"));
        // A cancelled result carries no signature.
        assertTrue(buy(4, Activity.RESULT_CANCELED, null).startsWith("javascript:xcHostCallback(4, {\"error\":"));
    }
}
