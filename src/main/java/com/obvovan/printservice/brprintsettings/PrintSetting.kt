/*
 * Gathers one Android print job's settings and turns them into a printer-ready job for the
 * matching printer series. loadExtraSettings fills the one-slot extra* arrays from stored advanced
 * options, and updateMediaSettings may then reset quality or media type. applyPrintSettings maps
 * those values and the job's attributes into typed fields, and updateCustomMediaSize can swap in a
 * stored custom size. rasterize hands the job's PDF, or page images rendered from it, to a
 * listener; setFiles stores the resulting files. createPrintJob or createFullPrintParameters then
 * read the shared fields, so they reflect whatever the earlier calls left there.
 */
package com.obvovan.printservice.brprintsettings

import android.content.Context
import android.os.ParcelFileDescriptor
import android.print.PrintAttributes
import android.printservice.PrintJob
import android.util.Log


import com.obvovan.pdfrasterizer.PdfRasterizer
import com.obvovan.pdfrasterizer.PdfRasterizerException
import com.obvovan.printservice.GlobalApp
import com.obvovan.printservice.PrintJobSetting
import com.obvovan.printservice.R
import com.obvovan.printservice.Utility
import com.obvovan.printservice.bflog.error.InvalidParamsError
import com.obvovan.printservice.util.BrFileUtility
import com.obvovan.ptouch.sdk.PrinterInfo
import com.obvovan.sdk.bluetooth.MWSeriesConnector
import com.obvovan.sdk.bluetooth.PJSeriesConnector
import com.obvovan.sdk.bluetooth.QLSeriesConnector
import com.obvovan.sdk.bluetooth.RJSeriesConnector
import com.obvovan.sdk.bluetooth.TDSeriesConnector
import com.obvovan.sdk.common.Callback
import com.obvovan.sdk.common.IConnector
import com.obvovan.sdk.common.device.ColorProcessing
import com.obvovan.sdk.common.device.Duplex
import com.obvovan.sdk.common.device.MediaSize
import com.obvovan.sdk.common.device.Resolution
import com.obvovan.sdk.common.device.printer.PaperEjectionTray
import com.obvovan.sdk.common.device.printer.PaperFeedingTray
import com.obvovan.sdk.common.device.printer.PrintCollate
import com.obvovan.sdk.common.device.printer.PrintFeedMode
import com.obvovan.sdk.common.device.printer.PrintHalftone
import com.obvovan.sdk.common.device.printer.PrintMargin
import com.obvovan.sdk.common.device.printer.PrintMediaType
import com.obvovan.sdk.common.device.printer.PrintOrientation
import com.obvovan.sdk.common.device.printer.PrintQuality
import com.obvovan.sdk.common.device.printer.PrintScale
import com.obvovan.sdk.common.device.printer.PrinterModelType
import com.obvovan.sdk.common.socket.InvalidJobParametersException
import com.obvovan.sdk.esprint.MWPrintParameters
import com.obvovan.sdk.esprint.MWSeriesPrintJob
import com.obvovan.sdk.esprint.PJPrintParameters
import com.obvovan.sdk.esprint.PJSeriesPrintJob
import com.obvovan.sdk.esprint.QLPrintParameters
import com.obvovan.sdk.esprint.QLSeriesPrintJob
import com.obvovan.sdk.esprint.RJPrintParameters
import com.obvovan.sdk.esprint.RJSeriesPrintJob
import com.obvovan.sdk.esprint.TDPrintParameters
import com.obvovan.sdk.esprint.TDPrinter
import com.obvovan.sdk.esprint.TDSeriesPrintJob
import com.obvovan.sdk.print.PrintParameters
import com.obvovan.sdk.usb.USBPJSeriesPrintJob
import com.obvovan.sdk.usb.USBTDSeriesPrintJob
import com.obvovan.sdk.usb.UsbConnector

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Mutable holder for one job's settings; every field keeps its declared default until the load and
 * apply methods overwrite it.
 */
