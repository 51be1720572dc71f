/*
 * Tests SettingsActivity under Robolectric. The first test turns on switch_mode, which registers
 * one network callback. It checks that a cellular network leaves the Wi-Fi-only flag off, while a
 * Wi-Fi network stores the flag, binds the process to that network and removes the callback;
 * turning the switch off clears the flag and the binding. The second test checks the version and
 * permission summaries and that each of three rows starts its own activity.
 */
package com.obvovan.printservice.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.obvovan.printservice.BluetoothPermissionActivity;
import com.obvovan.printservice.R;
import com.obvovan.printservice.RequestPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;

/** The settings screen the print system opens for this service. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void wifiOnlySwitchRequestsWifiAndStoresTheFlag() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager shadowCm = shadowOf(cm);
        // Lets the shadow deliver network changes to registered callbacks, so
        // setNetworkCapabilities below reaches the switch's request.
        shadowCm.setNetworkCallbacksEnabled(true);

        ((SwitchCompat) activity.findViewById(R.id.switch_mode)).setChecked(true);
        // Checking the switch registers exactly one callback.
        assertEquals(1, shadowCm.getNetworkCallbacks().size());

        // A cellular network does not answer the request; a Wi-Fi one does.
        Network cellular = ShadowNetwork.newInstance(21);
        shadowCm.setNetworkCapabilities(cellular, capabilities(NetworkCapabilities.TRANSPORT_CELLULAR));
        // Runs the main looper so callback work posted there is done before the flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(NetworkSwitch.Preferences.isWifiOnly(activity));

        Network wifi = ShadowNetwork.newInstance(22);
        shadowCm.setNetworkCapabilities(wifi, capabilities(NetworkCapabilities.TRANSPORT_WIFI));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSharedPreferences("com.obvovan.printservice.settings.NetworkSwitch.Preferences",
                Context.MODE_PRIVATE).getBoolean("network_switch_wifionly", false));
        // Once answered, the process is bound to the Wi-Fi network and the request is
        // unregistered.
        assertEquals(wifi, cm.getBoundNetworkForProcess());
        assertTrue(shadowCm.getNetworkCallbacks().isEmpty());

        ((SwitchCompat) activity.findViewById(R.id.switch_mode)).setChecked(false);
        assertFalse(NetworkSwitch.Preferences.isWifiOnly(activity));
        // Turning the switch off also removes the process binding.
        assertNull(cm.getBoundNetworkForProcess());
    }

    @Test
    public void rowsShowTheVersionAndOpenTheirScreens() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        assertEquals("1.0", ((TextView) activity.findViewById(R.id.version_summary)).getText().toString());
        // The Wi-Fi Direct permission row shows permission_summary_sdk_t at the SDK level
        // Robolectric runs.
        assertEquals(activity.getString(R.string.permission_summary_sdk_t),
                ((TextView) activity.findViewById(R.id.widi_permission_summary)).getText().toString());

        // getNextStartedActivity consumes the intent, so each check sees only the start caused by
        // the click just before it.
        activity.findViewById(R.id.layout_widi_permission).performClick();
        assertEquals(RequestPermissionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.layout_bluetooth_permission).performClick();
        assertEquals(BluetoothPermissionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.layout_licence).performClick();
        assertEquals(LicenseActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Gives both networks the same INTERNET and NOT_VCN_MANAGED capabilities, so they differ only
     * in transport type.
     */
    private static NetworkCapabilities capabilities(int transport) {
        return new NetworkCapabilities.Builder()
                .addTransportType(transport)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED)
                .build();
    }
}
