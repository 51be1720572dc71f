package com.obvovan.ptouch.sdk;

/**
 * The print settings and the printer they are for. Printer keeps one instance for all its
 * objects (setPrinterInfo).
 */
public class PrinterInfo {

    /**
     * The printer models. The id is the model code the printer reports in byte 4 of its status.
     * A label model carries its label table: the label index is the ordinal of the table's
     * constants, and the engine's paper id of a label is that index. RJ and TD models print on
     * custom paper; the others on the PaperSize papers.
     */
    public enum Model {
        PT_P300BT(0x10, PaperSize.CUSTOM),
        PT_P710BT(0x11, PaperSize.CUSTOM),
        PT_P715eBT(0x12, PaperSize.CUSTOM),
        RJ_2030(0x20, PaperSize.CUSTOM),
        RJ_2050(0x21, PaperSize.CUSTOM),
        RJ_2140(0x22, PaperSize.CUSTOM),
        RJ_2150(0x23, PaperSize.CUSTOM),
        RJ_3230B(0x24, PaperSize.CUSTOM),
        RJ_3235B(0x25, PaperSize.CUSTOM),
        RJ_3250WB(0x26, PaperSize.CUSTOM),
        RJ_3255WB(0x27, PaperSize.CUSTOM),
        RJ_4230B(0x28, PaperSize.CUSTOM),
        RJ_4235B(0x29, PaperSize.CUSTOM),
        RJ_4250WB(0x2a, PaperSize.CUSTOM),
        RJ_4255WB(0x2b, PaperSize.CUSTOM),
        QL_810W(0x30, LabelInfo.QL700.values()),
        QL_820NWB(0x31, LabelInfo.QL700.values()),
        QL_1110NWB(0x32, LabelInfo.QL1100.values()),
        PJ_662(0x40, PaperSize.A4),
        PJ_663(0x41, PaperSize.A4),
        PJ_722(0x42, PaperSize.A4),
        PJ_723(0x43, PaperSize.A4),
        PJ_762(0x44, PaperSize.A4),
        PJ_763(0x45, PaperSize.A4),
        PJ_763MFi(0x46, PaperSize.A4),
        PJ_773(0x47, PaperSize.A4),
        PJ_822(0x48, PaperSize.A4),
        PJ_823(0x49, PaperSize.A4),
        PJ_862(0x4a, PaperSize.A4),
        PJ_863(0x4b, PaperSize.A4),
        PJ_883(0x4c, PaperSize.A4),
        MW_145BT(0x50, PaperSize.A7),
        MW_145MFi(0x51, PaperSize.A7),
        MW_170(0x52, PaperSize.A7),
        MW_260(0x53, PaperSize.A6),
        MW_260MFi(0x54, PaperSize.A6),
        MW_270(0x55, PaperSize.A6),
        TD_2320D_203(0x56, PaperSize.CUSTOM),
        TD_2320D_300(0x57, PaperSize.CUSTOM),
        TD_2320DF_203(0x58, PaperSize.CUSTOM),
        TD_2320DF_300(0x59, PaperSize.CUSTOM),
        TD_2320DSA_203(0x5a, PaperSize.CUSTOM),
        TD_2320DSA_300(0x61, PaperSize.CUSTOM),
        TD_2350D_203(0x62, PaperSize.CUSTOM),
        TD_2350D_300(0x63, PaperSize.CUSTOM),
        TD_2350DF_203(0x64, PaperSize.CUSTOM),
        TD_2350DF_300(0x65, PaperSize.CUSTOM),
        TD_2350DSA_203(0x66, PaperSize.CUSTOM),
        TD_2350DSA_300(0x67, PaperSize.CUSTOM),
        TD_2350DFSA_203(0x68, PaperSize.CUSTOM),
        TD_2350DFSA_300(0x69, PaperSize.CUSTOM),
        TD_4415D(0x6b, PaperSize.CUSTOM),
        TD_4425DN(0x6d, PaperSize.CUSTOM),
        TD_4525DN(0x6e, PaperSize.CUSTOM),
        TD_4455DNWB(0x6f, PaperSize.CUSTOM),
        TD_4555DNWB(0x70, PaperSize.CUSTOM),
        TD_4425DNF(0x71, PaperSize.CUSTOM),
        TD_4555DNWBF(0x72, PaperSize.CUSTOM);

        private final int mId;
        private final PaperSize mDefaultPaper;
        private final Enum<?>[] mLabels;

        Model(int id, PaperSize defaultPaper) {
            mId = id;
            mDefaultPaper = defaultPaper;
            mLabels = null;
        }

        Model(int id, Enum<?>[] labels) {
            mId = id;
            mDefaultPaper = null;
            mLabels = labels;
        }

        public int getId() {
            return mId;
        }

        /**
         * Paper id of the model's first paper: the continuous 62 mm roll for label models.
         */
        public int getDefaultPaper() {
            return labelPrinter() ? LabelInfo.QL700.W62.ordinal() : mDefaultPaper.getPaperId();
        }

