/*
 * Converts a print job's parameter object into text fields and emits them as a flat map of log
 * keys. The init block runs each parameter through a small converter that maps enum constants or
 * integer codes to fixed labels, with fallbacks for values it does not list. Series-specific
 * settings such as halftone, feed mode and cutting are read only when the parameter object is of a
 * matching subtype. The plainPaper flag decides both the media type label and whether toMap emits
 * tray keys or cutting keys. A null parameter object leaves every field empty, yet toMap still
 * emits all its keys.
 */
package com.obvovan.printservice.bflog.data

import com.obvovan.sdk.common.device.ColorProcessing
import com.obvovan.sdk.common.device.Duplex
import com.obvovan.sdk.common.device.MediaSize
import com.obvovan.sdk.common.device.printer.PaperEjectionTray
import com.obvovan.sdk.common.device.printer.PaperFeedingTray
import com.obvovan.sdk.common.device.printer.PrintCollate
import com.obvovan.sdk.common.device.printer.PrintFeedMode
import com.obvovan.sdk.common.device.printer.PrintHalftone
import com.obvovan.sdk.common.device.printer.PrintMargin
import com.obvovan.sdk.common.device.printer.PrintMediaType
import com.obvovan.sdk.common.device.printer.PrintOrientation
import com.obvovan.sdk.esprint.MWPrintParameters
import com.obvovan.sdk.esprint.PJPrintParameters
import com.obvovan.sdk.esprint.QLPrintParameters
import com.obvovan.sdk.esprint.RJPrintParameters
import com.obvovan.sdk.esprint.TDPrintParameters
import com.obvovan.sdk.print.PrintParameters

