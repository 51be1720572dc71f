/*
 * Binds a Bluetooth MAC address to a QLPrinter so that print jobs reach it through the IConnector
 * contract. validate succeeds only when the default adapter exists and is enabled, and
 * QLSeriesConnectorDiscovery lists a paired device with the same address. submit lets the job bind
 * to this connector and commits the job only if binding succeeds.
 */
package com.obvovan.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;

import com.obvovan.sdk.bluetooth.discovery.QLSeriesConnectorDiscovery;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.IUnknown;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.device.Device;
import com.obvovan.sdk.common.util.Tool;
import com.obvovan.sdk.esprint.IQLPrinter;
import com.obvovan.sdk.esprint.QLPrinter;

import java.util.List;

public class QLSeriesConnector implements IConnector, IQLPrinter 
{
	private static final long serialVersionUID = -6036285400367515333L;
	
	/**
	 * validate compares this value with descriptor identifiers, so it must be non-null by the time
	 * validate runs.
	 */
	private String mMacAddress = null;
	private QLPrinter mDevice  = null;
	
	public QLSeriesConnector(String macaddress, QLPrinter device)
	{
		mMacAddress = macaddress;
		mDevice = device;
	}
	@Override
	public Object getConnectorIdentifier() 
	{
		return mMacAddress;
	}

	@Override
	public Device getDevice() 
	{
		return mDevice;
	}

	@Override
	public IUnknown queryInterface(String iid) 
	{
		// Any other name, including null, yields null, so callers must check the result.
		if("IUnknown".equals(iid) || "IConnector".equals(iid) || "IQLPrinter".equals(iid))
		{
			return this;
		}
		else
		{
			return null;
		}
	}

	@Override
	public boolean validate() 
	{
		// Check bluetooth adapter
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// This check comes first because the discovery constructor throws on a null or disabled
		// adapter.
		if(adapter == null || adapter.isEnabled() == false)
		{
			return false;
		}
	
		// Search the device in the paired devices
		QLSeriesConnectorDiscovery discovery = new QLSeriesConnectorDiscovery(adapter);
		List<ConnectorDescriptor> bluetoothDevices = discovery.discover();
		for(ConnectorDescriptor device : Tool.emptyIfNull(bluetoothDevices))
		{
			if(mMacAddress.equals(device.getDescriptorIdentifier()))
			{
				return true;
			}
		}
		
		return false;
	}

	@Override
	public Job.JobState submit(Job job) 
	{
		// If bind fails, commit is skipped and a connection failure is reported.
		if(job.bind(this))
		{
			return job.commit();
		}
		else
		{
			return Job.JobState.ErrorJobConnectionFailure;
		}
	}

	@Override
	public QLPrinter getQLPrinter() 
	{
		return mDevice;
	}
}