        public boolean labelPrinter() {
            return mLabels != null;
        }

        public boolean customPaperPrinter() {
            return name().startsWith("RJ_") || name().startsWith("TD_");
        }

        /**
         * The label constants of a label model, null for the others.
         */
        public Enum<?>[] getLabels() {
            return mLabels;
        }

        /**
         * Paper id of a label index, 0xff when the model has no such label.
         */
        int getLabelID(int labelIndex) {
            return (mLabels != null && labelIndex >= 0 && labelIndex < mLabels.length) ? labelIndex : 0xff;
        }

        /**
         * Label index of a paper id, -1 when the model has no such label.
         */
        public int getLabelOrder(int labelId) {
            return getLabelID(labelId) == 0xff ? -1 : labelId;
        }

        public static Model valueFromID(int id) {
            for (Model model : values()) {
                if (model.mId == id) {
                    return model;
                }
            }
            return null;
        }
    }

    public enum Port {
        FILE(0), NET(1), USB(2), BLUETOOTH(3), BLE(4);

        private final int mId;

        Port(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }
    }

    /**
     * Papers of the paper models; CUSTOM is the paper described by the custom paper settings.
     */
    public enum PaperSize {
        CUSTOM(0), A4(1), LETTER(2), LEGAL(3), A6(4), A7(5);

        private final int mPaperId;

        PaperSize(int paperId) {
            mPaperId = paperId;
        }

        public int getPaperId() {
            return mPaperId;
        }
    }

    public enum Orientation {
        PORTRAIT(0), LANDSCAPE(1);

        private final int mId;

        Orientation(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }
    }

    /**
     * Clockwise turn of the image: the id times 90 degrees.
     */
    public enum Rotation {
        ROTATE_0(0), ROTATE_90(1), ROTATE_180(2), ROTATE_270(3);

        private final int mId;

        Rotation(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }
    }

    public enum PrintMode {
        ORIGINAL(0), FIT_TO_PAGE(1), FIT_TO_PAPER(2), SCALE(3);

        private final int mId;

        PrintMode(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }
    }

    public enum Halftone {
        THRESHOLD(0), ERRORDIFFUSION(1), PATTERNDITHER(2);

        private final int mId;

        Halftone(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }
    }

    public enum Align {
        LEFT(0), CENTER(1), RIGHT(2);

        private final int mId;

        Align(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }
    }

    public enum VAlign {
        TOP(0), MIDDLE(1), BOTTOM(2);

        private final int mId;

        VAlign(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }
    }

    public enum PaperPosition {
        LEFT(0), CENTER(1), RIGHT(2);

        private final int mId;

        PaperPosition(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }
    }

    public enum PjFeedMode {
        PJ_FEED_MODE_FREE(0), PJ_FEED_MODE_FIXEDPAGE(1), PJ_FEED_MODE_ENDOFPAGE(2), PJ_FEED_MODE_ENDOFPAGERETRACT(3);

        private final int mId;

        PjFeedMode(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }
    }

    public enum PjRollCase {
        PJ_ROLLCASE_OFF(0), PJ_ROLLCASE_ON(1), PJ_ROLLCASE_WITH_ANTICURL(2);

        private final int mId;

        PjRollCase(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }
    }

    public enum PjPaperKind {
        PJ_CUT_PAPER(0), PJ_ROLL(1);

        private final int mId;

        PjPaperKind(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }
    }

    public enum PrintQuality {
        NORMAL(0), HIGH_RESOLUTION(1);

        private final int mId;

        PrintQuality(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }
    }

    /**
     * Whether a print waits until the printer reports the page printed.
     */
    public enum CheckPrintEnd {
        CPE_DEFAULT(0), CPE_CHECK(1), CPE_NO_CHECK(2);

        private final int mId;

        CheckPrintEnd(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }
    }

    /**
     * Settings kept in the printer, read and written with Printer.getPrinterSettings and
     * updatePrinterSettings; this app uses none.
     */
    public enum PrinterSettingItem {
    }

    /**
     * Messages MessageHandler sends on the way through a connection.
     */
    public enum Msg {
        MESSAGE_START_COMMUNICATION,
        MESSAGE_START_CONNECT,
        MESSAGE_END_CONNECTED,
        MESSAGE_START_SOCKET_CLOSE,
        MESSAGE_END_SOCKET_CLOSE
    }

