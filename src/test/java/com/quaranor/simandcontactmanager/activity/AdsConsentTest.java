/*
 * Checks the ad area against the saved FastSave flags and the network state. Each test begins
 * online with GOOGLE_PLAY_STORE_USERS_ONLY set, the state in which the ad area shows. The tests
 * then break one condition at a time, start the screen again and read the visibility of ad_layout.
 * The consent tests mark the user as EEA, answer the dialog HomeActivity shows, and check that the
 * answer is saved and that the native ad is requested only once consent is set.
 */
package com.quaranor.simandcontactmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.quaranor.simandcontactmanager.AppTest;
import com.quaranor.simandcontactmanager.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The ad area follows the saved flags; an EEA user is asked for consent first. */
public class AdsConsentTest extends AppTest {

    @Before
    public void allowAds() {
        // Runs after the base class's provider setup, since JUnit runs a superclass's @Before
        // methods first.
        online(true);
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", true);
    }

    @Test
    public void adsAreRequestedWhenAllowedAndCardsGoOnWithoutAnInterstitial() {
        HomeActivity home = start(HomeActivity.class);
        assertEquals(View.VISIBLE, adArea(home));
        assertNotNull(home.native_ad_request);
        click(home, R.id.cardview_contact_manager);
        ContactsManagerActivity manager = follow(home, ContactsManagerActivity.class);
        assertEquals(View.VISIBLE, adArea(manager));
        assertNotNull(manager.admob_interstitial);
        // Lets anything posted while the manager loads its ads run. The click that follows must
        // still reach the copy screen, with no interstitial in between.
        idle();
        click(manager, R.id.cardview_copy_contacts);
        follow(manager, CopyContactsActivity.class);
    }

    @Test
    public void bannerIsReplacedNotStackedOnEachResume() {
        // Each screen is paused and resumed once. Exactly one child in ad_layout afterwards means
        // resuming put its banner in place of the old one rather than adding another.
        Class<?>[] screens = {SIMInfoActivity.class, SIMContactsActivity.class, PhoneInfoActivity.class,
                DuplicateContactFinderActivity.class, ContactBackupRestoreActivity.class, BackupListActivity.class};
        for (Class<?> screen : screens) {
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup();
            controller.pause().resume();
            ViewGroup adArea = controller.get().findViewById(R.id.ad_layout);
            assertEquals(screen.getSimpleName(), 1, adArea.getChildCount());
        }
    }

    @Test
    public void adAreaIsHiddenWhenAdsAreRemovedOffOrNotForThisStore() {
        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
        assertEquals(View.GONE, adArea(start(ContactsManagerActivity.class)));
        HomeActivity home = start(HomeActivity.class);
        // On Home, back opens a dialog whose native ad slot must stay hidden as well when
        // REMOVE_ADS is set.
        home.onBackPressed();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.rel_native_adlayout).getVisibility());
        FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
        // Each case first undoes the previous condition, so only one reason to hide ads holds at a
        // time: removed, then offline, then not this store's users.
        online(false);
        assertEquals(View.GONE, adArea(start(ContactsManagerActivity.class)));
        online(true);
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false);
        assertEquals(View.GONE, adArea(start(ContactsManagerActivity.class)));
    }

    @Test
    public void anEeaUserWithoutConsentIsAskedAndEachAnswerIsSaved() {
        FastSave.getInstance().saveBoolean("EEA_USER", true);
        answerConsent(R.id.dialog_conform_btn_yes);
        assertTrue(FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false));
        assertFalse(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", true));

        // Resetting this flag makes the next start ask again, so the "no" answer is tested on its
        // own.
        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", false);
        answerConsent(R.id.dialog_conform_btn_no);
        assertTrue(FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false));
        assertTrue(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false));

        // With consent saved, a fresh Home start makes its native ad request right away.
        assertNotNull(start(HomeActivity.class).native_ad_request);
    }

    private static void answerConsent(int button) {
        // While consent is missing, Home makes no native ad request. The answer is given in the
        // latest dialog shown.
        assertNull(start(HomeActivity.class).native_ad_request);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Your Choice Of Ads",
                ((TextView) dialog.findViewById(R.id.dialog_conform_txt_header)).getText().toString());
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
    }

    private static int adArea(Activity activity) {
        return activity.findViewById(R.id.ad_layout).getVisibility();
    }

    private static void online(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports that there is no connection.
        shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }
}