class PrintSetting {
    /**
     * Files that become the job's pages; setFiles replaces the list and createPrintJob passes it
     * to the series job.
     */
    var pages: ArrayList<File> = ArrayList()
    var paperSize: MediaSize = MediaSize.Undefined
    var cutZeroEnabled = false
    var colorProcessing: ColorProcessing = ColorProcessing.BlackAndWhite

    /**
     * Stays 0x0 unless applyPrintSettings finds a capability entry for the chosen media type and
     * quality, and only the MFC parameters use it.
     */
    var outputResolution: Resolution = Resolution(0, 0)
    /**
     * Null until applyPrintSettings runs; every series except QL copies it into its parameters.
     */
    var resolution: Resolution? = null
    var mediaType: PrintMediaType? = null
    var duplex: Duplex = Duplex.Simplex
    var layout = 0
    var margin: PrintMargin = PrintMargin.Normal
    var copyCount = 0

    var paperFeedingTray: PaperFeedingTray = PaperFeedingTray.AutoTray
    var paperEjectionTray: PaperEjectionTray = PaperEjectionTray.Auto_Output
    var useStdTrayWhenFull = false // if ejection tray is held up ,use std ejection tray
    /**
     * Each extra* array is a one-slot out-parameter that Utility.loadAdvancedOptions writes into;
     * -1 is the value left when nothing has been loaded.
     */
    val extraMediaType = intArrayOf(-1)
    val extraQuality = intArrayOf(-1)
    val extraLayout = intArrayOf(-1)
    val extraDuplex = intArrayOf(-1)
    val extraMargin = intArrayOf(-1)
    val extraPaperFeedingTray = intArrayOf(-1)
    val extraPaperEjectionTray = intArrayOf(-1)
    val extraStdTray = intArrayOf(-1)
    var halftone: PrintHalftone = PrintHalftone.PatternDither
    var feedMode: PrintFeedMode = PrintFeedMode.FixedPage
    var printQuality: PrinterInfo.PrintQuality = PrinterInfo.PrintQuality.NORMAL
    val extraHalftone = intArrayOf(-1)
    val extraFeedMode = intArrayOf(-1)
    val extraAutoCut: IntArray = intArrayOf(-1)
    val extraCutAtEnd: IntArray = intArrayOf(-1)
    val extraBiColorRedEnhancement: IntArray = intArrayOf(-1)

    var isAutoCut = true
    var isCutAtEnd = true
    var biColorRedEnhancement = 0

    /**
     * Copied from extraQuality[0] by loadExtraSettings and reported only through
     * createFullPrintParameters.
     */
    var printQualityIndex: Int = -1

    /**
     * Holds the document content type taken from the job by applyPrintSettings.
     */
    var printFileType = -1

    var orientation: PrintOrientation = PrintOrientation.AutoRotation
    /**
     * Page count from the job's document info; only the RJ parameters receive it.
     */
    var paperCount: Int = 1

    /**
     * PJ_USB and TD_USB come only from the connector-class path of getModelSeries and MFC only
     * from the model-type path; UnKnown gives no parameters and so no new job.
     */
    enum class ModelSeries {
        MW,
        PJ,
        PJ_USB,
        TD_USB,
        RJ,
        QL,
        TD,
        MFC,
        UnKnown
    }

    // total size of the print job files in bytes
    var totalFileSize: Long = 0
    /**
     * True when the printer's model type is none of the five mobile types, because the model-type
     * path maps every other type to MFC.
     */
    fun isMfcSeries(connector: IConnector) = (getModelSeries(false, connector) == ModelSeries.MFC)
    @Throws(Exception::class)
    fun rasterize(
        printJob: PrintJob,
        connector: IConnector,
        outputDir: File,
        listener: PdfRasterizer.RasterizeListener
    ) {
        // RJ connectors get the saved PDF itself and other connectors get rasterized images; the
        // RJ listener call is synchronous, while the other path calls back from a background
        // coroutine.
        if (Utility.isRjConnector(connector)) {
            collectPdfFiles(printJob, outputDir, listener)
        } else {
            createImages(printJob, connector, outputDir, listener)
        }
    }

