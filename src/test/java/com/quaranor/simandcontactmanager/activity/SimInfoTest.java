/*
 * Tests the SIM screens. Shadow telephony values for SIM 1 and two active subscriptions are set up
 * before Home starts. The test then goes from Home's SIM manager card to `SIMInfoActivity`. Page 0
 * must show the telephony values and page 1 the second subscription's values. The SIM contacts
 * icon must then open `SIMContactsActivity`. All setup has to come before `start`, since the tabs
 * are read only after that.
 */
package com.quaranor.simandcontactmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.quaranor.simandcontactmanager.AppTest;
import com.quaranor.simandcontactmanager.R;
import com.quaranor.simandcontactmanager.fragment.SIM1InfoFragment;
import com.quaranor.simandcontactmanager.fragment.SIM2InfoFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Arrays;

/** Both SIM tabs show the telephony values; the contacts icon opens the SIM's contacts. */
public class SimInfoTest extends AppTest {
    @Test
    public void showsBothSimsAndOpensContacts() {
        Context app = RuntimeEnvironment.getApplication();
        // Granted before Home starts, so the phone-state reads behind both tabs are allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // Where subscription 1 also carries a value (ICC id, display name, MCC+MNC), it equals the
        // one set here, so the SIM 1 checks hold whichever source that tab reads.
        tm.setSimCountryIso("de");
        tm.setSimOperatorName("Alpha Mobile");
        tm.setSimOperator("26201");
        tm.setSubscriberId("262011234567890");
        tm.setSimState(TelephonyManager.SIM_STATE_READY);
        tm.setDeviceSoftwareVersion("7");
        tm.setSimSerialNumber("8949001");
        // Slot indexes 0 and 1 tie the two subscriptions to the first and second SIM.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(Arrays.asList(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setIccId("8949001")
                        .setDisplayName("Alpha Mobile").setMcc("262").setMnc("01").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).setIccId("8949002")
                        .setDisplayName("Beta Net").setMcc("310").setMnc("004").setCountryIso("us")
                        .buildSubscriptionInfo()));

        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.cardview_sim_manager);
        // The card click is expected to have started `SIMInfoActivity`; `follow` then carries on
        // from that activity.
        SIMInfoActivity simInfo = follow(home, SIMInfoActivity.class);

        View sim1 = page(simInfo, 0, SIM1InfoFragment.class);
        assertEquals("de", text(sim1, R.id.text_country));
        assertEquals("Alpha Mobile", text(sim1, R.id.text_operator));
        assertEquals("26201", text(sim1, R.id.text_Opcode));
        assertEquals("262011234567890", text(sim1, R.id.text_subscribe));
        assertEquals("Ready", text(sim1, R.id.text_state));
        assertEquals("7", text(sim1, R.id.text_software_version));
        assertEquals("8949001", text(sim1, R.id.text_sim_serial));

        View sim2 = page(simInfo, 1, SIM2InfoFragment.class);
        assertEquals("8949002", text(sim2, R.id.text_sim_serial));
        assertEquals("Beta Net", text(sim2, R.id.text_operator));
        // The operator code is MCC followed by MNC as given: "310" + "004" gives "310004", keeping
        // the MNC's three digits.
        assertEquals("310004", text(sim2, R.id.text_Opcode));
        assertEquals("us", text(sim2, R.id.text_country));
        assertEquals("Ready", text(sim2, R.id.text_state));

        // The contacts icon on the SIM info screen must lead to the SIM contacts list.
        click(simInfo, R.id.image_sim_contact);
        follow(simInfo, SIMContactsActivity.class);
    }
}
