/*
 * A list-type settings preference that, when tapped, launches BluetoothPermissionActivity in place
 * of the usual ListPreference choice dialog.
 */
package com.obvovan.printservice.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.obvovan.printservice.BluetoothPermissionActivity;

class BluetoothPermissionPreference extends ListPreference {
    /**
     * @param context Context.
     * @param attrs Attrs to pass through to ListPreference.
     */
    public BluetoothPermissionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	/**
	 * @param context Context.
	 */
	public BluetoothPermissionPreference(Context context) {
		super(context);
	}

	/**
	 * The superclass is not called, so no dialog appears and the saved state bundle goes unused.
	 */
	@Override
    public void showDialog(Bundle state) {
		Intent intent = new Intent(getContext(), BluetoothPermissionActivity.class);
		getContext().startActivity(intent);
	}

}
