/*
 * Creating BrPrintService through Robolectric's service controller runs its start-up, after which
 * the SDK must hold the very same Application instance, the cache "sdk" folder must exist, and the
 * external "Documents" folder must exist.
 */
package com.obvovan.printservice;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obvovan.sdk.BrotherAndroidLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The print system starts the service; it initialises the SDK and makes its internal folders. */
@RunWith(RobolectricTestRunner.class)
public class BrPrintServiceStartTest {
    @Test
    public void serviceStartInitialisesTheSdkAndMakesItsFolders() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(BrPrintService.class).create();
        // assertSame requires the identical object, not merely an equal context.
        assertSame(app, BrotherAndroidLib.getApplicationContext());
        assertTrue(new File(app.getCacheDir(), "sdk").isDirectory());
        assertTrue(app.getExternalFilesDir("Documents").isDirectory());
    }
}
