/*
 * Screen with two swipeable tabs, one fragment per SIM slot, plus a banner and an interstitial ad
 * controlled by stored flags. onCreate builds the pager, binds the tabs to it, then styles them.
 * onResume decides on each return whether to load ads or hide the ad area. The back arrow, the
 * back key and the contacts icon first record the intended step in the shared action field, then
 * go through ShowInterstitialAd. BackScreen reads that field either at once or, after a shown
 * interstitial is closed, from the ad listener.
 */
package com.quaranor.simandcontactmanager.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;
import com.quaranor.simandcontactmanager.R;
import com.quaranor.simandcontactmanager.classes.QuaranorClass;
import com.quaranor.simandcontactmanager.classes.QuaranorHelper;
import com.quaranor.simandcontactmanager.fragment.SIM1InfoFragment;
import com.quaranor.simandcontactmanager.fragment.SIM2InfoFragment;

import java.util.ArrayList;
import java.util.List;

public class SIMInfoActivity extends AppCompatActivity {
    String action;
    RelativeLayout rel_ad_layout;
    ImageView image_back,image_sim_contact;
    TabLayout tabLayout;
    ViewPager viewPager;
    String tabTitles[] = new String[] { "SIM 1",  "SIM 2"};
    AdRequest banner_adRequest,interstitial_adRequest;
    AdView mAdView;
    InterstitialAd admob_interstitial;
    Activity sim_info_activity = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_siminfo);

        image_back = findViewById(R.id.image_back);
        image_sim_contact = findViewById(R.id.image_sim_contact);
        viewPager = findViewById(R.id.page);
        // The adapter must be set before setupWithViewPager below, which creates one tab per
        // adapter page and takes each label from getPageTitle.
        setupViewPager(viewPager);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Child 0 of the TabLayout is its tab strip, and the strip's children are the tab
            // views. Tab 0 gets 50 px on both sides and tab 1 only on its right, so the two tabs
            // are separated by one 50 px gap rather than 100.
            View tab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
            if(i == 0) {
                p.setMargins(50, 0, 50, 0);
            }

            if(i == 1) {
                p.setMargins(0, 0, 50, 0);
            }

            tab.requestLayout();
        }

        // Runs after setupWithViewPager because the tabs it customizes exist only once the pager
        // is bound.
        setUpCustomTabs();

        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        image_sim_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before any ad is shown, so BackScreen, possibly called later from
                // onAdClosed, knows to open the contacts screen.
                action = "next";
                if (!FastSave.getInstance().getBoolean("REMOVE_ADS",false)) {
                    ShowInterstitialAd();
                }else {
                    BackScreen();
                }
            }
        });
    }

    private void setUpCustomTabs() {

        try {
            // Index i in tabTitles must match the order in which setupViewPager added the pages,
            // since each custom label replaces the tab at that position.
            for (int i = 0; i < tabTitles.length; i++) {
                LayoutInflater inflater = LayoutInflater.from(this);
                LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.custom_tab, null);
                TextView tab_title = linearLayout.findViewById(R.id.custom_tab_title);
                tab_title.setText(tabTitles[i]);

                TabLayout.Tab tab = tabLayout.getTabAt(i);
                // Null when tabTitles has more entries than the adapter has pages, and that title
                // is then skipped.
                if(tab != null)
                    tab.setCustomView(linearLayout);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupViewPager(ViewPager page) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new SIM1InfoFragment(), "SIM 1");
        adapter.addFragment(new SIM2InfoFragment(), "SIM 2");
        page.setAdapter(adapter);
    }

    /**
     * Holds two parallel lists that addFragment keeps the same length, so one position indexes
     * both a fragment and its title. A position outside them throws from List.get.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Stored so the consent helper receives this activity as its second argument.
            sim_info_activity = this;
            // onResume already runs on the main thread, so the runnable executes at once, and any
            // exception it throws is caught below and ignored.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdMobConsent();
                }
            });
        }catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Ads load only when REMOVE_ADS is unset, the device is online and
     * GOOGLE_PLAY_STORE_USERS_ONLY is set, and EEA users also need ADS_CONSENT_SET. An EEA user
     * without consent is sent to the consent process with the ad area left as laid out, and every
     * other case hides it.
     */
    private void AdMobConsent() {
                
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS",false)) {
            if (QuaranorClass.isOnline(SIMInfoActivity.this)) {
                            
                if (FastSave.getInstance().getBoolean("EEA_USER",false)) {
                                    
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET",false)) {

                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY",false)) {
                            LoadAd();
                        }else {
                            Hide_Ad_Layout();
                        }
                    }else {
                        QuaranorClass.DoConsentProcess(this, sim_info_activity);
                    }
                }else {                    
                    
                    if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY",false)) {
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

    private void Hide_Ad_Layout() {
        // Also stores the container in the field that LoadAd later uses to remove an old banner.
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAd() {
        try {            
            Bundle extras = new Bundle();
            // The AdMob npa=1 extra requests non-personalized ads, and it is attached only when
            // SHOW_NON_PERSONALIZE_ADS is set.
            extras.putString("npa", "1");
            
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS",false)) {
                banner_adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                interstitial_adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            }else {
                banner_adRequest = new AdRequest.Builder().build();
                interstitial_adRequest = new AdRequest.Builder().build();
            }

            // The banner of an earlier resume is replaced, not stacked.
            if (mAdView != null) {
                // rel_ad_layout was assigned by the earlier LoadAd that added this banner.
                rel_ad_layout.removeView(mAdView);
                mAdView.destroy();
            }
            mAdView = new AdView(SIMInfoActivity.this);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(QuaranorHelper.admob_banner_ad_unit);
            mAdView.loadAd(banner_adRequest);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rel_ad_layout = findViewById(R.id.ad_layout);
            rel_ad_layout.addView(mAdView,params);

            // A new interstitial is created on each call, so one loaded on an earlier resume is
            // discarded.
            admob_interstitial = new InterstitialAd(SIMInfoActivity.this);
            admob_interstitial.setAdUnitId(QuaranorHelper.admob_interstitial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);
            admob_interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int i) {
                }

                @Override
                public void onAdClosed() {
                    // After the user dismisses the ad, the step recorded in action before show()
                    // is carried out.
                    super.onAdClosed();
                    BackScreen();
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so leaving the screen depends on the finish() call in BackScreen.
        action = "back";
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS",false)) {
            ShowInterstitialAd();
        }else {
            BackScreen();
        }
    }

    /**
     * When no interstitial exists (for example, ads were never loaded because the device was
     * offline or the store flag was unset) or it has not finished loading, navigation continues at
     * once without an ad.
     */
    private void ShowInterstitialAd() {
        if (admob_interstitial != null) {
            if (admob_interstitial.isLoaded()) {
                admob_interstitial.show();
            }else {                
                BackScreen();                
            }
        }else {            
            BackScreen();
        }
    }

    private void BackScreen() {
        // Relies on action having been set by onBackPressed or the contacts click. "next" starts
        // the contacts screen without finishing this one, so pressing back there returns here.
        if (action.equals("back")) {
            finish();
        }else if (action.equals("next")) {
            startActivity(new Intent(this,SIMContactsActivity.class));
        }
    }
}
