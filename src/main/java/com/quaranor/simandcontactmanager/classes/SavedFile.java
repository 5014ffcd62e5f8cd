/*
 * Holds one exported file's name, creation time, size and path, and formats the time and size for
 * display; of these, only path can change after construction.
 */
package com.quaranor.simandcontactmanager.classes;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * An exported file as the files list shows it.
 */
public class SavedFile {

    private final String name;
    private final Date created;
    private final long length;
    public String path;

    public SavedFile(String name, Date created, long length, String path) {
        this.name = name;
        this.created = created;
        this.length = length;
        this.path = path;
    }

    public String getFileName() {
        return name;
    }

    /**
     * For example "05 Mar 2024, 02:30 PM".
     */
    public String getDateCreated() {
        // A new formatter is built on each call; month names and the AM/PM marker follow the
        // device locale.
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(created);
    }

    /**
     * The unformatted creation time, in epoch milliseconds.
     */
    public long getDateCreatedMillis() {
        return created.getTime();
    }

    /**
     * For example "512 B", "1.5 KB", "2.0 MB".
     */
    public String getFileSizeString() {
        // Uses 1024-based steps. 1023 gives "1023 B" and 1536 gives 1536/1024.0 = "1.5 KB".
        // 1048575 rounds to "1024.0 KB". Locale.US keeps the decimal point a dot.
        if (length < 1024)
            return length + " B";
        if (length < 1024L * 1024)
            return String.format(Locale.US, "%.1f KB", length / 1024.0);
        if (length < 1024L * 1024 * 1024)
            return String.format(Locale.US, "%.1f MB", length / (1024.0 * 1024));
        return String.format(Locale.US, "%.1f GB", length / (1024.0 * 1024 * 1024));
    }
}
