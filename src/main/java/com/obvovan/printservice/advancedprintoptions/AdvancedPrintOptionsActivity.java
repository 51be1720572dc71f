/*
 * Shows a list of printer-specific job options for a print job passed in through the intent, and
 * returns an updated PrintJobInfo when OK is pressed. onCreate loads the device connector from a
 * serialized file and seeds each option from per-model SharedPreferences. It then adds a row for
 * each option the connector supports and records which row each option occupies. onResume copies
 * the job's attributes into fields and calls refreshOptions, and each dialog pick writes a label
 * and code into a row and calls refreshOptions again to reapply the cross-option rules. onClick
 * saves the codes, derives a resolution and packs everything into the returned job.
 */
package com.obvovan.printservice.advancedprintoptions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintJobInfo;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.obvovan.printservice.R;
import com.obvovan.printservice.Utility;
import com.obvovan.printservice.WriteFile;
import com.obvovan.printservice.ui.BaseActivity;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.device.printer.PaperEjectionTray;
import com.obvovan.sdk.common.device.printer.PaperFeedingTray;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintQuality;
import com.obvovan.sdk.common.device.printer.Printer;
import com.obvovan.sdk.common.device.printer.PrinterModelType;
import com.obvovan.sdk.common.device.printer.PrinterPDL;
import com.obvovan.sdk.common.presets.BrotherDevicePresets;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.obvovan.sdk.common.device.printer.PrinterModelType.PRINT_INKJET;
import static com.obvovan.sdk.common.device.printer.PrinterModelType.PRINT_LASER;
import static com.obvovan.sdk.common.device.printer.PrinterModelType.PRINT_LED;

/**
 * Listens for clicks on its own OK and Cancel buttons. List rows and the entries inside each
 * option dialog use separate anonymous listeners created in onCreate.
 */
public class AdvancedPrintOptionsActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Overrides the BaseActivity hook with a fixed identifier that depends on no state of this
     * activity.
     */
    @Override
    public String getPageName() {
        return "AdvancedPrintOptionsPage";
    }

    /**
     * On OK each of these keys is written twice: as an int in the model's SharedPreferences and as
     * an advanced-option key in the returned PrintJobInfo. Renaming a key therefore changes both
     * the saved setting and what the printing side reads from the job.
     */
    public final static String KEY_MEDIA_TYPE = "EXTRA_MEDIA_TYPE";
    public final static String KEY_QUALITY = "QUALITY";
    public static final String KEY_LAYOUT = "EXTRA_LAYOUT";
    public static final String KEY_DUPLEX = "EXTRA_DUPLEX";
    public final static String KEY_BORDERLESS = "EXTRA_BORDERLESS";
    public final static String KEY_PAPER_FEEDING_TRAY = "EXTRA_PAPER_FEEDING_TRAY";
    public final static String KEY_PAPER_EJECTION_TRAY = "EXTRA_PAPER_EJECTION_TRAY";
    public final static String KEY_STANDARD_OUTPUT_TRAY_WHEN_FULL = "EXTRA_STANDARD_OUTPUT_TRAY_WHEN_FULL";
    public final static String KEY_HALFTONE = "EXTRA_HALFTONE";
    public final static String KEY_FEED_MODE = "EXTRA_FEED_MODE";
    public final static String KEY_AUTO_CUT = "EXTRA_AUTO_CUT";
    public final static String KEY_CUT_AT_END = "EXTRA_CUT_AT_END";
    public final static String KEY_RED_CONCENTRATION = "EXTRA_RED_CONCENTRATION";
    public final static String KEY_OPTIONS_ON = "EXTRA_OPTIONS_ON";//indicate that options are set up by user
    /**
     * Only ever written to preferences, never to the job. onCreate compares it with the current
     * media size id to decide whether the border default is recomputed for a newly chosen size.
     */
    public final static String KEY_PREVIOUS_MEDIA_SIZE = "PREVIOUS_MEDIA_SIZE_ID";

    /**
     * Read again from the intent in both onCreate and onResume. onClick builds the returned job on
     * top of it with PrintJobInfo.Builder, so anything this screen does not set, such as the
     * printer id, carries over from it.
     */
    public PrintJobInfo printJobInfo;
    public Resources resources;

    /**
     * Set once in onCreate to say whether the quality and layout rows were added; refreshOptions
     * and onClick check them before reading or writing those rows through their slots.
     */
    public boolean hasQualityOption = false;
    public boolean hasLayoutOption = false;

    /**
     * Built in onCreate rather than as constants because their labels come from string resources;
     * later code only compares their ids with the job's media size.
     */
    public PrintAttributes.MediaSize photoLMediaSize;
    public PrintAttributes.MediaSize photo2LMediaSize;
    /**
     * Fixed platform sizes used purely as comparison keys: by getId() in onCreate and onClick, and
     * by asPortrait() in refreshOptions so both orientations of a size match.
     */
    public final static PrintAttributes.MediaSize mediaSizeLetter = PrintAttributes.MediaSize.NA_LETTER;
    public final static PrintAttributes.MediaSize mediaSizeA4 = PrintAttributes.MediaSize.ISO_A4;
    public final static PrintAttributes.MediaSize mediaSizeA3 = PrintAttributes.MediaSize.ISO_A3;
    public final static PrintAttributes.MediaSize mediaSizeB4 = PrintAttributes.MediaSize.JIS_B4;
    public final static PrintAttributes.MediaSize mediaSizeB5 = PrintAttributes.MediaSize.JIS_B5;
    public final static PrintAttributes.MediaSize mediaSizeIndex4x6 = PrintAttributes.MediaSize.NA_INDEX_4X6;
    public final static PrintAttributes.MediaSize mediaSizeHagaki = PrintAttributes.MediaSize.JPN_HAGAKI;
    public final static PrintAttributes.MediaSize mediaSizeLegal = PrintAttributes.MediaSize.NA_LEGAL;
    public final static PrintAttributes.MediaSize mediaSizeLedger = PrintAttributes.MediaSize.NA_LEDGER;
    public final static PrintAttributes.MediaSize mediaSizeA5 = PrintAttributes.MediaSize.ISO_A5;
    public final static PrintAttributes.MediaSize mediaSizeB6 = PrintAttributes.MediaSize.JIS_B6;
    public final static PrintAttributes.MediaSize mediaSizeA6 = PrintAttributes.MediaSize.ISO_A6;

    /**
     * Holds the option rows in display order. Every change to an option goes through getItem(row)
     * on this adapter, and notifyDataSetChanged has to follow for the list to redraw the new value
     * or enabled state.
     */
    public AdvancedPrintOptionAdapter optionAdapter;
    /**
     * Maps a slot number to an adapter row. SparseIntArray.get returns 0 for a key that was never
     * put, so looking up an option that was not added resolves to the first row rather than
     * failing.
     */
    public SparseIntArray optionIndexes;

    /**
     * Starting value of the row counter in onCreate, chosen so the first ++max hands out row 0.
     */
    private final static int NO_OPINION = -1;

    /**
     * Default slot numbers. onCreate replaces the slot of each option it adds with the next row
     * number; options that are not added keep these defaults and get no entry in optionIndexes.
     */
    public int mediaTypeSlot = 0;
    public int qualitySlot = 1;
    public int layoutSlot = 2;
    public int borderlessSlot = 3;
    public int duplexSlot = 4;
    public int paperFeedingTraySlot = 5;
    public int paperEjectionTraySlot = 6;
    public int standardOutputSlot = 7;
    public int halftoneSlot = 8;
    public int feedModeSlot = 9;
    public int autoCutSlot = 10;
    public int cutAtEndSlot = 11;
    public int redConcentrationSlot = 12;

    /**
     * Kept across taps so that tapping the red concentration row while its dialog is still showing
     * does not open a second dialog.
     */
    public Dialog redConcentrationDialog;
    /**
     * copies, mediaSize, duplexMode, colorMode and pages are refilled from the job in onResume and
     * copied unchanged into the rebuilt job in onClick; this screen itself only chooses the
     * resolution and the advanced options.
     */
    public int copies;
    public PrintAttributes.MediaSize mediaSize;
    public int duplexMode = PrintAttributes.DUPLEX_MODE_NONE;
    public int colorMode;
    public PageRange[] pages;
    /**
     * The halftone dialog is built around a custom ListView instead of setItems, so it is stored
     * here for that list's item listener to be able to dismiss it.
     */
    public AlertDialog alertDialog;

    /**
     * Looked up by id in onCreate and compared by reference in onClick to tell OK from Cancel;
     * their widths are set in onCreate from the display width.
     */
    public Button okButton;
    public Button cancelButton;

    /**
     * Deserialized from internal storage in onCreate. Its device and printer capabilities decide
     * which rows appear and which codes each dialog offers. getDevice().printer can be null, and
     * many checks below branch on that case.
     */
    public IConnector connector;

    /**
     * Installs an insets listener only from API level 35 up. It moves the root view in from the
     * navigation bar on the left, right and bottom, places the title below the status bar and
     * clear of display cutouts at the sides, and keeps the option content clear of those cutouts
     * too.
     */
    private void applyWindowInsets() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View rootView = findViewById(R.id.rootView_options);
            ViewCompat.setOnApplyWindowInsetsListener(rootView, new androidx.core.view.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View rootView, WindowInsetsCompat windowInsets) {
                    Insets statusBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
                    Insets navigationBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
                    // Holds the display cutout insets; only their left and right values are used
                    // below, for the side margins of the title and the content.
                    Insets systemBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout()); // For title

                    ViewGroup.MarginLayoutParams rootParams = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
                    rootParams.leftMargin = navigationBarInsets.left;
                    rootParams.rightMargin = navigationBarInsets.right;
                    rootParams.bottomMargin = navigationBarInsets.bottom;
                    // The edited params are set back on the view so that it requests a new layout
                    // with the changed margins.
                    rootView.setLayoutParams(rootParams);

                    TextView title = findViewById(R.id.title_actionbar);
                    ViewGroup.MarginLayoutParams titleParams = (ViewGroup.MarginLayoutParams) title.getLayoutParams();
                    titleParams.leftMargin = systemBarInsets.left;
                    titleParams.rightMargin = systemBarInsets.right;
                    titleParams.topMargin = statusBarInsets.top;
                    title.setLayoutParams(titleParams);

                    RelativeLayout optionContent = findViewById(R.id.option_content);
                    ViewGroup.MarginLayoutParams contentParams = (ViewGroup.MarginLayoutParams) optionContent.getLayoutParams();
                    contentParams.leftMargin = systemBarInsets.left;
                    contentParams.rightMargin = systemBarInsets.right;
                    optionContent.setLayoutParams(contentParams);

                    // Returning CONSUMED stops these insets from being passed on to child views,
                    // so the margins set here are the only inset handling this screen gets.
                    return WindowInsetsCompat.CONSUMED;
                }
            });
        }
    }

    /**
     * Sets up in a fixed order: layout and insets, connector load, saved codes, size-based
     * defaults, row building, slot-to-row mapping, then button and list wiring. Every step after
     * the connector load reads connector and mediaSize, so the early finish for a missing
     * connector must stay ahead of them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_print_options);
        applyWindowInsets();
        resources = getResources();
        // MediaSize takes width and height in mils, so 3500 × 5000 is 3.5 × 5 inches and 5000 ×
        // 7000 is 5 × 7 inches.
        photoLMediaSize = new PrintAttributes.MediaSize("MEDIA_SIZE_PHOTO_L", resources.getString(R.string.print_attributes_media_size_photo_L), 3500, 5000);
        photo2LMediaSize = new PrintAttributes.MediaSize("MEDIA_SIZE_PHOTO_2L", resources.getString(R.string.print_attributes_media_size_photo_2L), 5000, 7000);

        // Each view is type-checked before the cast. If the id does not resolve to a ListView,
        // listView stays null and the adapter and row listener are never attached at the end of
        // onCreate.
        View view = findViewById(R.id.listViewOptions);
        ListView listView = null;
        if(view instanceof ListView){
            listView = (ListView) view;
        }

        view = findViewById(R.id.button_ok);
        if (view instanceof Button) {
            okButton = (Button) view;
        }
        view = findViewById(R.id.button_cancel);
        if (view instanceof Button) {
            cancelButton = (Button) view;
        }

        // The job arrives under this extra key, and onClick returns the updated job under the same
        // key.
        printJobInfo = getIntent().getParcelableExtra("android.intent.extra.print.PRINT_JOB_INFO");
        // mediaSize is read here as well as in onResume because the defaults and row building
        // below need it before onResume runs.
        mediaSize = printJobInfo.getAttributes().getMediaSize();
        // The connector file is read on a separate thread, but join() right after start() makes
        // onCreate wait for it, so connector has its final value before the null check that
        // follows.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                FileInputStream fis = null;
                ObjectInputStream ois = null;
                try {
                    // The file name comes from Utility.getMacAddress applied to the job's printer
                    // id, so each printer has its own saved WriteFile.
                    fis = openFileInput(Utility.getMacAddress(printJobInfo.getPrinterId()));
                    ois = new ObjectInputStream(fis);
                    Object obj = ois.readObject();
                    // Any object that is not a WriteFile finishes the activity and leaves
                    // connector null, which the check after join also catches.
                    if (obj instanceof WriteFile){
                        WriteFile writeFile = (WriteFile) obj;
                        connector = writeFile.iConnector;
                    }else {
                        finish();
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    Utility.logMessage("AdvancedPrintOptions", Log.DEBUG, "Error");
                } finally {
                    // Closing the ObjectInputStream also closes the FileInputStream beneath it, so
                    // fis is closed directly only when the object stream was never created, for
                    // example when its constructor threw while reading the stream header.
                    if (ois != null) {
                        try {
                            ois.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } else if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        thread.start();
        try {
            // An interrupt is only printed; onCreate then carries on with whatever value the
            // thread had stored in connector by that moment.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Without a connector none of the capability checks below can run, so the activity closes
        // without setting a result.
        if (connector == null) { finish(); return; }

        // Saved codes live in a preferences file named after the device model, so two printers
        // reporting the same model name share one set of choices.
        SharedPreferences preferences = getSharedPreferences(connector.getDevice().modelName, MODE_PRIVATE);
        // Fallback codes for when nothing is stored: plain paper 2, high quality 1, one-in-one
        // layout 0, borderless off 1, auto feeding tray 0, auto output 1, standard output tray off
        // 0, error diffusion 3, fixed page feed 2, auto cut on 1, cut at end on 1 and red
        // concentration 0.
        int mediaType = 2;
        int quality = 1;
        int layout = 0;
        int duplex = 0;
        int border = 1;
        int paperFeedingTray = 0;
        int paperEjectionTray = 1;
        int standardOutPutTray = 0;
        int halftone = 3;
        int feedMode = 2;
        int autoCut = 1;
        int cutAtEnd = 1;
        int redConcentration = 0;
        String previousMediaSizeID;

        // Index 4x6 and the two photo sizes start on glossy paper (0) with borderless on (0).
        // These are only fallbacks: the preference reads below replace them whenever a code is
        // stored.
        if (mediaSize.getId().equals(mediaSizeIndex4x6.getId()) || mediaSize.getId().equals(photoLMediaSize.getId()) || mediaSize.getId().equals(photo2LMediaSize.getId())) {
            mediaType = 0;
            border = 0;
        }
        // Hagaki joins the photo sizes for a standard quality (0) default but not for the media
        // type and border defaults above.
        if (mediaSize.getId().equals(mediaSizeIndex4x6.getId()) || mediaSize.getId().equals(photoLMediaSize.getId()) || mediaSize.getId().equals(photo2LMediaSize.getId())
                || mediaSize.getId().equals(mediaSizeHagaki.getId())) {
            quality = 0;
        }

        // A stored code always wins over the size-based defaults above; for example a saved
        // quality of 1 keeps high quality even when the job uses Index 4x6.
        mediaType = preferences.getInt(KEY_MEDIA_TYPE, mediaType);
        quality = preferences.getInt(KEY_QUALITY, quality);
        layout = preferences.getInt(KEY_LAYOUT, layout);
        duplex = preferences.getInt(KEY_DUPLEX, duplex);
        border = preferences.getInt(KEY_BORDERLESS, border);
        paperFeedingTray = preferences.getInt(KEY_PAPER_FEEDING_TRAY, paperFeedingTray);
        paperEjectionTray = preferences.getInt(KEY_PAPER_EJECTION_TRAY, paperEjectionTray);
        standardOutPutTray = preferences.getInt(KEY_STANDARD_OUTPUT_TRAY_WHEN_FULL, standardOutPutTray);
        halftone = preferences.getInt(KEY_HALFTONE, halftone);
        feedMode = preferences.getInt(KEY_FEED_MODE, feedMode);
        autoCut = preferences.getInt(KEY_AUTO_CUT, autoCut);
        cutAtEnd = preferences.getInt(KEY_CUT_AT_END, cutAtEnd);
        redConcentration = preferences.getInt(KEY_RED_CONCENTRATION, redConcentration);
        // The media size id saved on the last OK; comparing it with the current id tells whether
        // the size changed since options were last confirmed.
        previousMediaSizeID = preferences.getString(KEY_PREVIOUS_MEDIA_SIZE, "");


        // One listener serves every row. It identifies the tapped option by comparing the row's
        // name with localized option titles, so the rows must be created with names from the same
        // string resources, or no branch matches and the tap does nothing.
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // Only the row's name is used to choose a branch; the writes inside each dialog go
                // through the option's slot and optionIndexes rather than through the tapped
                // position.
                final AdvancedPrintOption selectedOption = (AdvancedPrintOption) parent.getAdapter().getItem(position);

                if (selectedOption.getName().equals(resources.getString(R.string.option_media_type))) {

                    // valueList and codeList are parallel lists: the dialog index picks an entry
                    // from both, so anything added to one must be added to the other under the
                    // same condition and at the same position.
                    final List<String> valueList = new ArrayList<>();
                    valueList.add(resources.getString(R.string.media_type_option_glossy_paper));
                    // Inkjet paper is offered only when the locale's country is JP. Elsewhere the
                    // lists are [glossy, plain] with codes [0, 2], so choosing the second entry
                    // stores 2, not 1.
                    if (resources.getConfiguration().locale.getCountry().equals("JP")){
                        valueList.add(resources.getString(R.string.media_type_option_ink_jet_paper));
                    }
                    valueList.add(resources.getString(R.string.media_type_option_plane_paper));

                    final List<Integer> codeList = new ArrayList<>();
                    codeList.add(0);
                    if (resources.getConfiguration().locale.getCountry().equals("JP")){
                        codeList.add(1);
                    }
                    codeList.add(2);

                    /*Convert list to array*/
                    String[] arr = new String[valueList.size()];
                    for (int i = 0; i < valueList.size(); i++) {
                        arr[i] = valueList.get(i);
                    }

                    // The row changes only in the pick handler; closing the dialog without a pick
                    // leaves the current value and code as they were.
                    new AlertDialog.Builder(AdvancedPrintOptionsActivity.this)
                            .setTitle(R.string.option_media_type)
                            .setItems(arr, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Each pick writes the label and code into the row found
                                    // through its slot, redraws, and then calls refreshOptions so
                                    // rules tied to this option, such as plain paper locking
                                    // borderless off, are applied at once.
                                    optionAdapter.getItem(optionIndexes.get(mediaTypeSlot)).setValue(valueList.get(which));
                                    optionAdapter.getItem(optionIndexes.get(mediaTypeSlot)).setCode(codeList.get(which));
                                    optionAdapter.notifyDataSetChanged();
                                    refreshOptions();
                                }
                            })
                            .show();
                } else if (selectedOption.getName().equals(resources.getString(R.string.option_quality))) {
                    final List<String> valueList = new ArrayList<>();
                    final List<Integer> codeList = new ArrayList<>();

                    // For inkjet printers the quality choices depend on the media type code
                    // currently in the media type row; every other printer, including one with no
                    // printer object, is checked as plain paper (2).
                    int mediaIndex = connector.getDevice().printer != null && connector.getDevice().printer.modelType.equals(PRINT_INKJET)
                            ? optionAdapter.getItem(optionIndexes.get(mediaTypeSlot)).getCode() : 2;

                    // Entries appear as eco, standard, high, best with codes 3, 0, 1, 2, and high
                    // is always offered. For example, without eco support, with standard support
                    // and with the size rejected for best, the lists are [standard, high] and [0,
                    // 1].
                    if (supportsEcoQuality(connector, mediaIndex)) {
                        valueList.add(resources.getString(R.string.quality_option_eco_quality));
                        codeList.add(3);
                    }
                    if (supportsStandardQuality(connector, mediaIndex)) {
                        valueList.add(resources.getString(R.string.quality_option_standard_quality));
                        codeList.add(0);
                    }
                    valueList.add(resources.getString(R.string.quality_option_high_quality));
                    codeList.add(1);

                    // Whether best quality is offered depends on Utility.isPaperSizeSupported for
                    // the job's media size, not on the media type.
                    if (Utility.isPaperSizeSupported(connector, mediaSize.getId())) {
                        valueList.add(resources.getString(R.string.quality_option_best_quality));
                        codeList.add(2);
                    }
                    String[] arr = new String[valueList.size()];
                    for (int i = 0; i < valueList.size(); i++) {
                        arr[i] = valueList.get(i);
                    }

                    new AlertDialog.Builder(AdvancedPrintOptionsActivity.this)
                            .setTitle(R.string.option_quality)
                            .setItems(arr, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    optionAdapter.getItem(optionIndexes.get(qualitySlot)).setValue(valueList.get(which));
                                    optionAdapter.getItem(optionIndexes.get(qualitySlot)).setCode(codeList.get(which));
                                    optionAdapter.notifyDataSetChanged();
                                    refreshOptions();
                                }
                            })
                            .show();
                } else if (selectedOption.getName().equals(resources.getString(R.string.option_layout))) {
                    // Layout codes are 0 one-in-one, 1 two-in-one and 2 four-in-one. On a
                    // borderless-capable inkjet, refreshOptions turns borderless off whenever 1 or
                    // 2 is chosen.
                    final List<String> valueList = new ArrayList<>();
                    valueList.add(resources.getString(R.string.layout_option_one_in_one));
                    valueList.add(resources.getString(R.string.layout_option_two_in_one));
                    valueList.add(resources.getString(R.string.layout_option_four_in_one));

                    final List<Integer> codeList = new ArrayList<>();
                    codeList.add(0);
                    codeList.add(1);
                    codeList.add(2);

                    /*Convert list to array*/
                    String[] arr = new String[valueList.size()];
                    for (int i = 0; i < valueList.size(); i++) {
                        arr[i] = valueList.get(i);
                    }

                    new AlertDialog.Builder(AdvancedPrintOptionsActivity.this)
                            .setTitle(R.string.option_layout)
                            .setItems(arr, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    optionAdapter.getItem(optionIndexes.get(layoutSlot)).setValue(valueList.get(which));
                                    optionAdapter.getItem(optionIndexes.get(layoutSlot)).setCode(codeList.get(which));
                                    optionAdapter.notifyDataSetChanged();
                                    refreshOptions();
                                }
                            })
                            .show();
                } else if (selectedOption.getName().equals(resources.getString(R.string.option_duplex))) {
                    // Duplex codes are 0 off, 1 long edge and 2 short edge, written through
                    // duplexSlot like the other options.
                    final List<String> valueList = new ArrayList<>();
                    valueList.add(resources.getString(R.string.duplex_option_duplex_off));
                    valueList.add(resources.getString(R.string.duplex_option_duplex_long_edge));
                    valueList.add(resources.getString(R.string.duplex_option_duplex_short_edge));

                    final List<Integer> codeList = new ArrayList<>();
                    codeList.add(0);
                    codeList.add(1);
                    codeList.add(2);

                    /*Convert list to array*/
                    String[] arr = new String[valueList.size()];
                    for (int i = 0; i < valueList.size(); i++) {
                        arr[i] = valueList.get(i);
                    }

                    new AlertDialog.Builder(AdvancedPrintOptionsActivity.this)
                            .setTitle(R.string.option_duplex)
                            .setItems(arr, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    optionAdapter.getItem(optionIndexes.get(duplexSlot)).setValue(valueList.get(which));
                                    optionAdapter.getItem(optionIndexes.get(duplexSlot)).setCode(codeList.get(which));
                                    optionAdapter.notifyDataSetChanged();
                                    refreshOptions();
                                }
                            })
                            .show();
                } else if (selectedOption.getName().equals(resources.getString(R.string.option_borderless))) {
                    // The codes run opposite to the list order: "off" stores 1 and "on" stores 0,
                    // matching the border values in onCreate, where 0 means borderless.
                    final List<String> valueList = new ArrayList<>();
                    valueList.add(resources.getString(R.string.borderless_option_borderless_off));
                    valueList.add(resources.getString(R.string.borderless_option_borderless_on));

                    final List<Integer> codeList = new ArrayList<>();
                    codeList.add(1);
                    codeList.add(0);

                    String[] arr = new String[valueList.size()];
                    for (int i = 0; i < valueList.size(); i++) {
                        arr[i] = valueList.get(i);
                    }

                    new AlertDialog.Builder(AdvancedPrintOptionsActivity.this)
                            .setTitle(R.string.option_borderless)
                            .setItems(arr, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    optionAdapter.getItem(optionIndexes.get(borderlessSlot)).setValue(valueList.get(which));
                                    optionAdapter.getItem(optionIndexes.get(borderlessSlot)).setCode(codeList.get(which));
                                    optionAdapter.notifyDataSetChanged();
                                    refreshOptions();
                                }
                            })
                            .show();
                } else if (selectedOption.getName().equals(resources.getString(R.string.option_paper_feeding_tray))) {

                    // The trays offered come from the printer's reported paperFeedingTrays, with
                    // auto select always first. Codes are fixed per tray rather than per position:
                    // with MPTray and Tray2 reported the lists are [auto, MP, Tray2] and [0, 1,
                    // 3], so the third entry stores 3.
                    final List<String> valueList = new ArrayList<>();
                    valueList.add(resources.getString(R.string.paper_feeding_tray_option_auto_select));
                    if (connector.getDevice().printer.capabilities.paperFeedingTrays.contains(PaperFeedingTray.MPTray)) {
                        valueList.add(resources.getString(R.string.paper_feeding_tray_option_mptray));
                    }
                    if (connector.getDevice().printer.capabilities.paperFeedingTrays.contains(PaperFeedingTray.Tray1)) {
                        valueList.add(resources.getString(R.string.paper_feeding_tray_option_tray1));
                    }
                    if (connector.getDevice().printer.capabilities.paperFeedingTrays.contains(PaperFeedingTray.Tray2)) {
                        valueList.add(resources.getString(R.string.paper_feeding_tray_option_tray2));
                    }
                    if (connector.getDevice().printer.capabilities.paperFeedingTrays.contains(PaperFeedingTray.Tray3)) {
                        valueList.add(resources.getString(R.string.paper_feeding_tray_option_tray3));
                    }
                    if (connector.getDevice().printer.capabilities.paperFeedingTrays.contains(PaperFeedingTray.Tray4)) {
                        valueList.add(resources.getString(R.string.paper_feeding_tray_option_tray4));
                    }
                    if (connector.getDevice().printer.capabilities.paperFeedingTrays.contains(PaperFeedingTray.Tray5)) {
                        valueList.add(resources.getString(R.string.paper_feeding_tray_option_tray5));
                    }

                    // These conditions must stay identical to the ones that built valueList, one
                    // for one and in the same order, or a label would be saved with another tray's
                    // code.
                    final List<Integer> codeList = new ArrayList<>();
                    codeList.add(0);
                    if (connector.getDevice().printer.capabilities.paperFeedingTrays.contains(PaperFeedingTray.MPTray))
                        codeList.add(1);
                    if (connector.getDevice().printer.capabilities.paperFeedingTrays.contains(PaperFeedingTray.Tray1))
                        codeList.add(2);
                    if (connector.getDevice().printer.capabilities.paperFeedingTrays.contains(PaperFeedingTray.Tray2))
                        codeList.add(3);
                    if (connector.getDevice().printer.capabilities.paperFeedingTrays.contains(PaperFeedingTray.Tray3))
                        codeList.add(4);
                    if (connector.getDevice().printer.capabilities.paperFeedingTrays.contains(PaperFeedingTray.Tray4))
                        codeList.add(5);
                    if (connector.getDevice().printer.capabilities.paperFeedingTrays.contains(PaperFeedingTray.Tray5))
                        codeList.add(6);


                    String[] arr = new String[valueList.size()];
                    for (int i = 0; i < valueList.size(); i++) {
                        arr[i] = valueList.get(i);
                    }

                    new AlertDialog.Builder(AdvancedPrintOptionsActivity.this)
                            .setTitle(R.string.option_paper_feeding_tray)
                            .setItems(arr, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    optionAdapter.getItem(optionIndexes.get(paperFeedingTraySlot)).setValue(valueList.get(which));
                                    optionAdapter.getItem(optionIndexes.get(paperFeedingTraySlot)).setCode(codeList.get(which));
                                    optionAdapter.notifyDataSetChanged();
                                    refreshOptions();
                                }
                            })
                            .show();
                } else if (selectedOption.getName().equals(resources.getString(R.string.option_paper_ejection_tray))) {

                    // Auto output comes first with code 1; Tray1 output is 2, mailboxes 1 to 5 are
                    // 3 to 7, the stacker 8 and the sorter 9, each added only when the printer
                    // reports it. The chosen code decides in refreshOptions whether the
                    // standard-output-when-full row stays usable.
                    final List<String> valueList = new ArrayList<>();
                    valueList.add(resources.getString(R.string.paper_ejection_tray_option_auto_output));
                    if (connector.getDevice().printer.capabilities.paperEjectionTray.contains(PaperEjectionTray.Tray1_Output)) {
                        valueList.add(resources.getString(R.string.paper_ejection_tray_option_tray1_output));
                    }
                    if (connector.getDevice().printer.capabilities.paperEjectionTray.contains(PaperEjectionTray.Mailbox1_Output)) {
                        valueList.add(resources.getString(R.string.paper_ejection_tray_option_mailbox1_output));
                    }
                    if (connector.getDevice().printer.capabilities.paperEjectionTray.contains(PaperEjectionTray.Mailbox2_Output)) {
                        valueList.add(resources.getString(R.string.paper_ejection_tray_option_mailbox2_output));
                    }
                    if (connector.getDevice().printer.capabilities.paperEjectionTray.contains(PaperEjectionTray.Mailbox3_Output)) {
                        valueList.add(resources.getString(R.string.paper_ejection_tray_option_mailbox3_output));
                    }
                    if (connector.getDevice().printer.capabilities.paperEjectionTray.contains(PaperEjectionTray.Mailbox4_Output)) {
                        valueList.add(resources.getString(R.string.paper_ejection_tray_option_mailbox4_output));
                    }
                    if (connector.getDevice().printer.capabilities.paperEjectionTray.contains(PaperEjectionTray.Mailbox5_Output)) {
                        valueList.add(resources.getString(R.string.paper_ejection_tray_option_mailbox5_output));
                    }
                    if (connector.getDevice().printer.capabilities.paperEjectionTray.contains(PaperEjectionTray.Mx_Stacker)) {
                        valueList.add(resources.getString(R.string.paper_ejection_tray_option_mx_stacker));
                    }
                    if (connector.getDevice().printer.capabilities.paperEjectionTray.contains(PaperEjectionTray.Mx_Sorter)) {
                        valueList.add(resources.getString(R.string.paper_ejection_tray_option_mx_sorter));
                    }

                    // Built under exactly the same conditions as valueList, so index n in the
                    // dialog always lands on the matching output's code.
                    final List<Integer> codeList = new ArrayList<>();
                    codeList.add(1);
                    if (connector.getDevice().printer.capabilities.paperEjectionTray.contains(PaperEjectionTray.Tray1_Output)) {
                        codeList.add(2);
                    }
                    if (connector.getDevice().printer.capabilities.paperEjectionTray.contains(PaperEjectionTray.Mailbox1_Output)) {
                        codeList.add(3);
                    }
                    if (connector.getDevice().printer.capabilities.paperEjectionTray.contains(PaperEjectionTray.Mailbox2_Output)) {
                        codeList.add(4);
                    }
                    if (connector.getDevice().printer.capabilities.paperEjectionTray.contains(PaperEjectionTray.Mailbox3_Output)) {
                        codeList.add(5);
                    }
                    if (connector.getDevice().printer.capabilities.paperEjectionTray.contains(PaperEjectionTray.Mailbox4_Output)) {
                        codeList.add(6);
                    }
                    if (connector.getDevice().printer.capabilities.paperEjectionTray.contains(PaperEjectionTray.Mailbox5_Output)) {
                        codeList.add(7);
                    }
                    if (connector.getDevice().printer.capabilities.paperEjectionTray.contains(PaperEjectionTray.Mx_Stacker)) {
                        codeList.add(8);
                    }
                    if (connector.getDevice().printer.capabilities.paperEjectionTray.contains(PaperEjectionTray.Mx_Sorter)) {
                        codeList.add(9);
                    }


                    String[] arr = new String[valueList.size()];
                    for (int i = 0; i < valueList.size(); i++) {
                        arr[i] = valueList.get(i);
                    }

                    new AlertDialog.Builder(AdvancedPrintOptionsActivity.this)
                            .setTitle(R.string.option_paper_ejection_tray)
                            .setItems(arr, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    optionAdapter.getItem(optionIndexes.get(paperEjectionTraySlot)).setValue(valueList.get(which));
                                    optionAdapter.getItem(optionIndexes.get(paperEjectionTraySlot)).setCode(codeList.get(which));
                                    optionAdapter.notifyDataSetChanged();
                                    refreshOptions();
                                }
                            })
                            .show();
                } else if (selectedOption.getName().equals(resources.getString(R.string.option_standard_output_tray_when_full))) {

                    // Off is 0 and on is 1. refreshOptions resets this to off and disables the row
                    // unless a mailbox output, codes 3 to 7, is selected.
                    final List<String> valueList = new ArrayList<>();
                    valueList.add(resources.getString(R.string.standard_output_tray_when_full_option_off));
                    valueList.add(resources.getString(R.string.standard_output_tray_when_full_option_on));

                    final List<Integer> codeList = new ArrayList<>();
                    codeList.add(0);
                    codeList.add(1);

                    String[] arr = new String[valueList.size()];
                    for (int i = 0; i < valueList.size(); i++) {
                        arr[i] = valueList.get(i);
                    }

                    new AlertDialog.Builder(AdvancedPrintOptionsActivity.this)
                            .setTitle(R.string.option_standard_output_tray_when_full)
                            .setItems(arr, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    optionAdapter.getItem(optionIndexes.get(standardOutputSlot)).setValue(valueList.get(which));
                                    optionAdapter.getItem(optionIndexes.get(standardOutputSlot)).setCode(codeList.get(which));
                                    optionAdapter.notifyDataSetChanged();
                                    refreshOptions();
                                }
                            })
                            .show();
                } else if (selectedOption.getName().equals(resources.getString(R.string.option_halftone))) {

                    // The codes run in reverse of the list order: error diffusion 3, pattern
                    // dither 2, threshold 1. The HalftoneOptionAdapter rows are matched to these
                    // lists by position, so its rows have to follow the same order.
                    final List<String> valueList = new ArrayList<>();
                    valueList.add(resources.getString(R.string.halftone_error_diffusion));
                    valueList.add(resources.getString(R.string.halftone_pattern_dither));
                    valueList.add(resources.getString(R.string.halftone_threshold));

                    final List<Integer> codeList = new ArrayList<>();
                    codeList.add(3);
                    codeList.add(2);
                    codeList.add(1);

                    // A single-choice ListView is used instead of setItems so the rows can be
                    // drawn by HalftoneOptionAdapter.
                    ListView lv = new ListView(AdvancedPrintOptionsActivity.this);
                    lv.setAdapter(new HalftoneOptionAdapter(AdvancedPrintOptionsActivity.this));
                    lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

                    lv.setDividerHeight(0);

                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            optionAdapter.getItem(optionIndexes.get(halftoneSlot)).setValue(valueList.get(position));
                            optionAdapter.getItem(optionIndexes.get(halftoneSlot)).setCode(codeList.get(position));
                            optionAdapter.notifyDataSetChanged();
                            refreshOptions();
                            // The dialog is closed here by hand because a view set with setView
                            // does not dismiss the dialog when one of its items is clicked.
                            if (alertDialog != null && alertDialog.isShowing()) {
                                alertDialog.dismiss();
                            }
                        }
                    });

                    // The dialog is stored in alertDialog before show(), so the item listener
                    // above can find and dismiss this instance when a row is clicked.
                    alertDialog = new AlertDialog.Builder(AdvancedPrintOptionsActivity.this).setTitle(R.string.option_halftone).setView(lv).create();
                    alertDialog.show();

                } else if (selectedOption.getName().equals(resources.getString(R.string.option_feed_mode))) {

                    // Codes are 1 free, 2 fixed page, 3 end of page and 4 end of page retract; 2
                    // is both the onCreate fallback and the value sent when no feed mode row
                    // exists.
                    final List<String> valueList = new ArrayList<>();
                    valueList.add(resources.getString(R.string.feed_mode_free));
                    valueList.add(resources.getString(R.string.feed_mode_fixed_page));
                    valueList.add(resources.getString(R.string.feed_mode_end_of_page));
                    valueList.add(resources.getString(R.string.feed_mode_end_of_page_retract));

                    final List<Integer> codeList = new ArrayList<>();
                    codeList.add(1);
                    codeList.add(2);
                    codeList.add(3);
                    codeList.add(4);

                    String[] arr = new String[valueList.size()];
                    for (int i = 0; i < valueList.size(); i++) {
                        arr[i] = valueList.get(i);
                    }

                    new AlertDialog.Builder(AdvancedPrintOptionsActivity.this)
                            .setTitle(R.string.option_feed_mode)
                            .setItems(arr, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    optionAdapter.getItem(optionIndexes.get(feedModeSlot)).setValue(valueList.get(which));
                                    optionAdapter.getItem(optionIndexes.get(feedModeSlot)).setCode(codeList.get(which));
                                    optionAdapter.notifyDataSetChanged();
                                    refreshOptions();
                                }
                            })
                            .show();

                } else if (selectedOption.getName().equals(resources.getString(R.string.option_auto_cut))) {

                    // Off is 0 and on is 1. The cut-at-end branch below uses the same pair.
                    final List<String> valueList = new ArrayList<>();
                    valueList.add(resources.getString(R.string.option_off));
                    valueList.add(resources.getString(R.string.option_on));

                    final List<Integer> codeList = new ArrayList<>();
                    codeList.add(0);
                    codeList.add(1);

                    String[] arr = new String[valueList.size()];
                    for (int i = 0; i < valueList.size(); i++) {
                        arr[i] = valueList.get(i);
                    }

                    new AlertDialog.Builder(AdvancedPrintOptionsActivity.this)
                            .setTitle(R.string.option_auto_cut)
                            .setItems(arr, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    optionAdapter.getItem(optionIndexes.get(autoCutSlot)).setValue(valueList.get(which));
                                    optionAdapter.getItem(optionIndexes.get(autoCutSlot)).setCode(codeList.get(which));
                                    optionAdapter.notifyDataSetChanged();
                                    refreshOptions();
                                }
                            })
                            .show();

                } else if (selectedOption.getName().equals(resources.getString(R.string.option_cut_at_end))) {

                    final List<String> valueList = new ArrayList<>();
                    valueList.add(resources.getString(R.string.option_off));
                    valueList.add(resources.getString(R.string.option_on));

                    final List<Integer> codeList = new ArrayList<>();
                    codeList.add(0);
                    codeList.add(1);

                    String[] arr = new String[valueList.size()];
                    for (int i = 0; i < valueList.size(); i++) {
                        arr[i] = valueList.get(i);
                    }

                    new AlertDialog.Builder(AdvancedPrintOptionsActivity.this)
                            .setTitle(R.string.option_cut_at_end)
                            .setItems(arr, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    optionAdapter.getItem(optionIndexes.get(cutAtEndSlot)).setValue(valueList.get(which));
                                    optionAdapter.getItem(optionIndexes.get(cutAtEndSlot)).setCode(codeList.get(which));
                                    optionAdapter.notifyDataSetChanged();
                                    refreshOptions();
                                }
                            })
                            .show();

                } else if (selectedOption.getName().equals(resources.getString(R.string.option_red_range))) {
                    // Opens a bottom sheet dialog with a seek bar, only when no earlier one is
                    // still showing, so repeated taps do not stack dialogs.
                    if (redConcentrationDialog == null || !redConcentrationDialog.isShowing()) {
                        redConcentrationDialog = new Dialog(AdvancedPrintOptionsActivity.this, R.style.ActionSheetDialogStyle);
                        View dialogView;
                        dialogView = View.inflate(AdvancedPrintOptionsActivity.this, R.layout.dialog_option_red_concentration, null);
                        final SeekBar seek_red_value = (SeekBar) dialogView.findViewById(R.id.seekbar_red_value);
                        final TextView tv_red_range_value = (TextView) dialogView.findViewById(R.id.textview_red_concentration);
                        // The seek bar works with an offset of 20: a code of -5 sets progress 15,
                        // and dragging to progress 30 shows 10. The text view, not the seek bar,
                        // holds the value that gets saved.
                        int currentConcentration =  optionAdapter.getItem(optionIndexes.get(redConcentrationSlot)).getCode();
                        tv_red_range_value.setText(String.valueOf(currentConcentration));
                        seek_red_value.setProgress(currentConcentration + 20);

                        seek_red_value.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {//拖动监听在setOnSeekBarChangeListener

                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                // Progress is shifted back by 20 for display, so progress 0 shows
                                // -20 and progress 20 shows 0.
                                tv_red_range_value.setText(String.valueOf(progress - 20));
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {

                            }
                        });
                        redConcentrationDialog.setContentView(dialogView);

                        // Every way the dialog closes, including cancel, ends here, and the number
                        // currently in the text view becomes both the row's label and its code.
                        // parseInt reads back text that this dialog itself wrote.
                        redConcentrationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                optionAdapter.getItem(optionIndexes.get(redConcentrationSlot)).setValue(tv_red_range_value.getText().toString());
                                optionAdapter.getItem(optionIndexes.get(redConcentrationSlot)).setCode(Integer.parseInt(tv_red_range_value.getText().toString()));
                                optionAdapter.notifyDataSetChanged();
                                refreshOptions();
                            }
                        });

                        // The dialog is pinned to the bottom with no decor padding, full width and
                        // as tall as its content; the copied window attributes are applied right
                        // after show().
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        Window dialogWindow = redConcentrationDialog.getWindow();
                        dialogWindow.setGravity(Gravity.BOTTOM);
                        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
                        lp.copyFrom(dialogWindow.getAttributes());
                        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        redConcentrationDialog.show();
                        dialogWindow.setAttributes(lp);
                        // Being cancelable lets the user close the sheet without a button, and
                        // that close still saves the value through the dismiss listener above.
                        redConcentrationDialog.setCancelable(true);
                    }
                }
            }
        };

        // No option defaults change for these media sizes
        if (connector.getDevice().printer != null && !previousMediaSizeID.equals(mediaSize.getId())) {
            if (connector.getDevice().printer.modelType.equals(PRINT_INKJET) && mediaSize.getId().equals(mediaSizeA4.getId())) {
            } else if (connector.getDevice().printer.modelType.equals(PRINT_INKJET) && mediaSize.getId().equals(mediaSizeLetter.getId())) {
            } else if (connector.getDevice().printer.modelType.equals(PRINT_INKJET) && mediaSize.getId().equals(mediaSizeB5.getId())) {
            } else if ((connector.getDevice().printer.modelType.equals(PRINT_LASER)
                    || connector.getDevice().printer.modelType.equals(PRINT_LED))
                    && connector.getDevice().printer.capabilities.colorTypes.containsAll(BrotherDevicePresets.ColorTypes.MONOCHROME_MODELS)
                    && mediaSize.getId().equals(mediaSizeA4.getId())) {
            } else if ((connector.getDevice().printer.modelType.equals(PRINT_LASER)
                    || connector.getDevice().printer.modelType.equals(PRINT_LED))
                    && connector.getDevice().printer.capabilities.colorTypes.containsAll(BrotherDevicePresets.ColorTypes.MONOCHROME_MODELS)
                    && mediaSize.getId().equals(mediaSizeLegal.getId())) {
            } else if ((connector.getDevice().printer.modelType.equals(PRINT_LASER)
                    || connector.getDevice().printer.modelType.equals(PRINT_LED))
                    && connector.getDevice().printer.capabilities.colorTypes.containsAll(BrotherDevicePresets.ColorTypes.MONOCHROME_MODELS)
                    && mediaSize.getId().equals(mediaSizeLetter.getId())) {
            } else if ((connector.getDevice().printer.modelType.equals(PRINT_LASER)
                    || connector.getDevice().printer.modelType.equals(PRINT_LED))
                    && !connector.getDevice().printer.capabilities.colorTypes.containsAll(BrotherDevicePresets.ColorTypes.COLOR_MODELS)
                    && mediaSize.getId().equals(mediaSizeA4.getId())) {
            } else if ((connector.getDevice().printer.modelType.equals(PRINT_LASER)
                    || connector.getDevice().printer.modelType.equals(PRINT_LED))
                    && !connector.getDevice().printer.capabilities.colorTypes.containsAll(BrotherDevicePresets.ColorTypes.COLOR_MODELS)
                    && mediaSize.getId().equals(mediaSizeLegal.getId())) {
            } else if ((connector.getDevice().printer.modelType.equals(PRINT_LASER)
                    || connector.getDevice().printer.modelType.equals(PRINT_LED))
                    && !connector.getDevice().printer.capabilities.colorTypes.containsAll(BrotherDevicePresets.ColorTypes.COLOR_MODELS)
                    && mediaSize.getId().equals(mediaSizeLetter.getId())) {
            }
        }

        // Any other newly selected media size defaults to borderless off
        if (!previousMediaSizeID.equals(mediaSize.getId())) {
            if (mediaSize.getId().equals(photo2LMediaSize.getId())) {
            } else if (mediaSize.getId().equals(photoLMediaSize.getId())) {
            } else if (mediaSize.getId().equals(mediaSizeIndex4x6.getId())) {
            } else if (mediaSize.getId().equals(mediaSizeA4.getId())) {
            } else if (mediaSize.getId().equals(mediaSizeLetter.getId())) {
            } else if (mediaSize.getId().equals(mediaSizeB5.getId())) {
            } else if (mediaSize.getId().equals(mediaSizeHagaki.getId())) {
            } else if (!mediaSize.getId().equals(mediaSizeIndex4x6.getId()) && !mediaSize.getId().equals(photoLMediaSize.getId())
                    && !mediaSize.getId().equals(photo2LMediaSize.getId())) {
                // For example, confirming A4 last time and printing on Legal now sets border to 1
                // even if the saved borderless code was 0, while returning to A4 keeps whatever
                // code was saved.
                border = 1;
            } else {
                border = 0;
            }
        }
        // Rows are added in a fixed order, and each added option's slot takes the next row number
        // from max. For an inkjet printer with quality and layout rows and none of the later
        // connector checks matching, the rows are media type 0, quality 1, layout 2 and borderless
        // 3.
        ArrayList<AdvancedPrintOption> arrayList = new ArrayList<>();
        int max = NO_OPINION;

        if (connector.getDevice().printer != null && connector.getDevice().printer.modelType.equals(PRINT_INKJET)) {
            AdvancedPrintOption option = null;
            // Media type codes map to glossy 0, inkjet paper 1 and plain 2; the code stored in the
            // row is what onClick later saves and sends.
            if (mediaType == 0) {
                String value = resources.getString(R.string.media_type_option_glossy_paper);
                option = new AdvancedPrintOption(resources.getString(R.string.option_media_type), value, 0);
            } else if (mediaType == 1) {
                String value = resources.getString(R.string.media_type_option_ink_jet_paper);
                option = new AdvancedPrintOption(resources.getString(R.string.option_media_type), value, 1);
            } else if (mediaType == 2) {
                String value = resources.getString(R.string.media_type_option_plane_paper);
                option = new AdvancedPrintOption(resources.getString(R.string.option_media_type), value, 2);
            }
            // A stored inkjet-paper code outside a JP locale is rewritten to plain paper and saved
            // through Utility.saveMediaTypePref, since the media type dialog there has no inkjet
            // paper entry.
            if (mediaType == 1 && !resources.getConfiguration().locale.getCountry().equals("JP")){
                Utility.saveMediaTypePref(this, connector.getDevice().modelName, 2);
                String value = resources.getString(R.string.media_type_option_plane_paper);
                option = new AdvancedPrintOption(resources.getString(R.string.option_media_type), value, 2);
            }
            arrayList.add(option);
            mediaTypeSlot = ++max;
        }
        hasQualityOption = true;
        // Quality is hidden only for QL connectors whose model name contains one specific model
        // string; every other connector gets a quality row.
        if (Utility.isQlConnector(connector) && connector.getDevice().modelName.contains("QL-1110NWB")) {
            hasQualityOption = false;
        }
        if (hasQualityOption) {
            AdvancedPrintOption option = null;
            if (quality == 0) {
                String value = resources.getString(R.string.quality_option_standard_quality);
                option = new AdvancedPrintOption(resources.getString(R.string.option_quality), value, 0);
            } else if (quality == 1) {
                String value = resources.getString(R.string.quality_option_high_quality);
                option = new AdvancedPrintOption(resources.getString(R.string.option_quality), value, 1);
            } else if (quality == 2) {
                // A stored best quality is kept only when Utility.isPaperSizeSupported accepts the
                // job's size. Otherwise Utility.getMediaPrintMode decides: 0 gives standard and
                // any other value high, so a result of 2 becomes high (1). The fallback is saved
                // so the next start begins from it.
                if (Utility.isPaperSizeSupported(connector, mediaSize.getId())) {
                    String value = resources.getString(R.string.quality_option_best_quality);
                    option = new AdvancedPrintOption(resources.getString(R.string.option_quality), value, 2);
                } else {
                    int qualityTmp = Utility.getMediaPrintMode(connector, mediaSize.getId());
                    if (qualityTmp == 0) {
                        String value = resources.getString(R.string.quality_option_standard_quality);
                        option = new AdvancedPrintOption(resources.getString(R.string.option_quality), value, 0);
                        quality = 0;
                    } else if (qualityTmp == 1) {
                        String value = resources.getString(R.string.quality_option_high_quality);
                        option = new AdvancedPrintOption(resources.getString(R.string.option_quality), value, 1);
                        quality = 1;
                    } else {
                        String value = resources.getString(R.string.quality_option_high_quality);
                        option = new AdvancedPrintOption(resources.getString(R.string.option_quality), value, 1);
                        quality = 1;
                    }
                    Utility.saveQualityPref(this, connector.getDevice().modelName, quality);
                }
            } else if (quality == 3) {
                String value = resources.getString(R.string.quality_option_eco_quality);
                option = new AdvancedPrintOption(resources.getString(R.string.option_quality), value, 3);
            }
            arrayList.add(option);
            qualitySlot = ++max;
        }
        hasLayoutOption = true;

        // Layout is hidden when Utility reports a QL, TD or RJ connector; in those cases onClick
        // sends one-in-one (0).
        if (Utility.isQlConnector(connector) || Utility.isTdConnector(connector) || Utility.isRjConnector(connector)) {
            hasLayoutOption = false;
        }
        if (hasLayoutOption) {
            AdvancedPrintOption option = null;
            if (layout == 0) {
                String value = resources.getString(R.string.layout_option_one_in_one);
                option = new AdvancedPrintOption(resources.getString(R.string.option_layout), value, 0);
            } else if (layout == 1) {
                String value = resources.getString(R.string.layout_option_two_in_one);
                option = new AdvancedPrintOption(resources.getString(R.string.option_layout), value, 1);
            } else if (layout == 2) {
                String value = resources.getString(R.string.layout_option_four_in_one);
                option = new AdvancedPrintOption(resources.getString(R.string.option_layout), value, 2);
            }
            arrayList.add(option);
            layoutSlot = ++max;
        }

        // The borderless row appears for inkjet printers only; border 1 shows "off" and border 0
        // shows "on", keeping the inverted codes used by its dialog.
        if (connector.getDevice().printer != null && connector.getDevice().printer.modelType.equals(PRINT_INKJET)) {
            AdvancedPrintOption option = null;
            if (border == 1) {
                String value = resources.getString(R.string.borderless_option_borderless_off);
                option = new AdvancedPrintOption(resources.getString(R.string.option_borderless), value, 1);
            } else if (border == 0) {
                String value = resources.getString(R.string.borderless_option_borderless_on);
                option = new AdvancedPrintOption(resources.getString(R.string.option_borderless), value, 0);
            }
            arrayList.add(option);
            borderlessSlot = ++max;
        }

        // The feeding tray row appears only when Utility.isLaserNetworkV3 holds and the printer
        // reports Tray2; the stored code maps to the same labels as in the dialog, 0 auto up to 6
        // for Tray5.
        if (connector.getDevice().printer != null && Utility.isLaserNetworkV3(connector) && hasTray2(connector)) {
            AdvancedPrintOption option = null;
            if (paperFeedingTray == 0) {
                String value = resources.getString(R.string.paper_feeding_tray_option_auto_select);
                option = new AdvancedPrintOption(resources.getString(R.string.option_paper_feeding_tray), value, 0);
            } else if (paperFeedingTray == 1) {

                String value = resources.getString(R.string.paper_feeding_tray_option_mptray);
                option = new AdvancedPrintOption(resources.getString(R.string.option_paper_feeding_tray), value, 1);
            } else if (paperFeedingTray == 2) {
                String value = resources.getString(R.string.paper_feeding_tray_option_tray1);
                option = new AdvancedPrintOption(resources.getString(R.string.option_paper_feeding_tray), value, 2);
            } else if (paperFeedingTray == 3) {
                String value = resources.getString(R.string.paper_feeding_tray_option_tray2);
                option = new AdvancedPrintOption(resources.getString(R.string.option_paper_feeding_tray), value, 3);
            } else if (paperFeedingTray == 4) {
                String value = resources.getString(R.string.paper_feeding_tray_option_tray3);
                option = new AdvancedPrintOption(resources.getString(R.string.option_paper_feeding_tray), value, 4);
            } else if (paperFeedingTray == 5) {
                String value = resources.getString(R.string.paper_feeding_tray_option_tray4);
                option = new AdvancedPrintOption(resources.getString(R.string.option_paper_feeding_tray), value, 5);
            } else if (paperFeedingTray == 6) {
                String value = resources.getString(R.string.paper_feeding_tray_option_tray5);
                option = new AdvancedPrintOption(resources.getString(R.string.option_paper_feeding_tray), value, 6);
            }

            arrayList.add(option);
            paperFeedingTraySlot = ++max;
        }

        // The ejection tray row and the standard output row below depend on the same condition, so
        // they appear together and standardOutputSlot is always the row right after
        // paperEjectionTraySlot.
        if (connector.getDevice().printer != null && Utility.isLaserNetworkV3(connector) && hasExtendedEjectionTray(connector)) {
            AdvancedPrintOption option = null;
            if (paperEjectionTray == 1) {
                String value = resources.getString(R.string.paper_ejection_tray_option_auto_output);
                option = new AdvancedPrintOption(resources.getString(R.string.option_paper_ejection_tray), value, 1);
            } else if (paperEjectionTray == 2) {
                String value = resources.getString(R.string.paper_ejection_tray_option_tray1_output);
                option = new AdvancedPrintOption(resources.getString(R.string.option_paper_ejection_tray), value, 2);
            } else if (paperEjectionTray == 3) {
                String value = resources.getString(R.string.paper_ejection_tray_option_mailbox1_output);
                option = new AdvancedPrintOption(resources.getString(R.string.option_paper_ejection_tray), value, 3);
            } else if (paperEjectionTray == 4) {
                String value = resources.getString(R.string.paper_ejection_tray_option_mailbox2_output);
                option = new AdvancedPrintOption(resources.getString(R.string.option_paper_ejection_tray), value, 4);
            } else if (paperEjectionTray == 5) {
                String value = resources.getString(R.string.paper_ejection_tray_option_mailbox3_output);
                option = new AdvancedPrintOption(resources.getString(R.string.option_paper_ejection_tray), value, 5);
            } else if (paperEjectionTray == 6) {
                String value = resources.getString(R.string.paper_ejection_tray_option_mailbox4_output);
                option = new AdvancedPrintOption(resources.getString(R.string.option_paper_ejection_tray), value, 6);
            } else if (paperEjectionTray == 7) {
                String value = resources.getString(R.string.paper_ejection_tray_option_mailbox5_output);
                option = new AdvancedPrintOption(resources.getString(R.string.option_paper_ejection_tray), value, 7);
            } else if (paperEjectionTray == 8) {
                String value = resources.getString(R.string.paper_ejection_tray_option_mx_stacker);
                option = new AdvancedPrintOption(resources.getString(R.string.option_paper_ejection_tray), value, 8);
            } else if (paperEjectionTray == 9) {
                String value = resources.getString(R.string.paper_ejection_tray_option_mx_sorter);
                option = new AdvancedPrintOption(resources.getString(R.string.option_paper_ejection_tray), value, 9);
            }

            arrayList.add(option);
            paperEjectionTraySlot = ++max;
        }
        if (connector.getDevice().printer != null && Utility.isLaserNetworkV3(connector) && hasExtendedEjectionTray(connector)) {
            AdvancedPrintOption option = null;
            if (standardOutPutTray == 0) {
                String value = resources.getString(R.string.standard_output_tray_when_full_option_off);
                option = new AdvancedPrintOption(resources.getString(R.string.option_standard_output_tray_when_full), value, 0);
            } else if (standardOutPutTray == 1) {
                String value = resources.getString(R.string.standard_output_tray_when_full_option_on);
                option = new AdvancedPrintOption(resources.getString(R.string.option_standard_output_tray_when_full), value, 1);
            }
            arrayList.add(option);
            standardOutputSlot = ++max;
        }

        // Halftone is shown for connectors that Utility reports as PJ, RJ, QL, MW or TD, with 1
        // threshold, 2 pattern dither and 3 error diffusion.
        if (Utility.isPjRjQlConnector(connector) || Utility.isMwConnector(connector) || Utility.isTdConnector(connector)) {
            AdvancedPrintOption option = null;
            if (halftone == 1) {
                String value = resources.getString(R.string.halftone_threshold);
                option = new AdvancedPrintOption(resources.getString(R.string.option_halftone), value, 1);
            } else if (halftone == 2) {
                String value = resources.getString(R.string.halftone_pattern_dither);
                option = new AdvancedPrintOption(resources.getString(R.string.option_halftone), value, 2);
            } else if (halftone == 3) {
                String value = resources.getString(R.string.halftone_error_diffusion);
                option = new AdvancedPrintOption(resources.getString(R.string.option_halftone), value, 3);
            }
            arrayList.add(option);
            halftoneSlot = ++max;
        }

        // The feed mode row keeps the stored number itself as its code, so the label and code stay
        // in step for values 1 to 4.
        if (Utility.isPjConnector(connector)) {
            AdvancedPrintOption option = null;
            if (feedMode == 1) {
                String value = resources.getString(R.string.feed_mode_free);
                option = new AdvancedPrintOption(resources.getString(R.string.option_feed_mode), value, feedMode);
            } else if (feedMode == 2) {
                String value = resources.getString(R.string.feed_mode_fixed_page);
                option = new AdvancedPrintOption(resources.getString(R.string.option_feed_mode), value, feedMode);
            } else if (feedMode == 3) {
                String value = resources.getString(R.string.feed_mode_end_of_page);
                option = new AdvancedPrintOption(resources.getString(R.string.option_feed_mode), value, feedMode);
            } else if (feedMode == 4) {
                String value = resources.getString(R.string.feed_mode_end_of_page_retract);
                option = new AdvancedPrintOption(resources.getString(R.string.option_feed_mode), value, feedMode);
            }
            arrayList.add(option);
            feedModeSlot = ++max;
        }

        // QL connectors always get auto cut and cut at end rows. Any nonzero stored code is shown
        // as "on" while the row keeps that stored number as its code.
        if (Utility.isQlConnector(connector)) {
            AdvancedPrintOption option = null;
            if (autoCut == 0) {
                String value = resources.getString(R.string.option_off);
                option = new AdvancedPrintOption(resources.getString(R.string.option_auto_cut), value, autoCut);
            } else {
                String value = resources.getString(R.string.option_on);
                option = new AdvancedPrintOption(resources.getString(R.string.option_auto_cut), value, autoCut);
            }
            arrayList.add(option);
            autoCutSlot = ++max;

            if (cutAtEnd == 0) {
                String value = resources.getString(R.string.option_off);
                option = new AdvancedPrintOption(resources.getString(R.string.option_cut_at_end), value, cutAtEnd);
            } else {
                String value = resources.getString(R.string.option_on);
                option = new AdvancedPrintOption(resources.getString(R.string.option_cut_at_end), value, cutAtEnd);
            }
            arrayList.add(option);
            cutAtEndSlot = ++max;

            // The red concentration row exists only on QL connectors printing on the
            // MEDIA_SIZE_62MM_BY_1M_RD size; its label is the stored number as text and its code
            // the number itself.
            if (mediaSize.getId().equals("MEDIA_SIZE_62MM_BY_1M_RD")){
                arrayList.add(new AdvancedPrintOption(resources.getString(R.string.option_red_range), String.valueOf(redConcentration),redConcentration));
                redConcentrationSlot = ++max;
            }
        }

        // The second pass repeats the first pass's conditions in the same order with a fresh
        // counter, so each added option's slot maps to the row where it was added, and each added
        // row starts enabled before refreshOptions applies its rules.
        optionAdapter = new AdvancedPrintOptionAdapter(this, arrayList);
        optionIndexes = new SparseIntArray();
        // Reset so the mapping counter hands out rows from 0 again, exactly as the first pass did.
        max = -1;

        if (connector.getDevice().printer != null && connector.getDevice().printer.modelType.equals(PRINT_INKJET)) {
            optionIndexes.put(mediaTypeSlot, ++max);
            optionAdapter.getItem(
                    optionIndexes.get(mediaTypeSlot)).setEnabled(true);
        }
        if (hasQualityOption) {
            optionIndexes.put(qualitySlot, ++max);
            optionAdapter.getItem(optionIndexes.get(qualitySlot)).setEnabled(true);
        }
        if (hasLayoutOption) {
            optionIndexes.put(layoutSlot, ++max);
            optionAdapter.getItem(optionIndexes.get(layoutSlot)).setEnabled(true);
        }
        if (connector.getDevice().printer != null && connector.getDevice().printer.modelType.equals(PRINT_INKJET)) {
            optionIndexes.put(borderlessSlot, ++max);
            optionAdapter.getItem(optionIndexes.get(borderlessSlot)).setEnabled(true);
        }
        if (Utility.isLaserNetworkV3(connector) && hasTray2(connector)) {/*if there is only tray1 on a laser printer, no option*/
            optionIndexes.put(paperFeedingTraySlot, ++max);
            optionAdapter.getItem(optionIndexes.get(paperFeedingTraySlot)).setEnabled(true);
        }
        if (Utility.isLaserNetworkV3(connector) && hasExtendedEjectionTray(connector)) {
            optionIndexes.put(paperEjectionTraySlot, ++max);
            optionAdapter.getItem(optionIndexes.get(paperEjectionTraySlot)).setEnabled(true);
        }
        if (Utility.isLaserNetworkV3(connector) && hasExtendedEjectionTray(connector)) { /*if there is only tray1 on a laser printer, no option*/
            optionIndexes.put(standardOutputSlot, ++max);
            optionAdapter.getItem(optionIndexes.get(standardOutputSlot)).setEnabled(true);
        }

        if (Utility.isPjRjQlConnector(connector) || Utility.isMwConnector(connector) || Utility.isTdConnector(connector)) {
            optionIndexes.put(halftoneSlot, ++max);
            optionAdapter.getItem(optionIndexes.get(halftoneSlot)).setEnabled(true);
        }
        if (Utility.isPjConnector(connector)) {
            optionIndexes.put(feedModeSlot, ++max);
            optionAdapter.getItem(optionIndexes.get(feedModeSlot)).setEnabled(true);
        }
        if (Utility.isQlConnector(connector)) {
            optionIndexes.put(autoCutSlot, ++max);
            optionAdapter.getItem(optionIndexes.get(autoCutSlot)).setEnabled(true);
            optionIndexes.put(cutAtEndSlot, ++max);
            optionAdapter.getItem(optionIndexes.get(cutAtEndSlot)).setEnabled(true);
            if (mediaSize.getId().equals("MEDIA_SIZE_62MM_BY_1M_RD")) {
                optionIndexes.put(redConcentrationSlot, ++max);
                optionAdapter.getItem(optionIndexes.get(redConcentrationSlot)).setEnabled(true);
            }
        }

        // Each button gets half the display width less normal_padding: on a 1080 px wide display
        // with a 16 px padding both become 524 px.
        Display dis = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        dis.getSize(size);

        cancelButton.setWidth(size.x / 2 - getResources().getDimensionPixelSize(R.dimen.normal_padding));
        okButton.setWidth(size.x / 2 - getResources().getDimensionPixelSize(R.dimen.normal_padding));

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // The adapter is attached last, with every row enabled; refreshOptions in onResume then
        // applies the locking rules before the user can interact.
        if(listView != null) {
            listView.setAdapter(optionAdapter);
            listView.setOnItemClickListener(listener);
        }
    }

    /**
     * OK saves every option code to the model's preferences, derives a print resolution, rebuilds
     * the job from the stored attributes plus advanced options and returns it with RESULT_OK.
     * Cancel finishes without setting a result, which the platform reports to the caller as
     * RESULT_CANCELED.
     */
    @Override
    public void onClick(View view) {
        SharedPreferences.Editor preferenceEditor;
        if (view == okButton) {
            preferenceEditor = getSharedPreferences(connector.getDevice().modelName, MODE_PRIVATE).edit();

            // Saving the current size lets the next onCreate tell whether the size has changed and
            // the border default needs recomputing.
            preferenceEditor.putString(KEY_PREVIOUS_MEDIA_SIZE, mediaSize.getId());

            // When a printer is present but is not inkjet, plain paper (2) is saved; with no
            // printer object nothing is written for media type and the earlier saved value stays.
            if (connector.getDevice().printer != null) {
                if (connector.getDevice().printer.modelType.equals(PRINT_INKJET)) {
                    preferenceEditor.putInt(KEY_MEDIA_TYPE, optionAdapter.getItem(optionIndexes.get(mediaTypeSlot)).getCode());
                }else {
                    preferenceEditor.putInt(KEY_MEDIA_TYPE, 2);
                }
            }

            // Without a quality row the saved code follows the size rule when a printer is present
            // (standard for photo sizes and Hagaki, high otherwise) and is standard (0) when no
            // printer object exists.
            if (connector.getDevice().printer != null) {
                if (hasQualityOption) {
                    preferenceEditor.putInt(KEY_QUALITY, optionAdapter.getItem(optionIndexes.get(qualitySlot)).getCode());
                } else {
                    if (mediaSize.getId().equals(mediaSizeIndex4x6.getId()) || mediaSize.getId().equals(photoLMediaSize.getId())
                            || mediaSize.getId().equals(photo2LMediaSize.getId()) || mediaSize.getId().equals(mediaSizeHagaki.getId())) {
                        preferenceEditor.putInt(KEY_QUALITY, 0);
                    } else {
                        preferenceEditor.putInt(KEY_QUALITY, 1);
                    }
                }
            } else {
                if (hasQualityOption) {
                    preferenceEditor.putInt(KEY_QUALITY, optionAdapter.getItem(optionIndexes.get(qualitySlot)).getCode());
                } else {
                    preferenceEditor.putInt(KEY_QUALITY, 0);
                }
            }

            // Without a layout row one-in-one (0) is saved, so a later connector that has the row
            // starts from one-in-one.
            if (hasLayoutOption) {
                preferenceEditor.putInt(KEY_LAYOUT, optionAdapter.getItem(optionIndexes.get(layoutSlot)).getCode());
            } else {
                preferenceEditor.putInt(KEY_LAYOUT, 0);
            }

            Printer printer = connector.getDevice().printer;
            // Only inkjet printers save the borderless row's code; every other case saves 1,
            // borderless off.
            if (connector.getDevice().printer != null) {
                if (connector.getDevice().printer.modelType.equals(PRINT_INKJET)) {
                    preferenceEditor.putInt(KEY_BORDERLESS, optionAdapter.getItem(optionIndexes.get(borderlessSlot)).getCode());
                }else {
                    preferenceEditor.putInt(KEY_BORDERLESS, 1);
                }
            } else {
                if (Utility.isPjRjQlConnector(connector)){
                    preferenceEditor.putInt(KEY_BORDERLESS, 1);
                }else {
                    preferenceEditor.putInt(KEY_BORDERLESS, 1);
                }
            }

            // Without a feeding tray row, auto select (0) is saved.
            if (Utility.isLaserNetworkV3(connector) && hasTray2(connector)) { /*if there is only tray1 on a laser printer, no option*/
                preferenceEditor.putInt(KEY_PAPER_FEEDING_TRAY, optionAdapter.getItem(optionIndexes.get(paperFeedingTraySlot)).getCode());
            } else {
                preferenceEditor.putInt(KEY_PAPER_FEEDING_TRAY, 0);
            }

            // The ejection and standard output codes are saved together because their rows always
            // exist together; the fallbacks are auto output (1) and off (0).
            if (Utility.isLaserNetworkV3(connector) && hasExtendedEjectionTray(connector)) {
                preferenceEditor.putInt(KEY_PAPER_EJECTION_TRAY, optionAdapter.getItem(optionIndexes.get(paperEjectionTraySlot)).getCode());
                preferenceEditor.putInt(KEY_STANDARD_OUTPUT_TRAY_WHEN_FULL, optionAdapter.getItem(optionIndexes.get(standardOutputSlot)).getCode());
            } else {
                preferenceEditor.putInt(KEY_PAPER_EJECTION_TRAY, 1);
                preferenceEditor.putInt(KEY_STANDARD_OUTPUT_TRAY_WHEN_FULL, 0);
            }
            // Halftone falls back to error diffusion (3) and feed mode below to fixed page (2)
            // when their rows are absent.
            if (Utility.isPjRjQlConnector(connector) || Utility.isMwConnector(connector) || Utility.isTdConnector(connector)) {
                preferenceEditor.putInt(KEY_HALFTONE, optionAdapter.getItem(optionIndexes.get(halftoneSlot)).getCode());
            } else {
                preferenceEditor.putInt(KEY_HALFTONE, 3);
            }
            if (Utility.isPjConnector(connector)) {
                preferenceEditor.putInt(KEY_FEED_MODE, optionAdapter.getItem(optionIndexes.get(feedModeSlot)).getCode());
            } else {
                preferenceEditor.putInt(KEY_FEED_MODE, 2);
            }
            // Without QL rows, auto cut and cut at end are both saved as on (1).
            if (Utility.isQlConnector(connector)) {
                preferenceEditor.putInt(KEY_AUTO_CUT, optionAdapter.getItem(optionIndexes.get(autoCutSlot)).getCode());
                preferenceEditor.putInt(KEY_CUT_AT_END, optionAdapter.getItem(optionIndexes.get(cutAtEndSlot)).getCode());
            } else {
                preferenceEditor.putInt(KEY_AUTO_CUT, 1);
                preferenceEditor.putInt(KEY_CUT_AT_END, 1);
            }
            // The red concentration code is saved only for a QL connector on that one media size;
            // any other job saves 0.
            if (Utility.isQlConnector(connector) && mediaSize.getId().equals("MEDIA_SIZE_62MM_BY_1M_RD")) {
                preferenceEditor.putInt(KEY_RED_CONCENTRATION, optionAdapter.getItem(optionIndexes.get(redConcentrationSlot)).getCode());
            } else {
                preferenceEditor.putInt(KEY_RED_CONCENTRATION, 0);
            }
            // Marks the saved codes as chosen on this screen; the same flag is put into the job
            // further down.
            preferenceEditor.putInt(KEY_OPTIONS_ON, 1);
            // apply() updates the in-memory preferences at once and writes them to disk in the
            // background, so a later onCreate reads these values.
            preferenceEditor.apply();

            // res stays null when no branch below picks a value, and that null is passed to
            // setResolution as it is.
            PrintAttributes.Resolution res = null;

            if (connector.getDevice().printer != null) {
                // When the printer reports resolutions, only the six listed PDLs (the two
                // common-PDL page flip variants and the four Jpeg ones) get a fixed value: best
                // quality (2) or a photo size or Hagaki gives 600, anything else 300; other PDLs
                // leave res null.
                if (connector.getDevice().printer.capabilities.outputResolutions != null && connector.getDevice().printer.capabilities.outputResolutions.size() != 0) {
                    if (connector.getDevice().printer.printerPDL.equals(PrinterPDL.BrotherCommonPDL_AutoPageFlip) ||
                            connector.getDevice().printer.printerPDL.equals(PrinterPDL.BrotherCommonPDL_ManualPageFlip) ||
                            connector.getDevice().printer.printerPDL.equals(PrinterPDL.Jpeg_BH9) ||
                            connector.getDevice().printer.printerPDL.equals(PrinterPDL.Jpeg_BHmini11) ||
                            connector.getDevice().printer.printerPDL.equals(PrinterPDL.Jpeg_BH11) ||
                            connector.getDevice().printer.printerPDL.equals(PrinterPDL.Jpeg_BHS13)) {
                        // For example, one of those PDLs with standard quality on A4 gets 300 x
                        // 300, while the same setting on Hagaki gets 600 x 600.
                        if (optionAdapter.getItem(optionIndexes.get(qualitySlot)).getCode() == 2) {
                            res = new PrintAttributes.Resolution("600 x 600", "600 x 600", 600, 600);
                        } else if (mediaSize.getId().equals(mediaSizeIndex4x6.getId()) || mediaSize.getId().equals(photoLMediaSize.getId()) || mediaSize.getId().equals(photo2LMediaSize.getId())
                                || mediaSize.getId().equals(mediaSizeHagaki.getId())) {
                            res = new PrintAttributes.Resolution("600 x 600", "600 x 600", 600, 600);
                        } else {
                            res = new PrintAttributes.Resolution("300 x 300", "300 x 300", 300, 300);
                        }
                    } else {
                        res = null;
                    }
                }else {
                    // With no reported resolutions the result depends on the PDL and the quality
                    // code. Without a quality row it is 300 x 300 for every PDL.
                    if (!hasQualityOption) {
                        res = new PrintAttributes.Resolution("300 x 300", "300 x 300", 300, 300);
                    } else {
                        // PCL monochrome maps standard (0) to 300 and high (1) to 600; best and
                        // eco leave res null.
                        if (connector.getDevice().printer.printerPDL.equals(PrinterPDL.PCL_BrotherMonochrome)) {
                            if (optionAdapter.getItem(optionIndexes.get(qualitySlot)).getCode() == 0) {
                                res = new PrintAttributes.Resolution("300 x 300", "300 x 300", 300, 300);
                            } else if (optionAdapter.getItem(optionIndexes.get(qualitySlot)).getCode() == 1) {
                                res = new PrintAttributes.Resolution("600 x 600", "600 x 600", 600, 600);
                            } else {
                                res = null;
                            }
                        } else if (connector.getDevice().printer.printerPDL.equals(PrinterPDL.PostScript)) {
                            // PostScript maps standard, high and best to 150, 300 and 600; eco (3)
                            // leaves res null.
                            if (optionAdapter.getItem(optionIndexes.get(qualitySlot)).getCode() == 0) {
                                res = new PrintAttributes.Resolution("150 x 150", "150 x 150", 150, 150);
                            } else if (optionAdapter.getItem(optionIndexes.get(qualitySlot)).getCode() == 1) {
                                res = new PrintAttributes.Resolution("300 x 300", "300 x 300", 300, 300);
                            } else if (optionAdapter.getItem(optionIndexes.get(qualitySlot)).getCode() == 2) {
                                res = new PrintAttributes.Resolution("600 x 600", "600 x 600", 600, 600);
                            } else {
                                res = null;
                            }
                        } else if (connector.getDevice().printer.printerPDL.equals(PrinterPDL.BrotherCommonPDL_AutoPageFlip) ||
                                connector.getDevice().printer.printerPDL.equals(PrinterPDL.BrotherCommonPDL_ManualPageFlip) ||
                                connector.getDevice().printer.printerPDL.equals(PrinterPDL.Jpeg_BH9) ||
                                connector.getDevice().printer.printerPDL.equals(PrinterPDL.Jpeg_BHmini11) ||
                                connector.getDevice().printer.printerPDL.equals(PrinterPDL.Jpeg_BH11) ||
                                connector.getDevice().printer.printerPDL.equals(PrinterPDL.Jpeg_BHS13)) {
                            // The common and Jpeg PDLs raise standard and high one step for photo
                            // sizes and Hagaki: standard gives 150 on A4 but 300 on Hagaki, high
                            // gives 300 on A4 but 600 on Hagaki, and best is always 600.
                            if (optionAdapter.getItem(optionIndexes.get(qualitySlot)).getCode() == 0) {
                                if (mediaSize.getId().equals(mediaSizeIndex4x6.getId()) || mediaSize.getId().equals(photoLMediaSize.getId()) || mediaSize.getId().equals(photo2LMediaSize.getId())
                                        || mediaSize.getId().equals(mediaSizeHagaki.getId())) {
                                    res = new PrintAttributes.Resolution("300 x 300", "300 x 300", 300, 300);
                                } else {
                                    res = new PrintAttributes.Resolution("150 x 150", "150 x 150", 150, 150);
                                }
                            } else if (optionAdapter.getItem(optionIndexes.get(qualitySlot)).getCode() == 1) {
                                if (mediaSize.getId().equals(mediaSizeIndex4x6.getId()) || mediaSize.getId().equals(photoLMediaSize.getId()) || mediaSize.getId().equals(photo2LMediaSize.getId())
                                        || mediaSize.getId().equals(mediaSizeHagaki.getId())) {
                                    res = new PrintAttributes.Resolution("600 x 600", "600 x 600", 600, 600);
                                } else {
                                    res = new PrintAttributes.Resolution("300 x 300", "300 x 300", 300, 300);
                                }
                            } else if (optionAdapter.getItem(optionIndexes.get(qualitySlot)).getCode() == 2) {
                                    res = new PrintAttributes.Resolution("600 x 600", "600 x 600", 600, 600);
                            } else {
                                res = null;
                            }
                        } else {
                            res = null;
                        }
                    }
                }
            }else {
                // With no printer object the quality code alone decides: 0 gives 150, 1 gives 300,
                // 2 gives 600, and eco or any other code leaves res null.
                if (!hasQualityOption) {
                    res = new PrintAttributes.Resolution("300 x 300", "300 x 300", 300, 300);
                } else {
                    if (optionAdapter.getItem(optionIndexes.get(qualitySlot)).getCode() == 0) {
                        res = new PrintAttributes.Resolution("150 x 150", "150 x 150", 150, 150);
                    } else if (optionAdapter.getItem(optionIndexes.get(qualitySlot)).getCode() == 1) {
                        res = new PrintAttributes.Resolution("300 x 300", "300 x 300", 300, 300);
                    } else if (optionAdapter.getItem(optionIndexes.get(qualitySlot)).getCode() == 2) {
                        res = new PrintAttributes.Resolution("600 x 600", "600 x 600", 600, 600);
                    } else {
                        res = null;
                    }
                }
            }

            // Colour mode, media size and duplex mode come from the job as read in onResume; only
            // the resolution is chosen on this screen.
            PrintAttributes.Builder builder = new PrintAttributes.Builder();
            builder.setColorMode(colorMode);
            builder.setMediaSize(mediaSize);
            builder.setResolution(res);
            builder.setDuplexMode(duplexMode);

            PrintAttributes attributes = builder.build();

            // Starting from the incoming job keeps its remaining fields; copies and pages are
            // written back from the values read in onResume.
            PrintJobInfo.Builder builderPJI = new PrintJobInfo.Builder(printJobInfo);
            builderPJI.setAttributes(attributes);
            builderPJI.setCopies(copies);
            builderPJI.setPages(pages);

            builderPJI.putAdvancedOption(KEY_OPTIONS_ON, 1);

            // The media type sent follows the same rule as the saved one: the row's code for
            // inkjet, plain (2) for other printers, and nothing when no printer object exists.
            if (connector.getDevice().printer != null) {
                if (connector.getDevice().printer.modelType.equals(PRINT_INKJET)) {
                    builderPJI.putAdvancedOption(KEY_MEDIA_TYPE, optionAdapter.getItem(optionIndexes.get(mediaTypeSlot)).getCode());
                } else {
                    builderPJI.putAdvancedOption(KEY_MEDIA_TYPE, 2);
                }
            }
            // Without a quality row the job gets standard (0) for photo sizes and Hagaki and high
            // (1) otherwise; this rule does not check whether a printer object exists, unlike the
            // saved preference above.
            if (hasQualityOption) {
                builderPJI.putAdvancedOption(KEY_QUALITY, optionAdapter.getItem(
                        optionIndexes.get(qualitySlot)).getCode());
            } else {
                if (mediaSize.getId().equals(mediaSizeIndex4x6.getId()) || mediaSize.getId().equals(photoLMediaSize.getId())
                        || mediaSize.getId().equals(photo2LMediaSize.getId()) || mediaSize.getId().equals(mediaSizeHagaki.getId())) {
                    builderPJI.putAdvancedOption(KEY_QUALITY, 0);
                } else {
                    builderPJI.putAdvancedOption(KEY_QUALITY, 1);
                }
            }
            // From here on every advanced option is sent with the same fallbacks that were saved
            // to preferences above, so the job and the next start of this screen agree.
            if (hasLayoutOption) {
                builderPJI.putAdvancedOption(KEY_LAYOUT, optionAdapter.getItem(optionIndexes.get(layoutSlot)).getCode());
            } else {
                builderPJI.putAdvancedOption(KEY_LAYOUT, 0);
            }
            Printer jobPrinter = connector.getDevice().printer;
            if (connector.getDevice().printer != null) {
                if (connector.getDevice().printer.modelType.equals(PRINT_INKJET)) {
                    builderPJI.putAdvancedOption(KEY_BORDERLESS, optionAdapter.getItem(optionIndexes.get(borderlessSlot)).getCode());
                } else {
                    builderPJI.putAdvancedOption(KEY_BORDERLESS, 1);
                }
            } else {
                if (Utility.isPjRjQlConnector(connector)){
                    builderPJI.putAdvancedOption(KEY_BORDERLESS, 1);
                }else {
                    builderPJI.putAdvancedOption(KEY_BORDERLESS, 1);
                }
            }
            // The feeding tray code comes from its row only when that row exists, otherwise auto
            // select (0) is sent.
            if (Utility.isLaserNetworkV3(connector) && hasTray2(connector)) { /*if there is only tray1 on a laser printer, no option*/
                builderPJI.putAdvancedOption(KEY_PAPER_FEEDING_TRAY, optionAdapter.getItem(
                        optionIndexes.get(paperFeedingTraySlot)).getCode());
            } else {
                builderPJI.putAdvancedOption(KEY_PAPER_FEEDING_TRAY, 0);
            }

            // Ejection tray and standard output are read from their rows under the same condition
            // that created both rows.
            if (Utility.isLaserNetworkV3(connector) && hasExtendedEjectionTray(connector)) {
                builderPJI.putAdvancedOption(KEY_PAPER_EJECTION_TRAY, optionAdapter.getItem(
                        optionIndexes.get(paperEjectionTraySlot)).getCode());
            } else {
                builderPJI.putAdvancedOption(KEY_PAPER_EJECTION_TRAY, 1);
            }
            if (Utility.isLaserNetworkV3(connector) && hasExtendedEjectionTray(connector)) {
                builderPJI.putAdvancedOption(KEY_STANDARD_OUTPUT_TRAY_WHEN_FULL, optionAdapter.getItem(
                        optionIndexes.get(standardOutputSlot)).getCode());
            } else {
                builderPJI.putAdvancedOption(KEY_STANDARD_OUTPUT_TRAY_WHEN_FULL, 0);
            }
            // Halftone, feed mode, cutting and red concentration follow the same conditions as
            // when their rows were added in onCreate.
            if (Utility.isPjRjQlConnector(connector) || Utility.isMwConnector(connector) || Utility.isTdConnector(connector)) {
                builderPJI.putAdvancedOption(KEY_HALFTONE, optionAdapter.getItem(optionIndexes.get(halftoneSlot)).getCode());
            } else {
                builderPJI.putAdvancedOption(KEY_HALFTONE, 3);
            }
            if (Utility.isPjConnector(connector)) {
                builderPJI.putAdvancedOption(KEY_FEED_MODE, optionAdapter.getItem(optionIndexes.get(feedModeSlot)).getCode());
            } else {
                builderPJI.putAdvancedOption(KEY_FEED_MODE, 2);
            }
            if (Utility.isQlConnector(connector)) {
                builderPJI.putAdvancedOption(KEY_AUTO_CUT, optionAdapter.getItem(optionIndexes.get(autoCutSlot)).getCode());
                builderPJI.putAdvancedOption(KEY_CUT_AT_END, optionAdapter.getItem(optionIndexes.get(cutAtEndSlot)).getCode());
            } else {
                builderPJI.putAdvancedOption(KEY_AUTO_CUT, 1);
                builderPJI.putAdvancedOption(KEY_CUT_AT_END, 1);
            }
            if (Utility.isQlConnector(connector) && mediaSize.getId().equals("MEDIA_SIZE_62MM_BY_1M_RD")) {
                builderPJI.putAdvancedOption(KEY_RED_CONCENTRATION, optionAdapter.getItem(optionIndexes.get(redConcentrationSlot)).getCode());
            }else {
                builderPJI.putAdvancedOption(KEY_RED_CONCENTRATION, 0);
            }
            // The built job is returned under the same extra key the activity was started with;
            // this local hides the field of the same name.
            PrintJobInfo printJobInfo = builderPJI.build();

            Intent returnIntent = new Intent();
            returnIntent.putExtra("android.intent.extra.print.PRINT_JOB_INFO", printJobInfo);
            setResult(RESULT_OK, returnIntent);
            // Finishing here sends the RESULT_OK intent back to the caller.
            finish();
        } else if (view == cancelButton) {
            // Cancel finishes without saving, so neither preferences nor the job change.
            finish();
        }
    }

    /**
     * Indicate that the printer reported the model to have tray2.
     *
     * @param connector {@link IConnector}
     * @return true that printer has tray 2, otherwise false.
     */
    public final boolean hasTray2(final IConnector connector) {
        // Compares each reported tray's toString() with "Tray2", so a printer listing only MPTray
        // and Tray1 gets no feeding tray row; an empty list gives false.
        boolean paperFeedingTray2Available = false;
        for (int i = 0; i < connector.getDevice().printer.capabilities.paperFeedingTrays.size(); ++i) {
            if (connector.getDevice().printer.capabilities.paperFeedingTrays.get(i).toString().equals("Tray2")) {
                paperFeedingTray2Available = true;
                break;
            }
        }
        return paperFeedingTray2Available;
    }
    /**
     * Returns true as soon as any reported output is something other than Unknown, Auto_Output,
     * Tray1_Output or SFL, such as a mailbox, stacker or sorter. A list holding only Tray1_Output
     * and Auto_Output returns false, and the ejection and standard output rows then stay hidden.
     */
    public final boolean hasExtendedEjectionTray(IConnector connector) {
        boolean paperFeedingTray2Available = false;
        for (int i = 0; i < connector.getDevice().printer.capabilities.paperEjectionTray.size(); ++i) {
            if (!connector.getDevice().printer.capabilities.paperEjectionTray.get(i).equals(PaperEjectionTray.Unknown)
                    && !connector.getDevice().printer.capabilities.paperEjectionTray.get(i).equals(PaperEjectionTray.Auto_Output)
                    && !connector.getDevice().printer.capabilities.paperEjectionTray.get(i).equals(PaperEjectionTray.Tray1_Output)
                    && !connector.getDevice().printer.capabilities.paperEjectionTray.get(i).equals(PaperEjectionTray.SFL)) {
                paperFeedingTray2Available = true;
                break;
            }
        }
        return paperFeedingTray2Available;
    }
    /**
     * Maps the media type code to a PrintMediaType (0 Photographic, 1 InkjetPaper, 2 Plain, any
     * other code returns false at once), then reports whether that media type's
     * quality-to-resolution map has an Eco entry. A null anywhere along the connector, device,
     * printer, capabilities or resolution table gives false.
     */
    public final boolean supportsEcoQuality(IConnector connector, int mode) {
        com.obvovan.sdk.common.device.printer.PrintMediaType printMediaType;
        if (mode == 0){
            printMediaType = com.obvovan.sdk.common.device.printer.PrintMediaType.Photographic;
        } else if (mode == 1) {
            printMediaType = com.obvovan.sdk.common.device.printer.PrintMediaType.InkjetPaper;
        } else if (mode == 2) {
            printMediaType = com.obvovan.sdk.common.device.printer.PrintMediaType.Plain;
        } else {
            return false;
        }

        if (connector != null && connector.getDevice() != null && connector.getDevice().printer != null
                && connector.getDevice().printer.capabilities != null && connector.getDevice().printer.capabilities.outputResolutions != null) {
            Map<PrintQuality, Resolution> printQualityMap = connector.getDevice().printer.capabilities.outputResolutions.get(printMediaType);
            if (printQualityMap != null && printQualityMap.containsKey(PrintQuality.Eco)) {
                return true;
            }else {
                return false;
            }
        }
        return false;
    }
    /**
     * Connectors that Utility reports as neither JPEG nor PS always offer standard quality. For
     * the others, a missing or empty resolution table also offers it; otherwise standard is
     * offered only when the table for the media type has more than one quality entry. Only inkjet
     * printers use the media type code here; other models are looked up as Plain.
     */
    public final boolean supportsStandardQuality(IConnector connector, int mode) {
        if (!Utility.isJpegPrinter(this.connector) && !Utility.isPs(connector)) {
            return true;
        }else {
            if (connector != null && connector.getDevice() != null && connector.getDevice().printer != null
                    && connector.getDevice().printer.capabilities != null && connector.getDevice().printer.capabilities.outputResolutions != null
                    && connector.getDevice().printer.capabilities.outputResolutions.size() != 0) {
                com.obvovan.sdk.common.device.printer.PrintMediaType printMediaType = com.obvovan.sdk.common.device.printer.PrintMediaType.Plain;
                if (connector.getDevice().printer.modelType == PrinterModelType.PRINT_INKJET) {
                    if (mode == 0) {
                        printMediaType = com.obvovan.sdk.common.device.printer.PrintMediaType.Photographic;
                    } else if (mode == 1) {
                        printMediaType = com.obvovan.sdk.common.device.printer.PrintMediaType.InkjetPaper;
                    }
                }
                // For example, a Plain table holding only High has size 1 and gives false, while
                // one holding Standard and High gives true.
                if (connector.getDevice().printer.capabilities.outputResolutions.get(printMediaType) != null && connector.getDevice().printer.capabilities.outputResolutions.get(printMediaType).size() > 1) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }
    }
    /**
     * Runs after every pick and on each resume. It first re-enables each row that exists, then
     * applies the cross-option rules in order, each of which may overwrite a row's value and code
     * and disable it, and finally redraws. Later rules see the results of earlier ones, so their
     * order decides which option wins a conflict.
     */
    public final void refreshOptions() {
        if (connector.getDevice().printer != null){
            if (connector.getDevice().printer.modelType.equals(PRINT_INKJET)){
                optionAdapter.getItem(optionIndexes.get(mediaTypeSlot)).setEnabled(true);
            }
            // Borderless is re-enabled here only when the printer reports a borderless margin;
            // otherwise the row keeps its current enabled state.
            if (connector.getDevice().printer.modelType.equals(PRINT_INKJET)
                    && connector.getDevice().printer.capabilities.margins.contains(PrintMargin.Borderless)) {
                optionAdapter.getItem(optionIndexes.get(borderlessSlot)).setEnabled(true);
            }
        }
        if (connector.getDevice().printer != null && hasQualityOption){
            optionAdapter.getItem(optionIndexes.get(qualitySlot)).setEnabled(true);
        }
        if (hasLayoutOption) {
            optionAdapter.getItem(optionIndexes.get(layoutSlot)).setEnabled(true);

        }
        if(Utility.isLaserNetworkV3(connector) && hasTray2(connector)){
            optionAdapter.getItem(optionIndexes.get(paperFeedingTraySlot)).setEnabled(true);
        }
        if (Utility.isLaserNetworkV3(connector) && hasExtendedEjectionTray(connector)) {
            optionAdapter.getItem(optionIndexes.get(paperEjectionTraySlot)).setEnabled(true);
        }
        if (Utility.isLaserNetworkV3(connector) && hasExtendedEjectionTray(connector)) {/*if there is only tray1 on a laser printer, no option*/
            optionAdapter.getItem(optionIndexes.get(standardOutputSlot)).setEnabled(true);
        }
        if (Utility.isPjRjQlConnector(connector) || Utility.isMwConnector(connector) || Utility.isTdConnector(connector)) {
            optionAdapter.getItem(optionIndexes.get(halftoneSlot)).setEnabled(true);
        }
        if (Utility.isPjConnector(connector)) {
            optionAdapter.getItem(optionIndexes.get(feedModeSlot)).setEnabled(true);
        }
        if (Utility.isQlConnector(connector)) {
            optionAdapter.getItem(optionIndexes.get(autoCutSlot)).setEnabled(true);
            optionAdapter.getItem(optionIndexes.get(cutAtEndSlot)).setEnabled(true);
            if (mediaSize.getId().equals("MEDIA_SIZE_62MM_BY_1M_RD")){
                optionAdapter.getItem(optionIndexes.get(redConcentrationSlot)).setEnabled(true);
            }
        }
        // Sizes are compared in portrait form, so a landscape B4 or A3 matches as well; on any of
        // these sizes borderless is forced off (code 1) and locked.
        if (connector.getDevice().printer != null && connector.getDevice().printer.modelType.equals(PRINT_INKJET)
                && connector.getDevice().printer.capabilities.margins.contains(PrintMargin.Borderless)
                && (mediaSize.asPortrait().equals(mediaSizeB4.asPortrait())
                || mediaSize.asPortrait().equals(mediaSizeB5.asPortrait())
                || mediaSize.asPortrait().equals(mediaSizeLegal.asPortrait())
                || mediaSize.asPortrait().equals(mediaSizeA5.asPortrait())
                || mediaSize.asPortrait().equals(mediaSizeB6.asPortrait())
                || mediaSize.asPortrait().equals(mediaSizeA3.asPortrait())
                || mediaSize.asPortrait().equals(mediaSizeLedger.asPortrait()))) {
            optionAdapter.getItem(optionIndexes.get(borderlessSlot)).setValue(resources.getString(R.string.borderless_option_borderless_off));
            optionAdapter.getItem(optionIndexes.get(borderlessSlot)).setCode(1);
            optionAdapter.getItem(optionIndexes.get(borderlessSlot)).setEnabled(false);
        }
        if (connector.getDevice().printer != null && hasQualityOption) {
            // mediaIndex is the media type code (0 glossy, 1 inkjet paper, 2 plain) that the
            // quality checks turn into a print media type; without a media type row it is plain.
            int mediaIndex = connector.getDevice().printer.modelType.equals(PRINT_INKJET)
                    ? optionAdapter.getItem(optionIndexes.get(mediaTypeSlot)).getCode() : 2;
            // Lock quality to high when neither standard nor best quality is supported
            if (!supportsStandardQuality(connector, mediaIndex) && !Utility.isPaperSizeSupported(connector, mediaSize.getId())) {
                optionAdapter.getItem(optionIndexes.get(qualitySlot)).setValue(resources.getString(R.string.quality_option_high_quality));
                optionAdapter.getItem(optionIndexes.get(qualitySlot)).setCode(1);
                optionAdapter.getItem(optionIndexes.get(qualitySlot)).setEnabled(false);
            } else {
                // Enabling the row again here means a change of media type that brings back
                // standard or best support unlocks the quality row.
                optionAdapter.getItem(optionIndexes.get(qualitySlot)).setEnabled(true);
            }

            // Eco left selected under a media type that does not support it falls back to standard
            // when that is offered, otherwise to high; this covers switching media type after eco
            // was chosen.
            if (optionAdapter.getItem(optionIndexes.get(qualitySlot)).getCode() == 3) {
                if (!supportsEcoQuality(connector, mediaIndex)) {
                    if (supportsStandardQuality(connector, mediaIndex)) {
                        optionAdapter.getItem(optionIndexes.get(qualitySlot)).setValue(resources.getString(R.string.quality_option_standard_quality));
                        optionAdapter.getItem(optionIndexes.get(qualitySlot)).setCode(0);
                    }else {
                        optionAdapter.getItem(optionIndexes.get(qualitySlot)).setValue(resources.getString(R.string.quality_option_high_quality));
                        optionAdapter.getItem(optionIndexes.get(qualitySlot)).setCode(1);
                    }
                }
            }
        }

        // Plain paper (media type code 2) forces borderless off and locks the row.
        if (connector.getDevice().printer != null && connector.getDevice().printer.modelType.equals(PRINT_INKJET)
                && connector.getDevice().printer.capabilities.margins.contains(PrintMargin.Borderless)
                && optionAdapter.getItem(optionIndexes.get(mediaTypeSlot)).getCode() == 2 ) {
            optionAdapter.getItem(optionIndexes.get(borderlessSlot)).setValue(resources.getString(R.string.borderless_option_borderless_off));
            optionAdapter.getItem(optionIndexes.get(borderlessSlot)).setCode(1);
            optionAdapter.getItem(optionIndexes.get(borderlessSlot)).setEnabled(false);
        }

        // A two-in-one or four-in-one layout also forces borderless off. Since this runs before
        // the next rule, choosing 2-in-1 while borderless is on turns borderless off and leaves
        // the layout at 2-in-1.
        if (connector.getDevice().printer != null && connector.getDevice().printer.modelType.equals(PRINT_INKJET)
                && connector.getDevice().printer.capabilities.margins.contains(PrintMargin.Borderless)
                && (optionAdapter.getItem(optionIndexes.get(layoutSlot)).getCode() == 1
                || optionAdapter.getItem(optionIndexes.get(layoutSlot)).getCode() == 2)) {
            optionAdapter.getItem(optionIndexes.get(borderlessSlot)).setValue(resources.getString(R.string.borderless_option_borderless_off));
            optionAdapter.getItem(optionIndexes.get(borderlessSlot)).setCode(1);
            optionAdapter.getItem(optionIndexes.get(borderlessSlot)).setEnabled(false);
        }

        // Borderless on (code 0) that survives the rules above forces one-in-one and locks layout,
        // so layout stays greyed out until borderless is turned off or plain paper is chosen.
        if (connector.getDevice().printer != null && connector.getDevice().printer.modelType.equals(PRINT_INKJET)
                && connector.getDevice().printer.capabilities.margins.contains(PrintMargin.Borderless)
                && (optionAdapter.getItem(optionIndexes.get(borderlessSlot)).getCode() == 0)) {
            optionAdapter.getItem(optionIndexes.get(layoutSlot)).setValue(resources.getString(R.string.layout_option_one_in_one));
            optionAdapter.getItem(optionIndexes.get(layoutSlot)).setCode(0);
            optionAdapter.getItem(optionIndexes.get(layoutSlot)).setEnabled(false);
        }

        // The standard-output-when-full row is usable only while a mailbox output (codes 3 to 7)
        // is selected; any other output resets it to off (0) and locks it.
        if (connector.getDevice().printer != null && Utility.isLaserNetworkV3(connector)
                && hasExtendedEjectionTray(connector)) {
            if (optionAdapter.getItem(optionIndexes.get(paperEjectionTraySlot)).getCode() == 3
                    || optionAdapter.getItem(optionIndexes.get(paperEjectionTraySlot)).getCode() == 4
                    || optionAdapter.getItem(optionIndexes.get(paperEjectionTraySlot)).getCode() == 5
                    || optionAdapter.getItem(optionIndexes.get(paperEjectionTraySlot)).getCode() == 6
                    || optionAdapter.getItem(optionIndexes.get(paperEjectionTraySlot)).getCode() == 7) {
                optionAdapter.getItem(optionIndexes.get(standardOutputSlot)).setEnabled(true);
            } else {
                optionAdapter.getItem(optionIndexes.get(standardOutputSlot)).setValue(resources.getString(R.string.standard_output_tray_when_full_option_off));
                optionAdapter.getItem(optionIndexes.get(standardOutputSlot)).setCode(0);
                optionAdapter.getItem(optionIndexes.get(standardOutputSlot)).setEnabled(false);
            }
        }

        // Redraws once after all the rules, so the list never shows a half-applied state.
        optionAdapter.notifyDataSetChanged();
    }
    /**
     * Reads the job from the intent again each time the activity comes to the front, so the fields
     * onClick copies into the result follow the intent, and then reapplies the option rules. It
     * depends on onCreate having built optionAdapter and optionIndexes first.
     */
    @Override
    public void onResume() {
        super.onResume();
        Intent intent = getIntent();
        printJobInfo = intent.getParcelableExtra("android.intent.extra.print.PRINT_JOB_INFO");

        this.copies = 0;
        mediaSize = null;
        colorMode = 0;
        pages = null;

        PrintAttributes attributes = printJobInfo.getAttributes();
        // duplexMode is set only here, so before the first onResume it keeps DUPLEX_MODE_NONE.
        duplexMode = attributes.getDuplexMode();
        mediaSize = attributes.getMediaSize();
        colorMode = attributes.getColorMode();
        copies = printJobInfo.getCopies();
        pages = printJobInfo.getPages();

        // Called after the fields are refreshed because the borderless rules compare against the
        // job's current media size.
        refreshOptions();
    }

}
