/*
 * Screen that obtains the Bluetooth connect and scan permissions on Android 12 and later. It
 * closes at once when connect is already granted. When Utility has recorded an earlier refusal, it
 * opens this app's settings page; otherwise it shows the system permission request and records a
 * refusal if connect is still missing afterwards. On Android 15 and later it moves the root view
 * and the title clear of the system bars and cutouts. Below Android 12, onCreate only shows the
 * layout.
 */
package com.obvovan.printservice;

import android.Manifest;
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

public class BluetoothPermissionActivity extends BaseActivity {

    @Override
    public String getPageName() {
        return "RequestBluetoothPermissionPage";
    }

    public final void applyWindowInsets() {
        // Only on API 35 and later; on older versions the layout keeps its default margins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rootView_permission_ble), new androidx.core.view.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                    Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                    // Despite its name, systemBars holds only the navigation bar insets; the
                    // status bar top is applied to the title below.
                    Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
                    Insets displayCutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout());

                    // The cast requires the root's parent to give it margin layout params,
                    // otherwise it throws ClassCastException.
                    ViewGroup.MarginLayoutParams mlpRoot = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                    // The root takes side and bottom margins from the navigation bar; its top
                    // margin is left unchanged.
                    mlpRoot.leftMargin = systemBars.left;
                    mlpRoot.rightMargin = systemBars.right;
                    mlpRoot.bottomMargin = systemBars.bottom;
                    v.setLayoutParams(mlpRoot);

                    TextView toolbar;
                    toolbar = (TextView) findViewById(R.id.title_actionbar);
                    ViewGroup.MarginLayoutParams mlpToolbar = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
                    // The title moves in by the cutout sides and down by the status bar height, so
                    // the top inset is applied only here.
                    mlpToolbar.leftMargin = displayCutout.left;
                    mlpToolbar.rightMargin = displayCutout.right;
                    mlpToolbar.topMargin = statusBars.top;
                    toolbar.setLayoutParams(mlpToolbar);

                    // Consuming the insets keeps child views from applying them a second time.
                    return WindowInsetsCompat.CONSUMED;
                }
            });
        }
    }

    public final void openAppSettings() {
        // The package URI opens this app's own details page in the system settings.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        // Settings opens in a new task, and finishAndRemoveTask then closes this screen along with
        // its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finishAndRemoveTask();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_bluetooth);
        applyWindowInsets();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Only connect is checked; scan is requested alongside it, but its grant state is
            // never examined.
            int result = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
            if(result != PackageManager.PERMISSION_GRANTED) {
                // After a recorded refusal the user is sent to settings, because Android may stop
                // showing the dialog after repeated denials.
                if (Utility.isRejectedBluetooth(this)) {
                    openAppSettings();
                } else {
                    // The request code 1234 is not compared in onRequestPermissionsResult, which
                    // handles every result the same way.
                    ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, 1234);

                }
            } else {
                finishAndRemoveTask();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The real grant state is read again instead of grantResults, so a dismissed dialog with
        // empty results also counts as a refusal.
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
        if (result != PackageManager.PERMISSION_GRANTED) {
            Utility.setBluetoothRejected(this, true);
        }
        // Closes in every case; on the next launch the screen either finishes at once or opens
        // settings.
        finishAndRemoveTask();
    }
}
