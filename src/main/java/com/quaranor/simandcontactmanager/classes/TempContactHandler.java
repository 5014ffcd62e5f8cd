package com.quaranor.simandcontactmanager.classes;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups phone rows into contacts for the exports. Rows come sorted by name, one per number, so
 * consecutive rows with one name make one contact.
 */
public class TempContactHandler {

    public List<TempContacts> tempContacts = new ArrayList<>();
    /**
     * Length of the longest name, for the text export's aligned columns.
     */
    public int max = 0;

    public void addContact(String name, String number) {
        if (name == null)
            name = "";
        TempContacts last = tempContacts.isEmpty() ? null : tempContacts.get(tempContacts.size() - 1);
        if (last == null || !last.name.equals(name)) {
            last = new TempContacts(name);
            tempContacts.add(last);
            if (name.length() > max)
                max = name.length();
        }
        if (number != null && !last.phno.contains(number))
            last.phno.add(number);
    }

    public void clear() {
        tempContacts.clear();
        max = 0;
    }

    public int getTotalContacts() {
        return tempContacts.size();
    }
}
