/*
 * Shows a screen whose layout holds a FilesListFragment and a back arrow. On each resume it uses
 * stored FastSave flags and network state to start the consent flow, load a banner into ad_layout,
 * or hide that container. onResume hands off to AdMobConsent, which ends in DoConsentProcess,
 * LoadAd or Hide_Ad_Layout, and the last two act on the same ad_layout view.
 */
package com.quaranor.simandcontactmanager.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.quaranor.simandcontactmanager.R;
import com.quaranor.simandcontactmanager.classes.QuaranorClass;
import com.quaranor.simandcontactmanager.classes.QuaranorHelper;
import com.quaranor.simandcontactmanager.fragment.FilesListFragment;

public class BackupListActivity extends AppCompatActivity {
    ImageView image_back;
    FilesListFragment filesListFragment;
    RelativeLayout rel_ad_layout;
    AdRequest banner_adRequest;
    AdView mAdView;
    Activity backup_list_activity=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_list);
        image_back=findViewById(R.id.image_back);
        filesListFragment = (FilesListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_files);
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Assigned before the consent check because DoConsentProcess receives this reference,
            // so it is never null when that call is made.
            backup_list_activity = this;
            // onResume already runs on the main thread, so the Runnable runs at once rather than
            // being queued.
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
     * A banner loads only when REMOVE_ADS is false, the device is online,
     * GOOGLE_PLAY_STORE_USERS_ONLY is true, and the user is either outside the EEA or already has
     * ADS_CONSENT_SET. For example, an online EEA user with no consent set gets DoConsentProcess,
     * and the container is neither loaded nor hidden here. The same user with consent set but
     * GOOGLE_PLAY_STORE_USERS_ONLY false gets the container hidden.
     */
    private void AdMobConsent(){
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)){
            if (QuaranorClass.isOnline(BackupListActivity.this)){
                if (FastSave.getInstance().getBoolean("EEA_USER", false)){
                    if (!FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)){
                        QuaranorClass.DoConsentProcess(BackupListActivity.this, backup_list_activity);
                    }else {
                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)){
                            LoadAd();
                        }else {
                            Hide_Ad_Layout();
                        }
                    }
                }else {
                    if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)){
                        LoadAd();
                    }else {
                        Hide_Ad_Layout();
                    }
                }
            }else {
                Hide_Ad_Layout();
            }
        }else {
            Hide_Ad_Layout();
        }
    }
    private void Hide_Ad_Layout(){
        // Looked up here rather than in onCreate, so hiding works even when LoadAd has never run.
        rel_ad_layout=findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }
    /**
     * The "npa" = "1" extras reach the AdMob adapter only when SHOW_NON_PERSONALIZE_ADS is true.
     * Otherwise a plain request is built. Every call replaces the AdView of the call before in
     * ad_layout.
     */
    private void LoadAd(){
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)){
                banner_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            }else {
                banner_adRequest = new AdRequest.Builder().build();
            }
            // The banner of an earlier resume is replaced, not stacked.
            if (mAdView != null) {
                rel_ad_layout.removeView(mAdView);
                // The old banner is detached first and then destroyed to release its resources
                // before a new one is created.
                mAdView.destroy();
            }
            mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(QuaranorHelper.admob_banner_ad_unit);
            mAdView.loadAd(banner_adRequest);
            RelativeLayout.LayoutParams adParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Looked up again so the first call, when no earlier call has set the field, still has
            // a layout to add the banner to.
            rel_ad_layout=findViewById(R.id.ad_layout);
            rel_ad_layout.addView(mAdView, adParams);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
