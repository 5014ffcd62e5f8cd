/*
 * Runs the app's home screen. It shows how many contacts the SIM and the phone hold, opens the
 * SIM, contacts, phone-info and info screens, sells a remove-ads in-app purchase, and shows native
 * ads on the screen and in an exit dialog. The persisted FastSave flag REMOVE_ADS ties these parts
 * together: a confirmed purchase sets it in updateViews, and the token fetch, AdMobConsent and
 * ExitDialog each read it to skip ad work. Each onResume runs AdMobConsent to decide whether to
 * load the home ad, and onPause destroys the loaded ad, so a resume that passes the checks loads a
 * fresh one. While ads are not removed, a successful Firebase token fetch stores the token and
 * schedules daily morning and evening broadcasts.
 */
package com.quaranor.simandcontactmanager.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.quaranor.simandcontactmanager.R;
import com.quaranor.simandcontactmanager.classes.Contact;
import com.quaranor.simandcontactmanager.classes.PhoneUtil;
import com.quaranor.simandcontactmanager.classes.PhoneUtilDonut;
import com.quaranor.simandcontactmanager.classes.PhoneUtilEclair;
import com.quaranor.simandcontactmanager.classes.SimUtil;
import com.quaranor.simandcontactmanager.classes.QuaranorClass;
import com.quaranor.simandcontactmanager.classes.QuaranorHelper;
import com.quaranor.simandcontactmanager.firebase.EveningReceiver;
import com.quaranor.simandcontactmanager.firebase.MorningReceiver;

import java.util.Calendar;
import java.util.List;

public class HomeActivity extends AppCompatActivity {
    /**
     * Set to this activity in onResume and passed to QuaranorClass.DoConsentProcess; it stays null
     * until the first resume.
     */
    Activity home_activity = null;
    BillingProcessor billing_process;
    boolean readyToPurchase = false;
    /**
     * Tag for the owned-product and subscription logs written when purchase history is restored.
     */
    String LOG_TAG = "iabv3";

    ImageView image_remove_ads, image_info;
    TextView text_sim_contacts, text_phone_contacts;

    private SimUtil simUtil;
    private PhoneUtil phoneUtil;
    /**
     * Both lists are reloaded in onCreate and onRestart, and only their sizes are shown on screen.
     */
    private List<Contact> simContacts;
    private List<Contact> phoneContacts;
    CardView cardview_sim_manager, cardview_contact_manager, cardview_phone_info;

    AdRequest native_ad_request;
    RelativeLayout rel_native_ad, rel_dialog_native_ad;
    /**
     * The home-screen ad currently bound to the layout. onPause destroys and clears it, and
     * onDestroy destroys it if it is still set. The exit-dialog ad is never stored here.
     */
    UnifiedNativeAd unified_native_ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // A VmPolicy built with no detect options detects nothing, so this replaces any VM policy
        // set earlier with an empty one.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Views are looked up before the billing processor is created, because its callbacks can
        // reach updateViews and Hide_Ad_Layout, which use image_remove_ads.
        text_sim_contacts = findViewById(R.id.text_sim_contacts);
        text_phone_contacts = findViewById(R.id.text_phone_contacts);

        image_remove_ads = findViewById(R.id.image_remove_ads);
        image_info = findViewById(R.id.image_info);

        cardview_sim_manager = findViewById(R.id.cardview_sim_manager);
        cardview_contact_manager = findViewById(R.id.cardview_contact_manager);
        cardview_phone_info = findViewById(R.id.cardview_phone_info);

