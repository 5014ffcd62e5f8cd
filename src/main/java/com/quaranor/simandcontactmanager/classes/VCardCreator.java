package com.quaranor.simandcontactmanager.classes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

/**
 * Writes contacts to a vCard 3.0 file, one card per contact with all its numbers.
 */
public class VCardCreator {

    private final File file;
    private final List<TempContacts> contacts;

    public VCardCreator(File file, List<TempContacts> contacts) {
        this.file = file;
        this.contacts = contacts;
    }

    /**
     * True when the file was written; a write error is logged and gives false.
     */
    public boolean createVCFFile() {
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            for (TempContacts contact : contacts) {
                String name = escape(contact.name);
                writer.write("BEGIN:VCARD\r\n");
                writer.write("VERSION:3.0\r\n");
                writer.write("FN:" + name + "\r\n");
                writer.write("N:" + name + ";;;;\r\n");
                for (String number : contact.phno)
                    writer.write("TEL;TYPE=CELL:" + number + "\r\n");
                writer.write("END:VCARD\r\n");
            }
            writer.close();
            writer = null;
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * vCard text escaping: backslash, comma, semicolon and line breaks.
     */
    private String escape(String text) {
        if (text == null)
            return "";
        return text.replace("\\", "\\\\").replace(",", "\\,").replace(";", "\\;")
                .replace("\r\n", "\\n").replace("\n", "\\n");
    }
}
