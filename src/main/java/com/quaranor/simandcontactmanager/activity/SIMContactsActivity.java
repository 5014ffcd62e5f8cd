/*
 * Lists the contacts read from the SIM in sorted order, with share and copy buttons on each row,
 * and shows a message instead when the SIM has none. Phone contacts are read and sorted alongside,
 * but only the SIM list is displayed. SimDataAdapter reuses ContactDataAdapter's row binding and
 * adds the two actions, each reading its contact from the button's tag. onActivityResult re-reads
 * both sources for the edit request code. onResume runs the same stored-flag ad decision as
 * PhoneInfoActivity, but with a banner only.
 */
package com.quaranor.simandcontactmanager.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.quaranor.simandcontactmanager.R;
import com.quaranor.simandcontactmanager.classes.Contact;
import com.quaranor.simandcontactmanager.classes.PhoneUtil;
import com.quaranor.simandcontactmanager.classes.PhoneUtilDonut;
import com.quaranor.simandcontactmanager.classes.PhoneUtilEclair;
import com.quaranor.simandcontactmanager.classes.SimUtil;
import com.quaranor.simandcontactmanager.classes.QuaranorClass;
import com.quaranor.simandcontactmanager.classes.QuaranorHelper;

import java.util.Collections;
import java.util.List;

public class SIMContactsActivity extends AppCompatActivity {

