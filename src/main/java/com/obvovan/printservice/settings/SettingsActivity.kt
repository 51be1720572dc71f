/*
 * A settings screen with permission entries, a switch that ties the process's network to Wi-Fi,
 * the app version and a license link. onCreate sets the layout, applies insets, wires the views
 * and only then creates the main-looper handler. The switch reflects NetworkSwitch.Preferences at
 * setup and again on each resume. Turning it on shows a non-cancelable dialog and asks
 * NetworkSwitch for a Wi-Fi network. The listener stores the result in preferences and posts the
 * UI work to the handler. Turning it off clears the binding and stores false.
 */
package com.obvovan.printservice.settings

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import com.obvovan.printservice.BluetoothPermissionActivity
import com.obvovan.printservice.GlobalApp
import com.obvovan.printservice.R
import com.obvovan.printservice.RequestPermissionActivity
import com.obvovan.printservice.ui.BaseActivity
import com.obvovan.printservice.util.BfLogUtil

class SettingsActivity : BaseActivity() {

    private lateinit var lightModeSwitch: SwitchCompat
    /**
     * Passed as the timeout argument to NetworkSwitch.requestTransportNetwork for each enable
     * attempt.
     */
    private val timeoutMillis = 5000
    private lateinit var handler: Handler
    /**
     * Built on the first showProcessingDialog call and reused after that. It is dropped in
     * onDestroy.
     */
    private var processingDialog: AlertDialog? = null

    override fun getPageName(): String {
        return "PluginInformationPage"
    }

