package com.quaranor.simandcontactmanager.fragment;

import com.quaranor.simandcontactmanager.classes.Contact;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists the phone contacts whose name occurs more than once, ignoring case.
 */
public class ContactNameFragment extends ContactNumberFragment {

    /**
     * Names of the rows checked for deletion, filled by DuplicateContactsAdapter in step with
     * ContactNumberFragment.deleteNumberList.
     */
    public static List<String> deleteNameList = new ArrayList<>();

    @Override
    String key(Contact contact) {
        return contact.getName() == null ? "" : contact.getName().toLowerCase(Locale.ROOT);
    }
}
