package com.obvovan.printservice.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.obvovan.printservice.R;

/**
 * Holds the on/off switch for the network mode and keeps NetworkSwitch.Preferences in step with
 * it.
 */
public class NetworkSwitchActivity extends Activity {
	/**
	 * Handler to the main thread.
	 */
	public final Handler handler = new Handler();

	/**
	 * The switch view.
	 * Cached.
	 */
	public Switch switchView = null;

	/**
	 * Progress dialog.
	 * Cached.
	 */
	public AlertDialog progressDialog = null;

	/**
	 * Dismisses the current progress dialog.
	 */
	public final void dismissProgress() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	/**
	 * Shows the error that the Light Mode could not be enabled.
	 */
	public final void showError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.light_mode_error);
		builder.setPositiveButton(R.string.button_ok, null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Shows the progress dialog.
	 * Creates it if it doesn't exist.
	 */
	public final void showProgress() {
		// The one dialog is reused, so repeated calls never stack dialogs. It is not cancelable,
		// so it stays up until a callback dismisses it.
		if (progressDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.light_mode_processing);
			builder.setCancelable(false);
			progressDialog = builder.create();
		}
		progressDialog.show();
	}

	/**
	 * Starts enabling the Light Mode.
	 * Shows a progress dialog and enables the Light Mode asynchronously.
	 */
	public final void enableNetwork() {
		showProgress();
		NetworkSwitch.requestTransportNetwork(this, 1, new NetworkSwitch.NetworkSwitchListener() {
			@Override public void onConnected() {
				// The flag is saved before the UI work is posted, so it is already stored when the
				// dialog closes.
				NetworkSwitch.Preferences.setWifiOnly(NetworkSwitchActivity.this, true);
				handler.post(new Runnable() {
					@Override public void run() {
						dismissProgress();
					}
				});
			}

			@Override public void onFailed() {
				NetworkSwitch.Preferences.setWifiOnly(NetworkSwitchActivity.this, false);
				handler.post(new Runnable() {
					@Override public void run() {
						// This fires onCheckedChanged with false, which also calls
						// NetworkSwitch.clearProcessNetworkBinding and clears the flag again.
						switchView.setChecked(false);
						showError();
						dismissProgress();
					}
				});
			}
		}, 5000);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_network_switch);
		setTitle(R.string.title_activity_settings);

		switchView = (Switch) findViewById(R.id.switch_network_switch);
		if (switchView != null) {
			// Setting the state before the listener is attached keeps the stored state from
			// triggering enable or disable on open.
			switchView.setChecked(NetworkSwitch.Preferences.isWifiOnly(this));
			switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked)
						enableNetwork();
					else {
						NetworkSwitch.clearProcessNetworkBinding(NetworkSwitchActivity.this);
						NetworkSwitch.Preferences.setWifiOnly(NetworkSwitchActivity.this, false);
					}
				}
			});
		}
	}
}
