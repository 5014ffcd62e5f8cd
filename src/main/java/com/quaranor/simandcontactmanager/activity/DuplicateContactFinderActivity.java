/*
 * Shows two fragment pages, by number and by name, in a tabbed ViewPager and records the selected
 * tab in the static `type` field. On confirmation it deletes the contacts queued in the two
 * fragments' static delete lists, which are read in pairs by index. Each pair is a phone and a
 * name: the phone is looked up through the contacts provider, and the first match whose display
 * name equals the name, ignoring case, is removed. The lists are then cleared and the activity
 * finishes. Each resume checks stored FastSave flags to load a banner ad, hide the ad layout, or
 * start the consent process.
 */
package com.quaranor.simandcontactmanager.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.quaranor.simandcontactmanager.R;
import com.quaranor.simandcontactmanager.classes.QuaranorClass;
import com.quaranor.simandcontactmanager.classes.QuaranorHelper;
import com.quaranor.simandcontactmanager.fragment.ContactNameFragment;
import com.quaranor.simandcontactmanager.fragment.ContactNumberFragment;

import java.util.ArrayList;
import java.util.List;

public class DuplicateContactFinderActivity extends AppCompatActivity {

    ImageView image_back,image_delete;

    TabLayout tabLayout;
    ViewPager viewPager;

    /**
     * Static, so it can be read from outside this activity. The tab listener below sets it from
     * the tab text, and its first value matches the page at index 0.
     */
    public static String type="number";
    /**
     * Kept in the same order as the pages added in setupViewPager, because setUpCustomTabs pairs
     * title i with tab i.
     */
    String[] tabTitles={"BY NUMBER","BY NAME"};


