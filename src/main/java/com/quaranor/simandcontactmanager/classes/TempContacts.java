package com.quaranor.simandcontactmanager.classes;

import java.util.ArrayList;
import java.util.List;

/**
 * One contact for the exports: its name and all its numbers.
 */
public class TempContacts {

    public String name;
    public List<String> phno = new ArrayList<>();

    public TempContacts(String name) {
        this.name = name;
    }
}
