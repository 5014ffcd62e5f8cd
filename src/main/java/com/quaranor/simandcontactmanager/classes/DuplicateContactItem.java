package com.quaranor.simandcontactmanager.classes;

/**
 * One row of the duplicate finder: a contact's name and number.
 */
public class DuplicateContactItem {

    private final String name;
    private final String number;

    public DuplicateContactItem(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
