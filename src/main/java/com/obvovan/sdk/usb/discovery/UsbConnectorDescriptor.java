/*
 * Wraps one attached USB printer as a PJ discovery descriptor. The table's model name is stored
 * under ModelName, and createConnector later turns that name into a PJModel to pair the same
 * BrUsbDevice with a new PJPrinter in a UsbConnector.
 */
package com.obvovan.sdk.usb.discovery;

import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.esprint.PJModel;
import com.obvovan.sdk.esprint.PJPrinter;
import com.obvovan.sdk.usb.BrUsbDevice;
import com.obvovan.sdk.usb.UsbConnector;

/**
 * A PJ-series printer attached over USB. Its identifier is the USB product id.
 */
public class UsbConnectorDescriptor extends ConnectorDescriptor {
    private final BrUsbDevice mUsbDevice;

    public UsbConnectorDescriptor(BrUsbDevice device) {
        mUsbDevice = device;
        setValue(device.mProductName, DeviceQueryKey.ModelName);
    }

    /**
     * Null when the model is not a known PJ model.
     */
    @Override
    public IConnector createConnector(CountrySpec spec) {
        String modelName = getModelName();
        PJModel model = PJModel.from(null, null, modelName);
        if (model == PJModel.Undefined) {
            return null;
        }
        return new UsbConnector(mUsbDevice, new PJPrinter(modelName, model));
    }

    @Override
    public boolean support(Function function) {
        return Function.Print == function;
    }

    @Override
    public String getDescriptorIdentifier() {
        // This is the decimal product id, so two attached printers of one model share an
        // identifier, and polling discovery reports only the first of them.
        return mUsbDevice.mProductID;
    }
}
