/*
 * Exercises RequestPermissionActivity and BluetoothPermissionActivity under Robolectric. On a
 * first visit, each screen must request its exact permissions under a fixed request code. A
 * refusal must be recorded through Utility and close the screen. A later visit must skip the
 * request and start the app's details settings page instead. If the permissions are already
 * granted, either screen closes at once without asking.
 */
package com.obvovan.printservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The permission screens ask, record a refusal, and send the next visit to the app's settings page. */
@RunWith(RobolectricTestRunner.class)
public class PermissionActivitiesTest {

    @Test
    public void nearbyDevicesRefusalIsRecordedAndNextVisitOpensAppSettings() {
        // The request codes 1236 and 1234, and the order of the permissions, are asserted exactly,
        // so changing them in the activities breaks these tests.
        Activity first = requestAndRefuse(RequestPermissionActivity.class, 1236, Manifest.permission.NEARBY_WIFI_DEVICES);
        assertTrue(Utility.isRejectedLocation(first));
        assertOpensAppSettings(RequestPermissionActivity.class);
    }

    @Test
    public void bluetoothRefusalIsRecordedAndNextVisitOpensAppSettings() {
        Activity first = requestAndRefuse(BluetoothPermissionActivity.class, 1234,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        assertTrue(Utility.isRejectedBluetooth(first));
        assertOpensAppSettings(BluetoothPermissionActivity.class);
    }

    @Test
    public void grantedPermissionsCloseTheScreensAtOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // BLUETOOTH_SCAN is not granted here, yet the Bluetooth screen must still close without
        // making a request.
        shadowOf(app).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES, Manifest.permission.BLUETOOTH_CONNECT);
        for (Class<? extends Activity> screen : java.util.List.of(RequestPermissionActivity.class, BluetoothPermissionActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            assertTrue(activity.isFinishing());
            assertNull(shadowOf(activity).getLastRequestedPermission());
        }
    }

    private static Activity requestAndRefuse(Class<? extends Activity> screen, int code, String... permissions) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(code, request.requestCode);
        assertArrayEquals(permissions, request.requestedPermissions);
        // One PERMISSION_DENIED is written per requested permission, so the result array has the
        // same length as the request.
        int[] denied = new int[permissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertTrue(activity.isFinishing());
        return activity;
    }

    private static void assertOpensAppSettings(Class<? extends Activity> screen) {
        // A fresh activity instance must still see the refusal recorded by the earlier one.
        Activity next = Robolectric.buildActivity(screen).setup().get();
        assertNull(shadowOf(next).getLastRequestedPermission());
        Intent settings = shadowOf(next).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data URI is "package:" followed by the app's package name.
        assertEquals("package:com.obvovan.printservice", settings.getDataString());
        assertTrue(next.isFinishing());
    }
}
