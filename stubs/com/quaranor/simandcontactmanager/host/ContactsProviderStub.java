// Stand-in for the phone's contacts provider (authority "com.android.contacts"), which Robolectric
// lacks: a small in-memory replacement answering exactly the calls the app makes. Registered by the
// start and by the tests with Robolectric.setupContentProvider(ContactsProviderStub.class, "com.android.contacts").
package com.quaranor.simandcontactmanager.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ContactsProviderStub extends ContentProvider {

    public static final String AUTHORITY = ContactsContract.AUTHORITY;

    /** Columns of a phone row (ContactsContract.CommonDataKinds.Phone.CONTENT_URI). */
    private static final String[] PHONE_COLUMNS = {"_id", "contact_id", "raw_contact_id", "display_name",
            "sort_key", "data1", "data2", "lookup", "mimetype"};
    /** Columns of a PhoneLookup row. */
    private static final String[] LOOKUP_COLUMNS = {"_id", "display_name", "lookup", "number", "type"};
    /** Columns of a contact row (ContactsContract.Contacts.CONTENT_URI). */
    private static final String[] CONTACT_COLUMNS = {"_id", "display_name", "lookup", "has_phone_number"};

    private static final int PHONES = 1;
    private static final int PHONE_LOOKUP = 2;
    private static final int VCARD = 3;
    private static final int LOOKUP = 4;
    private static final int LOOKUP_ID = 5;
    private static final int RAW_CONTACTS = 6;
    private static final int DATA = 7;
    private static final int CONTACTS = 8;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(AUTHORITY, "contacts/as_vcard/*", VCARD);
        MATCHER.addURI(AUTHORITY, "contacts/lookup/*", LOOKUP);
        MATCHER.addURI(AUTHORITY, "contacts/lookup/*/#", LOOKUP_ID);
        MATCHER.addURI(AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(AUTHORITY, "data", DATA);
        MATCHER.addURI(AUTHORITY, "contacts", CONTACTS);
    }

    private static class Phone {
        final long dataId;
        final String number;
        final int type;

        Phone(long dataId, String number, int type) {
            this.dataId = dataId;
            this.number = number;
            this.type = type;
        }
    }

    /** One contact with one raw contact: both share the id. */
    private static class Person {
        final long id;
        final String lookup;
        String name;
        final List<Phone> phones = new ArrayList<Phone>();

        Person(long id) {
            this.id = id;
            this.lookup = "lk" + id;
        }
    }

    private static final List<Person> PEOPLE = new ArrayList<Person>();
    private static long nextId = 1;

    /** Removes every contact. */
    public static synchronized void clear() {
        PEOPLE.clear();
        nextId = 1;
    }

    /**
     * Adds a contact with one number (type: a Phone.TYPE_* value, e.g. 2 for mobile); returns its
     * id. Its lookup key is "lk" + id.
     */
    public static synchronized long addContact(String name, String number, int type) {
        Person person = new Person(nextId++);
        person.name = name;
        person.phones.add(new Phone(nextId++, number, type));
        PEOPLE.add(person);
        return person.id;
    }

    /** Adds one more number to the contact with the given id (as addContact returned it). */
    public static synchronized void addNumber(long contactId, String number, int type) {
        Person person = find(contactId);
        if (person == null)
            throw new IllegalArgumentException("No contact " + contactId);
        person.phones.add(new Phone(nextId++, number, type));
    }

    /** Number of contacts that have a name and a number (those the phone queries show). */
    public static synchronized int getContactCount() {
        int count = 0;
        for (Person person : PEOPLE) {
            if (isVisible(person))
                count++;
        }
        return count;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Only the vCard URI gets a MIME type in this stub; the platform provider also returns
        // directory and item types for contacts, data and raw contacts.
        return MATCHER.match(uri) == VCARD ? "text/x-vcard" : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case PHONES:
                return select(phoneRows(), PHONE_COLUMNS, projection, selection, selectionArgs, sortOrder);
            case PHONE_LOOKUP:
                return select(lookupRows(uri.getLastPathSegment()), LOOKUP_COLUMNS, projection, selection,
                        selectionArgs, sortOrder);
            case CONTACTS:
                return select(contactRows(), CONTACT_COLUMNS, projection, selection, selectionArgs, sortOrder);
            default:
                // Any other URI throws here, including raw contacts and data, which the platform
                // provider can query.
                throw new IllegalArgumentException("Unsupported URI in stand-in contacts provider: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        synchronized (ContactsProviderStub.class) {
            switch (MATCHER.match(uri)) {
                case RAW_CONTACTS: {
                    Person person = new Person(nextId++);
                    PEOPLE.add(person);
                    // The insert values, such as account name and type, are ignored here, while
                    // the platform provider stores them on the raw contact.
                    return ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, person.id);
                }
                case DATA: {
                    Long rawContactId = values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID);
                    Person person = rawContactId == null ? null : find(rawContactId);
                    if (person == null)
                        throw new IllegalArgumentException("Unknown raw contact: " + rawContactId);
                    String mimeType = values.getAsString(ContactsContract.Data.MIMETYPE);
                    long dataId = nextId++;
                    if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        person.name = structuredName(values);
                    } else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        Integer type = values.getAsInteger(ContactsContract.CommonDataKinds.Phone.TYPE);
                        person.phones.add(new Phone(dataId,
                                values.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER),
                                type == null ? ContactsContract.CommonDataKinds.Phone.TYPE_OTHER : type));
                    }
                    // Other kinds of data are accepted and dropped.
                    return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId);
                }
                default:
                    throw new IllegalArgumentException("Unsupported URI in stand-in contacts provider: " + uri);
            }
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        if (match != LOOKUP && match != LOOKUP_ID)
            throw new IllegalArgumentException("Unsupported URI in stand-in contacts provider: " + uri);
        String lookup = uri.getPathSegments().get(2);
        int count = 0;
        synchronized (ContactsProviderStub.class) {
            for (Iterator<Person> it = PEOPLE.iterator(); it.hasNext(); ) {
                if (it.next().lookup.equals(lookup)) {
                    it.remove();
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every update throws in this stub, whereas the platform provider updates the matching
        // rows and returns their count.
        throw new UnsupportedOperationException("update is not supported by the stand-in contacts provider");
    }

    /** The vCard 3.0 of the contact named by Contacts.CONTENT_VCARD_URI/<lookup key>. */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != VCARD)
            throw new FileNotFoundException("Unsupported URI in stand-in contacts provider: " + uri);
        String vCard;
        synchronized (ContactsProviderStub.class) {
            Person person = findByLookup(uri.getLastPathSegment());
            // A contact with no name or no number throws here, though the platform exports a vCard
            // for any existing contact.
            if (person == null || !isVisible(person))
                throw new FileNotFoundException("No contact for " + uri);
            vCard = vCard(person);
        }
        try {
            File file = File.createTempFile("contact", ".vcf", getContext().getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(vCard.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            file.deleteOnExit();
            return new AssetFileDescriptor(descriptor, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        } catch (IOException e) {
            throw new FileNotFoundException("Cannot write the vCard: " + e);
        }
    }

    private static Person find(long id) {
        for (Person person : PEOPLE) {
            if (person.id == id)
                return person;
        }
        return null;
    }

    private static Person findByLookup(String lookup) {
        for (Person person : PEOPLE) {
            if (person.lookup.equals(lookup))
                return person;
        }
        return null;
    }

    private static boolean isVisible(Person person) {
        return person.name != null && !person.phones.isEmpty();
    }

    private static String structuredName(ContentValues values) {
        String displayName = values.getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME);
        if (displayName != null)
            return displayName;
        String given = values.getAsString(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
        String family = values.getAsString(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME);
        String name = ((given == null ? "" : given) + " " + (family == null ? "" : family)).trim();
        return name.isEmpty() ? null : name;
    }

    /** One row per number of every contact that has a name, in PHONE_COLUMNS order. */
    private static synchronized List<Object[]> phoneRows() {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (Person person : PEOPLE) {
            if (!isVisible(person))
                continue;
            for (Phone phone : person.phones) {
                rows.add(new Object[]{phone.dataId, person.id, person.id, person.name, person.name,
                        phone.number, phone.type, person.lookup,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE});
            }
        }
        return rows;
    }

    /** One row per contact that has a name, in CONTACT_COLUMNS order. */
    private static synchronized List<Object[]> contactRows() {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (Person person : PEOPLE) {
            if (person.name != null)
                rows.add(new Object[]{person.id, person.name, person.lookup, person.phones.isEmpty() ? 0 : 1});
        }
        return rows;
    }

    /** One row per contact having the number (digits compared only), in LOOKUP_COLUMNS order. */
    private static synchronized List<Object[]> lookupRows(String number) {
        List<Object[]> rows = new ArrayList<Object[]>();
        String digits = digits(number);
        if (digits.isEmpty())
            return rows;
        for (Person person : PEOPLE) {
            if (!isVisible(person))
                continue;
            for (Phone phone : person.phones) {
                // Only equal digit strings match, so "+1 555 0100" does not find "555 0100"; the
                // platform's PhoneLookup compares numbers loosely and can match these.
                if (digits.equals(digits(phone.number))) {
                    rows.add(new Object[]{person.id, person.name, person.lookup, phone.number, phone.type});
                    break;
                }
            }
        }
        return rows;
    }

    private static String digits(String number) {
        return number == null ? "" : number.replaceAll("[^0-9]", "");
    }

    /**
     * Filters rows by a selection of "col = ?" terms joined by AND, sorts them by one column
     * ("col", "col ASC", "col DESC", an optional COLLATE is ignored; text compared ignoring case)
     * and returns the projected columns (all when projection is null).
     */
    private static Cursor select(List<Object[]> rows, String[] columns, String[] projection, String selection,
                                 String[] selectionArgs, String sortOrder) {
        List<String> names = Arrays.asList(columns);
        if (selection != null && selection.trim().length() > 0) {
            String[] terms = selection.trim().split("(?i)\\s+AND\\s+");
            List<Object[]> kept = new ArrayList<Object[]>();
            for (Object[] row : rows) {
                boolean matches = true;
                for (int i = 0; i < terms.length; i++) {
                    String[] parts = terms[i].split("=");
                    // Selections other than "col = ?" terms joined by AND throw here, e.g.
                    // "has_phone_number = 1" or an OR, where the platform runs any SQL condition.
                    if (parts.length != 2 || !parts[1].trim().equals("?") || selectionArgs == null
                            || i >= selectionArgs.length)
                        throw new IllegalArgumentException("Unsupported selection: " + selection);
                    Object value = row[columnIndex(names, parts[0].trim())];
                    if (value == null || !String.valueOf(value).equals(selectionArgs[i]))
                        matches = false;
                }
                if (matches)
                    kept.add(row);
            }
            rows = kept;
        }
        if (sortOrder != null && sortOrder.trim().length() > 0) {
            String[] words = sortOrder.trim().split("\\s+");
            final int index = columnIndex(names, words[0]);
            // Only one column sorts here: for "display_name ASC, _id" the first word picks
            // display_name and the second key is dropped, where the platform applies the whole SQL
            // ORDER BY.
            final boolean descending = words[words.length - 1].equalsIgnoreCase("DESC");
            Collections.sort(rows, new Comparator<Object[]>() {
                @Override
                public int compare(Object[] a, Object[] b) {
                    int result = compareValues(a[index], b[index]);
                    return descending ? -result : result;
                }
            });
        }
        String[] outColumns = projection == null ? columns : projection;
        int[] indexes = new int[outColumns.length];
        for (int i = 0; i < outColumns.length; i++)
            indexes[i] = columnIndex(names, outColumns[i]);
        MatrixCursor cursor = new MatrixCursor(outColumns, rows.size());
        for (Object[] row : rows) {
            Object[] out = new Object[indexes.length];
            for (int i = 0; i < indexes.length; i++)
                out[i] = row[indexes[i]];
            cursor.addRow(out);
        }
        return cursor;
    }

    private static int columnIndex(List<String> names, String column) {
        int index = names.indexOf(column);
        if (index < 0)
            throw new IllegalArgumentException("Invalid column " + column);
        return index;
    }

    private static int compareValues(Object a, Object b) {
        if (a == null || b == null)
            return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number)
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
    }

    private static String vCard(Person person) {
        // The name is split at its last space, so "Mary Ann Lee" gives N:Lee;Mary Ann;;; here,
        // while the platform builds N from the stored given and family name fields.
        String name = person.name.trim();
        int space = name.lastIndexOf(' ');
        String given = space < 0 ? name : name.substring(0, space);
        String family = space < 0 ? "" : name.substring(space + 1);
        StringBuilder card = new StringBuilder();
        card.append("BEGIN:VCARD\r\n");
        card.append("VERSION:3.0\r\n");
        card.append("N:").append(escape(family)).append(';').append(escape(given)).append(";;;\r\n");
        card.append("FN:").append(escape(name)).append("\r\n");
        for (Phone phone : person.phones) {
            card.append("TEL;TYPE=").append(telType(phone.type)).append(':').append(phone.number).append("\r\n");
        }
        card.append("END:VCARD\r\n");
        return card.toString();
    }

    private static String telType(int type) {
        // Types other than mobile, home and work all become VOICE here, where the platform's vCard
        // writer keeps kinds such as fax and pager.
        switch (type) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                return "CELL";
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                return "HOME";
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                return "WORK";
            default:
                return "VOICE";
        }
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,");
    }
}