    ImageView image_back;
    TextView text_no_contacts;
    ListView listview_sim;
    private SimUtil simUtil;
    private List<Contact> simContacts;
    private PhoneUtil phoneUtil;
    private List<Contact> phoneContacts;
    private SimDataAdapter simDataAdapter;
    /**
     * Request code matched in onActivityResult; any other code is passed to the superclass.
     */
    private final int EDIT_REQUEST_CODE = 42;
    //mobile ads
    RelativeLayout rel_ad_layout;
    AdRequest banner_adRequest;
    AdView bannerAdview;
    Activity sim_contact_activity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simcontacts);
        image_back = findViewById(R.id.image_back);
        text_no_contacts = findViewById(R.id.text_no_contacts);
        listview_sim = findViewById(R.id.listview_sim);
        //fetch sim and phone contacts
        simUtil = new SimUtil(this);
        // SDK levels below 5 get PhoneUtilDonut and all others get PhoneUtilEclair; both are used
        // only through PhoneUtil.get.
        phoneUtil = Build.VERSION.SDK_INT < 5 ? new PhoneUtilDonut(this) : new PhoneUtilEclair(this);
        phoneContacts = phoneUtil.get();
        simContacts = simUtil.get();
        // A size can't be negative, so the second branch covers every remaining case. The adapter
        // is created only when at least one SIM contact was found.
        if (simContacts.size() > 0) {
            text_no_contacts.setVisibility(View.GONE);
            listview_sim.setVisibility(View.VISIBLE);
            simDataAdapter = new SimDataAdapter(simContacts);
            listview_sim.setAdapter(simDataAdapter);
            // The adapter holds this same simContacts list object, so sorting it in place and
            // notifying shows the sorted order.
            update();
        } else if (simContacts.size() == 0) {
            listview_sim.setVisibility(View.GONE);
            text_no_contacts.setVisibility(View.VISIBLE);
        }
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Binds each Contact's name and number into rows inflated from listItemId, which a subclass
     * must set before the list draws. A recycled convertView is reused as it is, and only its
     * texts are replaced.
     */
    class ContactDataAdapter extends BaseAdapter {
        final List<Contact> contacts;
        final LayoutInflater inflater;
        int listItemId;

        public ContactDataAdapter(List<Contact> contacts) {
            this.contacts = contacts;
            inflater = getLayoutInflater();
        }

        public void setListItemId(int id) {
            this.listItemId = id;
        }

        public int getCount() {
            return contacts.size();
        }

        public Object getItem(int position) {
            return contacts.get(position);
        }

        public long getItemId(int i) {
            return i;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(listItemId, parent, false);
            }
            // The row itself is made non-clickable, so only the action buttons that SimDataAdapter
            // shows respond to taps.
            convertView.setClickable(false);
            Contact item = (Contact) getItem(position);
            TextView name = convertView.findViewById(R.id.text_contact_name);
            name.setText(item.getName());
            TextView phone = convertView.findViewById(R.id.text_phone);
            phone.setText(item.getNumber());
            return convertView;
        }
    }

    class SimDataAdapter extends ContactDataAdapter {
        public SimDataAdapter(List<Contact> contacts) {
            super(contacts);
            setListItemId(R.layout.listdata_item_sim);
        }

        /**
         * Rows are recycled, so every visibility, listener and tag is set again on each call. The
         * listeners read the contact from the button's tag when clicked, so they always act on the
         * contact now bound to that row.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            Contact item = (Contact) getItem(position);
            ImageView delete = v.findViewById(R.id.image_delete);
            ImageView tick = v.findViewById(R.id.image_tick);
            ImageView image_phone = v.findViewById(R.id.image_phone);
            ImageView image_share = v.findViewById(R.id.image_share);
            ImageView image_copy = v.findViewById(R.id.image_copy);
            // Only share and copy are shown in this list; the phone, tick and delete icons from
            // the shared row layout stay hidden.
            image_share.setVisibility(View.VISIBLE);
            image_copy.setVisibility(View.VISIBLE);
            image_phone.setVisibility(View.GONE);
            tick.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
            image_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Contact contact = (Contact) v.getTag();
                    // Puts name and number on two labeled lines; for example, a contact Ann with
                    // number 555 gives "Contact Name : Ann" then "Contact Number : 555".
                    String contactFullName = "Contact Name : " + contact.getName() + "\nContact Number : " + contact.getNumber();
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, contactFullName);
                    // The chooser makes the user pick the target app each time instead of relying
                    // on a default.
                    startActivity(Intent.createChooser(intent, "Share using"));
                }
            });
            image_share.setTag(item);
            image_copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Contact contact = (Contact) v.getTag();
                    String contactFullName = "Contact Name : " + contact.getName() + "\nContact Number : " + contact.getNumber();
                    String copiedText;
                    // Both branches use android.content.ClipboardManager. Below SDK 11 the older
                    // setText call is used; otherwise a plain-text ClipData becomes the primary
                    // clip. The toast text is the same either way.
                    if (Build.VERSION.SDK_INT < 11) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(contactFullName);
                        copiedText = "Text Copied :" + contactFullName;
                    } else {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Clip", contactFullName);
                        copiedText = "Text Copied :" + contactFullName;
                        clipboard.setPrimaryClip(clip);
                    }
                    QuaranorClass.ShowInfoToast(SIMContactsActivity.this, copiedText);
                }
            });
            image_copy.setTag(item);
            return v;
        }
    }

    /**
     * Only EDIT_REQUEST_CODE triggers a reload. The result code and data are not checked, so any
     * return with that code re-reads both sources.
     */
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        if (reqCode == EDIT_REQUEST_CODE) {
            phoneContacts = phoneUtil.get();
            simContacts = simUtil.get();
            update();
        } else {
            super.onActivityResult(reqCode, resCode, data);
        }
    }

    private void update() {
        // Collections.sort uses Contact's natural ordering, so Contact must implement Comparable;
        // both lists are sorted in place.
        Collections.sort(simContacts);
        Collections.sort(phoneContacts);
        simDataAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Stored before the consent check runs, because AdMobConsent passes this field to
            // DoConsentProcess.
            sim_contact_activity = SIMContactsActivity.this;
            // Already on the UI thread, so AdMobConsent runs immediately.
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
     * Same decision order as in PhoneInfoActivity: removed ads or being offline hide the area, EEA
     * users without stored consent go to the consent process, and otherwise
     * GOOGLE_PLAY_STORE_USERS_ONLY chooses between LoadAd and hiding.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (QuaranorClass.isOnline(SIMContactsActivity.this)) {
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
                        QuaranorClass.DoConsentProcess(SIMContactsActivity.this, sim_contact_activity);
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
        // Looked up here because this can run before LoadAd has stored the container.
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    /**
     * Prepares only a banner on this screen; with no interstitial, a back press never waits on an
     * ad.
     */
    private void LoadAd() {
        try {

            Bundle extras = new Bundle();
            // npa set to 1 is the AdMob extra for non-personalized ads, attached only when
            // SHOW_NON_PERSONALIZE_ADS is stored true.
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                //show non-personalize ads
                banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                //show personalize ads
                banner_adRequest = new AdRequest.Builder().build();
            }

            // The banner of an earlier resume is replaced, not stacked.
            if (bannerAdview != null) {
                // rel_ad_layout was stored by the earlier call that added this banner, so the old
                // view is removed from the same container.
                rel_ad_layout.removeView(bannerAdview);
                bannerAdview.destroy();
            }
            bannerAdview = new AdView(SIMContactsActivity.this);
            bannerAdview.setAdSize(AdSize.SMART_BANNER);
            bannerAdview.setAdUnitId(QuaranorHelper.admob_banner_ad_unit);
            bannerAdview.loadAd(banner_adRequest);
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            rel_ad_layout = findViewById(R.id.ad_layout);
            // The banner is added full width at its own height inside the layout's ad container.
            rel_ad_layout.addView(bannerAdview, lp1);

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
        // Unlike PhoneInfoActivity, back leaves directly without showing any ad.
        super.onBackPressed();
        finish();
    }
}
