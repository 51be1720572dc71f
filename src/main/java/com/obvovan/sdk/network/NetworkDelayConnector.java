package com.obvovan.sdk.network;

import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.IUnknown;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.device.Device;
import com.obvovan.sdk.common.socket.ISocket;
import com.obvovan.sdk.common.socket.ISocketConnector;
import com.obvovan.sdk.common.socket.SocketClient;
import com.obvovan.sdk.network.discovery.mfc.BrotherMFCNetworkConnectorDescriptor;

/**
 * Connector to an office printer at an IP address whose NetworkConnector is made only when it is
 * first used: the printer is asked for its description then, not when this connector is made.
 * Until the printer answers it has no device and fails every job.
 */
public class NetworkDelayConnector implements ISocketConnector {
	private static final long serialVersionUID = 1L;

	private String mIpAddress;
	private NetworkConnector mConnector;

	public NetworkDelayConnector(String ipAddress) {
		mIpAddress = ipAddress;
	}

	private synchronized NetworkConnector getConnector() {
		if (mConnector == null) {
			IConnector connector = new BrotherMFCNetworkConnectorDescriptor(mIpAddress).createConnector(null);
			mConnector = (NetworkConnector) connector;
		}
		return mConnector;
	}

	@Override
	public ISocket createConnectionSocket(SocketClient socketClient) {
		NetworkConnector connector = getConnector();
		return connector == null ? null : connector.createConnectionSocket(socketClient);
	}

	@Override
	public Object getConnectorIdentifier() {
		return mIpAddress;
	}

	@Override
	public Device getDevice() {
		NetworkConnector connector = getConnector();
		return connector == null ? null : connector.getDevice();
	}

	@Override
	public boolean validate() {
		NetworkConnector connector = getConnector();
		return connector != null && connector.validate();
	}

	@Override
	public Job.JobState submit(Job job) {
		if (job.bind(this)) {
			return job.commit();
		} else {
			return Job.JobState.ErrorJobConnectionFailure;
		}
	}

	@Override
	public IUnknown queryInterface(String name) {
		if ("IUnknown".equals(name) || "ISocketConnector".equals(name)) {
			return this;
		}
		return null;
	}
}
