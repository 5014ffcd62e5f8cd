/*
 * Lists vCard backup files kept in a folder named after the app on external storage. The backup
 * button writes each contact that has a phone number into a new timestamped .vcf file there and
 * then rebuilds the list. TakeBackup drives the work: onPreExecute empties contact_array and shows
 * a blocking dialog, doInBackground calls contactBackup and relists the folder, and onPostExecute
 * swaps in a new BackupFilesAdapter. contactBackup opens mFileOutputStream, get writes one vCard
 * per row into it, and getVcardString closes it, so these must run in that order. On each resume,
 * stored flags decide whether ads load, the consent flow starts, or the ad container is hidden.
 */
package com.quaranor.simandcontactmanager.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.quaranor.simandcontactmanager.R;
import com.quaranor.simandcontactmanager.adapter.BackupFilesAdapter;
import com.quaranor.simandcontactmanager.classes.QuaranorClass;
import com.quaranor.simandcontactmanager.classes.QuaranorHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ContactBackupRestoreActivity extends AppCompatActivity {
    ImageView image_back,image_backup;
    RecyclerView recyclerview_backup_list;
    File mediaStorageDir;
    ArrayList<File> contact_array;
    Cursor cursor;
    FileOutputStream mFileOutputStream = null;
    ArrayList<String> contactList;
    String vfile;
    BackupFilesAdapter backupFilesAdapter;
    Dialog dialog_backup;
    RelativeLayout rel_ad_layout;
    AdRequest banner_adRequest;
    AdView mAdView;
    Activity contact_backup_restore_activity=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_backup_restore);
        dialog_backup = new Dialog(this,R.style.MyDialog);
        dialog_backup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9009182D")));
        dialog_backup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the dialog stays up until onPostExecute dismisses it after the backup
        // has finished.
        dialog_backup.setCancelable(false);
        dialog_backup.setContentView(R.layout.app_custom_dialog);
        contact_array=new ArrayList<>();
        contactList=new ArrayList<>();
        image_back=findViewById(R.id.image_back);
        image_backup=findViewById(R.id.image_backup);
        recyclerview_backup_list=findViewById(R.id.recyclerview_backup_list);
        recyclerview_backup_list.hasFixedSize();
        recyclerview_backup_list.setLayoutManager(new LinearLayoutManager(ContactBackupRestoreActivity.this));
        // The path is the external storage root followed by the app name, and contactBackup
        // rebuilds this same path and creates the folders.
        mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name));
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        image_backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new TakeBackup().execute();
            }
        });
        // listFiles gives null while the backup_contact folder does not exist. On a first start
        // the loop then throws, the empty catch swallows it, and no adapter is set until a backup
        // runs.
        File[] file_array = new File(mediaStorageDir.toString()+"/backup_contact").listFiles();
        try {
            for (int i = 0; i < file_array.length; i++) {
                contact_array.add(file_array[i]);
            }
            backupFilesAdapter=new BackupFilesAdapter(ContactBackupRestoreActivity.this,contact_array);
            recyclerview_backup_list.setAdapter(backupFilesAdapter);
        }catch (Exception e){}
    }
    private void contactBackup() {
        mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name));
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdir();
        }
        // mkdir creates one level only, so the app folder is made above before backup_contact is
        // created inside it.
        File mediaStorageDir_contact = new File(mediaStorageDir.toString() + "/backup_contact");
        if (!mediaStorageDir_contact.exists()) {
            mediaStorageDir_contact.mkdir();
        }
        SimpleDateFormat mSDF;
        Date now = new Date();
        // HH is the 24-hour field, so a backup at 13:05:09 and one at 01:05:09 on the same day get
        // different names.
        mSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The name is the time to the second plus _contacts.vcf. A second backup within the same
        // second reuses the name, and the branch below deletes and recreates that file.
        vfile = mSDF.format(now)+"_contacts.vcf";
        String outpath = mediaStorageDir_contact.toString()+"/"+vfile;
        File outFile = new File(outpath);
        try {
            if (!outFile.exists())
                outFile.createNewFile();
            else if (outFile.exists()){
                outFile.delete();
                outFile.createNewFile();
            }
            // Opened with append false, so the file starts empty before get writes into this
            // stream.
            mFileOutputStream = new FileOutputStream(outpath, false);
            getVcardString();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * One row per contact that has a phone number, so a contact with two numbers has its full
     * vCard written once.
     */
    private void getVcardString() {
        contactList.clear();
        // The selection HAS_PHONE_NUMBER = 1 keeps only contacts with a number. A null projection
        // returns all columns, though only LOOKUP_KEY is read later.
        cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,
                ContactsContract.Contacts.HAS_PHONE_NUMBER + " = ?", new String[]{"1"}, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // contactList was cleared above and get adds exactly one entry per row, so index i in
            // the log matches this row. With 3 rows the entries are 0, 1 and 2.
            for (int i = 0; i < cursor.getCount(); i++) {
                get(cursor);
                Log.d("TAG", "Contact " + (i + 1) + "VcF String is" + contactList.get(i));
                cursor.moveToNext();
            }
        } else {
            Log.d("TAG", "No Contacts in Your Phone");
        }
        if (cursor != null)
            cursor.close();
        try {
            // Reached even when no contacts matched, so an empty .vcf file is still left in the
            // folder and shows up in the list.
            mFileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Fetches the complete vCard for the row's contact by lookup key and appends it to the open
     * backup file. A failure on one row is only logged, and later rows are still written. Each row
     * adds one entry to contactList, null when its vCard could not be read.
     */
    public void get(Cursor cursor) {
        String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
        // CONTENT_VCARD_URI with the lookup key appended asks the contacts provider for that whole
        // contact as vCard text.
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
        String vCard = null;
        try (AssetFileDescriptor fd = getContentResolver().openAssetFileDescriptor(uri, "r");
             FileInputStream fis = fd.createInputStream()) {
            byte[] buf = readBytes(fis);
            fis.read(buf);
            // Decoded with the platform default charset, then re-encoded with the same charset by
            // getBytes before writing.
            vCard = new String(buf);
            mFileOutputStream.write(vCard.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Added after the try so the entry count matches the row count even when reading failed.
        contactList.add(vCard);
    }
    /**
     * Reads to end of stream in 1024-byte chunks. For example, a 2500-byte input arrives as 1024 +
     * 1024 + 452. The stream is closed by the caller.
     */
    public byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            // Only len bytes are copied, so a short last read does not carry stale bytes left in
            // the buffer from the previous chunk.
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }
    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground runs on a worker
     * thread, so the file list is filled off the main thread and shown only once complete.
     */
    private class TakeBackup extends AsyncTask<Void,Void,Void>{
        @Override
        protected void onPreExecute() {
            contact_array.clear();
            dialog_backup.show();
        }
        @Override
        protected Void doInBackground(Void... voids) {
            contactBackup();
            // Listed after contactBackup so the newly written file is included.
            File[] file_array = new File(mediaStorageDir.toString()+"/backup_contact").listFiles();
            // Null when the folder could not be created; the list then stays empty.
            for (int i = 0; file_array != null && i < file_array.length; i++) {
                contact_array.add(file_array[i]);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            dialog_backup.dismiss();
            // A fresh adapter is built over the refilled list instead of notifying the existing
            // one.
            backupFilesAdapter=new BackupFilesAdapter(ContactBackupRestoreActivity.this,contact_array);
            recyclerview_backup_list.setAdapter(backupFilesAdapter);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Set before the consent check because DoConsentProcess receives this reference.
            contact_backup_restore_activity = this;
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
     * GOOGLE_PLAY_STORE_USERS_ONLY is true, and the user is outside the EEA or has
     * ADS_CONSENT_SET. An online EEA user without consent only starts the consent flow, leaving
     * the container untouched, and every other case hides it.
     */
    private void AdMobConsent(){
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)){
            if (QuaranorClass.isOnline(ContactBackupRestoreActivity.this)){
                if (FastSave.getInstance().getBoolean("EEA_USER", false)){
                    if (!FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)){
                        QuaranorClass.DoConsentProcess(ContactBackupRestoreActivity.this, contact_backup_restore_activity);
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
        // Looked up on each call, so hiding also works before any LoadAd has run.
        rel_ad_layout=findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }
    /**
     * Extras with "npa" = "1" are attached only when SHOW_NON_PERSONALIZE_ADS is true. Each call
     * replaces the AdView of the call before in ad_layout.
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
            if (mAdView != null) {
                rel_ad_layout.removeView(mAdView);
                mAdView.destroy();
            }
            mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(QuaranorHelper.admob_banner_ad_unit);
            mAdView.loadAd(banner_adRequest);
            RelativeLayout.LayoutParams adParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Fetched here so the first call, when the field is still null, has a layout to add
            // the banner to.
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
