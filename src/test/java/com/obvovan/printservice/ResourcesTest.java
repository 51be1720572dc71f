/*
 * Inflates the settings layout under a ContextThemeWrapper carrying AppTheme, the way an activity
 * using that theme would. The AppCompat views in the layout get their theme attributes from it,
 * and the switch_mode view must come out as a SwitchCompat.
 */
package com.obvovan.printservice;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resource step: the settings layout inflates under the app theme with its AppCompat views. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void settingsLayoutInflatesWithItsSwitch() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        View root = LayoutInflater.from(context).inflate(R.layout.activity_settings, null);
        assertTrue(root.findViewById(R.id.switch_mode) instanceof SwitchCompat);
    }
}
