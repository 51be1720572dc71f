package com.obvovan.sdk.usb;

import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.IUnknown;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.device.Device;
import com.obvovan.sdk.esprint.IPJPrinter;
import com.obvovan.sdk.esprint.ITDPrinter;
import com.obvovan.sdk.esprint.PJPrinter;
import com.obvovan.sdk.esprint.TDPrinter;

/**
 * Connector to a PJ or TD printer attached over USB. It offers the series printer interface of its
 * device: IPJPrinter for a PJPrinter, ITDPrinter for a TDPrinter.
 */
public class UsbConnector implements IConnector, IPJPrinter, ITDPrinter {
    private static final long serialVersionUID = 2178523096120937765L;

    private final BrUsbDevice mUsbDevice;
    private final Device mDevice;

    public UsbConnector(BrUsbDevice usbDevice, Device device) {
        mUsbDevice = usbDevice;
        mDevice = device;
    }

    /**
     * The BrUsbDevice of the printer.
     */
    @Override
    public Object getConnectorIdentifier() {
        return mUsbDevice;
    }

    @Override
    public Device getDevice() {
        return mDevice;
    }

    @Override
    public IUnknown queryInterface(String iid) {
        if ("IUnknown".equals(iid) || "IConnector".equals(iid)
                || ("IPJPrinter".equals(iid) && mDevice instanceof PJPrinter)
                || ("ITDPrinter".equals(iid) && mDevice instanceof TDPrinter)) {
            return this;
        }
        return null;
    }

    /**
     * True while a printer of the same product id is attached.
     */
    @Override
    public boolean validate() {
        UsbControllerManager.UsbController controller = UsbControllerManager.getUsbController();
        if (controller == null) {
            return false;
        }
        for (BrUsbDevice device : controller.findDevices()) {
            if (device.mProductID.equals(mUsbDevice.mProductID)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Job.JobState submit(Job job) {
        // The job is committed only after it binds here.
        if (job.bind(this)) {
            return job.commit();
        }
        return Job.JobState.ErrorJobConnectionFailure;
    }

    @Override
    public PJPrinter getPJPrinter() {
        return (PJPrinter) mDevice;
    }

    @Override
    public TDPrinter getTDPrinter() {
        return (TDPrinter) mDevice;
    }
}
