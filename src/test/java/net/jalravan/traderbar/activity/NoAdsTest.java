/*
 * Tests of the drawer's no-ads entry against the in-app billing service. bindStore makes
 * Robolectric resolve the store's billing intent and bind it to an IInAppBillingService stub whose
 * purchase list is the given owned items; without bindStore the binding finds no service. Each
 * test resets the app, may bind the store, starts MainActivity on section 2, and checks whether
 * nav_item_ads stays visible or goes.
 */
package net.jalravan.traderbar.activity;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import net.jalravan.traderbar.R;
import net.jalravan.traderbar.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoAdsTest {

    /**
     * The test's own store: it answers the app's billing service binding, with the items owned.
     */
    private static void bindStore(final Application app, final ArrayList<String> owned) {
        // Action and package must both match the intent the app binds, or addResolveInfoForIntent
        // finds no store.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo store = new ResolveInfo();
        store.serviceInfo = new ServiceInfo();
        store.serviceInfo.packageName = "com.android.vending";
        store.serviceInfo.name = "BillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, store);
        // Binding to this component returns the stub; its package and name match the ResolveInfo
        // above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "BillingService"),
                new IInAppBillingService.Stub() {
                    public int isBillingSupported(int apiVersion, String packageName, String type) {
                        // 0 is the billing API's OK response code, here meaning billing is
                        // supported.
                        return 0;
                    }

                    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                        Bundle buy = new Bundle();
                        buy.putInt("RESPONSE_CODE", 0);
                        // The buy intent is a PendingIntent whose action is the SKU; the activity
                        // launches it as an intent sender, which the third test reads back through
                        // getLastIntentSenderRequest.
                        buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, new Intent(sku), PendingIntent.FLAG_IMMUTABLE));
                        return buy;
                    }

                    public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                        Bundle purchases = new Bundle();
                        purchases.putInt("RESPONSE_CODE", 0);
                        // owned is the caller's list, reported as the SKUs already bought.
                        purchases.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", owned);
                        return purchases;
                    }
                });
    }

    @Test
    public void withoutTheStoreBillingIsUnavailableAndTheEntryStays() throws Exception {
        TestSupport.reset(TestSupport.serverUrl());
        MainActivity activity = TestSupport.startMain(2).get();
        View noAds = activity.findViewById(R.id.nav_item_ads);
        noAds.performClick();
        assertEquals(activity.getString(R.string.error_billing_unavailable), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, noAds.getVisibility());
    }

    @Test
    public void anOwnedItemRemovesTheEntry() throws Exception {
        ArrayList<String> owned = new ArrayList<String>();
        owned.add("no_ads");
        // reset returns the Application, so the store is bound before startMain launches the
        // activity and its billing connection.
        bindStore(TestSupport.reset(TestSupport.serverUrl()), owned);
        MainActivity activity = TestSupport.startMain(2).get();
        // The entry goes only after the app has queried the purchases and found no_ads; this is
        // asynchronous, hence waitFor.
        TestSupport.waitFor(() -> activity.findViewById(R.id.nav_item_ads).getVisibility() == View.GONE);
    }

    @Test
    public void theItemBoughtRemovesTheEntryAndOnlyThatItem() throws Exception {
        bindStore(TestSupport.reset(TestSupport.serverUrl()), new ArrayList<String>());
        MainActivity activity = TestSupport.startMain(2).get();
        View noAds = activity.findViewById(R.id.nav_item_ads);
        // Runs the looper for 200 ms so the billing service is bound before the click.
        TestSupport.settle(200);
        noAds.performClick();
        // The request code of the purchase flow, replayed in both results below so the activity
        // takes them as answers to its purchase.
        int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;

        // A successful result for another product shows the error_purchase toast and keeps the
        // entry.
        activity.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"another_item\"}"));
        assertEquals(activity.getString(R.string.error_purchase), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, noAds.getVisibility());

        noAds.performClick();
        // After a second click, the result for no_ads hides the entry.
        activity.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"no_ads\"}"));
        assertEquals(View.GONE, noAds.getVisibility());
    }
}
