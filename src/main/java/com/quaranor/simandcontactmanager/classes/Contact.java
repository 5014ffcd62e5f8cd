package com.quaranor.simandcontactmanager.classes;

/**
 * One phone number of a contact, from the phone or from the SIM. The type is a
 * ContactsContract Phone.TYPE_* value, 0 when it is not known (SIM rows).
 */
public class Contact implements Comparable<Contact> {

    private final String name;
    private final String number;
    private final int type;

    public Contact(String name, String number) {
        this(name, number, 0);
    }

    public Contact(String name, String number, int type) {
        this.name = name == null ? "" : name;
        this.number = number == null ? "" : number;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public int getType() {
        return type;
    }

    /**
     * By name ignoring case, then by number.
     */
    @Override
    public int compareTo(Contact other) {
        int result = name.compareToIgnoreCase(other.name);
        if (result == 0)
            result = number.compareTo(other.number);
        return result;
    }
}
