package com.quaranor.simandcontactmanager.classes;

import android.app.Activity;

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
     * Writes a new phone contact with the contact's name and number; true on success.
     */
    public abstract boolean create(Contact contact);
}
