package com.obvovan.printservice.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * This preference opens the network switch activity instead of a dialog.
 */
public class NetworkSwitchPreference extends ListPreference {
	/**
	 * @param context {@link Context}.
	 */
	public NetworkSwitchPreference(Context context) {
		super(context);
	}

	/**
	 * @param context {@link Context}.
	 * @param attrs attrs.
	 */
	public NetworkSwitchPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Opens the network switch activity. */
	@Override
	public void showDialog(Bundle state) {
		// Replaces ListPreference's dialog, so the entries are never listed and no value is picked
		// here.
		Intent intent = new Intent(getContext(), NetworkSwitchActivity.class);
		getContext().startActivity(intent);
	}
}
