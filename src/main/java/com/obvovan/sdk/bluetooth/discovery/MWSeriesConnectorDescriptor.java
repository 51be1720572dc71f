/*
 * Wraps one paired Bluetooth device as a ConnectorDescriptor identified by its address. The
 * constructor stores the device name under the ModelName key, and getModelName reads it back.
 * createConnector maps that name through MWModel.from and builds an MWPrinter and an
 * MWSeriesConnector only for a recognised model. equals and hashCode both use the address, which
 * lets discovery lists skip duplicates.
 */
package com.obvovan.sdk.bluetooth.discovery;

import android.bluetooth.BluetoothDevice;

import com.obvovan.sdk.bluetooth.MWSeriesConnector;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnObject;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnOctets;
import com.obvovan.sdk.esprint.MWModel;
import com.obvovan.sdk.esprint.MWPrinter;

public class MWSeriesConnectorDescriptor extends ConnectorDescriptor 
{
	private BluetoothDevice mBluetoothDevice = null;
	
	public MWSeriesConnectorDescriptor(BluetoothDevice device)
	{
		mBluetoothDevice = device;
		// The device must be non-null. If it has no name, no ModelName value is set and
		// getModelName returns null.
		if(mBluetoothDevice.getName() != null)
			setConnectorValue(DeviceQueryKey.ModelName, new AsnOctets(mBluetoothDevice.getName()));
		
	}
	@Override
	public boolean support(Function function) 
	{
		if(function == Function.Print)
			return true;
		
		return false;
	}
	
	@Override
	public IConnector createConnector(CountrySpec spec) 
	{
		IConnector connector = null;
		
 
		String modelName = getModelName();
		MWModel model = MWModel.from(modelName);
		String macaddress = null;
		// An unrecognised name gives MWModel.Undefined and leaves the result null, so callers must
		// check for null.
		if(model != MWModel.Undefined)
		{
			macaddress = mBluetoothDevice.getAddress();
			MWPrinter device = new MWPrinter(modelName, model);
			device.macaddress = macaddress;
			connector = new MWSeriesConnector(macaddress, device);
		}
		
		return connector;
	}

	@Override
	public String getDescriptorIdentifier() 
	{
		return mBluetoothDevice.getAddress();
	}

	@Override
	public String getModelName() 
	{
		AsnObject obj = getConnectorValue(DeviceQueryKey.ModelName);
		// instanceof is also false when no value is stored, so a missing name comes back as null.
		if( obj instanceof AsnOctets)
			return ((AsnOctets) obj).getValue();
		else
			return null;
	}

	@Override
	public int hashCode() {
		// The hash is 0 when the device or its address is null; descriptors with equal addresses
		// hash alike, as equals requires.
		int result = 0;
		if (mBluetoothDevice != null)
		{
			String address = mBluetoothDevice.getAddress();
			if (address != null)
				result = address.hashCode();
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) 
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MWSeriesConnectorDescriptor other = (MWSeriesConnectorDescriptor) obj;
		if (mBluetoothDevice == null) 
		{
			if (other.mBluetoothDevice != null)
				return false;
		} 
		else if (!mBluetoothDevice.getAddress().equals(
				other.mBluetoothDevice.getAddress()))
			return false;
		return true;
	}
}
