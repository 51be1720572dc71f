/*
 * Shows the open-source license screen: onCreate sets the layout, wires the back icon to close the
 * screen and the title link to open OssActivity, then installs a window-insets listener. On
 * Android 15 and later that listener sets margins on the root, back button, title, scroll area and
 * text block so they clear the navigation bar, status bar and display cutout; on older versions
 * the layout keeps its inflated margins. The back button reference is shared by onCreate, the
 * insets listener and findBackButton.
 */
package com.obvovan.printservice.settings;

import android.content.Intent;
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

/**
 * オープンソースライセンスの情報を画面表示するためのActivityクラス.
 */
public class LicenseActivity extends BaseActivity {
    /**
     * Assigned in onCreate; while it is null, findBackButton looks the view up again.
     */
    @Nullable
    public ImageView backButton;

    private void applyWindowInsets() {
        // Below Android 15 no listener is installed, so none of the margin changes below happen on
        // older devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return;
        }

        View rootView = findViewById(R.id.rootView_license);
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
                        // button, title, scroll view and text block away from a cutout on either
                        // side.
                        Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout());

                        // view の margin を変更（左右・下のみ適用）
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                        // The root takes the navigation-bar insets as left, right and bottom
                        // margins while its top is left alone, because the back button and title
                        // clear the status bar themselves; a 48px bottom navigation bar gives
                        // bottomMargin 48.
                        lp.leftMargin = navigationBar.left;
                        lp.rightMargin = navigationBar.right;
                        lp.bottomMargin = navigationBar.bottom;
                        v.setLayoutParams(lp);

                        // findBackButton is called for each use; after onCreate it returns the
                        // cached field, so all three calls yield the same view.
                        if(findBackButton() != null ) {
                            ViewGroup.MarginLayoutParams lp_back = (ViewGroup.MarginLayoutParams) findBackButton().getLayoutParams();
                            lp_back.leftMargin = systemBarsInsets.left;
                            lp_back.topMargin = displayCutout.top;
                            findBackButton().setLayoutParams(lp_back);
                        }

                        // The title is looked up under the root view v, while the scroll and text
                        // views below are looked up in the whole activity.
                        TextView title = (TextView) v.findViewById(R.id.title_actionbar) ;
                        ViewGroup.MarginLayoutParams lp_title = (ViewGroup.MarginLayoutParams) title.getLayoutParams();
                        lp_title.topMargin = displayCutout.top;
                        lp_title.rightMargin = systemBarsInsets.right;
                        title.setLayoutParams(lp_title);

                        ScrollView scroll = (ScrollView) findViewById(R.id.scroll_license);
                        ViewGroup.MarginLayoutParams lp_scroll = (ViewGroup.MarginLayoutParams) scroll.getLayoutParams();
                        // The scroll view takes the cutout's left inset and the text block takes
                        // the right one.
                        lp_scroll.leftMargin = systemBarsInsets.left;
                        scroll.setLayoutParams(lp_scroll);

                        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.text_license);
                        ViewGroup.MarginLayoutParams lp_linear = (ViewGroup.MarginLayoutParams) linearLayout.getLayoutParams();
                        lp_linear.rightMargin = systemBarsInsets.right;
                        linearLayout.setLayoutParams(lp_linear);

                        // Returning CONSUMED stops these insets from being passed on to child
                        // views, so only the margins set here apply.
                        return WindowInsetsCompat.CONSUMED;
                    }
                }
        );
    }

    @Override
    public String getPageName() {
        return "LicencePage";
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
        setContentView(R.layout.activity_license);

        backButton = (ImageView) findViewById(R.id.ic_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Called after setContentView so that rootView_license exists when the listener is
        // attached.
        applyWindowInsets();

        View titleLinkView = findViewById(R.id.textViewTitleLink);
        TextView titleLinkTextView = titleLinkView instanceof TextView
                ? (TextView) titleLinkView
                : null;
        // The link is optional: if the layout has no TextView with this id, no click handler is
        // set.
        if (titleLinkTextView != null) {
            titleLinkTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LicenseActivity.this, OssActivity.class);
                    startActivity(intent);
                }
            });
        }
    }
}
