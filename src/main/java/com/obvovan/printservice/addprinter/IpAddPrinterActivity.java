/*
 * Lets the user type an IPv4 address, find a printer at that address, and register it as a print
 * connector. Text changes run the address check that enables the search button. A click runs
 * searchRunnable on the single-thread executor under a 60-second watchdog. That runnable probes
 * the address, filters by model or print capability, loads an icon and posts showDeviceInfo to the
 * main-thread handler. Tapping the shown device queues connectRunnable on the same executor, which
 * builds a series-specific descriptor, adds it through GlobalApp and closes the task. Failures are
 * posted back to the main thread and shown as an input error.
 */
package com.obvovan.printservice.addprinter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;

import com.obvovan.printservice.GlobalApp;
import com.obvovan.printservice.R;
import com.obvovan.printservice.Utility;
import com.obvovan.printservice.bflog.error.IpSearchDeviceFailure;
import com.obvovan.printservice.ui.BaseActivity;
import com.obvovan.printservice.util.BfLogUtil;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.network.discovery.BrotherIPManualDescriptor;
import com.obvovan.sdk.network.discovery.PJSeriesNetConnectorDescriptor;
import com.obvovan.sdk.network.discovery.QLSeriesNetConnectorDescriptor;
import com.obvovan.sdk.network.discovery.RJSeriesNetConnectorDescriptor;
import com.obvovan.sdk.network.discovery.TDSeriesNetConnectorDescriptor;
import com.obvovan.sdk.network.discovery.mfc.BrotherMFCNetworkConnectorDescriptor;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IpAddPrinterActivity extends BaseActivity {

    public Button searchButton;
    public AppCompatTextView modelNameView;
    public AppCompatTextView ipAddressView;
    public AppCompatImageView iconView;
    public ConstraintLayout deviceSelectedLayout;
    public ImageView backButton;
    public TextInputLayout ipInputLayout;
    public TextInputEditText ipEditText;
    public String searchButtonText;
    public ProgressBar progressBar;
    /**
     * Main-thread handler created in onCreate; getHandlerOrNull falls back to the search button's
     * handler when this is null.
     */
    public Handler handler;
    /**
     * Limit that runWithTimeout waits on a submitted search before cancelling it and reporting
     * failure.
     */
    public final long timeoutSeconds = 60;
    /**
     * One worker thread shared by search and connect, so a connect submitted while a search is
     * still running waits until that search ends.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * The model groups here are matched against stripModelPrefix output, in the same order, by
     * both isSupportedDeviceType and createConnectorDescriptor; each group maps to one connector
     * descriptor class.
     */
    public static final String SPECIFIED_MODEL_0 = "RJ-2050";
    public static final String SPECIFIED_MODEL_1 = "RJ-2140";
    public static final String SPECIFIED_MODEL_2 = "RJ-2150";
    public static final String SPECIFIED_MODEL_3 = "RJ-3250WB";
    public static final String SPECIFIED_MODEL_4 = "RJ-4250WB";
    public static final String SPECIFIED_MODEL_PJ_1 = "PJ-883";
    public static final String SPECIFIED_MODEL_PJ_2 = "PJ-773";
    public static final String SPECIFIED_MODEL_TD_1 = "TD-2320D";
    public static final String SPECIFIED_MODEL_TD_2 = "TD-2320DF";
    public static final String SPECIFIED_MODEL_TD_3 = "TD-2320DSA";
    public static final String SPECIFIED_MODEL_TD_4 = "TD-2350D";
    public static final String SPECIFIED_MODEL_TD_5 = "TD-2350DF";
    public static final String SPECIFIED_MODEL_TD_6 = "TD-2350DSA";
    public static final String SPECIFIED_MODEL_TD_7 = "TD-2350DFSA";
    public static final String SPECIFIED_MODEL_QL_1 = "QL-1110NWB";
    public static final String SPECIFIED_MODEL_QL_2 = "QL-820NWB";
    public static final String SPECIFIED_MODEL_QL_3 = "QL-810W";
    /**
     * Only afterTextChanged does work; showDeviceInfo also calls it directly to re-derive the
     * button state.
     */
    public TextWatcher ipTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            Pattern pattern = Pattern.compile("^((25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$");
            Matcher matcher = pattern.matcher(Objects.requireNonNull(ipEditText.getText()).toString());
            // The button is enabled only for a full dotted-quad match, so partial input such as
            // "192.168." disables search.
            searchButton.setEnabled(matcher.matches());
        }
    };

    /**
     * Runs on the executor thread, so it does network work directly and reaches the UI only
     * through posted runnables.
     */
    public final Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            String ipAddress = Objects.requireNonNull(ipEditText.getText()).toString();
            final BrotherIPManualDescriptor descriptor = new BrotherIPManualDescriptor(ipAddress);
            // Short-circuit order matters: the model and capability checks query the device, so
            // they run only after it answered the online check.
            if (!descriptor.checkDescriptorOnline() || !isSupportedDeviceType(descriptor)) {
                postSearchFailedAndEnable();
                return;
            }

            // The icon is fetched here, off the main thread, so the posted UI update only sets a
            // ready drawable.
            final Drawable deviceImage = iconLoadData(ipAddress);

            // UI updates go only through a main-thread handler; when none is available, or the
            // search timed out and was cancelled, the result is not shown.
            if (getHandlerOrNull() != null && !Thread.currentThread().isInterrupted()) {
                if (deviceImage != null) {
                    getHandlerOrNull().post(new Runnable() {
                        @Override
                        public void run() {
                            showDeviceInfo(descriptor, deviceImage);
                        }
                    });
                } else {
                    getHandlerOrNull().post(new Runnable() {
                        @Override
                        public void run() {
                            showDeviceInfo(descriptor, ContextCompat.getDrawable(IpAddPrinterActivity.this, R.drawable.ic_general_printer));
                        }
                    });
                }
            }
        }

        // Known models from the fixed groups are accepted without querying capabilities; any other
        // device must report print support and fail every one of the three Utility exclusion
        // checks.
        private boolean isSupportedDeviceType(final BrotherIPManualDescriptor descriptor) {
            String modelName = stripModelPrefix(descriptor.getModelName());

            if (Arrays.asList(SPECIFIED_MODEL_0, SPECIFIED_MODEL_1, SPECIFIED_MODEL_2, SPECIFIED_MODEL_3, SPECIFIED_MODEL_4).contains(modelName)) {
                return true;
            }
            if (Arrays.asList(SPECIFIED_MODEL_PJ_1, SPECIFIED_MODEL_PJ_2).contains(modelName)) {
                return true;
            }
            if (Arrays.asList(SPECIFIED_MODEL_TD_1, SPECIFIED_MODEL_TD_2, SPECIFIED_MODEL_TD_3,
                    SPECIFIED_MODEL_TD_4, SPECIFIED_MODEL_TD_5, SPECIFIED_MODEL_TD_6, SPECIFIED_MODEL_TD_7).contains(modelName)) {
                return true;
            }
            if (Arrays.asList(SPECIFIED_MODEL_QL_1, SPECIFIED_MODEL_QL_2, SPECIFIED_MODEL_QL_3).contains(modelName)) {
                return true;
            }

            // Capabilities are refreshed before support() is read, so the print check sees what
            // the device currently reports.
            descriptor.updatePrintCapabilities();
            return descriptor.support(ConnectorDescriptor.Function.Print)
                    && !Utility.isNonBrotherVendor(descriptor)
                    && !Utility.hasEsModelName(descriptor)
                    && !Utility.isSpModel(descriptor);
        }

        // Tries the device's own icon, then the IPP icon; falls back to the generic printer icon.
        private Drawable iconLoadData(String ipAddress) {
            Drawable deviceImage = ContextCompat.getDrawable(IpAddPrinterActivity.this, R.drawable.ic_general_printer);
            Bitmap imageBitmap = null;
            // downloadBitmap swallows its own IO errors and returns null, so a failed first URL
            // still leads to the second; this catch only sees errors thrown while building a URL.
            try {
                imageBitmap = downloadBitmap(new URL("http://" + ipAddress + "/icons/device-icons-128.png"));
                if (imageBitmap == null) {
                    imageBitmap = downloadBitmap(new URL("http://" + ipAddress + "/ipp/printer-icons-128.png"));
                }
            } catch (IOException ignored) {
            } finally {
                if (imageBitmap != null) {
                    deviceImage = new BitmapDrawable(IpAddPrinterActivity.this.getResources(), imageBitmap);
                }
            }
            return deviceImage;
        }
    };

    /**
     * Re-probes the address instead of reusing the search's descriptor, so a device that went
     * offline since the search is reported as a failure.
     */
    public final Runnable connectRunnable = new Runnable() {
        @Override
        public void run() {
            String connectIp = getDisplayedIp();
            final BrotherIPManualDescriptor descriptor = new BrotherIPManualDescriptor(connectIp);
            if (descriptor.checkDescriptorOnline()) {
                ConnectorDescriptor connectorDescriptor = createConnectorDescriptor(descriptor, descriptor.getIpAddress());
                if (connectorDescriptor != null) {
                    // finishAndRemoveTask runs only after the connector is added; the method
                    // returns immediately so no failure is posted.
                    GlobalApp.addConnector(connectorDescriptor);
                    finishAndRemoveTask();
                    return;
                }
                postSearchFailed();
            } else {
                postSearchFailed();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ip_addprinter);
        // The insets listener is registered before backButton is assigned; when it fires it gets
        // the button through getBackButton, which looks it up by id if the field is still null.
        applyWindowInsets();

        this.deviceSelectedLayout = findViewById(R.id.deviceSelected);
        this.searchButton = findViewById(R.id.btn_Search);
        this.modelNameView = findViewById(R.id.textViewModelName);
        this.ipAddressView = findViewById(R.id.textViewIpAddress);
        this.iconView = findViewById(R.id.imageViewIcon);
        this.ipInputLayout = findViewById(R.id.editText);
        this.ipEditText = findViewById(R.id.edit_SearchIp);
        this.progressBar = findViewById(R.id.progressBar);

        this.backButton = findViewById(R.id.ic_back);
        backButton.setOnClickListener(this::onBackClick);
        searchButton.setOnClickListener(this::onSearchClick);

        ipEditText.addTextChangedListener(ipTextWatcher);
        ipEditText.setOnEditorActionListener(this::onEditorAction);

        // getMainLooper is not expected to return null for an activity, but the guard leaves
        // handler null, and getHandlerOrNull then falls back to the search button's handler.
        if (getMainLooper() != null) {
            handler = new Handler(getMainLooper());
        }
    }

    private void applyWindowInsets() {
        // Margins are set by hand only on API 35 and above; older versions keep the layout's own
        // margins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rootView_addprinter), (view, insets) -> {
                Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                Insets systemGestures = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
                Insets captionBar = insets.getInsets(WindowInsetsCompat.Type.displayCutout());

                // Root left, right and bottom margins come from the navigation bar insets, so
                // content clears that bar on any side it occupies.
                ViewGroup.MarginLayoutParams rootParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                rootParams.leftMargin = systemGestures.left;
                rootParams.rightMargin = systemGestures.right;
                rootParams.bottomMargin = systemGestures.bottom;
                view.setLayoutParams(rootParams);

                // The back button is offset by the status bar height and the left cutout inset,
                // keeping it below the status bar and clear of a side notch.
                if (getBackButton() != null) {
                    ViewGroup.MarginLayoutParams backButtonParams = (ViewGroup.MarginLayoutParams) getBackButton().getLayoutParams();
                    backButtonParams.leftMargin = captionBar.left;
                    backButtonParams.topMargin = statusBars.top;
                    getBackButton().setLayoutParams(backButtonParams);
                }

                TextView titleActionbar = view.findViewById(R.id.title_actionbar);
                ViewGroup.MarginLayoutParams titleParams = (ViewGroup.MarginLayoutParams) titleActionbar.getLayoutParams();
                titleParams.topMargin = statusBars.top;
                titleParams.rightMargin = captionBar.right;
                titleActionbar.setLayoutParams(titleParams);

                NestedScrollView scrollView = findViewById(R.id.scrollViewLayout);
                ViewGroup.MarginLayoutParams scrollParams = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();
                scrollParams.leftMargin = captionBar.left;
                scrollParams.rightMargin = captionBar.right;
                scrollView.setLayoutParams(scrollParams);

                // Returning CONSUMED stops the insets from reaching child views, so the margins
                // set above are the only adjustment made.
                return WindowInsetsCompat.CONSUMED;
            });
        }
    }

    /**
     * The search button's handler is non-null only while the button is attached to a window, so
     * both sources can be missing and every caller checks for null.
     */
    private Handler getHandlerOrNull() {
        if (handler != null) {
            return handler;
        }
        if (searchButton != null && searchButton.getHandler() != null) {
            return searchButton.getHandler();
        }
        return null;
    }

    @Override
    public String getPageName() {
        return "ManualDeviceSearchPage";
    }

    /**
     * Removes every " series" and "Brother " occurrence, so "ABC-1 series" becomes "ABC-1"; null
     * or empty input gives "", which matches no model group.
     */
    public final String stripModelPrefix(String modelName) {
        if (TextUtils.isEmpty(modelName)) {
            return "";
        }
        return modelName.replace(" series", "").replace("Brother ", "");
    }

    /**
     * Applies the same model groups and capability test as isSupportedDeviceType, in the same
     * order, and returns the matching connector class for the address; null means nothing matched,
     * and connectRunnable reports that as a failure.
     */
    public final ConnectorDescriptor createConnectorDescriptor(BrotherIPManualDescriptor descriptor, String ipAddress) {
        String modelName = stripModelPrefix(descriptor.getModelName());
        if (Arrays.asList(SPECIFIED_MODEL_0, SPECIFIED_MODEL_1, SPECIFIED_MODEL_2, SPECIFIED_MODEL_3, SPECIFIED_MODEL_4).contains(modelName)) {
            return new RJSeriesNetConnectorDescriptor(ipAddress);
        }
        if (Arrays.asList(SPECIFIED_MODEL_PJ_1, SPECIFIED_MODEL_PJ_2).contains(modelName)) {
            return new PJSeriesNetConnectorDescriptor(ipAddress);
        }
        if (Arrays.asList(SPECIFIED_MODEL_TD_1, SPECIFIED_MODEL_TD_2, SPECIFIED_MODEL_TD_3,
                SPECIFIED_MODEL_TD_4, SPECIFIED_MODEL_TD_5, SPECIFIED_MODEL_TD_6, SPECIFIED_MODEL_TD_7).contains(modelName)) {
            return new TDSeriesNetConnectorDescriptor(ipAddress);
        }
        if (Arrays.asList(SPECIFIED_MODEL_QL_1, SPECIFIED_MODEL_QL_2, SPECIFIED_MODEL_QL_3).contains(modelName)) {
            return new QLSeriesNetConnectorDescriptor(ipAddress);
        }

        descriptor.updatePrintCapabilities();
        if (descriptor.support(ConnectorDescriptor.Function.Print)
                && !Utility.isNonBrotherVendor(descriptor)
                && !Utility.hasEsModelName(descriptor)
                && !Utility.isSpModel(descriptor)) {
            return new BrotherMFCNetworkConnectorDescriptor(ipAddress);
        }
        return null;
    }

    /**
     * Must run on the main thread; it ends the search state and attaches the click listener that
     * makes the device row selectable.
     */
    public final void showDeviceInfo(BrotherIPManualDescriptor descriptor, Drawable icon) {
        progressBar.setVisibility(View.INVISIBLE);
        ipInputLayout.setEnabled(true);
        searchButton.setEnabled(true);
        // Runs the address check again so the button ends up enabled only when the text is still a
        // valid address, overriding the setEnabled(true) just above.
        ipTextWatcher.afterTextChanged(ipEditText.getEditableText());
        deviceSelectedLayout.setVisibility(View.VISIBLE);
        // Only the "Brother " prefix is removed for display; a " series" suffix stays visible,
        // unlike in stripModelPrefix.
        modelNameView.setText(descriptor.getModelName().replace("Brother ", ""));
        ipAddressView.setText(descriptor.getIpAddress());
        iconView.setImageDrawable(icon);
        // The row becomes tappable only after a successful search, so a connect cannot start
        // before a device has been shown.
        deviceSelectedLayout.setOnClickListener(this::onDeviceSelectedClick);
    }

    /**
     * Returns null for a null URL, an IO error, or content BitmapFactory cannot decode; the stream
     * is closed by try-with-resources in every case.
     */
    public final Bitmap downloadBitmap(URL url) {
        Bitmap bitmap = null;

        if (url == null) {
            return null;
        }

        try {
            try (InputStream in = url.openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            }
        } catch (IOException ignored) {
        }
        return bitmap;
    }

    /**
     * Used after a connect attempt; it leaves the input and button states as they are, because
     * showDeviceInfo already re-enabled them.
     */
    public final void postSearchFailed() {
        if (getHandlerOrNull() != null) {
            getHandlerOrNull().post(this::showSearchFailedMessage);
        }
    }

    /**
     * Used by search paths, which disabled the input and button in onSearchClick and must turn
     * them back on.
     */
    public final void postSearchFailedAndEnable() {
        if (getHandlerOrNull() != null) {
            getHandlerOrNull().post(this::showSearchFailedAndEnable);
        }
    }

    // Runs the search on the executor and reports a failure if it throws or exceeds the timeout.
    public final void runWithTimeout(final ExecutorService executor, final Runnable target) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // The watcher thread blocks on the future rather than the main thread, so the UI
                // stays responsive during the wait.
                Future<?> future = executor.submit(target);
                try {
                    future.get(timeoutSeconds, TimeUnit.SECONDS);
                } catch (ExecutionException | InterruptedException | TimeoutException e) {
                    // cancel(true) interrupts the worker; searchRunnable checks the interrupt flag
                    // before posting its result, so a late result is dropped after a timeout.
                    future.cancel(true);
                    postSearchFailedAndEnable();
                }
            }
        })).start();
    }

    /**
     * No timeout applies to the connect; only the progress bar shows that it is running, and it is
     * hidden again only on failure.
     */
    public final void onDeviceSelectedClick(View view) {
        progressBar.setVisibility(View.VISIBLE);
        executor.submit(connectRunnable);
    }

    /**
     * Logs the failure and shows the shared search error text under the input field.
     */
    public final void showSearchFailedMessage() {
        progressBar.setVisibility(View.INVISIBLE);
        deviceSelectedLayout.setClickable(true);
        GlobalApp.bfLogger.logErrorDetail(new IpSearchDeviceFailure(), false);
        ipInputLayout.setError(getString(R.string.error_as0701_00000000_message));
    }

    /**
     * Same as showSearchFailedMessage, but also re-enables the field and button that onSearchClick
     * disabled.
     */
    public final void showSearchFailedAndEnable() {
        progressBar.setVisibility(View.INVISIBLE);
        deviceSelectedLayout.setClickable(true);
        ipInputLayout.setEnabled(true);
        searchButton.setEnabled(true);
        GlobalApp.bfLogger.logErrorDetail(new IpSearchDeviceFailure(), false);
        ipInputLayout.setError(getString(R.string.error_as0701_00000000_message));
    }

    /**
     * Prefers the address shown by showDeviceInfo, which is the descriptor's address, and falls
     * back to the text captured at search time when that view is missing or empty.
     */
    public final String getDisplayedIp() {
        if (ipAddressView != null) {
            String displayedIp = ipAddressView.getText().toString();
            if (!displayedIp.isEmpty()) {
                return displayedIp;
            }
            return searchButtonText;
        }
        return searchButtonText;
    }

    /**
     * Returns the stored field or the view found by id; when both are missing, callers must handle
     * null.
     */
    public ImageView getBackButton() {
        if (backButton != null) {
            return backButton;
        }
        if (findViewById(R.id.ic_back) != null) {
            return findViewById(R.id.ic_back);
        }
        return null;
    }

    public final void onBackClick(View v) {
        finishAndRemoveTask();
    }

    public final void onSearchClick(View v) {
        // The typed address is kept as getDisplayedIp's fallback when the device view shows no
        // address.
        searchButtonText = Objects.requireNonNull(ipEditText.getText()).toString();
        // Hides any earlier result, clears the previous error and locks input so the text cannot
        // change while the search is running.
        deviceSelectedLayout.setVisibility(View.INVISIBLE);
        ipInputLayout.setEnabled(false);
        ipInputLayout.setError("");
        searchButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        // The call returns at once; results arrive later through the handler.
        runWithTimeout(executor, searchRunnable);
        GlobalApp.bfLogger.logFunctionEvent(BfLogUtil.FunctionEvent.ClickIPSearch);
    }

    /**
     * Lets the keyboard's Go or Search key act like the search button, but only when the address
     * check has enabled it.
     */
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (searchButton.isEnabled()) {
                searchButton.callOnClick();
            }
            // The action is consumed even when search is disabled, so an invalid address does not
            // fall through to the default editor action.
            return true;
        }
        return false;
    }
}
