/*
 * Shows a two-page swipeable screen of device and network details, with a tab strip kept in step
 * with the pager, and manages a banner and an interstitial ad around it. onCreate builds the pager
 * first, then links the tab strip to it, and only after that swaps in custom tab headers, because
 * tabs exist only once setupWithViewPager has read the adapter. On each resume, stored FastSave
 * flags decide whether ads load, the consent process runs, or the ad area is hidden. When ads are
 * not removed, a back press goes through the interstitial, and closing it or having none loaded
 * finishes the activity.
 */
package com.quaranor.simandcontactmanager.activity;

import android.app.Activity;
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
import com.quaranor.simandcontactmanager.fragment.DeviceInfoFragment;
import com.quaranor.simandcontactmanager.fragment.NetworkInfoFragment;

import java.util.ArrayList;
import java.util.List;

public class PhoneInfoActivity extends AppCompatActivity {

    ViewPager viewPager;
    TabLayout tabLayout;
    ImageView image_back;
    /**
     * Header texts for the custom tab views, matched to tab positions by index in setUpCustomTabs.
     */
    String[] tabTitles = {"DEVICE INFO", "NETWORK INFO"};

    //mobile ads
    RelativeLayout rel_ad_layout;
    AdRequest banner_adRequest, interstitial_adRequest;
    AdView bannerAdview;
    InterstitialAd admob_interstitial;
    /**
     * Set in onResume before the consent check runs, so it is non-null when AdMobConsent passes it
     * to the consent process.
     */
    Activity phone_info_activity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_info);
        image_back = findViewById(R.id.image_back);
        viewPager = findViewById(R.id.page);
        // The adapter must be attached before setupWithViewPager so the tab strip creates one tab
        // per adapter page, here two.
        setupViewPager(viewPager);
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // The tab strip's first child is the container holding one view per tab, and the
            // margins are set on those views. Tab 0 gets 50 px on both sides and tab 1 only on its
            // right, so the pair has a 50 px gap at each outer edge and a single 50 px gap between
            // them.
            View tab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
            if (i == 0) {
                p.setMargins(50, 0, 50, 0);
            }
            if (i == 1) {
                p.setMargins(0, 0, 50, 0);
            }
            // Changing the params object alone does not re-lay out the tab; requestLayout makes
            // the new margins take effect.
            tab.requestLayout();
        }
        // Must follow setupWithViewPager, since before that getTabAt has no tabs to receive the
        // custom views.
        setUpCustomTabs();
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setUpCustomTabs() {
        try {
            for (int i = 0; i < tabTitles.length; i++) {
                // Inflated with no parent, so the root's layout params from the XML are not
                // applied and the tab sizes the view itself.
                LinearLayout tabHeaderView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
                TextView heading = tabHeaderView.findViewById(R.id.custom_tab_title);
                heading.setText(tabTitles[i]);
                // A title without a matching tab gives null here and is skipped instead of
                // throwing.
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    tab.setCustomView(tabHeaderView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new DeviceInfoFragment(), "DEVICE INFO");
        adapter.addFragment(new NetworkInfoFragment(), "NETWORK INFO");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps pages and titles in two parallel lists that addFragment fills together, so index i in
     * one matches index i in the other. getCount uses the fragment list, and getPageTitle gives
     * the tab strip its default text before the custom views replace it.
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
            // Stored before the consent check runs, because AdMobConsent hands this field to
            // DoConsentProcess.
            phone_info_activity = PhoneInfoActivity.this;
            // onResume already runs on the UI thread, so runOnUiThread executes AdMobConsent at
            // once rather than posting it for later.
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
     * Decision order: a stored REMOVE_ADS flag hides the ad area, and so does being offline. EEA
     * users with no stored consent go to the consent process, which neither loads nor hides
     * anything here. Otherwise GOOGLE_PLAY_STORE_USERS_ONLY chooses between loading ads and hiding
     * the area. For example, online, non-EEA and that flag true leads to LoadAd.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (QuaranorClass.isOnline(PhoneInfoActivity.this)) {
                //show ads
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        //Consent Already Set
                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                            //only Google Play Store Users - Show Ad
                            LoadAd();
                        } else {
                            //all users
                            Hide_Ad_Layout();
                        }
                    } else {
                        //Consent Not Set
                        QuaranorClass.DoConsentProcess(PhoneInfoActivity.this, phone_info_activity);
                    }
                } else {
                    //Not EEA User
                    if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                        //only Google Play Store Users - Show Ad
                        LoadAd();
                    } else {
                        //all users
                        Hide_Ad_Layout();
                    }
                }
            } else {
                //not connected with internet
                Hide_Ad_Layout();
            }
        } else {
            //remove ads is true
            Hide_Ad_Layout();
        }
    }

    private void Hide_Ad_Layout() {
        // The container is looked up on each call because this may run before LoadAd has stored
        // it.
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAd() {
        try {

            Bundle extras = new Bundle();
            // npa set to 1 is the AdMob extra asking for non-personalized ads; the bundle is
            // attached to both requests only when SHOW_NON_PERSONALIZE_ADS is stored true.
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                //show non-personalize ads
                banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                //show personalize ads
                banner_adRequest = new AdRequest.Builder().build();
                interstitial_adRequest = new AdRequest.Builder().build();
            }

            // The banner of an earlier resume is replaced, not stacked.
            if (bannerAdview != null) {
                // rel_ad_layout was stored by the earlier LoadAd call that added this banner, so
                // it refers to the container holding it.
                rel_ad_layout.removeView(bannerAdview);
                bannerAdview.destroy();
            }
            bannerAdview = new AdView(PhoneInfoActivity.this);
            bannerAdview.setAdSize(AdSize.SMART_BANNER);
            bannerAdview.setAdUnitId(QuaranorHelper.admob_banner_ad_unit);
            bannerAdview.loadAd(banner_adRequest);
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            rel_ad_layout = findViewById(R.id.ad_layout);
            // The banner spans the container's full width at its own height.
            rel_ad_layout.addView(bannerAdview, lp1);

            //Prepare the Interstitial Ad
            admob_interstitial = new InterstitialAd(PhoneInfoActivity.this);
            admob_interstitial.setAdUnitId(QuaranorHelper.admob_interstitial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);
            //Prepare an Interstitial Ad Listener
            admob_interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int i) {
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Closing the interstitial finishes the activity, so the back press that
                    // showed the ad still leaves the screen.
                    BackScreen();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bannerAdview != null)
            bannerAdview.destroy();
    }

    @Override
    public void onBackPressed() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            ShowInterstitialAd();
        } else {
            BackScreen();
        }
    }

    /**
     * If LoadAd never ran (null) or the ad has not loaded yet, the activity finishes at once, so a
     * back press still leaves the screen in those cases.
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

    private void BackScreen() {
        finish();
    }
}
