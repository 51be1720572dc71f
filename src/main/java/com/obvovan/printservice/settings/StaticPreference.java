package com.obvovan.printservice.settings;

import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * showDialog is empty, so tapping this list preference opens nothing and leaves its value
 * unchanged.
 */
class StaticPreference extends ListPreference {
	/**
	 * @param context {@link Context}.
	 */
	public StaticPreference(Context context) {
		super(context);
	}

	/**
	 * @param context {@link Context}.
	 * @param attrs attrs.
	 */
	public StaticPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows no dialog. */
	@Override
	public void showDialog(Bundle state) {
	}
}
