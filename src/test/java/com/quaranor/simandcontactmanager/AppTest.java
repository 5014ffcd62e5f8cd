/*
 * Shared base for the app's Robolectric tests. Before each test it empties both provider classes
 * and registers them under their authorities, so every test starts with no phone or SIM contacts.
 * The helpers act like a user: start brings an activity to resumed, and follow builds the activity
 * another one asked for. click and page act and then drain the main looper, and text and texts
 * read what the screen shows.
 */
package com.quaranor.simandcontactmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.quaranor.simandcontactmanager.host.ContactsProviderStub;
import com.quaranor.simandcontactmanager.host.SimContactsProviderStub;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's tests: the host's parts (the stand-in contacts and SIM providers, empty at the
 * start of each test) and small steps that a user takes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void setUpHost() {
        // Cleared before registering, because the providers' data is filled through static
        // methods. Without this, a contact added in one test would remain for the next.
        ContactsProviderStub.clear();
        SimContactsProviderStub.clear();
        Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsProviderStub.AUTHORITY);
        Robolectric.setupContentProvider(SimContactsProviderStub.class, SimContactsProviderStub.AUTHORITY);
    }

    protected static <T extends Activity> T start(Class<T> activity) {
        return Robolectric.buildActivity(activity).setup().get();
    }

    /** Starts the activity that the given one asked for, as the system would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity takes the oldest started intent not yet consumed, so repeated
        // calls step through launches in order. The target class is checked before the activity is
        // built from that same intent, extras included.
        Intent next = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertNotNull("no activity started", next);
        org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void idle() {
        // Runs every task already queued on the main looper, so work posted by clicks and fragment
        // transactions is finished before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Selects the tab as a user would and returns the view of the fragment it shows. */
    protected static View page(FragmentActivity activity, int tab, Class<? extends Fragment> type) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).select();
        idle();
        // Confirms the selection reached the pager before searching. The first fragment of the
        // given class is returned, so the type must tell the pages apart.
        org.junit.Assert.assertEquals(tab, ((ViewPager) activity.findViewById(R.id.page)).getCurrentItem());
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment))
                return fragment.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Every text shown under the view, one per line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Unlike the launcher's print, empty texts still add a line here, so tests can assert an
        // exact sequence such as a row's name followed by its size.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
