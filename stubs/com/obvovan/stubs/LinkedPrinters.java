/*
 * Stands in for Android's Bluetooth and USB host side and for the user who answers its questions
 * (the Host's part for these links), with Robolectric's shadows: paired Bluetooth printers
 * (ShadowBluetoothAdapter; each RFCOMM socket a fresh ShadowBluetoothSocket) and one attached USB
 * printer (ShadowUsbManager; its ShadowUsbDeviceConnection carries the bulk transfers). At the
 * other end of each link LabelPrinterStandIn.serve reads what the app sends, answers status and
 * writes the pages as PNGs into the folder host.pages (label-pages).
 * Options: -Dhost.bluetooth="QL-820NWB,TD-4555DNWB" (paired printers, by model name),
 * -Dhost.usb="TD-4425DN" (the USB printer), -Dhost.refuse="bluetooth,usb" (what the user refuses:
 * BLUETOOTH_CONNECT on the app's permission screen, the USB permission dialog).
 * The nested shadows are registered in src/test/resources/robolectric.properties.
 */
package com.obvovan.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.obvovan.printservice.BluetoothPermissionActivity;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.sdk.usb.BrUsbDevice;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class LinkedPrinters {
    public static File pages = new File(System.getProperty("host.pages", "label-pages"));
    /** Status of each paired printer, by Bluetooth address. */
    public static final Map<String, byte[]> BLUETOOTH = new LinkedHashMap<>();
    static final Set<BluetoothDevice> PAIRED = new HashSet<>();
    public static UsbDevice usbDevice;
    public static byte[] usbStatus;
    public static boolean usbAllowed = true;
    /** While set, the printers at the other end take no connection: the link drops. */
    public static volatile boolean dropped;

    /** The printers and answers the options name (none are left from an earlier start). */
    public static void setUp() {
        String refuse = System.getProperty("host.refuse", "");
        BLUETOOTH.clear();
        PAIRED.clear();
        usbDevice = null;
        dropped = false;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(PAIRED));
        for (String model : System.getProperty("host.bluetooth", "").split(",")) {
            if (!model.isBlank()) pairBluetooth(model.trim());
        }
        answerBluetoothPermission(!refuse.contains("bluetooth"));
        usbAllowed = !refuse.contains("usb");
        if (!System.getProperty("host.usb", "").isBlank()) attachUsb(System.getProperty("host.usb").trim());
    }

    /** Pairs a printer of this model; its address is the next of 00:80:77:00:00:01, 02, ... */
    public static BluetoothDevice pairBluetooth(String model) {
        String address = String.format("00:80:77:00:00:%02X", PAIRED.size() + 1);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(model);
        BLUETOOTH.put(address, status(model));
        PAIRED.add(device);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(PAIRED));
        return device;
    }

    /** A USB printer of this model, with a printer interface of a bulk OUT and a bulk IN endpoint. */
    public static UsbDevice attachUsb(String model) {
        int productId = 0;
        for (Map.Entry<Integer, String> e : BrUsbDevice.BROTHER_USB_MODEL_TABLES.entrySet()) {
            if (e.getValue().equals(model)) productId = e.getKey();
        }
        UsbInterface printer = new UsbInterface(0, 0, model, UsbConstants.USB_CLASS_PRINTER, 1, 2);
        printer.setEndpoints(new UsbEndpoint[] {
                new UsbEndpoint(UsbConstants.USB_DIR_OUT | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(UsbConstants.USB_DIR_IN | 2, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, model, 0, 0);
        configuration.setInterfaces(new UsbInterface[] {printer});
        usbDevice = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(usbDevice, "mName", "/dev/bus/usb/001/002");
        ReflectionHelpers.setField(usbDevice, "mVendorId", 0x04F9);
        ReflectionHelpers.setField(usbDevice, "mProductId", productId);
        ReflectionHelpers.setField(usbDevice, "mProductName", model);
        ReflectionHelpers.setField(usbDevice, "mConfigurations", new UsbConfiguration[] {configuration});
        usbStatus = status(model);
        shadowOf(usbManager()).addOrUpdateUsbDevice(usbDevice, false);
        return usbDevice;
    }

    /** The user on the app's Bluetooth permission screen: it asks, the user allows or refuses. */
    public static void answerBluetoothPermission(boolean allow) {
        Activity screen = Robolectric.buildActivity(BluetoothPermissionActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        if (request == null) return;
        shadowOf(screen).getNextStartedActivity(); // the system's permission dialog, answered here
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    static UsbManager usbManager() {
        return RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
    }

    /** A printer of this model with a 62 mm roll and no error. */
    static byte[] status(String model) {
        return LabelPrinterStandIn.status(PrinterInfo.Model.valueOf(model.replace('-', '_')), 62, 0, 0);
    }

    /** Serves one link in a thread of its own until the app closes it. */
    static void serve(InputStream in, OutputStream out, byte[] status) {
        pages.mkdirs();
        Thread printer = new Thread(() -> {
            try {
                LabelPrinterStandIn.serve(patient(in), out, status, pages);
            } catch (IOException e) {
                // the app closed its end
            }
        }, "linked printer");
        printer.setDaemon(true);
        printer.start();
    }

    /**
     * A pipe's reader fails once the thread that last wrote is gone, and the app writes from a new
     * thread for each send: wait for the next writer instead, until the pipe is closed.
     */
    static InputStream patient(InputStream in) {
        return new FilterInputStream(in) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                while (true) {
                    try {
                        return super.read(b, off, len);
                    } catch (IOException e) {
                        if (!"Write end dead".equals(e.getMessage()) && !"Pipe broken".equals(e.getMessage())) throw e;
                        try { Thread.sleep(10); } catch (InterruptedException i) { throw e; }
                    }
                }
            }

            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }
        };
    }

    /** A paired printer's RFCOMM socket: a new one for each connection, served by the stand-in. */
    @Implements(BluetoothDevice.class)
    public static class BluetoothLink extends ShadowBluetoothDevice {
        @RealObject BluetoothDevice device;

        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            ShadowBluetoothSocket link = Shadow.extract(socket);
            if (dropped || !BLUETOOTH.containsKey(device.getAddress())) {
                socket.close();
            } else {
                serve(link.getOutputStreamSink(), link.getInputStreamFeeder(), BLUETOOTH.get(device.getAddress()));
            }
            return socket;
        }

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            return createRfcommSocketToServiceRecord(uuid);
        }
    }

    /** The USB permission dialog, answered as usbAllowed says. */
    @Implements(UsbManager.class)
    public static class UsbHost extends ShadowUsbManager {
        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent intent) {
            if (usbAllowed && !hasPermission(device)) grantPermission(device);
            try {
                intent.send(RuntimeEnvironment.getApplication(), 0, new Intent()
                        .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, usbAllowed));
            } catch (PendingIntent.CanceledException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The USB printer's end: what the app sends on bulk OUT is served, answers go to its UsbRequest on bulk IN. */
    @Implements(UsbDeviceConnection.class)
    public static class UsbLink extends ShadowUsbDeviceConnection {
        @Implementation
        protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
            if (!super.claimInterface(usbInterface, force) || dropped) return false;
            serve(getOutgoingDataStream(), new OutputStream() {
                @Override
                public void write(int b) {
                    write(new byte[] {(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    // the app queues its UsbRequest only after it has sent the request
                    for (int i = 0; i < 500; i++) {
                        try {
                            writeIncomingData(Arrays.copyOfRange(b, off, off + len));
                            return;
                        } catch (IllegalStateException e) {
                            try { Thread.sleep(10); } catch (InterruptedException x) { return; }
                        }
                    }
                }
            }, usbStatus);
            return true;
        }

        /** As a real bulk transfer, what was sent reaches the printer before the interface goes. */
        @Implementation
        protected boolean releaseInterface(UsbInterface usbInterface) {
            try {
                for (int i = 0; i < 500 && getOutgoingDataStream().available() > 0; i++) Thread.sleep(10);
            } catch (IOException | InterruptedException e) {
                // closed already
            }
            return super.releaseInterface(usbInterface);
        }
    }
}
