/*
 * Tests two rules under the SIM screens: the order and empty-value display of SIM contacts in
 * `SIMContactsActivity`, with rows fed through `SimContactsProviderStub`, and the texts
 * `SIM1InfoFragment.simState` gives for each telephony SIM state, including an unknown one.
 */
package com.quaranor.simandcontactmanager.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.quaranor.simandcontactmanager.AppTest;
import com.quaranor.simandcontactmanager.R;
import com.quaranor.simandcontactmanager.fragment.SIM1InfoFragment;
import com.quaranor.simandcontactmanager.host.SimContactsProviderStub;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules the SIM screens rest on. */
public class RulesTest extends AppTest {
    /** Names ignoring case, then numbers; a row without name or number shows it empty, not "null". */
    @Test
    public void simContactsOrderAndMissingValues() {
        SimContactsProviderStub.addContact("alice", "9");
        SimContactsProviderStub.addContact("Bob", "1");
        SimContactsProviderStub.addContact("ALICE", "2");
        SimContactsProviderStub.addContact(null, "5");
        SimContactsProviderStub.addContact("Nomber", null);
        SIMContactsActivity activity = start(SIMContactsActivity.class);
        ListView list = activity.findViewById(R.id.listview_sim);
        // Worked order: the null name counts as empty and comes first. The two alices tie when
        // case is ignored and are ordered by number, 2 before 9. Then Bob, then Nomber, whose
        // missing number shows as an empty line.
        assertEquals("\n5\nALICE\n2\nalice\n9\nBob\n1\nNomber\n\n", texts(list));
    }

    @Test
    public void simStateTexts() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Unknown", SIM1InfoFragment.simState(context, TelephonyManager.SIM_STATE_UNKNOWN));
        assertEquals("Absent", SIM1InfoFragment.simState(context, TelephonyManager.SIM_STATE_ABSENT));
        assertEquals("PIN required", SIM1InfoFragment.simState(context, TelephonyManager.SIM_STATE_PIN_REQUIRED));
        assertEquals("Ready", SIM1InfoFragment.simState(context, TelephonyManager.SIM_STATE_READY));
        assertEquals("Not ready", SIM1InfoFragment.simState(context, TelephonyManager.SIM_STATE_NOT_READY));
        // A state with no text of its own gives "??? " followed by the number.
        assertEquals("??? 99", SIM1InfoFragment.simState(context, 99));
    }
}
