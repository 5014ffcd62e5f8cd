/*
 * Tests the home screen. It checks the SIM and phone contact counts taken from the two provider
 * stubs, and that they are read again when the screen returns to the foreground. It checks that
 * each card and the info icon start their activity, and covers the back button's exit dialog.
 * opens clicks a view and compares the class of the next started activity.
 */
package com.quaranor.simandcontactmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.quaranor.simandcontactmanager.AppTest;
import com.quaranor.simandcontactmanager.R;
import com.quaranor.simandcontactmanager.host.ContactsProviderStub;
import com.quaranor.simandcontactmanager.host.SimContactsProviderStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The home screen's counts, its cards and icon, and the exit dialog. */
public class HomeTest extends AppTest {
    @Test
    public void countsOpensAndExits() {
        // Two SIM and three phone contacts, so the texts should read "2 Contacts" and "3
        // Contacts".
        SimContactsProviderStub.addContact("Sam", "100");
        SimContactsProviderStub.addContact("Sue", "101");
        ContactsProviderStub.addContact("Ann", "200", 2);
        ContactsProviderStub.addContact("Ben", "201", 2);
        ContactsProviderStub.addContact("Cy", "202", 2);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        assertEquals("2 Contacts", text(home, R.id.text_sim_contacts));
        assertEquals("3 Contacts", text(home, R.id.text_phone_contacts));

        // Contacts are added while the screen exists; after a full stop and resume the counts must
        // show 3 and 4.
        ContactsProviderStub.addContact("Dee", "203", 2);
        SimContactsProviderStub.addContact("Sid", "102");
        controller.pause().stop().restart().resume();
        assertEquals("3 Contacts", text(home, R.id.text_sim_contacts));
        assertEquals("4 Contacts", text(home, R.id.text_phone_contacts));

        opens(home, R.id.cardview_sim_manager, SIMInfoActivity.class);
        opens(home, R.id.cardview_contact_manager, ContactsManagerActivity.class);
        opens(home, R.id.cardview_phone_info, PhoneInfoActivity.class);
        opens(home, R.id.image_info, InfoActivity.class);

        // Back shows a confirm dialog instead of finishing. "No" dismisses it and keeps the
        // screen, while "Yes" finishes it.
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.dialog_conform_btn_no).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.dialog_conform_btn_yes).performClick();
        assertTrue(home.isFinishing());
    }

    private static void opens(HomeActivity home, int id, Class<?> expected) {
        click(home, id);
        // getNextStartedActivity removes the intent from the queue, so each call sees only the
        // activity started by its own click.
        assertEquals(expected.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
