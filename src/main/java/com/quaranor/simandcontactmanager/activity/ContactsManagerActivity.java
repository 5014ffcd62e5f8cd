/*
 * Shows a menu of four contact tools plus a back button, and routes each choice through an
 * optional interstitial ad before navigating. A tap stores a destination key in action, then
 * either shows a loaded interstitial or calls BackScreen directly. When the interstitial is
 * closed, its listener also calls BackScreen, so the key must be set before ShowInterstitialAd
 * runs. On each resume, stored FastSave flags decide whether a native ad and an interstitial are
 * loaded or the ad area is hidden. The native ad is kept in a field and released on pause or
 * destroy.
 */
package com.quaranor.simandcontactmanager.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.quaranor.simandcontactmanager.R;
import com.quaranor.simandcontactmanager.classes.QuaranorClass;
import com.quaranor.simandcontactmanager.classes.QuaranorHelper;

import java.util.List;

public class ContactsManagerActivity extends AppCompatActivity {
    /**
     * Set to this activity in onResume and passed with the context to
     * QuaranorClass.DoConsentProcess.
     */
    Activity contact_manager_activity = null;
    ImageView image_back;
    CardView cardview_contacts_backup_restore, cardview_format_backup, cardview_duplicate_contacts_finder,
            cardview_copy_contacts;

