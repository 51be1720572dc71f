package com.obvovan.sdk.usb.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.obvovan.sdk.BrotherAndroidLib;
import com.obvovan.sdk.common.ConnectorDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** USB discovery (J4): a TD printer attached with permission is found and named by its model. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UsbConnectorDiscoveryTest {
    @Test
    public void findsAttachedUsbPrinterByItsModel() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        BrotherAndroidLib.initialize(context);
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(usbDevice("/dev/bus/usb/001/002", 1273, 0x20f6), true);
        shadowOf(usbManager).addOrUpdateUsbDevice(usbDevice("/dev/bus/usb/001/003", 0x1234, 0x20f6), true);

        List<ConnectorDescriptor> found = new CopyOnWriteArrayList<>();
        UsbConnectorDiscovery discovery = new UsbConnectorDiscovery();
        discovery.startDiscover(found::add);
        for (int i = 0; i < 50 && found.isEmpty(); i++) {
            Thread.sleep(100);
        }
        discovery.stopDiscover();

        assertEquals(1, found.size());
        assertTrue(found.get(0) instanceof UsbTDConnectorDescriptor);
        assertEquals("TD-4425DN", found.get(0).getModelName());
    }

    private static UsbDevice usbDevice(String name, int vendorId, int productId) {
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", name);
        ReflectionHelpers.setField(device, "mVendorId", vendorId);
        ReflectionHelpers.setField(device, "mProductId", productId);
        return device;
    }
}