    public enum ErrorCode {
        ERROR_NONE(0),
        ERROR_BROTHER_PRINTER_NOT_FOUND(1),
        ERROR_PAPER_EMPTY(2),
        ERROR_OVERHEAT(3),
        ERROR_COMMUNICATION_ERROR(4),
        ERROR_CANCEL(5),
        ERROR_PRINTER_SETTING_NOT_SUPPORTED(6),
        ERROR_INVALID_PARAMETER(7),
        ERROR_INTERNAL_ERROR(8),
        ERROR_CREATE_SOCKET_FAILED(9),
        ERROR_CONNECT_SOCKET_FAILED(10),
        ERROR_GET_OUTPUT_STREAM_FAILED(11),
        ERROR_GET_INPUT_STREAM_FAILED(12),
        ERROR_CLOSE_SOCKET_FAILED(13),
        ERROR_OUT_OF_MEMORY(14),
        ERROR_FILE_NOT_SUPPORTED(15),
        ERROR_NO_ADDRESS(16),
        ERROR_NOT_MATCH_ADDRESS(17),
        ERROR_FILE_NOT_FOUND(18),
        ERROR_WRONG_LABEL(19),
        ERROR_PORT_NOT_SUPPORTED(20),
        ERROR_WRONG_CUSTOM_INFO(21),
        ERROR_WORKPATH_NOT_SET(22),
        ERROR_NO_SD_CARD(23),
        ERROR_UNSUPPORTED_OPTIONAL_EQUIPMENT(24),
        ERROR_SYSTEM_ERROR(25);

        private final int mId;

        ErrorCode(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }
    }

    public static class Margin {
        public int left;
        public int top;
    }

    public Model printerModel = Model.QL_820NWB;
    public Port port = Port.NET;
    public String ipAddress = "";
    public String macAddress = "";
    public boolean enabledTethering = false;
    public TimeoutSetting timeout = new TimeoutSetting();
    public String workPath = "";
    public PaperSize paperSize = PaperSize.CUSTOM;
    public int labelNameIndex = LabelInfo.QL700.W62.ordinal();
    public Orientation orientation = Orientation.PORTRAIT;
    public Rotation rotation = Rotation.ROTATE_0;
    public int numberOfCopies = 1;
    public Halftone halftone = Halftone.PATTERNDITHER;
    public int thresholdingValue = 127;
    public PrintMode printMode = PrintMode.FIT_TO_PAGE;
    public double scaleValue = 1.0;
    public Align align = Align.LEFT;
    public VAlign valign = VAlign.TOP;
    public Margin margin = new Margin();
    public PaperPosition paperPosition = PaperPosition.LEFT;
    public PrintQuality printQuality = PrintQuality.NORMAL;
    public boolean isAutoCut = true;
    public boolean isCutAtEnd = true;
    public boolean isHalfCut = false;
    public boolean isSpecialTape = false;
    public boolean isCutMark = false;
    public boolean isLabelEndCut = false;
    public int labelMargin = 0;
    public int numberOfAutoCutPages = 1;
    public boolean trimTapeAfterData = false;
    public boolean pjCarbon = false;
    public int pjDensity = 5;
    public PjFeedMode pjFeedMode = PjFeedMode.PJ_FEED_MODE_FIXEDPAGE;
    public PjRollCase rollPrinterCase = PjRollCase.PJ_ROLLCASE_OFF;
    public PjPaperKind pjPaperKind = PjPaperKind.PJ_CUT_PAPER;
    public int pjSpeed = 0;
    public int rjDensity = 0;
    /**
     * Custom paper: the engine's paper file (.bin) if set, else width and length in millimetres; a
     * length of 0 is a continuous roll.
     */
    public String customPaper = "";
    public int customPaperWidth = 0;
    public int customPaperLength = 0;
    public int customFeed = 0;
    public boolean rotate180 = false;
    public boolean peelMode = false;
    public boolean mirrorPrint = false;
    public boolean dashLine = false;
    public boolean mode9 = false;
    public boolean rawMode = false;
    public boolean skipStatusCheck = false;
    public CheckPrintEnd checkPrintEnd = CheckPrintEnd.CPE_DEFAULT;
    public boolean softFocusing = false;
    public boolean useLegacyHalftoneEngine = false;
    public boolean banishMargin = false;
    public boolean forceStretchPrintableArea = false;
    public int biColorRedEnhancement = 0;
    public int biColorGreenEnhancement = 0;
    public int biColorBlueEnhancement = 0;
    public boolean customRecord = false;
    /**
     * When set, the engine also writes the print data to this file.
     */
    public String savePrnPath = "";
    public boolean overwrite = true;
    public boolean waitCompletionOfSendingDataAndFile = false;

    private String mLocalName = "";
    private String mLastConnectedAddress = "";

    public String getLocalName() {
        return mLocalName;
    }

    public void setLocalName(String localName) {
        mLocalName = localName;
    }

    public String getLastConnectedAddress() {
        return mLastConnectedAddress;
    }

    public void setLastConnectedAddress(String address) {
        mLastConnectedAddress = address;
    }

    /**
     * The custom paper as engine commands; this app describes custom paper by customPaper and
     * the custom sizes only, so there are none.
     */
    public String getCustomPaperCommand() {
        return "";
    }

    /**
     * Takes the model the printer reported in its status, so that a model known only by its
     * series (the 203 dpi variant) becomes the one really connected. Unknown codes change nothing.
     */
    public void setPrinterModelFromStatus(PrinterStatus status) {
        Model model = Model.valueFromID(status.statusBytes[4] & 0xff);
        if (model != null) {
            printerModel = model;
        }
    }
}
