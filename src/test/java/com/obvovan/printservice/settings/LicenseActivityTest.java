/*
 * Opens LicenseActivity, clicks its title link and checks that the started intent targets
 * OssActivity. It then starts OssActivity from that intent and checks that its text begins with
 * title_oss. Finally it checks that the text contains every asset under license/ in a fixed
 * layout.
 */
package com.obvovan.printservice.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.obvovan.printservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The licence screen links to the open-source licences, which list every assets/license/*.LICENSE. */
@RunWith(RobolectricTestRunner.class)
public class LicenseActivityTest {

    @Test
    public void licenceOpensOssWhichListsEveryLicenceAsset() throws Exception {
        LicenseActivity licence = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        licence.findViewById(R.id.textViewTitleLink).performClick();
        Intent started = shadowOf(licence).getNextStartedActivity();
        assertEquals(OssActivity.class.getName(), started.getComponent().getClassName());

        OssActivity oss = Robolectric.buildActivity(OssActivity.class, started).setup().get();
        String shown = ((TextView) oss.findViewById(R.id.text_oss_msg)).getText().toString();
        assertTrue(shown.startsWith(oss.getString(R.string.title_oss)));
        String[] files = oss.getAssets().list("license");
        // Guards against an empty folder, which would let the loop pass without checking anything.
        assertTrue(files.length > 0);
        for (String file : files) {
            try (InputStream in = oss.getAssets().open("license/" + file)) {
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                // The shown name is the file name up to its first dot, e.g. "X.LICENSE" gives "X";
                // a name with no dot makes indexOf return -1 and substring throw.
                String name = file.substring(0, file.indexOf('.'));
                // Each entry is four newlines, the name, two newlines, then the file's full UTF-8
                // text.
                assertTrue(file, shown.contains("\n\n\n\n" + name + "\n\n" + text));
            }
        }
    }
}
