/*
 * Tests the remove-ads purchase that starts from Home's remove-ads icon, which opens a confirm
 * dialog whose yes button goes to the in-app billing service. Before each test, a flag is saved so
 * that ads show, and AsyncTask work is routed to a paused executor, so `startHome` must run that
 * executor before any check. With no service bound, yes only closes the dialog. With the test's
 * `Store` bound, yes records a buy-intent request, and the test answers it through
 * `onActivityResult`. `bindStore` has to come before `startHome`, because the purchase already
 * known to the store must remove the ads during start.
 */
package com.quaranor.simandcontactmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.appizona.yehiahd.fastsave.FastSave;
import com.quaranor.simandcontactmanager.AppTest;
import com.quaranor.simandcontactmanager.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** The remove-ads purchase from Home's remove-ads icon. */
public class PurchaseTest extends AppTest {

    /**
     * Tasks the app hands to AsyncTask wait here until `runAll()`, so background work runs only at
     * the point `startHome` picks.
     */
    private final PausedExecutorService executor = new PausedExecutorService();

    @Before
    public void showAds() {
        // Saved before Home starts; with this flag true, the tests expect the ad area and icon to
        // be visible until a purchase.
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", true);
        // Must be set before any activity starts, or tasks queued during start would not reach the
        // paused executor.
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @Test
    public void withNoStoreBuyLeavesTheAdsAndCancelCloses() {
        HomeActivity home = startHome();
        Dialog dialog = openDialog(home);
        assertEquals("Confirm Your In-App Purchase",
                ((TextView) dialog.findViewById(R.id.dialog_conform_txt_header)).getText().toString());
        // No billing service is bound in this test, so yes has to close the dialog without saving
        // `REMOVE_ADS` or hiding anything.
        dialog.findViewById(R.id.dialog_conform_btn_yes).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertAdsRemoved(home, false);

        // A second click builds a new dialog; `openDialog` takes the latest one, not the closed
        // one.
        dialog = openDialog(home);
        dialog.findViewById(R.id.dialog_conform_btn_no).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aPurchaseThroughTheStoreRemovesTheAds() {
        // With `owned` false, `getPurchases` returns empty lists, so Home must start with ads
        // shown.
        bindStore(new Store(false));
        HomeActivity home = startHome();
        assertAdsRemoved(home, false);

        openDialog(home).findViewById(R.id.dialog_conform_btn_yes).performClick();
        // With a store bound, yes is expected to launch the `Store`'s `BUY_INTENT` for a result;
        // its request code is needed to send the answer back.
        ShadowActivity.IntentSenderRequest request = shadowOf(home).getLastIntentSenderRequest();
        // Mirrors a successful store reply: response code 0 and one purchase of the `remove_ads`
        // product.
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"remove_ads\",\"purchaseToken\":\"t1\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "unsigned");
        // The request code must match the one the activity sent, or the answer would not be read
        // as this purchase's result.
        shadowOf(home).callOnActivityResult(request.requestCode, Activity.RESULT_OK, result);
        idle();
        assertAdsRemoved(home, true);
    }

    @Test
    public void aPurchaseTheStoreAlreadyKnowsRemovesTheAdsAtStart() {
        bindStore(new Store(true));
        assertAdsRemoved(startHome(), true);
    }

    /**
     * Order matters: tasks queued during `start` run only in `runAll()`, and `idle()` follows so
     * the checks see what those tasks left behind.
     */
    private HomeActivity startHome() {
        HomeActivity home = start(HomeActivity.class);
        executor.runAll();
        idle();
        return home;
    }

    /**
     * Fails at once if the icon does not show a dialog, instead of failing later on a stale one.
     */
    private static Dialog openDialog(HomeActivity home) {
        click(home, R.id.image_remove_ads);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Whether ads are removed: saved, ad area and icon hidden; else none of these. */
    private static void assertAdsRemoved(HomeActivity home, boolean removed) {
        // Removed gives `GONE` for both views and `REMOVE_ADS` true; not removed gives `VISIBLE`
        // and false, which is also the default when the key was never saved.
        int visibility = removed ? View.GONE : View.VISIBLE;
        assertEquals(removed, FastSave.getInstance().getBoolean("REMOVE_ADS", false));
        assertEquals(visibility, home.findViewById(R.id.ad_layout).getVisibility());
        assertEquals(visibility, home.findViewById(R.id.image_remove_ads).getVisibility());
    }

    /**
     * Registers `store` as the binder handed back for any bind with this action and package; the
     * `ComponentName` is what the connection receives.
     */
    private static void bindStore(Store store) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "Store"), store);
    }

    /**
     * The test's own store: owns the remove-ads product or not, and hands out a buy intent. The
     * library reads only the purchase data; with no licence key it checks no signature.
     */
    private static class Store extends IInAppBillingService.Stub {
        /**
         * True makes `getPurchases` report one `remove_ads` purchase for the "inapp" type.
         */
        private final boolean owned;

        Store(boolean owned) {
            this.owned = owned;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // 0 is the response code these tests use for success, as in the purchase result.
            return 0;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            // No product details are offered; the tests never ask for prices.
            return null;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            // The SKU, type and payload are ignored; the pending intent only has to exist so that
            // a buy request is recorded. Nothing in these tests handles `store.BUY`.
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("store.BUY"), PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // The data and signature lists are parallel, so entry i of one belongs to entry i of
            // the other.
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            // Only "inapp" queries see the purchase; any other type gets empty lists, even when
            // `owned` is true.
            if (owned && "inapp".equals(type)) {
                data.add("{\"productId\":\"remove_ads\",\"purchaseToken\":\"t0\"}");
                signatures.add("unsigned");
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            // Reports success without tracking anything, so a consumed purchase still shows as
            // owned afterwards.
            return 0;
        }

        @Override
        public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
                                                String type, String developerPayload) {
            return null;
        }

        @Override
        public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
                                              String developerPayload, Bundle extraParams) {
            // `extraParams` is dropped; the same buy intent as `getBuyIntent` is returned.
            return getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
        }

        @Override
        public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken,
                                         Bundle extraParams) {
            return null;
        }

        @Override
        public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
            return 0;
        }
    }
}
