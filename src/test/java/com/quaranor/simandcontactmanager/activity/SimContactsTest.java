/*
 * Tests the SIM contacts screen. Contacts are added through `SimContactsProviderStub` before
 * `SIMContactsActivity` starts. The test checks that the list is sorted by name with case ignored
 * and that the empty-text view is hidden. It then uses one row's share icon, which must start a
 * chooser wrapping an `ACTION_SEND` with the contact text, and its copy icon, which must put that
 * same text on the clipboard and show a toast. With no contacts, only the empty text shows.
 */
package com.quaranor.simandcontactmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quaranor.simandcontactmanager.AppTest;
import com.quaranor.simandcontactmanager.R;
import com.quaranor.simandcontactmanager.host.SimContactsProviderStub;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The SIM's contacts sorted by name, their share and copy; the text shown with none. */
public class SimContactsTest extends AppTest {
    /**
     * The text built for a row, used both for sharing and for the clipboard.
     */
    private static final String BOB = "Contact Name : bob\nContact Number : 555";

    @Test
    public void listsSortedSharesAndCopies() {
        SimContactsProviderStub.addContact("Carl", "777");
        SimContactsProviderStub.addContact("bob", "555");
        SimContactsProviderStub.addContact("Alice", "111");
        SIMContactsActivity activity = start(SIMContactsActivity.class);
        ListView list = activity.findViewById(R.id.listview_sim);
        assertEquals(View.GONE, activity.findViewById(R.id.text_no_contacts).getVisibility());
        // Case is ignored: a case-sensitive sort would put "bob" after "Carl", because lowercase
        // letters sort after uppercase.
        assertEquals("Alice\n111\nbob\n555\nCarl\n777\n", texts(list));

        // After sorting, index 1 is bob's row, which is the one whose text `BOB` holds.
        View bob = list.getChildAt(1);
        bob.findViewById(R.id.image_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(BOB, send.getStringExtra(Intent.EXTRA_TEXT));

        bob.findViewById(R.id.image_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(BOB, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The toast repeats the copied text after the "Text Copied :" prefix.
        assertEquals("Text Copied :" + BOB, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsNoContactsText() {
        SIMContactsActivity activity = start(SIMContactsActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_no_contacts).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.listview_sim).getVisibility());
    }
}
