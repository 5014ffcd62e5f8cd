/*
 * Keeps two contact lists: one read through a PhoneUtil and one read through SimUtil. Each list is
 * shown by its own adapter, which also scans the other list to decide the tick. Every copy, and
 * every return to the screen through onRestart, re-reads both stores in update, so the rows match
 * the stores and not local edits. The phone reader is chosen once in onCreate, by API level.
 */
package com.quaranor.simandcontactmanager.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quaranor.simandcontactmanager.R;
import com.quaranor.simandcontactmanager.classes.Contact;
import com.quaranor.simandcontactmanager.classes.PhoneUtil;
import com.quaranor.simandcontactmanager.classes.PhoneUtilDonut;
import com.quaranor.simandcontactmanager.classes.PhoneUtilEclair;
import com.quaranor.simandcontactmanager.classes.QuaranorClass;
import com.quaranor.simandcontactmanager.classes.SimUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the phone's and the SIM's contacts. Tapping a phone contact copies it to the SIM, tapping
 * a SIM contact copies it to the phone; a tick marks a contact whose number is already on the
 * other side.
 */
public class CopyContactsActivity extends AppCompatActivity {

    ImageView image_back, image_settings;
    ListView listview_phone, listview_sim;
    private SimUtil simUtil;
    private PhoneUtil phoneUtil;
    /**
     * Both lists are final and are shared by reference with the adapters. update refills them in
     * place, so the adapters keep seeing the current data.
     */
    private final List<Contact> phoneContacts = new ArrayList<>();
    private final List<Contact> simContacts = new ArrayList<>();
    private CopyDataAdapter phoneAdapter, simAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copy_contacts);
        image_back = findViewById(R.id.image_back);
        image_settings = findViewById(R.id.image_settings);
        listview_phone = findViewById(R.id.listview_phone);
        listview_sim = findViewById(R.id.listview_sim);

        simUtil = new SimUtil(this);
        // Below API 5 (ECLAIR), ContactsContract does not exist, so the old Contacts API is used.
        phoneUtil = Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR ? new PhoneUtilDonut(this) : new PhoneUtilEclair(this);

        // Each adapter gets the rows it shows plus the other side's list, which it uses only for
        // the tick.
        phoneAdapter = new CopyDataAdapter(phoneContacts, simContacts);
        simAdapter = new CopyDataAdapter(simContacts, phoneContacts);
        listview_phone.setAdapter(phoneAdapter);
        listview_sim.setAdapter(simAdapter);
        // Must run after both adapters exist, because update notifies them.
        update();

        listview_phone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes the same list the adapter draws from, so it picks the
                // tapped contact.
                copied(simUtil.create(phoneContacts.get(position)));
            }
        });
        listview_sim.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                copied(phoneUtil.create(simContacts.get(position)));
            }
        });

        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        image_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CopyContactsActivity.this, SIMPreferenceActivity.class));
            }
        });
    }

    /**
     * Refreshes before the toast, so a contact that was copied already shows its tick.
     */
    private void copied(boolean done) {
        update();
        QuaranorClass.ShowInfoToast(this, done ? "Contact copied" : "Contact could not be copied");
    }

    /**
     * Re-reads both sides into the lists the adapters hold, sorted by Contact's ordering.
     */
    private void update() {
        phoneContacts.clear();
        phoneContacts.addAll(phoneUtil.get());
        Collections.sort(phoneContacts);
        simContacts.clear();
        simContacts.addAll(simUtil.get());
        Collections.sort(simContacts);
        phoneAdapter.notifyDataSetChanged();
        simAdapter.notifyDataSetChanged();
    }

    /**
     * Contacts may have changed while the screen was stopped, so both lists are read again on
     * return.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        update();
    }

    /**
     * Digits only, so "+1 555-0100" and "15550100" are the same number.
     */
    static String digits(String number) {
        // A null number becomes "", which getView never counts as a match.
        return number == null ? "" : number.replaceAll("\\D", "");
    }

    /**
     * Rows from listdata_item_sim with only the name, the number and the tick shown.
     */
    class CopyDataAdapter extends BaseAdapter {
        final List<Contact> contacts;
        final List<Contact> others;

        CopyDataAdapter(List<Contact> contacts, List<Contact> others) {
            this.contacts = contacts;
            this.others = others;
        }

        public int getCount() {
            return contacts.size();
        }

        public Object getItem(int position) {
            return contacts.get(position);
        }

        /**
         * The row position doubles as its id.
         */
        public long getItemId(int i) {
            return i;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are reused, so every icon and the tick are set on each bind. A recycled row
                // keeps none of its old state.
                convertView = getLayoutInflater().inflate(R.layout.listdata_item_sim, parent, false);
            }
            Contact item = contacts.get(position);
            ((TextView) convertView.findViewById(R.id.text_contact_name)).setText(item.getName());
            ((TextView) convertView.findViewById(R.id.text_phone)).setText(item.getNumber());
            // The shared row layout has action icons that this screen does not use.
            convertView.findViewById(R.id.image_delete).setVisibility(View.GONE);
            convertView.findViewById(R.id.image_share).setVisibility(View.GONE);
            convertView.findViewById(R.id.image_copy).setVisibility(View.GONE);
            convertView.findViewById(R.id.image_phone).setVisibility(View.GONE);
            // Each row scans the whole other list. For example, "+1 555-0100" on the phone and
            // "15550100" on the SIM both reduce to "15550100", so both rows show the tick. A
            // number with no digits never matches.
            boolean onOtherSide = false;
            String number = digits(item.getNumber());
            for (Contact other : others) {
                if (number.length() > 0 && number.equals(digits(other.getNumber()))) {
                    onOtherSide = true;
                    break;
                }
            }
            convertView.findViewById(R.id.image_tick).setVisibility(onOtherSide ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
