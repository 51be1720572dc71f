/*
 * Builds the settings screen from the preferences XML resource, shows the installed package's
 * version name, and adapts two permission entries to the running Android release. onCreate has to
 * inflate the resource before the two helpers run, because they look up entries by key and
 * silently skip any that are not found.
 */
package com.obvovan.printservice.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;

import com.obvovan.printservice.R;

/**
 * Setting fragment.
 *
 */
public class SettingsFragment extends PreferenceFragment {

	/**
	 * Remove bluetooth permission
	 */
	public final void removeBtPermission(){
		// Below Android 12 (S) the "btPermission" entry is removed from the "Information" group,
		// so it appears only on S and later.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
			// get handle of the information group
			PreferenceGroup infomationGroup = (PreferenceGroup) findPreference("Information");
			if(infomationGroup != null) {
				// get btPermission information
				Preference btPermissionPreference = findPreference("btPermission");
				if(btPermissionPreference != null) {
					// remove btPermission preference
					infomationGroup.removePreference(btPermissionPreference);
				}
			}
		}
	}

	/**
	 * Update wdPermission summary
	 */
	public final void updateWdPermissionSummary() {
		// Tiramisu is checked first because it also satisfies the S test; swapping the branches
		// would give Android 13 devices the S summary.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			Preference mPref = findPreference("wdPermission");
			if(mPref != null) {
				mPref.setSummary(getString(R.string.permission_summary_sdk_t));
			}
		}else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			Preference mPref = findPreference("wdPermission");
			if(mPref != null) {
				mPref.setSummary(getString(R.string.permission_summary_sdk_s));
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflating must come first, or the key lookups below find nothing.
		addPreferencesFromResource(R.xml.preferences);
		// Put version information to version string.
		Preference mVersion = findPreference("Version");
		PackageManager pm = getActivity().getPackageManager();
		PackageInfo pInfo;
		try {
			pInfo = pm.getPackageInfo(getActivity().getApplication().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// With no package info, the version entry keeps the summary defined in the XML.
			pInfo = null;
			e.printStackTrace();
		}
		if(pInfo!=null){
			String version = pInfo.versionName;
			mVersion.setSummary(version);
		}
		updateWdPermissionSummary();
		removeBtPermission();
	}
}
