/*
 * A list-type settings preference that opens LicenseActivity as its own screen when tapped, rather
 * than showing a choice dialog.
 */
package com.obvovan.printservice.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;

class LicensePreference extends ListPreference {
	/**
	 * @param context {@link Context}.
	 */
	public LicensePreference(Context context) {
		super(context);
	}

	/**
	 * @param context {@link Context}.
	 * @param attrs attrs.
	 */
	public LicensePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The superclass is not called, so no dialog is built and the state bundle is ignored.
	 */
	@Override
	public void showDialog(Bundle state) {
		Intent intent = new Intent(getContext(), LicenseActivity.class);
		getContext().startActivity(intent);
	}
}