    /**
     * Filled in onResume and passed as the second argument to DoConsentProcess.
     */
    Activity duplicate_contact_finder_activity = null;
    AdRequest banner_adRequest;
    AdView adView;
    RelativeLayout rel_ad_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duplicate_contact_finder);

        image_back = findViewById(R.id.image_back);
        image_delete = findViewById(R.id.image_delete);

        viewPager = findViewById(R.id.page);
        setupViewPager(viewPager);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // setMargins takes pixels. Tab 0 gets 50 on both sides and tab 1 gets 50 on its right
        // only, so there are 50 pixels at each edge and 50 between the two tabs.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // The TabLayout's first child is the strip that holds one view per tab, so
            // getChildAt(i) on it is the view of tab i.
            View tab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();

            if (i==0)
                p.setMargins(50,0,50,0);

            if (i==1)
                p.setMargins(0,0,50,0);

            // Needed so the changed margins are applied; changing the params object alone does not
            // relayout the tab.
            tab.requestLayout();
        }

        // Must run after setupWithViewPager, since the tabs only exist from then on; before that
        // getTabAt would return null and the custom view would be skipped.
        setUpCustomTabs();

        tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {


                // The tab text comes from the adapter's page titles, which setupWithViewPager
                // copies; the custom view does not change it. Any other text leaves `type`
                // unchanged.
                if (tab.getText().toString().equalsIgnoreCase("BY NAME"))
                {
                    type = "name";
                }
                else if(tab.getText().toString().equalsIgnoreCase("BY NUMBER"))
                {
                    type = "number";
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        image_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The dialog cannot be cancelled by tapping outside or pressing back, so only Yes
                // or No closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(DuplicateContactFinderActivity.this,R.style.AlertDialog);
                builder.setMessage("Do you want to delete duplicate contacts ?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // Deletion runs on the UI thread inside the click handler. The
                                // static lists are cleared afterwards so a later visit does not
                                // delete the same entries again.
                                deleteDuplicate();
                                ContactNumberFragment.deleteNumberList.clear();
                                ContactNameFragment.deleteNameList.clear();
                                finish();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    private void setUpCustomTabs() {
        try {

            for (int i = 0; i < tabTitles.length; i++) {

                View view = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
                TextView textView = view.findViewById(R.id.custom_tab_title);
                textView.setText(tabTitles[i]);

                TabLayout.Tab tab = tabLayout.getTabAt(i);
                // The loop is wrapped in a catch-all: if one inflation fails, the trace is printed
                // and the remaining tabs keep their default views.
                if (tab != null) {
                    tab.setCustomView(view);
                }

            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Page 0 is the number fragment and page 1 the name fragment; the titles given here become the
     * tab texts that the tab listener compares.
     */
    private void setupViewPager(ViewPager viewPager)
    {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new ContactNumberFragment(),"BY NUMBER");
        adapter.addFragment(new ContactNameFragment(),"BY NAME");
        viewPager.setAdapter(adapter);
    }


    /**
     * Returns the fragment instances exactly as added. addFragment keeps the fragment list and the
     * title list parallel, so position p has both its page and its title.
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

    /**
     * The loop runs for the length of the name list and reads the number list at the same index,
     * so both lists must be filled in step, with entry i of each describing the same contact. The
     * boolean from deleteContact is not used.
     */
    public void deleteDuplicate()
    {
        for (int i=0;i<ContactNameFragment.deleteNameList.size();i++)
        {
            deleteContact(getApplicationContext(),ContactNumberFragment.deleteNumberList.get(i),ContactNameFragment.deleteNameList.get(i));
        }
    }
    /**
     * Asks PhoneLookup for every contact with a matching phone number and walks the rows. The
     * first row whose display name equals `name`, ignoring case, gives a lookup key, and the
     * contact at that lookup URI is deleted; the method then returns true. For example, with phone
     * 555 shared by Ann and Bob and name "ann", only Ann is deleted. It returns false when no row
     * matches, when the cursor is empty, or when an exception is caught.
     */
    public boolean deleteContact(Context ctx, String phone, String name)
    {
        // The number is URI-encoded so characters such as + or spaces survive as one path segment
        // of the filter URI.
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
        Cursor cur = ctx.getContentResolver().query(contactUri, null, null, null, null);
        try
        {
            if (cur.moveToFirst())
            {
                do
                {
                    if ((cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)).equalsIgnoreCase(name)))
                    {
                        String lookupKey = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                        ctx.getContentResolver().delete(uri, null, null);
                        return true;
                    }

                }
                while (cur.moveToNext());
            }

        }
        catch (Exception e)
        {
            System.out.println(e.getStackTrace());
        }
        finally
        {
            // Runs on every exit path, including the early return after a delete.
            cur.close();
        }
        return false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {
            // Set before the consent check so DoConsentProcess receives this activity as a resumed
            // instance.
            duplicate_contact_finder_activity = DuplicateContactFinderActivity.this;
            // onResume already runs on the UI thread, so runOnUiThread executes the Runnable at
            // once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdMobConsent();
                }
            });
        }
        catch (Exception ex)
        {
            ex.toString();
        }
    }
    /**
     * Decision order: REMOVE_ADS true means hide; being offline means hide. For an EEA user with
     * consent set, GOOGLE_PLAY_STORE_USERS_ONLY chooses between loading and hiding. For an EEA
     * user without consent, the consent process starts and the layout is left as it is. For a
     * non-EEA user, GOOGLE_PLAY_STORE_USERS_ONLY again chooses. For example, REMOVE_ADS false,
     * online, EEA_USER false and GOOGLE_PLAY_STORE_USERS_ONLY true leads to LoadAd.
     */
    private void AdMobConsent()
    {
        if(!FastSave.getInstance().getBoolean("REMOVE_ADS",false))
        {
            if(QuaranorClass.isOnline(DuplicateContactFinderActivity.this))
            {
                if(FastSave.getInstance().getBoolean("EEA_USER",false))
                {
                    if(FastSave.getInstance().getBoolean("ADS_CONSENT_SET",false))
                    {

                        if(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY",false))
                        {
                            LoadAd();
                        }
                        else
                        {
                            Hide_Ad_Layout();
                        }
                    }
                    else
                    {
                        QuaranorClass.DoConsentProcess(DuplicateContactFinderActivity.this,duplicate_contact_finder_activity);
                    }
                }
                else if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY",false))
                {
                    LoadAd();
                }
                else
                {
                    Hide_Ad_Layout();
                }
            }
            else
            {
                Hide_Ad_Layout();
            }
        }
        else
        {
            Hide_Ad_Layout();
        }

    }

    /**
     * Looks the layout up again on each call because the field may not have been set yet.
     */
    private void Hide_Ad_Layout()
    {
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }
    private void LoadAd()
    {
        try
        {
            // The npa extra is attached only when SHOW_NON_PERSONALIZE_ADS is true; otherwise a
            // plain request is built.
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false))
            {
                banner_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            }
            else
            {
                banner_adRequest = new AdRequest.Builder().build();
            }
            // The banner of an earlier resume is replaced, not stacked.
            if (adView != null) {
                // rel_ad_layout is set here, because a non-null adView means an earlier LoadAd
                // call reached the addView below.
                rel_ad_layout.removeView(adView);
                adView.destroy();
            }
            adView = new AdView(this);
            // SMART_BANNER sizes the ad to the screen width, and the params below let its height
            // wrap.
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(QuaranorHelper.admob_banner_ad_unit);
            adView.loadAd(banner_adRequest);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rel_ad_layout = findViewById(R.id.ad_layout);
            rel_ad_layout.addView(adView, params);
        }
        catch (Exception e)
        {
            // Any failure while building or adding the banner is only printed, and the ad layout
            // keeps its current state.
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }
}
