/*
 * Shows a progress dialog as its own screen and closes itself, removing its task, when a
 * FINISH_DIALOG broadcast arrives, when the dialog is cancelled, or when the screen stops. On
 * destroy it dismisses the dialog, stores the time in the DIALOG_DISMISS preferences and
 * unregisters the receiver, so the receiver and preferences set up in onCreate must exist before
 * onDestroy runs.
 */
package com.obvovan.printservice.settings;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obvovan.printservice.R;
import com.obvovan.printservice.ui.BaseActivity;

public class ProgressDialogActivity extends BaseActivity {

    public SharedPreferences dialogPrefs;

    private AlertDialog progressDialog;

    @Override
    public String getPageName() {
        return "ConnectWiDiDeviceDialogPage";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // From Android 14 a receiver registered at runtime must state whether it is exported;
            // this one accepts FINISH_DIALOG broadcasts from other apps as well.
            this.registerReceiver(dismissReceiver, new IntentFilter("FINISH_DIALOG"), Context.RECEIVER_EXPORTED);
        } else {
            this.registerReceiver(dismissReceiver, new IntentFilter("FINISH_DIALOG"));
        }
        dialogPrefs = getSharedPreferences("DIALOG_DISMISS",
                MODE_PRIVATE);

        // Inflated with no parent, since the dialog supplies its own container.
        View progressView = LayoutInflater.from(this).inflate(R.layout.view_progress, null);
        ((TextView) progressView.findViewById(R.id.message)).setText(R.string.progress_dialog_message);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(progressView)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the dialog ends the whole task, not just the dialog.
                        finishAndRemoveTask();
                    }
                })
                .create();
        dialog.show();
        progressDialog = dialog;
    }

    /**
     * Created with the instance, before onCreate runs, so it already exists when onCreate
     * registers it.
     */
    public final BroadcastReceiver dismissReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finishAndRemoveTask();
        }
    };

    @Override
    public void onDestroy() {
        if (progressDialog != null) {
            // Dismissed before the activity is destroyed so the dialog does not outlive its
            // window.
            progressDialog.dismiss();
        }
        super.onDestroy();
        SharedPreferences.Editor editor = dialogPrefs.edit();
        // Stores the closing moment in epoch milliseconds under DIALOG_DISMISS_TIME.
        editor.putLong("DIALOG_DISMISS_TIME", System.currentTimeMillis());
        editor.apply();

        unregisterReceiver(dismissReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen for any reason ends the task, so this screen never stays in the
        // background.
        this.finishAndRemoveTask();
    }
}
