/*
 * Implements PhoneUtil over the old Contacts provider. get reads the Phones table through the
 * shared read helper. create first adds a person to the My Contacts group, then inserts one phone
 * row under that person.
 */
package com.quaranor.simandcontactmanager.classes;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.Contacts;

import java.util.List;

/**
 * Phone contacts through the old android.provider.Contacts API; chosen only below API 5.
 */
@SuppressWarnings("deprecation")
public class PhoneUtilDonut extends PhoneUtil {

    public PhoneUtilDonut(Activity activity) {
        super(activity);
    }

    @Override
    public List<Contact> get() {
        return read(Contacts.Phones.CONTENT_URI, Contacts.Phones.NAME,
                Contacts.Phones.NUMBER, Contacts.Phones.TYPE);
    }

    @Override
    public boolean create(Contact contact) {
        try {
            ContentResolver resolver = activity.getContentResolver();
            ContentValues personValues = new ContentValues();
            personValues.put(Contacts.People.NAME, contact.getName());
            // A null uri means no person was created, so nothing else is inserted.
            Uri personUri = Contacts.People.createPersonInMyContactsGroup(resolver, personValues);
            if (personUri == null)
                return false;

            // Type 0, the value SIM rows carry, is stored as mobile.
            int type = contact.getType() == 0 ? Contacts.Phones.TYPE_MOBILE : contact.getType();
            ContentValues phoneValues = new ContentValues();
            phoneValues.put(Contacts.Phones.TYPE, type);
            phoneValues.put(Contacts.Phones.NUMBER, contact.getNumber());
            // The phone row goes into the person's phones sub-folder, which links it to that
            // person.
            Uri phoneUri = resolver.insert(Uri.withAppendedPath(personUri, Contacts.People.Phones.CONTENT_DIRECTORY), phoneValues);
            return phoneUri != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
