/*
 * Reads a list of SNMP object IDs from a device and collects each returned OID with its value.
 * bind must succeed before commit, because commit asks the bound connector for a socket that fits
 * an SnmpClient. commit sends the GET requests, either one per OID or all in one request, and
 * reports progress through a ProgressInterpolator. It closes the client in every case. cancel may
 * run on another thread and reaches the same client through mClient.
 */
package com.obvovan.sdk.network.devicemanagement;

import com.obvovan.sdk.common.Callback;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.IUnknown;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.socket.ISocketConnector;
import com.obvovan.sdk.common.socket.InvalidJobParametersException;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.SnmpClient;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.SnmpRequest;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.SnmpResult;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnObject;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.Varbind;

import java.io.IOException;
import java.util.HashMap;

public class DeviceManagementJob extends Job {

	/**
	 * Null until bind accepts a connector; if commit runs without one, the resulting exception is
	 * caught and the job ends as ErrorJob.
	 */
	private ISocketConnector mConnector;
	private DeviceManagementParameters mParameters;
	private ProgressInterpolator mProgressInterpolator;
	/**
	 * Keyed by the OID string from each returned varbind, so a repeated OID keeps only its last
	 * value.
	 */
	private HashMap<String, AsnObject> mResults;
	/**
	 * Holds a client only while commit runs; the finally block resets it to null so cancel has
	 * nothing to act on afterwards.
	 */
	private SnmpClient mClient;

	private static final int PROGRESS_JOB_START = 1;
	private static final int PROGRESS_JOB_END = 100;

	public DeviceManagementJob(DeviceManagementParameters parameters,
			Callback callback) throws InvalidJobParametersException {
		super();
		mClient = null;
		mConnector = null;
		mResults = new HashMap<String, AsnObject>();
		// Both arguments are required; if either is null the constructor throws instead of
		// creating a half-built job.
		if (null != parameters && null != callback) {
			mParameters = parameters;
			mProgressInterpolator = new ProgressInterpolator(callback);
		} else {
			throw new InvalidJobParametersException();
		}
	}

	@Override
	public boolean bind(IConnector connector) {
		boolean result = false;
		// Any connector that answers "ISocketConnector" works, such as the RJ and TD network
		// connectors.
		IUnknown unknown = connector.queryInterface("ISocketConnector");
		if (unknown != null) {
			this.mConnector = (ISocketConnector) unknown;
			result = true;
		}
		return result;
	}

	@Override
	public JobState commit() {
		JobState state = JobState.SuccessJob;
		try {
			mProgressInterpolator.startInterpolateProgressCountUntil(
					PROGRESS_JOB_START);

			mClient = new SnmpClient();
			// The connector picks the socket from the client's type; a null or unusable socket
			// makes bind fail and yields ErrorJobConnectionFailure.
			if (mClient.bind(mConnector.createConnectionSocket(mClient)) == false) {
				state = JobState.ErrorJobConnectionFailure;
			} else {
				mProgressInterpolator.startInterpolateProgressCountUntil(
						PROGRESS_JOB_END);

				SnmpRequest request;
				SnmpResult result;
				switch ((mParameters.checkType)) {
				// Each OID gets its own request, so only results[0] is read; non-cancel failures
				// are skipped, e.g. with three OIDs where the second times out, two entries are
				// stored and the job still succeeds.
				case CheckSequentially:
					for (String oid : (mParameters.objectIds)) {
						request = new SnmpRequest();
						request.addVarbind(oid);
						result = mClient.requestGet(request, mParameters.timeout,
								mParameters.trycount);
						if (result.state == SnmpResult.SnmpState.SuccessRequest) {
							mResults.put(result.results[0].getOid().getValue(),
									result.results[0].getValue());
						} else if (result.state == SnmpResult.SnmpState.ErrorRequestCancel) {
							// This early return still passes through finally, so the client is
							// closed.
							return JobState.ErrorJobCancel;
						} else {
							// do not break;
						}
					}
					break;
				default:
					// All OIDs go in a single request, and every returned varbind is stored.
					request = new SnmpRequest();
					request.addVarbind(mParameters.objectIds);
					result = mClient.requestGet(request, mParameters.timeout,
							mParameters.trycount);
					if (result.state == SnmpResult.SnmpState.SuccessRequest) {
						for (Varbind tmp : result.results) {
							mResults.put(tmp.getOid().getValue(), tmp.getValue());
						}
					} else if (result.state == SnmpResult.SnmpState.ErrorRequestCancel) {
						return JobState.ErrorJobCancel;
					} else {
						// do not break;
					}
					break;

				}
				mProgressInterpolator.onUpdateProcessProgress(PROGRESS_JOB_END);
				// The job fails only when nothing at all was collected; partial results count as
				// success.
				if (mResults.size() <= 0) {
					state = JobState.ErrorJob;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			state = JobState.ErrorJob;
		} finally {
			// Runs after every exit, including cancel returns and exceptions, so the socket is
			// always released.
			if (mClient != null) {
				try {
					mClient.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				mClient = null;
			}
		}
		return state;
	}

	@Override
	public void cancel() {
		// Local copy, since commit() may clear the field concurrently
		SnmpClient client = mClient;
		if (null != client) {
			try {
				// In commit, a request interrupted this way returns ErrorRequestCancel, which
				// becomes ErrorJobCancel.
				client.cancel();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
