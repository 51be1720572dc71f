/*
 * A list-type settings preference that opens RequestPermissionActivity when tapped instead of a
 * choice dialog; its one constructor is the one used when inflating from XML.
 */
package com.obvovan.printservice.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.obvovan.printservice.RequestPermissionActivity;

class PermissionPreference extends ListPreference {
    /**
     * @param context Context.
     * @param attrs Attrs to pass through to ListPreference.
     */
    public PermissionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	/**
	 * The superclass is not called, so no dialog is shown and the state bundle is ignored.
	 */
	@Override
    public void showDialog(Bundle state) {
		Intent intent = new Intent(getContext(), RequestPermissionActivity.class);
		getContext().startActivity(intent);
	}
}
