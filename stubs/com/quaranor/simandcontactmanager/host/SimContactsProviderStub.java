// Stand-in for the SIM card's contacts provider (content://icc/adn), which Robolectric lacks: a
// small in-memory replacement taking the calls the way the platform's SIM provider takes them.
// Registered by the start and by the tests with Robolectric.setupContentProvider(SimContactsProviderStub.class, "icc").
package com.quaranor.simandcontactmanager.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SimContactsProviderStub extends ContentProvider {

    public static final String AUTHORITY = "icc";
    public static final Uri CONTENT_URI = Uri.parse("content://icc/adn");

    private static final String[] COLUMNS = {"name", "number", "emails", "_id"};

    private static final int ADN = 1;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "adn", ADN);
    }

    private static class Entry {
        final long id;
        final String name;
        final String number;

        Entry(long id, String name, String number) {
            this.id = id;
            this.name = name;
            this.number = number;
        }
    }

    private static final List<Entry> ENTRIES = new ArrayList<Entry>();
    private static long nextId = 1;

    /** Empties the SIM. */
    public static synchronized void clear() {
        ENTRIES.clear();
        nextId = 1;
    }

    /** Puts a contact on the SIM; returns its _id. */
    public static synchronized long addContact(String name, String number) {
        Entry entry = new Entry(nextId++, name, number);
        ENTRIES.add(entry);
        return entry.id;
    }

    /** Number of contacts on the SIM. */
    public static synchronized int getContactCount() {
        return ENTRIES.size();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // getType gives null here, while the platform's SIM provider reports a sim-contact
        // directory type for this URI.
        return null;
    }

    /** Every SIM contact in the order written, with the given columns (all when projection is null). */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        check(uri);
        String[] columns = projection == null ? COLUMNS : projection;
        // The cursor follows the caller's projection, and an unknown column throws; the platform's
        // provider ignores the projection and always returns its fixed columns. The emails column
        // is always left null in this stub.
        MatrixCursor cursor = new MatrixCursor(columns);
        synchronized (SimContactsProviderStub.class) {
            for (Entry entry : ENTRIES) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    if ("name".equals(columns[i]))
                        row[i] = entry.name;
                    else if ("number".equals(columns[i]))
                        row[i] = entry.number;
                    else if ("_id".equals(columns[i]))
                        row[i] = entry.id;
                    else if (!"emails".equals(columns[i]))
                        throw new IllegalArgumentException("Invalid column " + columns[i]);
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    /** Takes the values "tag" (the name) and "number"; returns content://icc/adn/<id>. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        check(uri);
        long id = addContact(values.getAsString("tag"), values.getAsString("number"));
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    /** Takes a where of the form "tag='X' AND number='Y'"; removes the first such contact. */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        check(uri);
        String tag = null;
        String number = null;
        for (String term : where == null ? new String[0] : where.split("AND")) {
            int equals = term.indexOf('=');
            if (equals < 0)
                continue;
            String key = term.substring(0, equals).trim();
            String value = term.substring(equals + 1).trim().replaceAll("^'|'$", "");
            if ("tag".equals(key))
                tag = value;
            else if ("number".equals(key))
                number = value;
        }
        synchronized (SimContactsProviderStub.class) {
            for (Iterator<Entry> it = ENTRIES.iterator(); it.hasNext(); ) {
                Entry entry = it.next();
                if (equal(tag, entry.name) && equal(number, entry.number)) {
                    it.remove();
                    return 1;
                }
            }
        }
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Update always throws here, whereas the platform's provider changes a matching contact to
        // new tag and number values.
        throw new UnsupportedOperationException("update is not supported by the stand-in SIM provider");
    }

    private static boolean equal(String wanted, String actual) {
        return (wanted == null || wanted.isEmpty()) ? (actual == null || actual.isEmpty()) : wanted.equals(actual);
    }

    private static void check(Uri uri) {
        if (MATCHER.match(uri) != ADN)
            throw new IllegalArgumentException("Unsupported URI in stand-in SIM provider: " + uri);
    }
}
