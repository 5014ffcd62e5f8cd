/*
 * Drives the copy screen between phone and SIM. Each test seeds the phone and SIM provider stubs,
 * clicks rows in the two lists, then reads both providers back as text lines to compare.
 * openCopyScreen reaches the screen through the contacts manager. rows renders every adapter row
 * as "name number tick/-". simContacts dumps the SIM stub's first two columns in its own order.
 * The naming preferences are read when each row is clicked, and they decide the name written to
 * the SIM; they can be set through the settings screen or directly in shared preferences.
 */
package com.quaranor.simandcontactmanager.activity;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.quaranor.simandcontactmanager.AppTest;
import com.quaranor.simandcontactmanager.R;
import com.quaranor.simandcontactmanager.host.ContactsProviderStub;
import com.quaranor.simandcontactmanager.host.SimContactsProviderStub;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Copying contacts between phone and SIM, and the settings that shape the name on the SIM. */
public class CopyContactsTest extends AppTest {

    @Test
    public void copiesEachWayAndTicksContactsOnTheOtherSide() throws Exception {
        // The third argument is a number type; typeSuffixIsALetterPerNumberType expects types 2,
        // 1, 3 and 7 to become the suffixes M, H, W and O.
        ContactsProviderStub.addContact("Ann", "111", 2);
        ContactsProviderStub.addContact("Bob", "222", 2);
        // The SIM copy of Bob carries a leading "+", yet the expected rows below show both Bobs
        // ticked as matching each other.
        SimContactsProviderStub.addContact("Bob", "+222");
        SimContactsProviderStub.addContact("Sim One", "333");
        CopyContactsActivity copy = openCopyScreen();
        ListView phone = copy.findViewById(R.id.listview_phone);
        ListView sim = copy.findViewById(R.id.listview_sim);
        assertEquals("Ann 111 -\nBob 222 tick\n", rows(phone));
        assertEquals("Bob +222 tick\nSim One 333 -\n", rows(sim));

        // The assertions after idle() show that the phone click copied Ann to the SIM and the SIM
        // click at position 2 copied Sim One to the phone.
        phone.performItemClick(phone.getChildAt(0), 0, 0);
        sim.performItemClick(sim.getChildAt(2), 2, 2);
        idle();
        // The SIM stub lists entries in insertion order, so Ann comes last; phoneContacts sorts by
        // display name.
        assertEquals("Bob +222\nSim One 333\nAnn 111\n", simContacts());
        assertEquals("Ann 111\nBob 222\nSim One 333\n", DuplicateFinderTest.phoneContacts());
        // After both copies every phone contact has a SIM match, so all three rows show the tick.
        assertEquals("Ann 111 tick\nBob 222 tick\nSim One 333 tick\n", rows(phone));
    }

    @Test
    public void settingsTransliterateAndSuffixTheSimName() throws Exception {
        ContactsProviderStub.addContact("Иван", "111", 2);
        CopyContactsActivity copy = openCopyScreen();
        ListView phone = copy.findViewById(R.id.listview_phone);
        click(copy, R.id.image_settings);
        // The copy screen stays usable while settings are open, and its clicks below pick up each
        // preference change.
        SIMPreferenceActivity settings = follow(copy, SIMPreferenceActivity.class);
        ListView options = settings.getListView();
        // Clicking options 0 and 1 switches both on, so the first copy is written transliterated
        // and with "/M" for number type 2.
        options.performItemClick(options.getChildAt(0), 0, 0);
        options.performItemClick(options.getChildAt(1), 1, 1);
        phone.performItemClick(phone.getChildAt(0), 0, 0);
        // A second click on each option switches it back off, so the next copy keeps the original
        // name with no suffix.
        options.performItemClick(options.getChildAt(0), 0, 0);
        options.performItemClick(options.getChildAt(1), 1, 1);
        phone.performItemClick(phone.getChildAt(0), 0, 0);
        assertEquals("Ivan/M 111\nИван 111\n", simContacts());
    }

    @Test
    public void typeSuffixIsALetterPerNumberType() {
        // Sets the suffix preference directly instead of using the settings screen; commit()
        // writes synchronously, so the activity sees it when it starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(SIMPreferenceActivity.PREFERENCE_ADD_TYPE_SUFFIX, true).commit();
        ContactsProviderStub.addContact("A", "1", 2);
        ContactsProviderStub.addContact("B", "2", 1);
        ContactsProviderStub.addContact("C", "3", 3);
        ContactsProviderStub.addContact("D", "4", 7);
        // Started directly, with no manager screen in between.
        ListView phone = start(CopyContactsActivity.class).findViewById(R.id.listview_phone);
        // Positions 0 to 3 are A to D, so the SIM receives them in that order.
        for (int i = 0; i < 4; i++)
            phone.performItemClick(phone.getChildAt(i), i, i);
        assertEquals("A/M 1\nB/H 2\nC/W 3\nD/O 4\n", simContacts());
    }

    /**
     * Opens the screen through the manager's copy card, as a user would. idle() runs before
     * returning so that work queued at start has run before callers read the lists.
     */
    private CopyContactsActivity openCopyScreen() throws Exception {
        ContactsManagerActivity manager = ContactsManagerTest.openManager();
        click(manager, R.id.cardview_copy_contacts);
        CopyContactsActivity copy = follow(manager, CopyContactsActivity.class);
        idle();
        return copy;
    }

    /** Name, number and whether the tick shows, one row a line, as the list's adapter makes them. */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, so rows that were never laid
            // out are covered too.
            View row = list.getAdapter().getView(i, null, list);
            // texts() ends each text with a newline; turning those into spaces gives "Ann 111 "
            // before the tick mark.
            out.append(texts(row).replace('\n', ' '))
                    .append(row.findViewById(R.id.image_tick).getVisibility() == View.VISIBLE ? "tick" : "-").append('\n');
        }
        return out.toString();
    }

    private static String simContacts() {
        StringBuilder out = new StringBuilder();
        // A null projection and sort order return every column in the stub's order; column 0 is
        // read as the name and column 1 as the number.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(SimContactsProviderStub.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext())
            out.append(cursor.getString(0)).append(' ').append(cursor.getString(1)).append('\n');
        cursor.close();
        return out.toString();
    }
}