    /**
     * Finishes on the calling thread; a null from savePdf throws, while a saved path that doesn't
     * exist goes to listener.onError.
     */
    fun collectPdfFiles(
        job: PrintJob,
        outputDir: File,
        listener: PdfRasterizer.RasterizeListener
    ) {
        val pdfFiles = arrayListOf<File>()
        val pdfFile = Utility.savePdf(job, outputDir) ?: throw Exception("pdf is null")
        if (pdfFile.exists()) {
            pdfFiles.add(pdfFile)
            listener.onComplete(pdfFiles.toTypedArray())
        } else {
            listener.onError(PdfRasterizerException("pdf is not exist"))
        }

    }

    @Throws(Exception::class)
    fun createImages(
        printJob: PrintJob, connector: IConnector, outputDir: File,
        listener: PdfRasterizer.RasterizeListener
    ) {
        // Throws when the PDF can't be saved, before any background work starts.
        val pdf = Utility.savePdf(printJob, outputDir) ?: throw Exception("pdf is null")

        // %d is the page index filled in by the rasterizer. pdf.name includes the extension, and a
        // '%' in it is doubled so the format keeps it as text.
        val fileNameFormat = "${pdf.name.replace("%", "%%")}_%d"
        // Local resolution worked out from the quality option and paper size, separate from the
        // resolution field.
        val resolution = Utility.getResolution(
            extraQuality[0],
            connector,
            paperSize
        )
        // Pixel size is dots per inch times the page size in inches, rounded: for example 300 dpi
        // by 8.5 in gives 2550 px wide.
        val pdfWidth = Math.round(resolution.width * Utility.getPdfWidthInInch(printJob))
        val pdfHeight = Math.round(resolution.height * Utility.getPdfHeightInInch(printJob))
        // Only short-edge duplex asks the rasterizer for duplex pages; the flag goes into option
        // before duplex is switched below, so the rasterizer still sees true.
        val isDuplex = duplex == Duplex.FlipOnShortEdge

        val option = PdfRasterizer.Option(
            width = pdfWidth.toInt(),
            height = pdfHeight.toInt(),
            outputDir = outputDir,
            layout = layout,
            fileNameFormat = fileNameFormat,
            duplex = isDuplex
        )
        // After this switch, MFC parameters built from this object carry FlipOnLongEdge, unless
        // applyPrintSettings runs again and reassigns duplex.
        if (isDuplex){
            duplex = Duplex.FlipOnLongEdge
        }
        // createImages returns before rendering ends, and results reach the listener from the
        // rasterizer. join keeps the descriptor open until rasterizeAsync finishes, since use
        // closes it as soon as the block exits.
        GlobalScope.launch(Dispatchers.Default) {
            ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY).use { fd ->
                val rasterizer = PdfRasterizer()
                rasterizer
                    .rasterizeAsync(
                        input = fd,
                        op = option,
                        listener = listener
                    ).join()
            }
        }
    }

    // set print parameters based on user settings
    fun applyPrintSettings(
        context: Context,
        printJobSetting: PrintJobSetting,
        connector: IConnector,
        printJob: PrintJob
    ) {
        // Order matters. getResolution reads paperSize, and getDuplex below reads margin and
        // mediaType, so those must be assigned first. The extra* arrays must already be filled by
        // loadExtraSettings, or every helper receives -1.
        paperSize = Utility.getMediaSize(context, printJobSetting, connector)
        // Color mode depends only on the job setting, not on the extra options.
        colorProcessing = Utility.getColorProcessing(printJobSetting)
        resolution =
            Utility.getResolution(extraQuality[0], connector, paperSize)
        // Can be null, which the output resolution lookup below and the MFC parameters then
        // receive.
        mediaType = Utility.getMediaType(extraMediaType[0])
        // The layout value is also passed to the rasterizer by createImages, so applying settings
        // first affects page layout.
        layout = Utility.getN(extraLayout[0])
        // The advanced options screen stores it in the preferences named after the model. An empty
        // string is passed on when no previous size was stored.
        val pref = context.getSharedPreferences(connector.device.modelName, Context.MODE_PRIVATE)
        // Read before the PRINT_* keys are written below, so it holds whatever earlier code stored
        // under this key.
        val prevPaperSizeId = pref.getString("PREVIOUS_MEDIA_SIZE_ID", "")
        margin = Utility.getMargin(
            context,
            extraMargin[0],
            prevPaperSizeId,
            printJob.info.attributes.mediaSize
        )

        // Duplex depends on the margin and media type just worked out and on both the previous and
        // current media size.
        duplex = Utility.getDuplex(
            context,
            printJobSetting,
            connector,
            extraDuplex[0],
            prevPaperSizeId,
            printJob.info.attributes.mediaSize,
            margin,
            mediaType
        )

        // Stores this job's media size id, color mode and duplex mode in the same per-model
        // preferences read above; apply writes them asynchronously.
        context.getSharedPreferences(connector.device.modelName, Context.MODE_PRIVATE)
            .edit()
            .putString("PRINT_MEDIA_SIZE_ID", printJobSetting.getMediaSize().id)
            .putInt("PRINT_COLOR_MODE", printJobSetting.getColorMode())
            .putInt("PRINT_DUPLEX_MODE", printJobSetting.getDuplexMode())
            .apply()

        // Android's copy count for the job is used as is.
        copyCount = printJob.info.copies
        // More than 100 copies fails the job and stops here, so trays, cut settings, quality and
        // orientation keep earlier values; 100 passes and 101 fails.
        if (copyCount > 100) {
            printJob.fail(context.getString(R.string.error_too_many_copies))
            GlobalApp.bfLogger.logError(InvalidParamsError())
            return
        }

        paperFeedingTray = Utility.getPaperFeedingTray(extraPaperFeedingTray[0])
        paperEjectionTray = Utility.getPaperEjectionTray(extraPaperEjectionTray[0])
        useStdTrayWhenFull = Utility.getStandardOutputTrayWhenFull(extraStdTray[0])
        // Set true for the two long receipt sizes or when either custom dimension reaches 39.37,
        // and false otherwise; the series checks below can only add more sizes and never clear it.
        if (paperSize == MediaSize.Receipt76MmBy1M ||
            paperSize == MediaSize.Receipt80MmBy1M ||
            paperSize.customHeight >= 39.37 ||
            paperSize.customWidth >= 39.37
        ) {
            cutZeroEnabled = true
        } else {
            cutZeroEnabled = false
        }
        // RJ connectors also count these receipt sizes.
        if (Utility.isRjConnector(connector)) {
            if (paperSize == MediaSize.Receipt58MmBy1m || paperSize == MediaSize.Receipt2InBy1M || paperSize == MediaSize.Receipt102MmBy1M){
                cutZeroEnabled = true
            }
        }
        // QL connectors add their own list of receipt sizes, including the Rd variant.
        if (Utility.isQlConnector(connector)) {
            if (paperSize == MediaSize.Receipt29MmBy1m ||
                paperSize == MediaSize.Receipt62MmBy1m ||
                paperSize == MediaSize.Receipt103MmBy1m ||
                paperSize == MediaSize.Receipt62MmBy1mRd ||
                paperSize == MediaSize.Receipt102MmBy1M
            ) {
                cutZeroEnabled = true
            }
        }
        // TD connectors repeat the custom-dimension test and add more receipt widths.
        if (Utility.isTdConnector(connector)) {
            if (paperSize == MediaSize.Receipt58MmBy1m ||
                paperSize == MediaSize.Receipt106MmBy1M ||
                paperSize == MediaSize.Receipt80MmBy1M ||
                paperSize == MediaSize.Receipt39MmBy1M ||
                paperSize == MediaSize.Receipt60MmBy1M ||
                paperSize == MediaSize.Receipt90MmBy1M ||
                paperSize == MediaSize.Receipt102MmBy1M ||
                paperSize == MediaSize.Receipt76MmBy1M ||
                paperSize.customHeight >= 39.37 ||
                paperSize.customWidth >= 39.37
            ) {
                cutZeroEnabled = true
            }
        }
        // The next values come only from the stored extra options.
        halftone = Utility.getHalftone(extraHalftone[0])
        feedMode = Utility.getFeedMode(extraFeedMode[0])
        // The quality mapping differs for models whose name contains QL-1110NWB, and the same test
        // picks the QL label index in createPrintParameters.
        printQuality = Utility.getPrintQuality(
            extraQuality[0],
            connector.device.modelName.contains("QL-1110NWB")
        )

        // Auto cut and cut at end are decoded by two different Utility checks.
        isAutoCut = Utility.isEnabled(extraAutoCut[0])
        isCutAtEnd = Utility.isOn(extraCutAtEnd[0])
        // Passed through unchanged as the raw stored number.
        biColorRedEnhancement = extraBiColorRedEnhancement[0]
        // Reset first so a value from an earlier call can't carry over when no capability entry
        // matches.
        outputResolution = Resolution(0, 0)
        // Looks up the printer's output resolution by media type, then by the chosen quality; a
        // null mediaType finds no entry and leaves 0x0.
        if (connector.device.printer != null && connector.device.printer.capabilities.outputResolutions != null
        ) {
            val outputResolutions: Map<PrintMediaType, Map<PrintQuality, Resolution>> =
                connector.device.printer.capabilities.outputResolutions
            if (outputResolutions.isNotEmpty()) {
                val qualityResolutions: Map<PrintQuality, Resolution>? =
                    connector.device.printer.capabilities.outputResolutions[mediaType]
                if (qualityResolutions != null && qualityResolutions.isNotEmpty()) {
                    // Quality 0 maps to Draft, 1 and 2 to Photographic, and 3 to Eco; any other
                    // value, or a quality the map lacks, keeps 0x0.
                    outputResolution = when (extraQuality[0]) {
                        0 -> {
                            qualityResolutions[PrintQuality.Draft] ?: outputResolution
                        }
                        1, 2 -> {
                            qualityResolutions[PrintQuality.Photographic] ?: outputResolution
                        }
                        3 -> {
                            qualityResolutions[PrintQuality.Eco] ?: outputResolution
                        }
                        else -> {
                            outputResolution
                        }
                    }

                }
            }
        }
        // Content type and page count come from the document info, not from the rendered files.
        printFileType = printJob.document.info.contentType
        paperCount = printJob.document.info.pageCount
        // Orientation is found by searching the text form of the job's attributes; if neither
        // phrase appears, the printer auto-rotates.
        val attributes = printJob.info.attributes.toString()
        orientation = when{
            attributes.contains("orientation: portrait") -> PrintOrientation.Portrait
            attributes.contains("orientation: landscape") -> PrintOrientation.Landscape
            else -> PrintOrientation.AutoRotation
        }

        // Logs the chosen output resolution, for example 0x0 when no entry matched.
        Log.d(
            "PrintSetting",
            outputResolution.width.toString() + "x" + outputResolution.height.toString()
        )
    }

    /**
     * Builds the SDK job for the connector's series from current fields and pages. It returns the
     * passed-in job unchanged when no parameters can be built or the series has no branch, and the
     * parameter casts rely on createPrintParameters returning the class each series expects.
     */
    @Throws(InvalidJobParametersException::class)
    fun createPrintJob(
        useConnectorClass: Boolean,
        connector: IConnector,
        job: com.obvovan.sdk.print.PrintJob?,
        context: Context,
        printLogTag: String
    ): com.obvovan.sdk.print.PrintJob? {
        var result: com.obvovan.sdk.print.PrintJob? = job
        val modelSeries = getModelSeries(useConnectorClass, connector)
        val params = createPrintParameters(
            modelSeries, connector
        )
            ?: return result

        // Each branch gives its job the same pages list and a new logging callback.
        when (modelSeries) {
            ModelSeries.MW -> {
                result = MWSeriesPrintJob(
                    params as MWPrintParameters,
                    context,
                    pages,
                    getCallback(printLogTag)
                )
            }
            ModelSeries.PJ -> {
                result = PJSeriesPrintJob(
                    params as PJPrintParameters,
                    context,
                    pages,
                    getCallback(printLogTag)
                )
            }
            ModelSeries.PJ_USB -> {
                result = USBPJSeriesPrintJob(
                    params as PJPrintParameters,
                    context,
                    pages,
                    getCallback(printLogTag)
                )
            }
            ModelSeries.TD_USB -> {
                result = USBTDSeriesPrintJob(
                    params as TDPrintParameters,
                    context,
                    pages,
                    getCallback(printLogTag)
                )
            }
            ModelSeries.RJ -> {
                result = RJSeriesPrintJob(
                    params as RJPrintParameters,
                    context,
                    pages,
                    getCallback(printLogTag)
                )
            }
            ModelSeries.QL -> {
                result = QLSeriesPrintJob(
                    params as QLPrintParameters,
                    context,
                    pages,
                    getCallback(printLogTag)
                )
            }
            ModelSeries.TD -> {
                result = TDSeriesPrintJob(
                    params as TDPrintParameters,
                    context,
                    pages,
                    getCallback(printLogTag)
                )
            }
            // Other printers use the base SDK job with the base parameter class.
            ModelSeries.MFC -> {
                result = com.obvovan.sdk.print.PrintJob(
                    params,
                    context,
                    pages,
                    getCallback(printLogTag)
                )
            }
            else -> {
            }
        }
        return result
    }

    /**
     * Adjusts stored quality and media type before settings are applied, and stops when the job
     * has no media size or the device has no model name.
     */
    fun updateMediaSettings(context: Context, connector: IConnector, printJob: PrintJob) {
        val mediaSize = printJob.info.attributes.mediaSize
        if (mediaSize == null) {
            return
        }

        val modelName = connector.device.modelName
        if (modelName == null) {
            return
        }

        // The flag is true when the connector doesn't support the paper size id.
        var isDuplexNotSupported =
            !Utility.isPaperSizeSupported(connector, mediaSize.id)

        // Inkjet printers also set it whenever the job asks for any duplex mode.
        if (!isDuplexNotSupported && Utility.isInkjet(connector)) {
            isDuplexNotSupported = printJob.info.attributes.duplexMode !=
                    PrintAttributes.DUPLEX_MODE_NONE
        }

        // When quality option 2 is chosen and the flag is set, quality falls back to the media's
        // default print mode and is saved for this model.
        if (Utility.getQualityOption(context, printJob, modelName) == 2 &&
            isDuplexNotSupported
        ) {
            val defaultMode: Int = Utility.getMediaPrintMode(connector, mediaSize.id)
            extraQuality[0] = defaultMode
            Utility.saveQualityPref(context, modelName, defaultMode)
        }


        // outside Japan, media type 1 falls back to media type 2
        if (Utility.isInkjet(connector)) {
            val mediaTypePref: Int = Utility.getMediaTypePref(context, modelName)
            // The country comes from the first configured locale, so an empty country also counts
            // as outside Japan.
            val locale = context.resources.configuration.locales[0].country
            if (mediaTypePref == 1 && locale != "JP") {
                extraMediaType[0] = 2
                Utility.saveMediaTypePref(context, modelName, 2)
            }
        }
    }

    /**
     * The callback only logs at level 3 under the job's tag; the progress number isn't included.
     */
    fun getCallback(printLogTag: String): Callback {
        return object : Callback() {
            override fun onNotifyProcessAlive() {
                Utility.logMessage(
                    printLogTag,
                    3,
                    "        onNotifyProcessAlive()"
                )
            }

            override fun onUpdateProcessProgress(progress: Int) {
                Utility.logMessage(
                    printLogTag,
                    3,
                    "        onUpdateProcessProgress()"
                )
            }
        }
    }

    /**
     * The connector-class path decides by connector type and can give the USB series; the other
     * path decides by the printer's model type.
     */
    fun getModelSeries(useConnectorClass: Boolean, connector: IConnector): ModelSeries {
        return if (useConnectorClass) {
            when (connector) {
                is MWSeriesConnector -> {
                    ModelSeries.MW
                }
                is PJSeriesConnector -> {
                    ModelSeries.PJ
                }
                is UsbConnector -> {
                    val usbConnector = connector as UsbConnector
                    // A USB connector whose device is a TDPrinter is TD_USB, and every other USB
                    // device is PJ_USB.
                    if (usbConnector.device is TDPrinter) {
                        ModelSeries.TD_USB
                    } else ModelSeries.PJ_USB
                }
                is RJSeriesConnector -> {
                    ModelSeries.RJ
                }
                is QLSeriesConnector -> {
                    ModelSeries.QL
                }
                is TDSeriesConnector -> {
                    ModelSeries.TD
                }
                else -> {
                    ModelSeries.UnKnown
                }
            }
        } else {
            // Any model type other than the five mobile types counts as MFC.
            when (connector.device.printer.modelType) {
                PrinterModelType.PRINT_MOBILE_MW -> {
                    ModelSeries.MW
                }
                PrinterModelType.PRINT_MOBILE_PJ -> {
                    ModelSeries.PJ
                }
                PrinterModelType.PRINT_MOBILE_RJ -> {
                    ModelSeries.RJ
                }
                PrinterModelType.PRINT_MOBILE_QL -> {
                    ModelSeries.QL
                }
                PrinterModelType.PRINT_MOBILE_TD -> {
                    ModelSeries.TD
                }
                else -> {
                    ModelSeries.MFC
                }
            }
        }
    }

    /**
     * Builds series-specific parameters, then sets the common fields on any non-null result; an
     * unknown series gives null.
     */
    fun createPrintParameters(
        series: ModelSeries,
        connector: IConnector
    ): PrintParameters? {
        return when(series) {
            ModelSeries.MW -> {
                MWPrintParameters().apply {
                    this.halftone = this@PrintSetting.halftone
                    this.resolution = this@PrintSetting.resolution
                    // The mobile series get Document quality whatever was chosen, and they carry
                    // the halftone from the extra options.
                    this.quality = PrintQuality.Document
                }
            }
            ModelSeries.PJ_USB -> {
                PJPrintParameters().apply {
                    this.halftone = this@PrintSetting.halftone
                    this.feedMode = this@PrintSetting.feedMode
                    this.resolution = this@PrintSetting.resolution
                    this.quality = PrintQuality.Document
                }
            }
            ModelSeries.PJ -> {
                PJPrintParameters().apply {
                    this.halftone = this@PrintSetting.halftone
                    this.feedMode = this@PrintSetting.feedMode
                    this.resolution = this@PrintSetting.resolution
                    this.quality = PrintQuality.Document
                }
            }
            ModelSeries.TD_USB -> {
                TDPrintParameters().apply {
                    // TD over USB, RJ, QL and TD also carry the cut-zero flag from
                    // applyPrintSettings.
                    this@apply.cutZeroData = cutZeroEnabled
                    this.halftone = this@PrintSetting.halftone
                    this.printQuality = this@PrintSetting.printQuality
                    this.resolution = this@PrintSetting.resolution
                    this.quality = PrintQuality.Document
                }
            }
            ModelSeries.RJ -> {
                RJPrintParameters().apply {
                    this@apply.cutZeroData = cutZeroEnabled
                    this.halftone = this@PrintSetting.halftone
                    this.resolution = this@PrintSetting.resolution
                    this.orientation = this@PrintSetting.orientation
                    this.paperCount = this@PrintSetting.paperCount
                    this.quality = PrintQuality.Document
                }
            }
            ModelSeries.QL -> {
                QLPrintParameters().apply {
                    // QL picks the label from paperSize, so updateCustomMediaSize and
                    // applyPrintSettings must run first for the label to match.
                    this.labelNameIndex =
                        Utility.toLabelInfoIndex(
                            this@PrintSetting.paperSize,
                            connector.device.modelName.contains("QL-1110NWB")
                        )
                    this.isAutoCut = this@PrintSetting.isAutoCut
                    this@apply.isCutAtEnd = this@PrintSetting.isCutAtEnd
                    this@apply.cutZeroData = cutZeroEnabled
                    this.halftone = this@PrintSetting.halftone
                    this.printQuality = this@PrintSetting.printQuality
                    // QL uses a fixed 300 by 300 resolution instead of the resolution field.
                    this.resolution = Resolution(300, 300)
                    this.quality = PrintQuality.Document
                    this.biColorRedEnhancement = this@PrintSetting.biColorRedEnhancement
                }
            }
            ModelSeries.TD -> {
                TDPrintParameters().apply {
                    this@apply.cutZeroData = cutZeroEnabled
                    this.halftone = this@PrintSetting.halftone
                    this.printQuality = this@PrintSetting.printQuality
                    this.resolution = this@PrintSetting.resolution
                    this.quality = PrintQuality.Document
                }
            }
            ModelSeries.MFC -> {
                PrintParameters().apply {
                    resolution = this@PrintSetting.resolution
                    // Unlike the output resolution lookup, quality values 1 and 2 map to Document
                    // here, not Photographic.
                    quality = when(extraQuality[0]){
                        0 -> PrintQuality.Draft
                        3 -> PrintQuality.Eco
                        else -> PrintQuality.Document
                    }
                    mediaType = this@PrintSetting.mediaType
                    color = this@PrintSetting.colorProcessing
                    // This may be FlipOnLongEdge if createImages switched it from short edge.
                    duplex = this@PrintSetting.duplex
                    paperFeedingTray = this@PrintSetting.paperFeedingTray
                    paperEjectionTray = this@PrintSetting.paperEjectionTray
                    useStdTrayWhenFull = this@PrintSetting.useStdTrayWhenFull
                    outputResolution = this@PrintSetting.outputResolution
                }
            }
            else -> null
        }?.apply {
            paperSize = this@PrintSetting.paperSize
            margin = this@PrintSetting.margin
            copyCount = this@PrintSetting.copyCount
            collate = PrintCollate.ON
            scale = PrintScale.FitToPrintableArea
        }
    }


    //provide full print parameters object
    fun createFullPrintParameters(
        useConnectorClass: Boolean,
        connector: IConnector
    ): PrintParameters? {
        // Adds reporting fields to the normal parameters; pages is the number of stored files, not
        // the document's page count.
        val result: PrintParameters? =
            createPrintParameters(getModelSeries(useConnectorClass, connector), connector)

        result?.orientation = orientation
        result?.printQuality = printQualityIndex
        result?.layout = layout
        result?.pages = pages.size
        result?.printDataSize = totalFileSize
        result?.printFileType = printFileType
        return result
    }

    // calculate the total file size of the print files for print parameters
    fun addFileSizes(files: Array<File>) {
        // Adds every file's length to a running total that is never reset here, so repeated calls
        // keep adding up.
        for (file in files) {
            try {
                totalFileSize += file.length()
            } catch (ex: Exception) {
                // A file whose length can't be read adds nothing.
                totalFileSize += 0
            }
        }
    }

    /**
     * A null array leaves pages empty and the total size unchanged.
     */
    fun setFiles(files: Array<File>?) {
        pages = ArrayList()

        if (files != null) {
            pages.addAll(files)
            this.addFileSizes(files)
        }
    }

    /**
     * Must run before applyPrintSettings, and any run after updateMediaSettings overwrites the
     * quality and media type slots it set.
     */
    fun loadExtraSettings(context: Context, connector: IConnector, printJob: PrintJob) {
        Utility.loadAdvancedOptions(
            context, connector, printJob,
            extraMediaType,
            extraQuality,
            extraLayout,
            extraDuplex,
            extraMargin,
            extraPaperFeedingTray,
            extraPaperEjectionTray,
            extraStdTray,
            extraHalftone,
            extraFeedMode,
            extraAutoCut,
            extraCutAtEnd,
            extraBiColorRedEnhancement
        )

        // Keeps the raw quality number, which stays -1 if nothing was loaded.
        printQualityIndex = extraQuality[0]
    }

    // replace CustomTD with the custom size stored for the selected media id
    fun updateCustomMediaSize(context: Context?, setting: PrintJobSetting?) {
        // Only CustomTD is replaced; without a context, media id or stored width and length,
        // paperSize is left as it is.
        if (paperSize == MediaSize.CustomTD) {
            val id = setting?.getMediaSize()?.id
            if (context != null && id!=null) {
                val mediaSizePair = BrFileUtility.getCustomMediaSize(context, id)
                val width = mediaSizePair?.first
                val length = mediaSizePair?.second
                if (width != null && length != null) {
                    paperSize = MediaSize.createCustomMediaSize(
                        id, width.toInt(), length.toInt()
                    )
                }
            }
        }
    }
}