class PrintInfo(
    parameters: PrintParameters?,
    val plainPaper: Boolean
) {
    /**
     * Each field stays an empty string when parameters is null, and toMap still emits it with that
     * empty value.
     */
    var copies: String = ""
    var sizeName: String = ""
    var colorName: String = ""
    var orientationName: String = ""
    var duplexName: String = ""
    var mediaTypeName: String = ""
    var qualityName: String = ""
    var layoutName: String = ""
    var marginName: String = ""
    var feedingTrayName: String = ""
    var ejectionTrayName: String = ""
    var useStdTrayWhenFull: String = ""
    var halftone: String = ""
    var feedMode: String = ""
    var autoCut: String = ""
    var cutAtEnd: String = ""
    var collateName: String = ""
    var pages: String = ""
    var fileSize: String = ""
    var fileType: String = ""

    init {
        if (parameters != null) {
            copies = parameters.copyCount.toString()
            sizeName = sizeToString(parameters.paperSize)
            colorName = colorToString(parameters.color)
            orientationName = orientationToString(parameters.orientation)
            duplexName = duplexToString(parameters.duplex)
            mediaTypeName = mediaTypeToString(parameters.mediaType)
            qualityName = qualityToString(parameters.printQuality)
            layoutName = layoutToString(parameters.layout)
            marginName = marginToString(parameters.margin)
            feedingTrayName = feedingTrayToString(parameters.paperFeedingTray)
            ejectionTrayName = ejectionTrayToString(parameters.paperEjectionTray)
            useStdTrayWhenFull = parameters.useStdTrayWhenFull.toString()
            // Tray and cutting fields are all filled here whatever plainPaper is; toMap later
            // emits only the group that matches the flag.
            halftone = resolveHalftone(parameters)
            feedMode = resolveFeedMode(parameters)
            autoCut = getAutoCut(parameters)
            cutAtEnd = getCutAtEnd(parameters)
            collateName = collateToString(parameters.collate)
            pages = parameters.pages.toString()
            fileSize = parameters.printDataSize.toString()
            fileType = fileTypeToString(parameters.printFileType)
        }
    }

    /**
     * Only QL parameters carry an auto-cut flag, so every other subtype, including other label
     * series, is reported as "false".
     */
    fun getAutoCut(parameters: PrintParameters): String {
        return if (parameters is QLPrintParameters)
            parameters.isAutoCut.toString()
        else
            "false"
    }

    /**
     * The when has no else branch yet compiles as an expression, so ON and OFF cover the enum; the
     * result is "true" or "false".
     */
    fun collateToString(collate: PrintCollate): String {
        return when (collate) {
            PrintCollate.ON -> "true"
            PrintCollate.OFF -> "false"
        }
    }

    /**
     * Uses the same subtype check as getAutoCut, applied to the cut-at-end flag.
     */
    fun getCutAtEnd(parameters: PrintParameters): String {
        return if (parameters is QLPrintParameters)
            parameters.isCutAtEnd.toString()
        else
            "false"
    }

    fun duplexToString(duplex: Duplex): String {
        return when (duplex) {
            Duplex.Simplex -> "simplex"
            Duplex.FlipOnLongEdge -> "flip_long_edge"
            Duplex.FlipOnShortEdge -> "flip_short_edge"
        }
    }

    fun feedModeToString(mode: PrintFeedMode): String {
        return when (mode) {
            PrintFeedMode.Free -> "free"
            PrintFeedMode.FixedPage -> "fixed_page"
            PrintFeedMode.EndOfPage -> "end_of_page"
            PrintFeedMode.EndOfPageRetract -> "end_of_page_retract"
        }
    }

    /**
     * PJ, RJ and TD parameters supply their own feed mode. Any other subtype, such as MW or QL,
     * falls back to FixedPage and so reports "fixed_page".
     */
    fun resolveFeedMode(parameters: PrintParameters): String {
        return when (parameters) {
            is PJPrintParameters -> feedModeToString(parameters.feedMode)
            is RJPrintParameters -> feedModeToString(parameters.feedMode)
            is TDPrintParameters -> feedModeToString(parameters.feedMode)
            else -> feedModeToString(PrintFeedMode.FixedPage)
        }
    }

    /**
     * Codes 0 and 1 map to document and photo; any other code, including negatives, becomes
     * "unknown".
     */
    fun fileTypeToString(i: Int): String {
        return when (i) {
            0 -> "document"
            1 -> "photo"
            else -> "unknown"
        }
    }

    fun halftoneToString(halftone: PrintHalftone): String {
        return when (halftone) {
            PrintHalftone.PatternDither -> "dither"
            PrintHalftone.ErrorDiffusion -> "diffusion"
            PrintHalftone.Threshold -> "threshold"
        }
    }

    /**
     * Each of the five subtypes exposes halftone separately, so each needs its own branch for the
     * smart cast. Anything else reports "diffusion" through the ErrorDiffusion default.
     */
    fun resolveHalftone(parameters: PrintParameters): String {
        return when (parameters) {
            is MWPrintParameters -> halftoneToString(parameters.halftone)
            is QLPrintParameters -> halftoneToString(parameters.halftone)
            is PJPrintParameters -> halftoneToString(parameters.halftone)
            is RJPrintParameters -> halftoneToString(parameters.halftone)
            is TDPrintParameters -> halftoneToString(parameters.halftone)
            else -> halftoneToString(PrintHalftone.ErrorDiffusion)
        }
    }

    fun feedingTrayToString(tray: PaperFeedingTray): String {
        return when (tray) {
            PaperFeedingTray.AutoTray -> "auto"
            PaperFeedingTray.MPTray -> "mptray"
            PaperFeedingTray.Tray1 -> "tray1"
            PaperFeedingTray.Tray2 -> "tray2"
            PaperFeedingTray.Tray3 -> "tray3"
            PaperFeedingTray.Tray4 -> "tray4"
            PaperFeedingTray.Tray5 -> "tray5"
        }
    }

    /**
     * Only 1, 2 and 4 have their own labels. Any other value, for example 3 or 0, is reported as
     * "1in1", the same as 1.
     */
    fun layoutToString(layout: Int): String {
        return when (layout) {
            1 -> "1in1"
            2 -> "2in1"
            4 -> "4in1"
            else -> "1in1"
        }
    }

    /**
     * Every margin other than Borderless collapses to "normal".
     */
    fun marginToString(margin: PrintMargin): String {
        return when (margin) {
            PrintMargin.Borderless -> "borderless"
            else -> "normal"
        }
    }

    /**
     * Sizes not listed fall to "undefined" rather than failing, which is why the when needs its
     * else branch. Many receipt labels join the two dimensions from the constant's name with an
     * underscore, for example Receipt62MmBy29mm gives "62_29".
     */
    fun sizeToString(size: MediaSize): String {
        return when (size) {
            MediaSize.A3 -> "a3"
            MediaSize.A4 -> "a4"
            MediaSize.A5 -> "a5"
            MediaSize.A6 -> "a6"
            MediaSize.A7 -> "a7"
            MediaSize.Letter -> "letter"
            MediaSize.Legal -> "legal"
            MediaSize.Ledger -> "ledger"
            MediaSize.Index4x6 -> "index_card"
            MediaSize.Photo2L -> "photo_2l"
            MediaSize.JISB4 -> "jis_b4"
            MediaSize.JISB5 -> "jis_b5"
            MediaSize.Hagaki -> "hagaki"
            MediaSize.PhotoL -> "photo_l"
            MediaSize.Receipt2InBy1M -> "50_1"
            MediaSize.Receipt2InA4 -> "50_a4"
            MediaSize.Receipt58MmBy1m -> "58_1"
            MediaSize.Receipt58MmA4 -> "58_a4"
            MediaSize.Receipt17MmBy54Mm -> "17_54"
            MediaSize.Receipt29MmBy90mm -> "29_90"
            MediaSize.Receipt29MmBy1m -> "29_1"
            MediaSize.Receipt38MmBy90Mm -> "38_90"
            MediaSize.Receipt60MmBy86Mm -> "60_86"
            MediaSize.Receipt62MmBy1m -> "62_1"
            MediaSize.Receipt62MmBy29mm -> "62_29"
            MediaSize.Receipt62MmBy100Mm -> "62_100"
            MediaSize.Receipt103MmBy164Mm -> "103_164"
            MediaSize.Receipt101MmBy152Mm -> "101_152"
            MediaSize.Receipt103MmBy1m -> "103_1"
            MediaSize.Receipt102MmByA4 -> "102_a4"
            MediaSize.Receipt102MmBy152Mm -> "rd102_152"
            MediaSize.Receipt102MmBy102Mm -> "rd102_102"
            MediaSize.Receipt102MmBy76Mm -> "rd102_76"
            MediaSize.Receipt102MmBy50Mm -> "rd102_50"
            MediaSize.Receipt102MmBy26Mm -> "rd102_26"
            MediaSize.Receipt102MmBy1M -> "rd102_1"
            MediaSize.Receipt55MmBy40Mm -> "rd55_40"
            MediaSize.Receipt76MmBy1M -> "76_1"
            MediaSize.Receipt80MmBy1M -> "80_1"
            MediaSize.Receipt51MmBy26Mm -> "rd51_26"
            MediaSize.Receipt50MmBy85Mm -> "rd50_85"
            MediaSize.Receipt60MmBy92Mm -> "rd60_92"
            MediaSize.Receipt76MmBy44Mm -> "rd76_44"
            MediaSize.Receipt30MmBy30Mm -> "30_30"
            MediaSize.Receipt40MmBy40Mm -> "40_40"
            MediaSize.Receipt40MmBy50Mm -> "40_50"
            MediaSize.Receipt40MmBy60Mm -> "40_60"
            MediaSize.Receipt50MmBy30Mm -> "50_30"
            MediaSize.Receipt60MmBy60Mm -> "60_60"
            MediaSize.CustomTD -> "custom_lm"
            else -> "undefined"
        }
    }

    /**
     * The media type is consulted only for plain paper. For example, Photographic gives "glossy"
     * when plainPaper is true, but "thermal" when it is false, as does every other type.
     */
    fun mediaTypeToString(type: PrintMediaType): String {
        return if (plainPaper) {
            when (type) {
                PrintMediaType.Photographic -> "glossy"
                PrintMediaType.InkjetPaper -> "inkjet"
                else -> "plain"
            }
        } else {
            "thermal"
        }
    }

    /**
     * AutoRotation has no label of its own and is reported as "portrait".
     */
    fun orientationToString(type: PrintOrientation): String {
        return when (type) {
            PrintOrientation.Portrait -> "portrait"
            PrintOrientation.Landscape -> "landscape"
            PrintOrientation.AutoRotation -> "portrait"
        }
    }

    /**
     * Any tray value not listed is reported as "undefined" instead of failing.
     */
    fun ejectionTrayToString(tray: PaperEjectionTray): String {
        return when (tray) {
            PaperEjectionTray.Auto_Output -> "auto"
            PaperEjectionTray.Mailbox1_Output -> "bin1"
            PaperEjectionTray.Mailbox2_Output -> "bin2"
            PaperEjectionTray.Mailbox3_Output -> "bin3"
            PaperEjectionTray.Mailbox4_Output -> "bin4"
            PaperEjectionTray.Mailbox5_Output -> "bin5"
            PaperEjectionTray.Tray1_Output -> "std"
            PaperEjectionTray.Mx_Stacker -> "stacker"
            PaperEjectionTray.Mx_Sorter -> "sorter"
            else -> "undefined"
        }
    }

    /**
     * Anything other than FullColor is reported as "mono".
     */
    fun colorToString(color: ColorProcessing): String {
        return when (color) {
            ColorProcessing.FullColor -> "color"
            else -> "mono"
        }
    }

    /**
     * Codes 0 to 3 map to normal, fine, best and eco. Any other value, for example 5 or -1, is
     * reported as "fine", the same as 1.
     */
    fun qualityToString(quality: Int): String {
        return when (quality) {
            3 -> "eco"
            0 -> "normal"
            1 -> "fine"
            2 -> "best"
            else -> "fine"
        }
    }

    /**
     * Thirteen keys are always present. When plainPaper is true, three tray keys are added for 16
     * entries; otherwise four halftone, feed and cutting keys are added for 17.
     */
    fun toMap(): Map<String, String> {
        var map = mapOf(
            "print.execute.copies" to copies,
            "print.execute.size" to sizeName,
            "print.execute.color" to colorName,
            "print.execute.orientation" to orientationName,
            "print.execute.media_type" to mediaTypeName,
            "print.execute.quality" to qualityName,
            "print.execute.layout" to layoutName,
            "print.execute.margin" to marginName,
            "print.execute.collate" to collateName,
            "print.execute.pages" to pages,
            "print.execute.file_size" to fileSize,
            "print.execute.file_type" to fileType,
            "print.execute.duplex" to duplexName
        )

        // The += builds a new read-only map holding both groups. On a duplicate key the right-hand
        // value would win, though the two groups share no keys.
        map += if (plainPaper) {
            mapOf(
                "print.execute.input_tray" to feedingTrayName,
                "print.execute.output_bin" to ejectionTrayName,
                "print.execute.use_std_when_full" to useStdTrayWhenFull
            )
        } else {
            mapOf(
                "print.execute.halftone" to halftone,
                "print.execute.feed_mode" to feedMode,
                "print.execute.auto_cut" to autoCut,
                "print.execute.cut_at_end" to cutAtEnd
            )
        }

        return map
    }
}
