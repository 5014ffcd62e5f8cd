/*
 * Implements PhoneUtil over ContactsContract. get reads the Phone data rows through the shared
 * read helper. create adds a contact as one batch of three inserts: a raw contact, a name row and
 * a phone row, applied through a single applyBatch call.
 */
package com.quaranor.simandcontactmanager.classes;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Phone contacts through ContactsContract (API 5 and later).
 */
public class PhoneUtilEclair extends PhoneUtil {

    public PhoneUtilEclair(Activity activity) {
        super(activity);
    }

    @Override
    public List<Contact> get() {
        return read(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE);
    }

    @Override
    public boolean create(Contact contact) {
        // Type 0, the value SIM rows carry, is stored as TYPE_MOBILE.
        int type = contact.getType() == 0 ? ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE : contact.getType();
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // With a null account type and name, the raw contact belongs to no account.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        // The back reference fills RAW_CONTACT_ID with the id from operation 0's result, so the
        // raw contact insert must stay first in the list.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contact.getName())
                .build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.getNumber())
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, type)
                .build());
        try {
            // true only means applyBatch returned without an exception; the returned results are
            // not inspected.
            activity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
