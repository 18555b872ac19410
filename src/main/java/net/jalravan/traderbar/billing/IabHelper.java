package net.jalravan.traderbar.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * In-app billing through the store's billing service (version 3): its setup, whether an item is
 * owned, and the purchase of one.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_ERROR_BASE = -1000;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    private static final String ITEM_TYPE_INAPP = "inapp";

    private static final String[] RESPONSE_DESCS = {"OK", "User Canceled", "Unknown", "Billing Unavailable",
            "Item unavailable", "Developer Error", "Error", "Item Already Owned", "Item not owned"};
    private static final String[] HELPER_DESCS = {"OK", "Remote exception during initialization",
            "Bad response received", "Purchase signature verification failed", "Send intent failed", "User cancelled",
            "Unknown purchase response", "Missing token", "Unknown error", "Subscriptions not available",
            "Invalid consumption attempt"};

    private Context context;
    private IInAppBillingService service = null;
    private ServiceConnection serviceConnection = null;
    private int purchaseRequestCode;
    private String purchasingSku;
    private OnIabPurchaseFinishedListener purchaseListener = null;

    public IabHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Binds the store's billing service. The listener hears at once that billing is unavailable
     * when nothing on the device answers for the service.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        if (context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
            return;
        }
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                try {
                    int response = service.isBillingSupported(3, context.getPackageName(), ITEM_TYPE_INAPP);
                    listener.onIabSetupFinished(new IabResult(response,
                            response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Error checking for billing v3 support."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * True when the store says the user owns the item.
     */
    public boolean isOwned(String sku) throws IabException {
        try {
            Bundle owned = service.getPurchases(3, context.getPackageName(), ITEM_TYPE_INAPP, null);
            int response = owned.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> items = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            return items != null && items.contains(sku);
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        }
    }

    /**
     * Starts the store's buy screen for the item; its result comes back through
     * handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        try {
            Bundle buyIntent = service.getBuyIntent(3, context.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            int response = buyIntent.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"));
                return;
            }
            purchaseRequestCode = requestCode;
            purchasingSku = sku;
            purchaseListener = listener;
            PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."));
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"));
        }
    }

    /**
     * False when the result is not the purchase's. Otherwise the purchase listener hears whether
     * the store bought the item asked for.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "Purchase not completed."));
            return true;
        }
        int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        try {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            if (response == BILLING_RESPONSE_RESULT_OK
                    && (purchaseData == null || !purchasingSku.equals(new JSONObject(purchaseData).getString("productId")))) {
                response = IABHELPER_BAD_RESPONSE;
            }
        } catch (JSONException e) {
            response = IABHELPER_BAD_RESPONSE;
        }
        listener.onIabPurchaseFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Success" : "Purchase failed."));
        return true;
    }

    /**
     * Unbinds the billing service, if bound.
     */
    public void dispose() {
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }
        service = null;
    }

    /**
     * "code:description" for a response code of the billing service (0 to 8) or of this helper
     * (-1001 and below), e.g. "3:Billing Unavailable".
     */
    public static String getResponseDesc(int code) {
        if (code <= IABHELPER_ERROR_BASE) {
            int index = IABHELPER_ERROR_BASE - code;
            return code + ":" + (index < HELPER_DESCS.length ? HELPER_DESCS[index] : "Unknown IAB Helper Error");
        }
        return code + ":" + (code >= 0 && code < RESPONSE_DESCS.length ? RESPONSE_DESCS[code] : "Unknown");
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result);
    }
}
