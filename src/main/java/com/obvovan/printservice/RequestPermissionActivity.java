/*
 * Asks the user for the permission this app needs for Wi-Fi discovery, then closes its own task.
 * onCreate picks the permission by API level: NEARBY_WIFI_DEVICES on 13 and above, fine plus
 * coarse location on 12, and fine location below that. An already granted permission finishes at
 * once. When Utility.isRejectedLocation reports an earlier rejection, the app's system settings
 * page opens instead of the dialog. The dialog result comes back to onRequestPermissionsResult,
 * which records a rejection through Utility and finishes.
 */
package com.obvovan.printservice;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.obvovan.printservice.ui.BaseActivity;

public class RequestPermissionActivity extends BaseActivity {
    /**
     * Request codes are 1234, 1235 and 1236, one per branch of onCreate; the result handler never
     * compares them and rechecks the permission itself.
     */
    public final int requestCodeFineLocation = 1234;
    public final int requestCodeLocationPair = requestCodeFineLocation + 1;
    public final int requestCodeNearbyWifi = requestCodeLocationPair + 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_permission);
        applyWindowInsets();

        // The Android 13 test must come first because SDK_INT at or above TIRAMISU also satisfies
        // the S test below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.NEARBY_WIFI_DEVICES) != PackageManager.PERMISSION_GRANTED) {
                if (Utility.isRejectedLocation(RequestPermissionActivity.this)) {
                    openAppSettings();
                }
                else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.NEARBY_WIFI_DEVICES}, requestCodeNearbyWifi);
                }
            } else {
                // Already granted, so the activity leaves without showing anything and removes its
                // task.
                finishAndRemoveTask();
            }
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (Utility.isRejectedLocation(RequestPermissionActivity.this)) {
                    openAppSettings();
                }
                else {
                    // Fine and coarse go in one dialog, where Android 12 lets the user grant only
                    // approximate location; the result handler checks fine location only, so that
                    // choice counts as a rejection.
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION}, requestCodeLocationPair);
                }
            } else {
                finishAndRemoveTask();
            }
        } else {
            // Android 11 and below
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (Utility.isRejectedLocation(RequestPermissionActivity.this)) {
                    openAppSettings();
                }
                else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCodeFineLocation);
                }
            } else {
                finishAndRemoveTask();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // grantResults is not read; the live permission state is checked instead, so an empty
        // result from a cancelled dialog is also handled.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Context context = this;
        // There is no Android 12 case here, since fine location is checked for every version below
        // 13.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.NEARBY_WIFI_DEVICES) != PackageManager.PERMISSION_GRANTED) {
                Utility.setLocationRejected(context, true);
            }
        } else {
            // Android 12 and below
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Utility.setLocationRejected(context, true);
            }
        }

        // The activity finishes whatever the outcome.
        finishAndRemoveTask();
    }

    @Override
    public String getPageName() {
        return "RequestWiDiPermissionPage";
    }

    private void applyWindowInsets() {
        // Margins are set only on API 35 and above; on older versions the layout keeps its default
        // margins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rootView_permission_wifi), new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                    Insets statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                    Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
                    Insets cutoutInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout());

                    // Root view: side and bottom margins
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                    // The root view is inset by the navigation bar on its sides and bottom; a
                    // 48-pixel bottom bar gives bottomMargin 48.
                    layoutParams.leftMargin = systemBarsInsets.left;
                    layoutParams.rightMargin = systemBarsInsets.right;
                    layoutParams.bottomMargin = systemBarsInsets.bottom;
                    view.setLayoutParams(layoutParams);

                    // Title bar: side margins and top margin
                    TextView title = findViewById(R.id.title_actionbar);
                    ViewGroup.MarginLayoutParams titleParams = (ViewGroup.MarginLayoutParams) title.getLayoutParams();
                    // The title takes the cutout insets at its sides and the status bar height on
                    // top, so it sits below the status bar and clear of a notch.
                    titleParams.leftMargin = cutoutInsets.left;
                    titleParams.rightMargin = cutoutInsets.right;
                    titleParams.topMargin = statusBarInsets.top;
                    title.setLayoutParams(titleParams);

                    // The insets are consumed here.
                    return WindowInsetsCompat.CONSUMED;
                }
            });
        }
    }

    private void openAppSettings() {
        // The package URI opens this app's details page, where the permission can still be granted
        // after the dialog was refused.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        // NEW_TASK lets the settings screen outlive this task, which is removed right after.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        // Finishing here means returning from settings does not land back on this screen.
        finishAndRemoveTask();
    }
}
