package com.quaranor.simandcontactmanager.classes;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;

import com.quaranor.simandcontactmanager.activity.SIMPreferenceActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads and writes the SIM card's contacts (content://icc/adn).
 */
@SuppressWarnings("deprecation")
public class SimUtil {

    private static final Uri SIM_URI = Uri.parse("content://icc/adn");

    private final Activity activity;

    public SimUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * Every SIM contact, sorted by name; a missing name or number is "".
     */
    public List<Contact> get() {
        List<Contact> contacts = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(SIM_URI, new String[]{"name", "number"}, null, null, null);
            if (cursor != null) {
                int nameIndex = cursor.getColumnIndex("name");
                int numberIndex = cursor.getColumnIndex("number");
                while (cursor.moveToNext()) {
                    String name = nameIndex >= 0 ? cursor.getString(nameIndex) : null;
                    String number = numberIndex >= 0 ? cursor.getString(numberIndex) : null;
                    contacts.add(new Contact(name, number));
                }
            }
        } catch (Exception e) {
            // No SIM or no SIM provider: no contacts.
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        Collections.sort(contacts);
        return contacts;
    }

    /**
     * Writes the contact to the SIM, honouring the transliterate and type suffix settings; true
     * when the SIM took it.
     */
    public boolean create(Contact contact) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String name = contact.getName();
        if (preferences.getBoolean(SIMPreferenceActivity.PREFERENCE_TRANSLITERATE, false))
            name = transliterate(name);
        if (preferences.getBoolean(SIMPreferenceActivity.PREFERENCE_ADD_TYPE_SUFFIX, false))
            name = name + "/" + typeLetter(contact.getType());

        ContentValues values = new ContentValues();
        values.put("tag", name);
        values.put("number", contact.getNumber());
        try {
            return activity.getContentResolver().insert(SIM_URI, values) != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The name in Latin (ASCII) letters, e.g. "Иван" becomes "Ivan"; unchanged below API 29, where
     * the transliterator does not exist.
     */
    private String transliterate(String name) {
        if (Build.VERSION.SDK_INT >= 29)
            return android.icu.text.Transliterator.getInstance("Any-Latin; Latin-ASCII").transliterate(name);
        return name;
    }

    private String typeLetter(int type) {
        switch (type) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                return "M";
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                return "H";
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                return "W";
            default:
                return "O";
        }
    }
}
