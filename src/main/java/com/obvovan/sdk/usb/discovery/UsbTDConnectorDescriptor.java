/*
 * Wraps one attached USB printer whose table name starts with TD- as a discovery descriptor. The
 * name is stored under ModelName, and createConnector resolves it to a TDModel to pair the same
 * BrUsbDevice with a new TDPrinter in a UsbConnector.
 */
package com.obvovan.sdk.usb.discovery;

import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.esprint.TDModel;
import com.obvovan.sdk.esprint.TDPrinter;
import com.obvovan.sdk.usb.BrUsbDevice;
import com.obvovan.sdk.usb.UsbConnector;

/**
 * A TD-series printer attached over USB. Its identifier is the USB product id.
 */
public class UsbTDConnectorDescriptor extends ConnectorDescriptor {
    private final BrUsbDevice mUsbDevice;

    public UsbTDConnectorDescriptor(BrUsbDevice device) {
        mUsbDevice = device;
        setValue(device.mProductName, DeviceQueryKey.ModelName);
    }

    /**
     * Null when the model is not a known TD model.
     */
    @Override
    public IConnector createConnector(CountrySpec spec) {
        String modelName = getModelName();
        TDModel model = TDModel.from(modelName);
        if (model == TDModel.Undefined) {
            return null;
        }
        return new UsbConnector(mUsbDevice, new TDPrinter(modelName, model));
    }

    @Override
    public boolean support(Function function) {
        return Function.Print == function;
    }

    @Override
    public String getDescriptorIdentifier() {
        // This is the same decimal product id the PJ descriptor uses, so polling discovery skips a
        // second printer of the same model.
        return mUsbDevice.mProductID;
    }
}
