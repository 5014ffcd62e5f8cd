package com.quaranor.simandcontactmanager.classes;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads and writes the phone's contacts; PhoneUtilEclair and PhoneUtilDonut fill it for their API.
 */
public abstract class PhoneUtil {

    protected final Activity activity;

    public PhoneUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * Every phone number of every phone contact, one Contact per number, sorted by name.
     */
    public abstract List<Contact> get();

    /**
     * One Contact per row of the given phones table, sorted by name; a missing value is "" or 0.
     */
    protected List<Contact> read(Uri uri, String nameColumn, String numberColumn, String typeColumn) {
        List<Contact> contacts = new ArrayList<>();
        Cursor cursor = activity.getContentResolver().query(uri,
                new String[]{nameColumn, numberColumn, typeColumn}, null, null, null);
        if (cursor == null)
            return contacts;
        try {
            int nameIndex = cursor.getColumnIndex(nameColumn);
            int numberIndex = cursor.getColumnIndex(numberColumn);
            int typeIndex = cursor.getColumnIndex(typeColumn);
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

    /**
     * Writes a new phone contact with the contact's name and number; true on success.
     */
    public abstract boolean create(Contact contact);
}
