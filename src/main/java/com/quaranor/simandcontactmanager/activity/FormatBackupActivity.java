/*
 * Hosts a files-list fragment and a save-file fragment, and acts as the save fragment's listener.
 * Through this listener the save fragment reads the listed files, opens one, refreshes the list
 * and learns whether the activity is destroyed. On create, if write access is granted, it has the
 * media scanner index the files in the SimAndContactManager folder on external storage, creating
 * the folder if it is missing. It also requests contacts and storage permissions when either is
 * absent. A permission result with code 10 starts the save fragment's process only when every
 * requested permission is granted. Each resume checks stored FastSave flags to show a native ad or
 * hide its layout, and the loaded ad is destroyed on pause or on destroy.
 */
package com.quaranor.simandcontactmanager.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import com.quaranor.simandcontactmanager.R;
import com.quaranor.simandcontactmanager.classes.SavedFile;
import com.quaranor.simandcontactmanager.classes.QuaranorClass;
import com.quaranor.simandcontactmanager.classes.QuaranorHelper;
import com.quaranor.simandcontactmanager.fragment.FilesListFragment;
import com.quaranor.simandcontactmanager.fragment.SaveFileFragment;

import java.io.File;
import java.util.ArrayList;

public class FormatBackupActivity extends AppCompatActivity implements SaveFileFragment.FragmentListener
{
    ImageView image_back;
    /**
     * Found by id in the layout. It is the list this activity reads from and forwards open clicks
     * to.
     */
    FilesListFragment filesListFragment;
    RelativeLayout rel_native_ad;
    UnifiedNativeAd unified_native_ad;
    AdRequest native_ad_request;
    Activity format_backup_activity = null;
    int backCount = 0;
    /**
     * Turned true in onDestroy and reported through isActivityDestroyed to the listener's callers.
     */
    boolean isActivityDestroyed = false;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_format_backup);

        image_back = findViewById(R.id.image_back);
        filesListFragment = (FilesListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_files);

        // Without write access no scan or folder creation happens on this launch.
        if (ContextCompat.checkSelfPermission(FormatBackupActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            notifyMediaScanner();
        }

        ArrayList<String> arrayList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED)
            arrayList.add(Manifest.permission.READ_CONTACTS);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
            arrayList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (arrayList.size() != 0)
        {
            // requestPermissions takes an array, so the list is copied. With both permissions
            // missing the array is READ_CONTACTS then WRITE_EXTERNAL_STORAGE.
            String[] permission = new String[arrayList.size()];
            for (int i =0;i<arrayList.size();i++)
            {
                permission[i] = arrayList.get(i);
            }
            ActivityCompat.requestPermissions(this,permission,90);
        }
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 10 is handled here. permissionCheck starts at the number of results
        // and drops by one per grant. With two results both granted, 2 - 2 = 0 and the save
        // process starts; with one denied it stays at 1. An empty result array (an interrupted
        // request) starts nothing.
        if(requestCode == 10)
        {
            int permissionCheck = grantResults.length;
            for (int result: grantResults)
            {
                if(result == PackageManager.PERMISSION_GRANTED)
                {
                    permissionCheck--;
                }
            }
            if(permissionCheck == 0 && grantResults.length > 0)
            {
                // The cast relies on the fragment manager listing the save fragment first; another
                // order would throw a ClassCastException here.
                SaveFileFragment saveFileFragment = (SaveFileFragment) getSupportFragmentManager().getFragments().get(0);
                saveFileFragment.startProcess();
            }
        }
    }

    public void notifyMediaScanner() {
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            // The folder sits at the root of primary external storage. When it exists, each
            // entry's path is passed to the scanner.
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "SimAndContactManager");
            if (dir.exists()) {
                File[] listFile = dir.listFiles();
                String[] filePaths = new String[listFile.length];
                for (int i = 0; i < listFile.length; i++) {
                    filePaths[i] = listFile[i].getPath();
                }

                // With null MIME types the scanner infers each type from the file extension. The
                // listener's completion callback does nothing.
                MediaScannerConnection.scanFile(this, filePaths, null, new MediaScanner());

            }else {
                // Creates the missing folder, so nothing is scanned on that call.
                dir.mkdirs();
            }
        }
    }
    class MediaScanner implements MediaScannerConnection.OnScanCompletedListener {

        @Override
        public void onScanCompleted(String path, Uri uri) {

        }
    }

    @Override
    public ArrayList<SavedFile> getSavedFileArrayList() {
        // Returns the same list object the fragment holds, so changes either side sees are shared.
        return filesListFragment.savedFileArrayList;
    }

    @Override
    public boolean isActivityDestroyed() {
        return this.isActivityDestroyed;
    }

    @Override
    public void openFile(int position) {
        // The position is forwarded unchanged and is interpreted by the files fragment.
        filesListFragment.handleOpenClick(position);
    }
    @Override
    public void refreshFilesFragment() {
        // Relies on the files-list fragment being at index 1 of the manager's list; this is looked
        // up again rather than using the field found by id.
        FilesListFragment fragment = (FilesListFragment) getSupportFragmentManager().getFragments().get(1);
        fragment.refresh();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {
            format_backup_activity = FormatBackupActivity.this;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // onResume runs on the UI thread, so this executes immediately.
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
     * Decision order: REMOVE_ADS true means hide; offline means hide. For an EEA user, consent set
     * leads to the GOOGLE_PLAY_STORE_USERS_ONLY choice, and no consent starts the consent process
     * with the layout untouched. For a non-EEA user, GOOGLE_PLAY_STORE_USERS_ONLY true loads and
     * false hides.
     */
    private void AdMobConsent()
    {
        if(!FastSave.getInstance().getBoolean("REMOVE_ADS",false))
        {
            if(QuaranorClass.isOnline(FormatBackupActivity.this))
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
                        QuaranorClass.DoConsentProcess(FormatBackupActivity.this,format_backup_activity);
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

    private void Hide_Ad_Layout()
    {
        rel_native_ad = findViewById(R.id.ad_layout);
        rel_native_ad.setVisibility(View.GONE);
    }
    private void LoadAd()
    {
        try
        {
            rel_native_ad = findViewById(R.id.ad_layout);
            // Made visible again because an earlier resume may have hidden it with GONE.
            rel_native_ad.setVisibility(View.VISIBLE);
            LoadUnifiedNativeAd();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void LoadUnifiedNativeAd()
    {
        // When an ad arrives, a fresh native_ad_unified view is inflated and filled. It replaces
        // whatever native_ad_layout held, so ads from repeated resumes do not stack.
        AdLoader.Builder builder = new AdLoader.Builder(this, QuaranorHelper.ad_mob_native_ad_id);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                FrameLayout frameLayout = findViewById(R.id.native_ad_layout);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified,null);
                PopulateUnifiedNativeAdView(unifiedNativeAd,adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });
        // Video assets start muted.
        VideoOptions video_options = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions ad_options = new NativeAdOptions.Builder().setVideoOptions(video_options).build();
        builder.withNativeAdOptions(ad_options);

        AdLoader adLoader = builder.withAdListener(new AdListener()
        {
            @Override
            public void onAdFailedToLoad(int error) {
                // A failed load is only logged; the ad layout stays visible but empty or with the
                // previous ad.
                Log.e("Unified Native:","Failed to load native ad!");
            }
        }).build();

        Bundle extras = new Bundle();
        // Same npa extra as in the other ad screens, attached only when SHOW_NON_PERSONALIZE_ADS
        // is true.
        extras.putString("npa", "1");
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false))
        {
            native_ad_request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }
        else
        {
            native_ad_request = new AdRequest.Builder().build();
        }
        adLoader.loadAd(native_ad_request);
    }

    /**
     * Keeps the ad in a field so onPause and onDestroy can release it. The method registers each
     * asset view with the ad view and fills the text and image assets. Null optional assets are
     * hidden: the icon becomes GONE and removes its space, while price, store, rating and
     * advertiser become INVISIBLE and keep theirs. setNativeAd comes last, after every asset view
     * is registered.
     */
    private void PopulateUnifiedNativeAdView(UnifiedNativeAd unified_native_ad, UnifiedNativeAdView unified_native_ad_view)
    {
        this.unified_native_ad = unified_native_ad;
        VideoController video_controller = unified_native_ad.getVideoController();
        video_controller.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        View icon_view = unified_native_ad_view.findViewById(R.id.ad_app_icon);
        View primary_view = unified_native_ad_view.findViewById(R.id.ad_headline);
        View body_view = unified_native_ad_view.findViewById(R.id.ad_body);
        View rating_view = unified_native_ad_view.findViewById(R.id.ad_stars);
        View price_view = unified_native_ad_view.findViewById(R.id.ad_price);
        View store_view = unified_native_ad_view.findViewById(R.id.ad_store);
        View advertiser_view = unified_native_ad_view.findViewById(R.id.ad_advertiser);
        View calltoaction_view = unified_native_ad_view.findViewById(R.id.ad_call_to_action);
        unified_native_ad_view.setIconView(icon_view);
        unified_native_ad_view.setHeadlineView(primary_view);
        unified_native_ad_view.setBodyView(body_view);
        unified_native_ad_view.setStarRatingView(rating_view);
        unified_native_ad_view.setPriceView(price_view);
        unified_native_ad_view.setStoreView(store_view);
        unified_native_ad_view.setAdvertiserView(advertiser_view);
        unified_native_ad_view.setCallToActionView(calltoaction_view);

        MediaView mediaView = unified_native_ad_view.findViewById(R.id.ad_media);
        unified_native_ad_view.setMediaView(mediaView);
        ImageView mainImage = unified_native_ad_view.findViewById(R.id.ad_image);

        // The media view shows the main content, so the separate image view is hidden.
        mainImage.setVisibility(View.GONE);

        ((TextView) primary_view).setText(unified_native_ad.getHeadline());

        ((TextView) body_view).setText(unified_native_ad.getBody());

        ((Button) calltoaction_view).setText(unified_native_ad.getCallToAction());
        if(unified_native_ad.getIcon() == null)
        {
            icon_view.setVisibility(View.GONE);
        }
        else
        {
            ((ImageView) icon_view).setImageDrawable(unified_native_ad.getIcon().getDrawable());
            icon_view.setVisibility(View.VISIBLE);
        }
        if(unified_native_ad.getPrice() == null)
        {
            price_view.setVisibility(View.INVISIBLE);
        }
        else
        {
            price_view.setVisibility(View.VISIBLE);
            ((TextView) price_view).setText(unified_native_ad.getPrice());
        }
        if(unified_native_ad.getStore() == null)
        {
            store_view.setVisibility(View.INVISIBLE);
        }
        else
        {
            store_view.setVisibility(View.VISIBLE);
            ((TextView) store_view).setText(unified_native_ad.getStore());
        }
        if(unified_native_ad.getStarRating() == null)
        {
            rating_view.setVisibility(View.INVISIBLE);
        }
        else
        {
            ((RatingBar) rating_view).setRating(unified_native_ad.getStarRating().floatValue());
            rating_view.setVisibility(View.VISIBLE);
        }
        if(unified_native_ad.getAdvertiser() == null)
        {
            advertiser_view.setVisibility(View.INVISIBLE);
        }
        else
        {
            ((TextView) advertiser_view).setText(unified_native_ad.getAdvertiser());
            advertiser_view.setVisibility(View.VISIBLE);
        }
        // These lines override the null checks above. Body, rating and advertiser always end up
        // VISIBLE and store and price always GONE; an ad with a price still shows no price.
        body_view.setVisibility(View.VISIBLE);
        rating_view.setVisibility(View.VISIBLE);
        advertiser_view.setVisibility(View.VISIBLE);
        store_view.setVisibility(View.GONE);
        price_view.setVisibility(View.GONE);
        unified_native_ad_view.setNativeAd(unified_native_ad);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after super, so the listener reports true from here on.
        isActivityDestroyed = true;
        if (unified_native_ad != null)
        {
            Log.e("Destroy :","Native Ad destroyed...");
            unified_native_ad.destroy();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (unified_native_ad != null)
        {
            Log.e("Pause :","Native Ad paused...");
            // Nulled after destroy so onDestroy does not destroy the same ad twice. The next
            // resume loads a new ad.
            unified_native_ad.destroy();
            unified_native_ad = null;
        }
    }
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }


}
