/*
 * Tests the phone info screen. ShadowBuild and ShadowTelephonyManager supply known device and
 * network values and READ_PHONE_STATE is granted before the screen opens from home. Each ViewPager
 * page's fragment view is then compared with those values, page 0 for the device and page 1 for
 * the network.
 */
package com.quaranor.simandcontactmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;

import com.quaranor.simandcontactmanager.AppTest;
import com.quaranor.simandcontactmanager.R;
import com.quaranor.simandcontactmanager.fragment.DeviceInfoFragment;
import com.quaranor.simandcontactmanager.fragment.NetworkInfoFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The device tab shows the Build values, the network tab the telephony values. */
public class PhoneInfoTest extends AppTest {
    @Test
    public void showsDeviceAndNetwork() {
        Context app = RuntimeEnvironment.getApplication();
        // Granted before the screen starts, so the network page's telephony reads run with the
        // permission in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowBuild.setBoard("brd");
        ShadowBuild.setBrand("Acme");
        ShadowBuild.setId("ID42");
        ShadowBuild.setManufacturer("Acme Inc");
        ShadowBuild.setModel("Phone 9");
        ShadowBuild.setVersionRelease("15");
        // The shadow of the app's own TelephonyManager, so the values set here are the ones the
        // screen reads.
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        tm.setIsNetworkRoaming(true);
        tm.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        tm.setNetworkOperatorName("Alpha Mobile");
        tm.setNetworkOperator("26201");
        tm.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);

        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.cardview_phone_info);
        PhoneInfoActivity phoneInfo = follow(home, PhoneInfoActivity.class);

        View device = page(phoneInfo, 0, DeviceInfoFragment.class);
        assertEquals("brd", text(device, R.id.text_board));
        assertEquals("Acme", text(device, R.id.text_brand));
        assertEquals("ID42", text(device, R.id.text_build));
        assertEquals("Acme Inc", text(device, R.id.text_manufacture));
        assertEquals("Phone 9", text(device, R.id.text_model));
        assertEquals("15", text(device, R.id.text_release));
        // SDK_INT is not overridden, so the page shows the SDK level the test runs under.
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), text(device, R.id.text_sdk));

        View network = page(phoneInfo, 1, NetworkInfoFragment.class);
        // Roaming appears as "true", and the LTE and GSM constants appear as their names; operator
        // name and code are shown as set.
        assertEquals("true", text(network, R.id.text_roming));
        assertEquals("LTE", text(network, R.id.text_type));
        assertEquals("Alpha Mobile", text(network, R.id.text_Opname));
        assertEquals("26201", text(network, R.id.text_Opcode));
        assertEquals("GSM", text(network, R.id.text_phone_type));
    }
}