    /**
     * Stays null until LoadAd runs, and LoadAd replaces it on every qualifying resume;
     * ShowInterstitialAd treats null or not-yet-loaded as "skip the ad and navigate now".
     */
    InterstitialAd admob_interstitial;
    AdRequest interstitial_adRequest, native_ad_request;
    /**
     * Destination key read by BackScreen: "back", "con_back_res", "con_for_back", "con_dup_fin" or
     * "con_copy". It is null until the first tap or back press, and every shown caller sets it
     * before BackScreen can run.
     */
    String action;
    RelativeLayout rel_native_ad;
    /**
     * Held so onPause and onDestroy can release the native ad; onPause also resets it to null.
     */
    UnifiedNativeAd unified_native_ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_manager);

        image_back = findViewById(R.id.image_back);
        cardview_contacts_backup_restore = findViewById(R.id.cardview_contacts_backup_restore);
        cardview_format_backup = findViewById(R.id.cardview_format_backup);
        cardview_duplicate_contacts_finder = findViewById(R.id.cardview_duplicate_contacts_finder);
        cardview_copy_contacts = findViewById(R.id.cardview_copy_contacts);

        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });

        // Dexter requests read and write storage together; navigation happens only when both are
        // granted, and if either is denied the tap does nothing.
        cardview_contacts_backup_restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dexter.withActivity(ContactsManagerActivity.this)
                        .withPermissions(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                if (report.areAllPermissionsGranted()) {
                                    action = "con_back_res";
                                    // REMOVE_ADS defaults to false, so ads are used unless the
                                    // flag was stored as true.
                                    if (!(FastSave.getInstance().getBoolean("REMOVE_ADS", false))) {
                                        ShowInterstitialAd();
                                    } else {
                                        BackScreen();
                                    }
                                }
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                // Continues straight to the system permission dialog without
                                // showing a custom rationale first.
                                token.continuePermissionRequest();
                            }
                        }).check();

            }
        });

        cardview_format_backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dexter.withActivity(ContactsManagerActivity.this)
                        .withPermissions(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                if (report.areAllPermissionsGranted()) {
                                    action = "con_for_back";
                                    if (!(FastSave.getInstance().getBoolean("REMOVE_ADS", false))) {
                                        ShowInterstitialAd();
                                    } else {
                                        BackScreen();
                                    }
                                }
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                token.continuePermissionRequest();
                            }
                        }).check();
            }
        });

        // Unlike the two backup cards above, the duplicate finder and copy tools navigate without
        // asking for storage permissions here.
        cardview_duplicate_contacts_finder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action = "con_dup_fin";
                if (!(FastSave.getInstance().getBoolean("REMOVE_ADS", false))) {
                    ShowInterstitialAd();
                } else {
                    BackScreen();
                }
            }
        });

        cardview_copy_contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action = "con_copy";
                if (!(FastSave.getInstance().getBoolean("REMOVE_ADS", false))) {
                    ShowInterstitialAd();
                } else {
                    BackScreen();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the ad decision on every resume, including a return from a sub-screen, so a fresh
        // interstitial and native ad are requested each time the conditions below hold; exceptions
        // are discarded.
        try {
            contact_manager_activity = this;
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
     * Ads load only when REMOVE_ADS is false, the device is online and
     * GOOGLE_PLAY_STORE_USERS_ONLY is true. For an EEA user, ADS_CONSENT_SET must also be true.
     * For example, with EEA_USER true and ADS_CONSENT_SET false, the consent process starts, and
     * the ad layout is neither loaded nor hidden. Every other failed condition hides the ad
     * layout.
     */
    private void AdMobConsent() {
        if (!(FastSave.getInstance().getBoolean("REMOVE_ADS", false))) {
            if (QuaranorClass.isOnline(ContactsManagerActivity.this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                            LoadAd();
                        } else {
                            Hide_Ad_Layout();
                        }
                    } else {
                        QuaranorClass.DoConsentProcess(ContactsManagerActivity.this, contact_manager_activity);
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
     * Only hides the container; admob_interstitial is not touched, so on a first resume it stays
     * null and every tap navigates without an ad.
     */
    private void Hide_Ad_Layout() {
        rel_native_ad = findViewById(R.id.ad_layout);
        rel_native_ad.setVisibility(View.GONE);
    }

    /**
     * Makes the ad container visible, starts the native ad load, then builds and loads the
     * interstitial; any exception is printed and the screen keeps working without ads.
     */
    private void LoadAd() {
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            rel_native_ad = findViewById(R.id.ad_layout);
            rel_native_ad.setVisibility(View.VISIBLE);
            LoadUnifiedNativeAd();
            // The "npa" = "1" network extra asks AdMob for non-personalized ads, and it is sent
            // only when SHOW_NON_PERSONALIZE_ADS is stored true.
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                interstitial_adRequest = new AdRequest.Builder().build();
            }
            admob_interstitial = new InterstitialAd(ContactsManagerActivity.this);
            admob_interstitial.setAdUnitId(QuaranorHelper.admob_interstitial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);
            // Load success and failure are ignored. A failed load leaves isLoaded false, so
            // ShowInterstitialAd falls back to immediate navigation.
            admob_interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                // Performs the navigation that was deferred when the ad was shown, using whatever
                // key action holds at close time.
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    BackScreen();
                }
            });
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * On success, a fresh native_ad_unified view is inflated, filled and swapped into
     * native_ad_layout in place of any previous ad; video ads start muted. A failure is only
     * logged, so the frame keeps its previous content while the container stays visible.
     */
    private void LoadUnifiedNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, QuaranorHelper.ad_mob_native_ad_id);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                FrameLayout frameLayout = findViewById(R.id.native_ad_layout);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);
                PopulateUnifiedNativeAdView(unifiedNativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("Unified Native:", "Failed to load native ad!");
            }
        }).build();

        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        // Same non-personalized choice as the interstitial request, read again from the stored
        // flag.
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            native_ad_request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            native_ad_request = new AdRequest.Builder().build();
        }
        adLoader.loadAd(native_ad_request);
    }

    /**
     * Stores the ad for later release, registers each asset view with the ad view so the SDK can
     * attribute clicks and impressions, fills the text assets, then toggles the optional assets by
     * null checks. The fixed visibility settings at the end override some of those checks.
     */
    private void PopulateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        unified_native_ad = nativeAd;
        VideoController vc = nativeAd.getVideoController();
        // The callback only calls the superclass, so video end has no effect on this screen.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        View iconView = adView.findViewById(R.id.ad_app_icon);
        View headLineView = adView.findViewById(R.id.ad_headline);
        View bodyView = adView.findViewById(R.id.ad_body);
        View starRatingView = adView.findViewById(R.id.ad_stars);
        View priceView = adView.findViewById(R.id.ad_price);
        View storeView = adView.findViewById(R.id.ad_store);
        View advertiserView = adView.findViewById(R.id.ad_advertiser);
        View callToActionView = adView.findViewById(R.id.ad_call_to_action);

        adView.setIconView(iconView);
        adView.setHeadlineView(headLineView);
        adView.setBodyView(bodyView);
        adView.setStarRatingView(starRatingView);
        adView.setPriceView(priceView);
        adView.setStoreView(storeView);
        adView.setAdvertiserView(advertiserView);
        adView.setCallToActionView(callToActionView);

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        ImageView mainImageView = adView.findViewById(R.id.ad_image);

        // The main image is always hidden; the MediaView registered above shows the ad's media
        // instead.
        mainImageView.setVisibility(View.GONE);

        ((TextView) headLineView).setText(nativeAd.getHeadline());
        ((TextView) bodyView).setText(nativeAd.getBody());
        ((Button) callToActionView).setText(nativeAd.getCallToAction());

        if (nativeAd.getIcon() == null) {
            iconView.setVisibility(View.GONE);
        } else {
            ((ImageView) iconView).setImageDrawable(nativeAd.getIcon().getDrawable());
            iconView.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            priceView.setVisibility(View.INVISIBLE);
        } else {
            priceView.setVisibility(View.VISIBLE);
            ((TextView) priceView).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            storeView.setVisibility(View.INVISIBLE);
        } else {
            storeView.setVisibility(View.VISIBLE);
            ((TextView) storeView).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            starRatingView.setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) starRatingView).setRating(nativeAd.getStarRating().floatValue());
            starRatingView.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            advertiserView.setVisibility(View.INVISIBLE);
        } else {
            ((TextView) advertiserView).setText(nativeAd.getAdvertiser());
            advertiserView.setVisibility(View.VISIBLE);
        }

        // These override the null checks above: body, stars and advertiser are always visible,
        // even if their asset was null, in which case the view keeps its layout content; store and
        // price are always hidden, so their checks only decide the text set.
        bodyView.setVisibility(View.VISIBLE);
        starRatingView.setVisibility(View.VISIBLE);
        advertiserView.setVisibility(View.VISIBLE);

        storeView.setVisibility(View.GONE);
        priceView.setVisibility(View.GONE);
        // Called last, after every asset view has been registered and filled.
        adView.setNativeAd(nativeAd);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onPause already destroys the ad and nulls the field, so this only acts if an ad is still
        // held at this point.
        if (unified_native_ad != null) {
            Log.e("Destroy :", "Native Ad destroyed...");
            unified_native_ad.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The ad object is released on every pause and requested again by AdMobConsent on the next
        // resume; until the new ad loads, the frame still holds the old view.
        if (unified_native_ad != null) {
            Log.e("Pause :", "Native Ad paused...");
            unified_native_ad.destroy();
            unified_native_ad = null;
        }
    }

    /**
     * Back is routed through the interstitial like the menu cards; finish happens in BackScreen,
     * either at once or after the ad is closed.
     */
    @Override
    public void onBackPressed() {
        action = "back";
        if (!(FastSave.getInstance().getBoolean("REMOVE_ADS", false))) {
            ShowInterstitialAd();
        } else {
            BackScreen();
        }
    }

    /**
     * For example, if the interstitial is still loading (isLoaded false), navigation happens at
     * once. If it is loaded, it is shown, and navigation waits for onAdClosed.
     */
    private void ShowInterstitialAd() {
        if (admob_interstitial != null) {
            if (admob_interstitial.isLoaded()) {
                admob_interstitial.show();
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }
    }

    /**
     * Maps the stored key to its target: "back" finishes this screen, and the four tool keys start
     * their activity while this one stays beneath it. An unmatched key does nothing, and the key
     * must be non-null because equals is called on it.
     */
    private void BackScreen() {
        if (action.equals("back")) {
            finish();
        } else if (action.equals("con_back_res")) {
            startActivity(new Intent(ContactsManagerActivity.this, ContactBackupRestoreActivity.class));
        } else if (action.equals("con_for_back")) {
            startActivity(new Intent(ContactsManagerActivity.this, FormatBackupActivity.class));
        } else if (action.equals("con_dup_fin")) {
            startActivity(new Intent(ContactsManagerActivity.this, DuplicateContactFinderActivity.class));
        } else if (action.equals("con_copy")) {
            startActivity(new Intent(ContactsManagerActivity.this, CopyContactsActivity.class));
        }
    }
}
