/*
 * Checks the duplicate finder. The test seeds phone contacts that share a number or a name,
 * reaches the finder through the contacts manager, and reads each ViewPager tab's RecyclerView
 * rows. It ticks checkboxes with synthetic touches, then answers the delete confirmation both
 * ways. Two fragment delete lists and the finder's type field are static, so state carries between
 * tests and clearQueues resets them first. phoneContacts is also used by CopyContactsTest to read
 * the phone provider back sorted by name.
 */
package com.quaranor.simandcontactmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quaranor.simandcontactmanager.AppTest;
import com.quaranor.simandcontactmanager.R;
import com.quaranor.simandcontactmanager.fragment.ContactNameFragment;
import com.quaranor.simandcontactmanager.fragment.ContactNumberFragment;
import com.quaranor.simandcontactmanager.host.ContactsProviderStub;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The duplicate finder lists duplicates by number and by name and deletes the checked ones. */
public class DuplicateFinderTest extends AppTest {

    /**
     * The static lists and type outlive a single test in the same JVM; without this reset, checks
     * from an earlier test could carry into this one.
     */
    @Before
    public void clearQueues() {
        ContactNumberFragment.deleteNumberList.clear();
        ContactNameFragment.deleteNameList.clear();
        // "number" matches the first tab; the test later expects "name" after moving to tab 1.
        DuplicateContactFinderActivity.type = "number";
    }

    @Test
    public void checkedDuplicatesAreDeletedAfterYes() throws Exception {
        // Anna and Anna B share 111 and so are number duplicates; the two Carls share a name. Dora
        // matches nothing and appears in neither tab.
        ContactsProviderStub.addContact("Anna", "111", 2);
        ContactsProviderStub.addContact("Anna B", "111", 2);
        ContactsProviderStub.addContact("Carl", "222", 2);
        ContactsProviderStub.addContact("Carl", "333", 1);
        ContactsProviderStub.addContact("Dora", "444", 2);

        ContactsManagerActivity manager = ContactsManagerTest.openManager();
        click(manager, R.id.cardview_duplicate_contacts_finder);
        DuplicateContactFinderActivity finder = follow(manager, DuplicateContactFinderActivity.class);
        idle();

        // ViewPager keeps the page next to the current one built (offscreen limit 1 by default),
        // so both tabs' lists exist here.
        RecyclerView byNumber = tab(finder, 0);
        RecyclerView byName = tab(finder, 1);
        assertEquals("Anna 111\nAnna B 111\n", rows(byNumber));
        assertEquals("Carl 222\nCarl 333\n", rows(byName));

        // The second row of each tab is ticked (Anna B, then Carl 333), so the first copies are
        // kept.
        touch(byNumber.getChildAt(1).findViewById(R.id.checkbox));
        ((ViewPager) finder.findViewById(R.id.page)).setCurrentItem(1);
        idle();
        assertEquals("name", DuplicateContactFinderActivity.type);
        touch(byName.getChildAt(1).findViewById(R.id.checkbox));

        // "No" must leave all five contacts and the screen open. "Yes" deletes both checked rows,
        // 5 - 2 = 3, and finishes the finder.
        click(finder, R.id.image_delete);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(5, ContactsProviderStub.getContactCount());
        assertFalse(finder.isFinishing());

        click(finder, R.id.image_delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, ContactsProviderStub.getContactCount());
        assertEquals("Anna 111\nCarl 222\nDora 444\n", phoneContacts());
        assertTrue(finder.isFinishing());
    }

    static String phoneContacts() {
        StringBuilder out = new StringBuilder();
        // The projection fixes columns 0 and 1 as name and number, and sorting by display name
        // makes the output independent of insertion order.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.DISPLAY_NAME);
        while (cursor.moveToNext())
            out.append(cursor.getString(0)).append(' ').append(cursor.getString(1)).append('\n');
        cursor.close();
        return out.toString();
    }

    private static RecyclerView tab(DuplicateContactFinderActivity finder, int page) {
        ViewPager pager = finder.findViewById(R.id.page);
        return pager.getChildAt(page).findViewById(R.id.recyclerview_duplicates);
    }

    /**
     * Reads only the children RecyclerView has attached, which covers the two rows each tab holds
     * here.
     */
    private static String rows(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.append(((TextView) row.findViewById(R.id.text_contact_name)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.text_contact_number)).getText()).append('\n');
        }
        return out.toString();
    }

    /** A finger down and up on the view, as a user's tap. */
    private static void touch(View view) {
        // Both events share one down time, as events of one gesture must; the up follows 50 ms
        // later at the same point (1,1) inside the view.
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        idle();
    }

    /**
     * Presses the given button on the most recent dialog, then idles so the effects of that choice
     * are visible.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }
}
