package com.quaranor.simandcontactmanager.classes;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;

import java.util.ArrayList;
import java.util.Collections;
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
        List<Contact> contacts = new ArrayList<>();
        Cursor cursor = activity.getContentResolver().query(Contacts.Phones.CONTENT_URI,
                new String[]{Contacts.Phones.NAME, Contacts.Phones.NUMBER, Contacts.Phones.TYPE},
                null, null, null);
        if (cursor == null)
            return contacts;
        try {
            int nameIndex = cursor.getColumnIndex(Contacts.Phones.NAME);
            int numberIndex = cursor.getColumnIndex(Contacts.Phones.NUMBER);
            int typeIndex = cursor.getColumnIndex(Contacts.Phones.TYPE);
            while (cursor.moveToNext()) {
                String name = nameIndex >= 0 ? cursor.getString(nameIndex) : null;
                String number = numberIndex >= 0 ? cursor.getString(numberIndex) : null;
                int type = typeIndex >= 0 && !cursor.isNull(typeIndex) ? cursor.getInt(typeIndex) : 0;
                contacts.add(new Contact(name, number, type));
            }
        } finally {
            cursor.close();
        }
        Collections.sort(contacts);
        return contacts;
    }

    @Override
    public boolean create(Contact contact) {
        try {
            ContentResolver resolver = activity.getContentResolver();
            ContentValues personValues = new ContentValues();
            personValues.put(Contacts.People.NAME, contact.getName());
            Uri personUri = Contacts.People.createPersonInMyContactsGroup(resolver, personValues);
            if (personUri == null)
                return false;

            int type = contact.getType() == 0 ? Contacts.Phones.TYPE_MOBILE : contact.getType();
            ContentValues phoneValues = new ContentValues();
            phoneValues.put(Contacts.Phones.TYPE, type);
            phoneValues.put(Contacts.Phones.NUMBER, contact.getNumber());
            Uri phoneUri = resolver.insert(Uri.withAppendedPath(personUri, Contacts.People.Phones.CONTENT_DIRECTORY), phoneValues);
            return phoneUri != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