    private fun applyWindowInsets() {
        // The listener is installed only on API 35 and above. On older levels the layout keeps its
        // XML margins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Keep content clear of the system bars and display cutout
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rootView_settings)) { v, insets ->
                val statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars())
                val navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
                val displayCutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout())

                // Only the root takes navigation-bar margins, on the left, right and bottom. The
                // title takes the cutout sides and the status-bar top, and the scroll view takes
                // only the cutout sides. For example, a landscape cutout of 80 on the left gives
                // both the title and the scroll view a left margin of 80.
                val rootParams = v.layoutParams as ViewGroup.MarginLayoutParams
                rootParams.leftMargin = navigationBars.left
                rootParams.rightMargin = navigationBars.right
                rootParams.bottomMargin = navigationBars.bottom
                v.layoutParams = rootParams


                val titleParams =
                    findViewById<TextView>(R.id.title_actionbar).layoutParams as ViewGroup.MarginLayoutParams
                // Landscapeの際に有効
                titleParams.leftMargin = displayCutout.left
                titleParams.rightMargin = displayCutout.right
                titleParams.topMargin = statusBars.top
                findViewById<TextView>(R.id.title_actionbar).layoutParams = titleParams

                val scrollParams =
                    findViewById<NestedScrollView>(R.id.scrollView_settings).layoutParams as ViewGroup.MarginLayoutParams
                // Landscapeの際に有効
                scrollParams.leftMargin = displayCutout.left
                scrollParams.rightMargin = displayCutout.right
                findViewById<NestedScrollView>(R.id.scrollView_settings).layoutParams = scrollParams

                // Returning CONSUMED stops the insets from reaching child views, so these margins
                // are the only inset handling on this screen.
                WindowInsetsCompat.CONSUMED
            }
        }
    }

    private fun setupViews() {

        val widiPermissionLayout = findViewById<LinearLayoutCompat>(R.id.layout_widi_permission)
        val widiPermissionSummary = findViewById<TextView>(R.id.widi_permission_summary)
        val sdkVersion = Build.VERSION.SDK_INT
        // On API 33 and above the summary uses the sdk_t string. API 31–32 uses sdk_s, and
        // anything below 31 uses the plain summary.
        if (sdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            widiPermissionSummary.text = getString(R.string.permission_summary_sdk_t)
        } else if (sdkVersion >= Build.VERSION_CODES.S) {
            widiPermissionSummary.text = getString(R.string.permission_summary_sdk_s)
        } else {
            widiPermissionSummary.text = getString(R.string.permission_summary)
        }
        widiPermissionLayout.setOnClickListener {
            GlobalApp.bfLogger.logFunctionEvent(BfLogUtil.FunctionEvent.ClickWiDiPermission)
            openRequestPermission()
        }

        // The Bluetooth entry is shown only on API 31 and above. The same variable is reused later
        // for the API 33 check.
        var isSdkSorCurrent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
        val bluetoothPermissionLayout =
            findViewById<LinearLayoutCompat>(R.id.layout_bluetooth_permission)
        bluetoothPermissionLayout.setOnClickListener {
            GlobalApp.bfLogger.logFunctionEvent(BfLogUtil.FunctionEvent.ClickBluetoothPermission)
            openBluetoothPermission()
        }
        if (isSdkSorCurrent) {
            bluetoothPermissionLayout.visibility = View.VISIBLE
        } else {
            bluetoothPermissionLayout.visibility = View.GONE
        }


        // Light mode
        lightModeSwitch = findViewById(R.id.switch_mode)
        // This is set before the listener is attached, so restoring the stored state does not
        // trigger onLightModeChanged.
        lightModeSwitch.isChecked = NetworkSwitch.Preferences.isWifiOnly(this)
        lightModeSwitch.setOnCheckedChangeListener { _, isChecked ->
            onLightModeChanged(isChecked)
        }

        isSdkSorCurrent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        // Version
        var version = ""
        try {
            // API 33 and above use the PackageInfoFlags overload, and older levels use the
            // deprecated int-flag one. A null versionName becomes "". NameNotFoundException leaves
            // version as "".
            version = if (isSdkSorCurrent) {
                application.packageManager.getPackageInfo(
                    application.packageName,
                    PackageManager.PackageInfoFlags.of(0)
                ).versionName ?: ""
            } else {
                @Suppress("DEPRECATION")
                application.packageManager.getPackageInfo(
                    application.packageName,
                    0
                ).versionName ?: ""
            }

        } catch (e: PackageManager.NameNotFoundException) {
        }
        val versionSummary = findViewById<AppCompatTextView>(R.id.version_summary)
        versionSummary.text = version

        // Licence
        val licenceLayout = findViewById<LinearLayoutCompat>(R.id.layout_licence)
        licenceLayout.setOnClickListener {
            openLicense()
        }
    }

    private fun openRequestPermission() {
        startActivity(Intent(this, RequestPermissionActivity::class.java))
    }

    private fun openBluetoothPermission() {
        startActivity(Intent(this, BluetoothPermissionActivity::class.java))
    }

    private fun openLicense() {
        startActivity(Intent(this, LicenseActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        // UI起動設定を実施する
        applyWindowInsets()
        setupViews()
        // The handler is used only inside NetworkSwitch listener callbacks, and those start only
        // after the user toggles the switch.
        handler = Handler(Looper.getMainLooper())
    }

    override fun onResume() {
        super.onResume()
        // The listener is already attached here, so this assignment runs onLightModeChanged
        // whenever the stored value differs from the switch's current state.
        lightModeSwitch.isChecked = NetworkSwitch.Preferences.isWifiOnly(this)
    }

    override fun onDestroy() {
        // The dialog is dismissed and then forgotten, so the dialog tied to this activity is not
        // reused.
        dismissProcessingDialog()
        processingDialog = null
        super.onDestroy()
    }

    private fun showLightModeError() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.light_mode_error)
            .setPositiveButton(R.string.button_ok, null)
            .create()
            .show()
    }

    private fun showProcessingDialog() {
        // The dialog is created once. Making it non-cancelable keeps it on screen until a listener
        // callback dismisses it.
        if (processingDialog == null) {
            val builder = AlertDialog.Builder(this)
            builder.setMessage(R.string.light_mode_processing)
                .setCancelable(false)
            processingDialog = builder.create()
        }
        processingDialog?.show()
    }

    private fun dismissProcessingDialog() {
        processingDialog?.dismiss()
    }

    private fun onLightModeChanged(isChecked: Boolean) {
        GlobalApp.bfLogger.logFunctionEvent(BfLogUtil.FunctionEvent.SwitchNetWorkMode)
        if (isChecked) {
            requestLightModeNetwork()
        } else {
            // The off path needs no network request: it clears the binding and stores false
            // straight away.
            NetworkSwitch.clearProcessNetworkBinding(this)
            NetworkSwitch.Preferences.setWifiOnly(this, false)

        }
    }

    private fun requestLightModeNetwork() {
        showProcessingDialog()
        // In both callbacks the preference is written directly. Dialog and switch changes are
        // posted to the main-looper handler.
        val lightModeListener = object : NetworkSwitch.NetworkSwitchListener {
            override fun onConnected() {
                NetworkSwitch.Preferences.setWifiOnly(this@SettingsActivity, true)
                handler.post {
                    dismissProcessingDialog()
                }
            }

            override fun onFailed() {
                NetworkSwitch.Preferences.setWifiOnly(this@SettingsActivity, false)
                // Unchecking the switch fires the checked-change listener, which runs
                // onLightModeChanged(false) before the explicit clear and store below. The error
                // dialog appears only while the activity is neither finishing nor destroyed, and
                // the processing dialog is dismissed last.
                handler.post {
                    lightModeSwitch.isChecked = false
                    NetworkSwitch.clearProcessNetworkBinding(this@SettingsActivity)
                    NetworkSwitch.Preferences.setWifiOnly(this@SettingsActivity, false)
                    if (!isFinishing && !isDestroyed) {
                        showLightModeError()
                    }
                    dismissProcessingDialog()
                }

            }
        }
        // This requests a network with TRANSPORT_WIFI, and its outcome is reported through
        // lightModeListener.
        NetworkSwitch.requestTransportNetwork(
            this,
            NetworkCapabilities.TRANSPORT_WIFI,
            lightModeListener,
            timeoutMillis
        )
    }
}
