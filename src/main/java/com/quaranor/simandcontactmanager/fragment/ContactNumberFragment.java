/*
 * Builds the duplicate list shown in a RecyclerView. It reads the phone's contacts through the
 * PhoneUtil variant for the running API level and counts how many contacts share each key. It
 * keeps the contacts whose key is non-empty and shared, then sorts them so copies sit together.
 * key is the one hook: this version strips everything but digits, so "555 0100" and "555-0100"
 * match, and ContactNameFragment overrides it. An empty result hides the list and shows the
 * no-duplicates text instead.
 */
package com.quaranor.simandcontactmanager.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaranor.simandcontactmanager.R;
import com.quaranor.simandcontactmanager.adapter.DuplicateContactsAdapter;
import com.quaranor.simandcontactmanager.classes.Contact;
import com.quaranor.simandcontactmanager.classes.DuplicateContactItem;
import com.quaranor.simandcontactmanager.classes.PhoneUtil;
import com.quaranor.simandcontactmanager.classes.PhoneUtilDonut;
import com.quaranor.simandcontactmanager.classes.PhoneUtilEclair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the phone contacts whose number (digits only) occurs more than once, copies next to each
 * other. ContactNameFragment does the same by name.
 */
public class ContactNumberFragment extends Fragment {

    /**
     * Numbers of the rows checked for deletion, filled by DuplicateContactsAdapter in step with
     * ContactNameFragment.deleteNameList.
     */
    public static List<String> deleteNumberList = new ArrayList<>();

    /**
     * The key two contacts must share to count as duplicates.
     */
    String key(Contact contact) {
        // A null number maps to the empty key, which the filter below leaves out, so contacts with
        // no number never count as duplicates.
        return contact.getNumber() == null ? "" : contact.getNumber().replaceAll("\\D", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_duplicate_contacts, container, false);
        RecyclerView recyclerview_duplicates = view.findViewById(R.id.recyclerview_duplicates);
        TextView text_no_duplicates = view.findViewById(R.id.text_no_duplicates);

        // Levels below Eclair read through PhoneUtilDonut, and every newer level reads through
        // PhoneUtilEclair.
        PhoneUtil phoneUtil = Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR ? new PhoneUtilDonut(getActivity()) : new PhoneUtilEclair(getActivity());
        List<Contact> contacts = phoneUtil.get();
        Map<String, Integer> counts = new HashMap<>();
        for (Contact contact : contacts) {
            // First pass, counting only. For the numbers "555 0100", "5550100" and "555 0200", the
            // map ends as {5550100=2, 5550200=1}.
            Integer count = counts.get(key(contact));
            counts.put(key(contact), count == null ? 1 : count + 1);
        }
        List<Contact> duplicates = new ArrayList<>();
        for (Contact contact : contacts) {
            // This keeps every member of a group of two or more, not only the extra copies. In the
            // example above, both 5550100 contacts are listed and the 5550200 one is not.
            if (key(contact).length() > 0 && counts.get(key(contact)) > 1)
                duplicates.add(contact);
        }
        // Collections.sort is stable, so contacts with equal keys keep the order phoneUtil
        // returned them in.
        Collections.sort(duplicates, new Comparator<Contact>() {
            @Override
            public int compare(Contact c1, Contact c2) {
                return key(c1).compareTo(key(c2));
            }
        });
        List<DuplicateContactItem> items = new ArrayList<>();
        for (Contact contact : duplicates)
            items.add(new DuplicateContactItem(contact.getName(), contact.getNumber()));

        recyclerview_duplicates.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerview_duplicates.setAdapter(new DuplicateContactsAdapter(getActivity(), items));
        recyclerview_duplicates.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        text_no_duplicates.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        return view;
    }
}
