/*
 * Builds and shows the open-source license text: onCreate sets the layout, wires the back icon to
 * close the screen, fills one TextView with buildLicenseScreenText, then installs the
 * window-insets listener. The text is a title string followed by every asset in the license folder
 * whose name ends in .LICENSE, each read as UTF-8 and headed by its base name. On Android 15 and
 * later the listener sets margins so the content clears the navigation bar, status bar and display
 * cutout; on older versions the inflated margins stay.
 */
package com.obvovan.printservice.settings;

import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.obvovan.printservice.R;
import com.obvovan.printservice.ui.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * オープンソースライセンスの情報を画面表示するためのActivityクラス.
 */
public class OssActivity extends BaseActivity {
    /**
     * Asset folder searched for license files; it is joined to each file name with File.separator
     * when opening.
     */
    public final String assetDirectory = "license";
    /**
     * Only asset files with this exact, case-sensitive suffix are shown.
     */
    public final String licenseExtension = ".LICENSE";
    @Nullable
    public ImageView backButton;

    private void applyWindowInsets() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return;
        }

        View rootView = findViewById(R.id.rootView_oss);
        ViewCompat.setOnApplyWindowInsetsListener(rootView,
                new OnApplyWindowInsetsListener()
                {
                    @Override
                    public WindowInsetsCompat onApplyWindowInsets(final View v, final WindowInsetsCompat insets)
                    {
                        // Holds the status-bar insets; only its top value is used, to push the
                        // back button and title below the status bar.
                        Insets displayCutout = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                        Insets navigationBar = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
                        // Holds the display-cutout insets; its left and right values move the back
                        // button, title, scroll view and text block sideways.
                        Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout());

                        // view の margin を変更（左右・下のみ適用）
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                        // The root takes the navigation-bar insets on left, right and bottom; its
                        // top stays untouched because the back button and title clear the status
                        // bar themselves.
                        lp.leftMargin = navigationBar.left;
                        lp.rightMargin = navigationBar.right;
                        lp.bottomMargin = navigationBar.bottom;
                        v.setLayoutParams(lp);

                        // After onCreate findBackButton returns the cached field, so all three
                        // calls give the same view.
                        if(findBackButton() != null ) {
                            ViewGroup.MarginLayoutParams lp_back = (ViewGroup.MarginLayoutParams) findBackButton().getLayoutParams();
                            lp_back.leftMargin = systemBarsInsets.left;
                            lp_back.topMargin = displayCutout.top;
                            findBackButton().setLayoutParams(lp_back);
                        }

                        TextView title = (TextView) v.findViewById(R.id.title_actionbar) ;
                        ViewGroup.MarginLayoutParams lp_title = (ViewGroup.MarginLayoutParams) title.getLayoutParams();
                        lp_title.topMargin = displayCutout.top;
                        lp_title.rightMargin = systemBarsInsets.right;
                        title.setLayoutParams(lp_title);

                        // The scroll view takes the cutout's left inset and the text block the
                        // right one.
                        ScrollView scroll = (ScrollView) findViewById(R.id.scroll_oss);
                        ViewGroup.MarginLayoutParams lp_scroll = (ViewGroup.MarginLayoutParams) scroll.getLayoutParams();
                        lp_scroll.leftMargin = systemBarsInsets.left;
                        scroll.setLayoutParams(lp_scroll);

                        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.text_oss);
                        ViewGroup.MarginLayoutParams lp_linear = (ViewGroup.MarginLayoutParams) linearLayout.getLayoutParams();
                        lp_linear.rightMargin = systemBarsInsets.right;
                        linearLayout.setLayoutParams(lp_linear);

                        // CONSUMED keeps these insets from reaching child views, so only the
                        // margins set here apply.
                        return WindowInsetsCompat.CONSUMED;
                    }
                }
        );
    }

    @Override
    public String getPageName() {
        return "OssPage";
    }

    @Nullable
    public ImageView findBackButton() {
        if(backButton != null) {
            return backButton;
        } else if(findViewById(R.id.ic_back) != null) {
            return (ImageView) findViewById(R.id.ic_back);
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which return null until it
        // is.
        setContentView(R.layout.activity_oss);

        backButton = (ImageView) findViewById(R.id.ic_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView licenseTextView = (TextView) findViewById(R.id.text_oss_msg);
        // All license assets are read here, on the main thread during onCreate, before the screen
        // is first drawn.
        licenseTextView.setText(buildLicenseScreenText());
        // Attached after setContentView so that rootView_oss exists; the listener runs once insets
        // are dispatched to the view.
        applyWindowInsets();
    }

    /**
     * asset ファイルからライセンスデータを読み出します。
     *
     * @param resources アセットマネージャー
     * @param filename  ファイル名
     * @return ライセンスデータ文字列
     */
    public final String readLicenseFile(AssetManager resources, String filename) {
        // Stays empty unless the whole file is read: an IOException while opening or reading
        // returns an empty string, never partial text.
        String data = "";
        try (
                InputStream is = resources.open(assetDirectory + File.separator + filename);
                ByteArrayOutputStream os = new ByteArrayOutputStream();
        ) {
            // Reads in 4096-byte chunks; a 10000-byte file takes three reads (4096, 4096, 1808)
            // before read returns -1 and the loop ends.
            byte[] b = new byte[4096];

            int len = 0;
            while ((len = is.read(b, 0, b.length)) > 0) {
                os.write(b, 0, len);
            }
            // Bytes are decoded only after the whole file is collected, so a UTF-8 character split
            // across two chunks still decodes correctly.
            data = new String(os.toByteArray(), 0, os.size(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // do nothing
        }
        return data;
    }

    /**
     * すべてのライセンスデータを集約します。
     *
     * @return ライセンスデータ文字列
     */
    public final String readAllLicenses() {
        StringBuilder licenses = new StringBuilder();
        try {
            final AssetManager resources = getResources().getAssets();
            // Lists the names directly in the folder; the order AssetManager returns is the order
            // shown on screen.
            String[] files = resources.list(assetDirectory);
            if (files != null) {
                for (String file : files) {
                    if (file.endsWith(licenseExtension)) {
                        // Each entry is four newlines, a header, two newlines, then the file text;
                        // the header is the name before its first dot, so "okhttp.LICENSE" gives
                        // "okhttp", while ".LICENSE" (dot at index 0) keeps the whole name.
                        licenses.append("\n\n\n\n").append(file.indexOf(".") > 0 ? file.substring(0, file.indexOf(".")) : file).append("\n\n").append(readLicenseFile(resources, file));
                    }
                }
            }
        } catch (IOException e) {
            // do nothing
        }
        // Empty when listing the folder fails or no file matches the suffix.
        return licenses.toString();
    }

    public final String buildLicenseScreenText() {
        // The title is followed directly by the entries, which start with their own blank lines.
        return getString(R.string.title_oss) + readAllLicenses();
    }
}
