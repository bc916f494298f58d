/*
 * Stand-in for the Google Play Store's billing service on the phone (package com.android.vending,
 * action com.android.vending.billing.InAppBillingService.BIND, AIDL
 * com.android.vending.billing.IInAppBillingService), which the real Play Billing library 4.0.0
 * binds to. Without it the library reports BILLING_UNAVAILABLE and OfferActivity never asks for
 * offers. This store is reachable and supports billing, but the account owns nothing and the
 * store lists no products: SKU queries give an empty list, purchase queries give none, consuming
 * answers ITEM_NOT_OWNED, anything else (buy intents) BILLING_UNAVAILABLE. It never sells.
 * install() registers it with Robolectric's package manager and bindService.
 */
package mm.standin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

public final class PlayStoreStandIn extends Binder {

    static final String PACKAGE = "com.android.vending";
    static final String ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    // BillingClient.BillingResponseCode
    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_NOT_OWNED = 8;

    /** Makes the store's billing service resolvable and bindable for the app's context. */
    public static void install(Context app) {
        ComponentName cn = new ComponentName(PACKAGE, PACKAGE + ".billing.InAppBillingService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(cn);
        shadowOf(app.getPackageManager()).addIntentFilterForService(cn, new IntentFilter(ACTION));
        Intent bind = new Intent(ACTION).setPackage(PACKAGE).setComponent(cn);
        shadowOf((android.app.Application) app.getApplicationContext())
                .setComponentNameAndServiceForBindServiceForIntent(bind, cn, new PlayStoreStandIn());
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        data.enforceInterface(DESCRIPTOR);
        reply.writeNoException();
        switch (code) {
            // The arguments are not read, so any API version or type gets OK; the Play Store
            // rejects unsupported ones.
            case 1:   // isBillingSupported(apiVersion, packageName, type)
            case 10:  // isBillingSupportedExtraParams(apiVersion, packageName, type, extras)
                reply.writeInt(OK);
                return true;
            case 5:   // consumePurchase(apiVersion, packageName, purchaseToken)
                reply.writeInt(ITEM_NOT_OWNED);
                return true;
            default:
                break;
        }
        Bundle answer = new Bundle();
        switch (code) {
            case 2:   // getSkuDetails
            case 901: // getSkuDetailsExtraParams
                answer.putInt("RESPONSE_CODE", OK);
                answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
                break;
            case 4:   // getPurchases
            case 9:   // getPurchaseHistory
            case 11:  // getPurchasesExtraParams
                answer.putInt("RESPONSE_CODE", OK);
                answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
                answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
                answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
                break;
            case 12:  // consumePurchaseExtraParams
            case 902: // acknowledgePurchaseExtraParams
                answer.putInt("RESPONSE_CODE", ITEM_NOT_OWNED);
                break;
            default:  // buy intents and the rest
                answer.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
                break;
        }
        reply.writeInt(1);
        answer.writeToParcel(reply, 0);
        return true;
    }
}