        simUtil = new SimUtil(this);
        // ECLAIR is API level 5. Older devices get the Donut implementation and all others get the
        // Eclair one, and both are used through the same PhoneUtil get() call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
            phoneUtil = new PhoneUtilDonut(this);
        } else {
            phoneUtil = new PhoneUtilEclair(this);
        }
        phoneContacts = phoneUtil.get();
        simContacts = simUtil.get();

        // Counts are shown as the list size followed by a label, so a SIM holding 3 contacts reads
        // "3 Contacts" and an empty one reads "0 Contacts".
        text_sim_contacts.setText(simContacts.size() + " Contacts");
        text_phone_contacts.setText(phoneContacts.size() + " Contacts");

        image_remove_ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmPurchaseDialog();
            }
        });

        image_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HomeActivity.this, InfoActivity.class));
            }
        });

        cardview_sim_manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HomeActivity.this, SIMInfoActivity.class));
            }
        });

        cardview_contact_manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HomeActivity.this, ContactsManagerActivity.class));
            }
        });

        cardview_phone_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HomeActivity.this, PhoneInfoActivity.class));
            }
        });

        // The billing callbacks drive purchase state. A purchase or a restored history calls
        // updateViews, which persists REMOVE_ADS and hides ads when the remove-ads SKU is owned.
        // Errors only raise a toast showing the numeric code.
        billing_process = new BillingProcessor(this, QuaranorHelper.Inapp_PublicKey, QuaranorHelper.MERCHANT_ID, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
                showToast("onProductPurchased: " + productId);
                updateViews();
            }

            @Override
            public void onPurchaseHistoryRestored() {
                showToast("onPurchaseHistoryRestored");
                for (String sku : billing_process.listOwnedProducts())
                    Log.d(LOG_TAG, "Owned Managed Product: " + sku);
                for (String sku : billing_process.listOwnedSubscriptions())
                    Log.d(LOG_TAG, "Owned Subscription: " + sku);
                updateViews();
            }

            @Override
            public void onBillingError(int errorCode, @Nullable Throwable error) {
                showToast("onBillingError: " + Integer.toString(errorCode));
            }

            @Override
            public void onBillingInitialized() {
                readyToPurchase = true;
                // updateViews also runs once billing is ready, so an item bought earlier is
                // recognised on launch without a new purchase.
                updateViews();
            }
        });

        // The token fetch and the daily alarms are set up only while ads are not removed, so after
        // a purchase, later launches skip both.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            String newToken = instanceIdResult.getToken();
                            Log.e("newToken", newToken);
                            // The alarms are scheduled only after a token arrives, so a failed
                            // fetch leaves them unscheduled for this launch.
                            FastSave.getInstance().saveString("fire_base_token", newToken);
                            MorningTask();
                            EveningTask();
                        }
                    });
        }
    }

    /**
     * Shows a confirmation dialog for the remove-ads purchase. Any exception while building the
     * dialog is printed, and no dialog appears.
     */
    private void ConfirmPurchaseDialog() {
        try {
            final Dialog confirm_dialog = new Dialog(HomeActivity.this, R.style.TransparentBackground);
            // requestWindowFeature has to come before setContentView, because Android throws when
            // a window feature is requested after content is set.
            confirm_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            confirm_dialog.setContentView(R.layout.eu_consent_dialog_rate);

            Button yes_button = confirm_dialog.findViewById(R.id.dialog_conform_btn_yes);
            Button no_button = confirm_dialog.findViewById(R.id.dialog_conform_btn_no);
            TextView header_text = confirm_dialog.findViewById(R.id.dialog_conform_txt_header);
            TextView message_text = confirm_dialog.findViewById(R.id.dialog_conform_txt_message);
            Typeface roboto_typeface = Typeface.createFromAsset(this.getAssets(), QuaranorHelper.roboto_font_path);

            yes_button.setTypeface(roboto_typeface);
            no_button.setTypeface(roboto_typeface);
            header_text.setTypeface(roboto_typeface);
            message_text.setTypeface(roboto_typeface);

            header_text.setText("Confirm Your In-App Purchase");
            message_text.setText("With purchasing this item all ads from application will be removed.");

            yes_button.setText("Buy");
            no_button.setText("Cancel");

            yes_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // purchase only starts the billing flow. The updateViews call right after
                        // it sees the item only if it is already owned; the actual result arrives
                        // later through onActivityResult and onProductPurchased.
                        billing_process.purchase(HomeActivity.this, QuaranorHelper.remove_ads_sku);
                        updateViews();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    confirm_dialog.dismiss();
                }
            });

            no_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirm_dialog.dismiss();
                }
            });

            confirm_dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only ever switches ads off. When the remove-ads SKU is owned, it persists REMOVE_ADS as true
     * and hides the ad area and the remove-ads button. A SKU that is not owned changes nothing,
     * and no path here sets the flag back to false.
     */
    private void updateViews() {
        try {
            if (billing_process.isPurchased(QuaranorHelper.remove_ads_sku)) {
                FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                Hide_Ad_Layout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The billing processor returns true when the result belongs to its purchase flow, so
            // only other results reach the superclass.
            if (!billing_process.handleActivityResult(requestCode, resultCode, data))
                super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showToast(String message) {
        QuaranorClass.ShowInfoToast(HomeActivity.this, message);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the activity returns from being stopped, for example after one of the manager
        // screens, so the counts reflect contacts changed in the meantime.
        phoneContacts = phoneUtil.get();
        simContacts = simUtil.get();
        text_sim_contacts.setText(simContacts.size() + " Contacts");
        text_phone_contacts.setText(phoneContacts.size() + " Contacts");
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // home_activity must be set before AdMobConsent runs, because AdMobConsent passes it
            // to DoConsentProcess.
            home_activity = this;
            // onResume already runs on the UI thread, so runOnUiThread executes AdMobConsent at
            // once instead of queueing it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdMobConsent();
                }
            });
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Decides on each resume whether the home ad is loaded. A purchase or no connection hides the
     * ad layout. An EEA user with no consent recorded goes to DoConsentProcess, and nothing is
     * shown or hidden here. Otherwise GOOGLE_PLAY_STORE_USERS_ONLY picks the branch: true loads
     * the ad and false hides it. For example, a non-EEA user who is online, has not purchased and
     * has the flag set to true reaches LoadAd.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (QuaranorClass.isOnline(HomeActivity.this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                            LoadAd();
                        } else {
                            Hide_Ad_Layout();
                        }
                    } else {
                        QuaranorClass.DoConsentProcess(this, home_activity);
                    }
                } else {
                    if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                        LoadAd();
                    } else {
                        Hide_Ad_Layout();
                    }
                }
            } else {
                Hide_Ad_Layout();
            }
        } else {
            Hide_Ad_Layout();
        }
    }

    /**
     * Hides both the ad area and the remove-ads button, so the button disappears whenever ads are
     * not shown, not only after a purchase.
     */
    private void Hide_Ad_Layout() {
        rel_native_ad = findViewById(R.id.ad_layout);
        rel_native_ad.setVisibility(View.GONE);
        image_remove_ads.setVisibility(View.GONE);
    }

    /**
     * Makes the ad area visible before the request is sent, so it stays empty until the load
     * callback fills native_ad_layout. A failed load leaves it visible and empty.
     */
    private void LoadAd() {
        try {
            rel_native_ad = findViewById(R.id.ad_layout);
            rel_native_ad.setVisibility(View.VISIBLE);

            LoadUnifiedNativeAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a native-ad loader for the configured unit, with video starting muted, and sends one
     * request. Failures are only logged.
     */
    private void LoadUnifiedNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, QuaranorHelper.ad_mob_native_ad_id);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Runs on each successful load and fills a freshly inflated native_ad_unified
                // view, which is inflated without a parent and attached to the frame below.
                FrameLayout frameLayout = findViewById(R.id.native_ad_layout);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);
                PopulateUnifiedNativeAdView(unifiedNativeAd, adView);
                // The frame is cleared before the new view is added, so each load replaces the
                // previous ad view instead of stacking them.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("Unified Native:", "Failed to load native ad!");
            }
        }).build();

        // npa=1 in the AdMob network extras asks for non-personalized ads. It is sent only when
        // SHOW_NON_PERSONALIZE_ADS is true; otherwise a plain request is used.
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            native_ad_request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            native_ad_request = new AdRequest.Builder()
                    .build();
        }

        adLoader.loadAd(native_ad_request);
    }

    /**
     * Registers each asset view with the ad view, fills the views from the ad, and binds the ad
     * last.
     */
    private void PopulateUnifiedNativeAdView(UnifiedNativeAd unifiedNative_Ad, UnifiedNativeAdView adView) {
        // Kept so onPause and onDestroy can destroy it.
        this.unified_native_ad = unifiedNative_Ad;

        VideoController vc = unifiedNative_Ad.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        View headlineView = adView.findViewById(R.id.ad_headline);
        View bodyView = adView.findViewById(R.id.ad_body);
        View callToActionView = adView.findViewById(R.id.ad_call_to_action);
        View iconView = adView.findViewById(R.id.ad_app_icon);
        View priceView = adView.findViewById(R.id.ad_price);
        View starRatingView = adView.findViewById(R.id.ad_stars);
        View storeView = adView.findViewById(R.id.ad_store);
        View advertiserView = adView.findViewById(R.id.ad_advertiser);

        adView.setIconView(iconView);
        adView.setHeadlineView(headlineView);
        adView.setBodyView(bodyView);
        adView.setStarRatingView(starRatingView);
        adView.setPriceView(priceView);
        adView.setStoreView(storeView);
        adView.setAdvertiserView(advertiserView);
        adView.setCallToActionView(callToActionView);

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        // The static image view is hidden, and the MediaView registered above presents the main
        // image or video.
        ImageView mainImageView = adView.findViewById(R.id.ad_image);
        mainImageView.setVisibility(View.GONE);

        ((TextView) headlineView).setText(unifiedNative_Ad.getHeadline());
        ((TextView) bodyView).setText(unifiedNative_Ad.getBody());
        ((Button) callToActionView).setText(unifiedNative_Ad.getCallToAction());

        // The layout must supply TextViews for headline and body, a Button for the call to action,
        // a RatingBar for stars and an ImageView for the icon, or these casts throw. A missing
        // icon gives up its space (GONE), while a missing price, store, rating or advertiser only
        // turns INVISIBLE.
        if (unifiedNative_Ad.getIcon() == null) {
            iconView.setVisibility(View.GONE);
        } else {
            ((ImageView) iconView).setImageDrawable(unifiedNative_Ad.getIcon().getDrawable());
            iconView.setVisibility(View.VISIBLE);
        }

        if (unifiedNative_Ad.getPrice() == null) {
            priceView.setVisibility(View.INVISIBLE);
        } else {
            priceView.setVisibility(View.VISIBLE);
            ((TextView) priceView).setText(unifiedNative_Ad.getPrice());
        }

        if (unifiedNative_Ad.getStore() == null) {
            storeView.setVisibility(View.INVISIBLE);
        } else {
            storeView.setVisibility(View.VISIBLE);
            ((TextView) storeView).setText(unifiedNative_Ad.getStore());
        }

        if (unifiedNative_Ad.getStarRating() == null) {
            starRatingView.setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) starRatingView).setRating(unifiedNative_Ad.getStarRating().floatValue());
            starRatingView.setVisibility(View.VISIBLE);
        }

        if (unifiedNative_Ad.getAdvertiser() == null) {
            advertiserView.setVisibility(View.INVISIBLE);
        } else {
            ((TextView) advertiserView).setText(unifiedNative_Ad.getAdvertiser());
            advertiserView.setVisibility(View.VISIBLE);
        }

        // These final calls override the choices above. Body, stars and advertiser always end
        // VISIBLE, even when the ad has no rating or advertiser, and store and price always end
        // GONE.
        bodyView.setVisibility(View.VISIBLE);
        starRatingView.setVisibility(View.VISIBLE);
        advertiserView.setVisibility(View.VISIBLE);

        storeView.setVisibility(View.GONE);
        priceView.setVisibility(View.GONE);
        // setNativeAd comes after every asset view is registered and filled.
        adView.setNativeAd(unifiedNative_Ad);
    }

    /**
     * Builds the exit confirmation shown on back press. Exit finishes the activity, and Cancel
     * only closes the dialog.
     */
    public void ExitDialog() {
        final Dialog exit_dialog = new Dialog(this, R.style.TransparentBackground);
        exit_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exit_dialog.setContentView(R.layout.dialog_exit);

        Button yes_button = exit_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button no_button = exit_dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView header_text = exit_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView message_text = exit_dialog.findViewById(R.id.dialog_conform_txt_message);
        Typeface roboto_typeface = Typeface.createFromAsset(this.getAssets(), QuaranorHelper.roboto_font_path);

        // The dialog layout holds its own ad area and its own native_ad_layout frame, separate
        // from those on the home screen.
        rel_dialog_native_ad = exit_dialog.findViewById(R.id.rel_native_adlayout);
        // Under the same purchase and consent rules as the home-screen ad, the dialog's ad area is
        // made visible before any ad has loaded. It stays empty until the load callback fills it.
        // A new native ad is requested each time the dialog opens.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)
                && (!FastSave.getInstance().getBoolean("EEA_USER", false) || FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false))) {
            rel_dialog_native_ad.setVisibility(View.VISIBLE);
            DisplayExitUnifiedNativeAd(exit_dialog);
        }

        yes_button.setTypeface(roboto_typeface);
        no_button.setTypeface(roboto_typeface);
        header_text.setTypeface(roboto_typeface);
        message_text.setTypeface(roboto_typeface);

        header_text.setText("Exit");
        message_text.setText("Are you sure you want to exit from application?");

        yes_button.setText("Exit");
        no_button.setText("Cancel");

        yes_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is finished before the dialog is dismissed. Dismissing also fires
                // the listener that destroys an exit ad, if one has loaded.
                HomeActivity.this.finish();
                exit_dialog.dismiss();
            }
        });

        no_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit_dialog.dismiss();
            }
        });

        exit_dialog.show();
    }

    /**
     * Uses the same request setup as LoadUnifiedNativeAd, but the result goes into the dialog's
     * frame and the ad lives as long as the dialog, not in the unified_native_ad field.
     */
    private void DisplayExitUnifiedNativeAd(final Dialog exit_dialog) {
        AdLoader.Builder builder = new AdLoader.Builder(this, QuaranorHelper.ad_mob_native_ad_id);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(final UnifiedNativeAd unifiedNativeAd) {
                // The ad is released when the dialog closes.
                exit_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        unifiedNativeAd.destroy();
                    }
                });
                // The frame is looked up in the dialog rather than the activity, because it
                // belongs to the dialog layout.
                FrameLayout frameLayout = exit_dialog.findViewById(R.id.native_ad_layout);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);
                PopulateExitUnifiedNativeAdView(unifiedNativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("Unified Native:", "Failed to load native ad!");
            }
        }).build();

        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        // A local request is used, so the home screen's native_ad_request field keeps its value.
        AdRequest exit_ad_request;
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            exit_ad_request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            exit_ad_request = new AdRequest.Builder()
                    .build();
        }

        adLoader.loadAd(exit_ad_request);
    }

    /**
     * Same binding rules as PopulateUnifiedNativeAdView. This ad is not stored in
     * unified_native_ad, so onPause and onDestroy do not release it; closing the dialog does.
     */
    private void PopulateExitUnifiedNativeAdView(UnifiedNativeAd unifiedNative_Ad, UnifiedNativeAdView adView) {
        VideoController vc = unifiedNative_Ad.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        View headlineView = adView.findViewById(R.id.ad_headline);
        View bodyView = adView.findViewById(R.id.ad_body);
        View callToActionView = adView.findViewById(R.id.ad_call_to_action);
        View iconView = adView.findViewById(R.id.ad_app_icon);
        View priceView = adView.findViewById(R.id.ad_price);
        View starRatingView = adView.findViewById(R.id.ad_stars);
        View storeView = adView.findViewById(R.id.ad_store);
        View advertiserView = adView.findViewById(R.id.ad_advertiser);

        adView.setIconView(iconView);
        adView.setHeadlineView(headlineView);
        adView.setBodyView(bodyView);
        adView.setStarRatingView(starRatingView);
        adView.setPriceView(priceView);
        adView.setStoreView(storeView);
        adView.setAdvertiserView(advertiserView);
        adView.setCallToActionView(callToActionView);

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        ImageView mainImageView = adView.findViewById(R.id.ad_image);
        mainImageView.setVisibility(View.GONE);

        ((TextView) headlineView).setText(unifiedNative_Ad.getHeadline());
        ((TextView) bodyView).setText(unifiedNative_Ad.getBody());
        ((Button) callToActionView).setText(unifiedNative_Ad.getCallToAction());

        if (unifiedNative_Ad.getIcon() == null) {
            iconView.setVisibility(View.GONE);
        } else {
            ((ImageView) iconView).setImageDrawable(unifiedNative_Ad.getIcon().getDrawable());
            iconView.setVisibility(View.VISIBLE);
        }

        if (unifiedNative_Ad.getPrice() == null) {
            priceView.setVisibility(View.INVISIBLE);
        } else {
            priceView.setVisibility(View.VISIBLE);
            ((TextView) priceView).setText(unifiedNative_Ad.getPrice());
        }

        if (unifiedNative_Ad.getStore() == null) {
            storeView.setVisibility(View.INVISIBLE);
        } else {
            storeView.setVisibility(View.VISIBLE);
            ((TextView) storeView).setText(unifiedNative_Ad.getStore());
        }

        if (unifiedNative_Ad.getStarRating() == null) {
            starRatingView.setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) starRatingView).setRating(unifiedNative_Ad.getStarRating().floatValue());
            starRatingView.setVisibility(View.VISIBLE);
        }

        if (unifiedNative_Ad.getAdvertiser() == null) {
            advertiserView.setVisibility(View.INVISIBLE);
        } else {
            ((TextView) advertiserView).setText(unifiedNative_Ad.getAdvertiser());
            advertiserView.setVisibility(View.VISIBLE);
        }

        // As in the home-screen version, these final calls override the visibility chosen for each
        // field above.
        bodyView.setVisibility(View.VISIBLE);
        starRatingView.setVisibility(View.VISIBLE);
        advertiserView.setVisibility(View.VISIBLE);

        storeView.setVisibility(View.GONE);
        priceView.setVisibility(View.GONE);
        adView.setNativeAd(unifiedNative_Ad);
    }

    /**
     * Schedules a daily broadcast to MorningReceiver at 10:00 local time. Called at 11:30, today's
     * 10:00 has passed, so the first alarm is tomorrow at 10:00; called at 09:15, it fires today
     * at 10:00.
     */
    public void MorningTask() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Calendar now = Calendar.getInstance();
        // A trigger time already in the past would make the alarm fire at once, so the time is
        // moved forward one day.
        if (now.after(calendar)) {
            calendar.add(Calendar.DATE, 1);
        }

        int MORNING_ALARM_ID = 10000;
        Intent intent = new Intent(this, MorningReceiver.class);
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent, and setRepeating with an equal
        // PendingIntent cancels the earlier alarm, so each launch re-arms the alarm rather than
        // adding another.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, MORNING_ALARM_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device, and INTERVAL_DAY repeats the alarm
        // every 24 hours.
        manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
    }

    /**
     * Works like MorningTask, but at 18:00 and aimed at EveningReceiver. Called at 19:05, the
     * first alarm is tomorrow at 18:00; called at 17:00, it fires today.
     */
    public void EveningTask() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 18);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Calendar now = Calendar.getInstance();
        if (now.after(calendar)) {
            calendar.add(Calendar.DATE, 1);
        }

        int EVENING_ALARM_ID = 10000;
        Intent intent = new Intent(this, EveningReceiver.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, EVENING_ALARM_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the last home-screen ad is destroyed here. Nothing is done when no ad has loaded or
        // onPause has already destroyed it.
        if (unified_native_ad != null) {
            Log.e("Destroy :", "Native Ad destroyed...");
            unified_native_ad.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Destroying and clearing the field on pause lets onDestroy skip an ad that is already
        // released, and lets the next onResume load a new one.
        if (unified_native_ad != null) {
            Log.e("Pause :", "Native Ad paused...");
            unified_native_ad.destroy();
            unified_native_ad = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the activity directly: it opens the exit dialog, whose Exit button
        // calls finish.
        ExitDialog();
    }
}
