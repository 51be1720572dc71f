/*
 * Wraps one printer-settings object of any type and exposes its fields as nullable read-only
 * properties, each resolved by a safe cast on every access. Properties with a series suffix such
 * as PT, QL, TD, RJ, PJ or MW cast to that settings class; unsuffixed ones cast to
 * PrintImageSettings. A property returns null whenever the wrapped object is not an instance of
 * the class it casts to, so a caller can query every property without first checking the type. The
 * class holds no state besides the wrapped reference, and no getter depends on another being
 * called first.
 */
package com.obvovan.sdk.lmprinter

import com.obvovan.sdk.lmprinter.setting.CustomPaperSize
import com.obvovan.sdk.lmprinter.setting.MWPrintSettings
import com.obvovan.sdk.lmprinter.setting.PJPaperSize
import com.obvovan.sdk.lmprinter.setting.PJPrintSettings
import com.obvovan.sdk.lmprinter.setting.PTPrintSettings
import com.obvovan.sdk.lmprinter.setting.PrintImageSettings
import com.obvovan.sdk.lmprinter.setting.QLPrintSettings
import com.obvovan.sdk.lmprinter.setting.RJPrintSettings
import com.obvovan.sdk.lmprinter.setting.TDPrintSettings

/**
 * The constructor takes Any, so no type check happens here; a wrong object is never rejected, and
 * every property simply reads as null.
 */
class GeneralPrintSettings(private val printSettings: Any) {
    /**
     * Each getter repeats its cast on every read instead of caching, so values track later changes
     * to the wrapped object. Example: wrapping a QLPrintSettings makes this PT getter null while
     * autoCutForEachPageCountQL returns the object's value.
     */
    val autoCutForEachPageCountPT: Int? get() = (printSettings as? PTPrintSettings)?.autoCutForEachPageCount
    val autoCutForEachPageCountQL: Int? get() = (printSettings as? QLPrintSettings)?.autoCutForEachPageCount
    val autoCutForEachPageCountTD: Int? get() = (printSettings as? TDPrintSettings)?.autoCutForEachPageCount
    /**
     * The Boolean settings come from is-prefixed properties, and the cast keeps the Boolean? type,
     * so null means the cast failed rather than false.
     */
    val autoCutPT: Boolean? get() = (printSettings as? PTPrintSettings)?.isAutoCut
    val autoCutQL: Boolean? get() = (printSettings as? QLPrintSettings)?.isAutoCut
    val autoCutTD: Boolean? get() = (printSettings as? TDPrintSettings)?.isAutoCut
    val biColorBlueEnhancementQL: Int? get() = (printSettings as? QLPrintSettings)?.biColorBlueEnhancement
    val biColorGreenEnhancementQL: Int? get() = (printSettings as? QLPrintSettings)?.biColorGreenEnhancement
    val biColorRedEnhancementQL: Int? get() = (printSettings as? QLPrintSettings)?.biColorRedEnhancement
    val chainPrintPT: Boolean? get() = (printSettings as? PTPrintSettings)?.isChainPrint
    /**
     * Unsuffixed properties like this one give a value for any wrapped object that is an instance
     * of PrintImageSettings, whichever series class it is.
     */
    val compress: PrintImageSettings.CompressMode? get() = (printSettings as? PrintImageSettings)?.compress
    /**
     * RJ and TD each have their own customPaperSize, read through separate casts even though both
     * return CustomPaperSize.
     */
    val customPaperSizeRJ: CustomPaperSize? get() = (printSettings as? RJPrintSettings)?.customPaperSize
    val customPaperSizeTD: CustomPaperSize? get() = (printSettings as? TDPrintSettings)?.customPaperSize
    val customRecordTD: String? get() = (printSettings as? TDPrintSettings)?.customRecord
    val cutAtEndQL: Boolean? get() = (printSettings as? QLPrintSettings)?.isCutAtEnd
    val cutAtEndTD: Boolean? get() = (printSettings as? TDPrintSettings)?.isCutAtEnd
    val cutPausePT: Boolean? get() = (printSettings as? PTPrintSettings)?.isCutPause
    val cutmarkPrintPT: Boolean? get() = (printSettings as? PTPrintSettings)?.isCutmarkPrint
    /**
     * Density has a separate enum type per series, so these three getters return different types
     * even though they share a name.
     */
    val densityPJ: PJPrintSettings.Density? get() = (printSettings as? PJPrintSettings)?.density
    val densityRJ: RJPrintSettings.Density? get() = (printSettings as? RJPrintSettings)?.density
    val densityTD: TDPrintSettings.Density? get() = (printSettings as? TDPrintSettings)?.density
    val extraFeedDotsPJ: Int? get() = (printSettings as? PJPrintSettings)?.extraFeedDots
    val feedDirectionMarginsPT: Int? get() = (printSettings as? PTPrintSettings)?.feedDirectionMargins
    val feedDirectionMarginsQL: Int? get() = (printSettings as? QLPrintSettings)?.feedDirectionMargins
    val feedDirectionMarginsRJ: Int? get() = (printSettings as? RJPrintSettings)?.feedDirectionMargins
    val feedDirectionMarginsTD: Int? get() = (printSettings as? TDPrintSettings)?.feedDirectionMargins
    val feedModePJ: PJPrintSettings.FeedMode? get() = (printSettings as? PJPrintSettings)?.feedMode
    val forceStretchPrintableAreaPJ: Int? get() = (printSettings as? PJPrintSettings)?.forceStretchPrintableArea
    val forceVanishingMarginPT: Boolean? get() = (printSettings as? PTPrintSettings)?.isForceVanishingMargin
    /**
     * The alignment, halftone and rotation enums are nested in PrintImageSettings and are read
     * through the same PrintImageSettings cast as compress.
     */
    val hAlignment: PrintImageSettings.HorizontalAlignment? get() = (printSettings as? PrintImageSettings)?.hAlignment
    val halfCutPT: Boolean? get() = (printSettings as? PTPrintSettings)?.isHalfCut
    val halftone: PrintImageSettings.Halftone? get() = (printSettings as? PrintImageSettings)?.halftone
    val halftoneThreshold: Int? get() = (printSettings as? PrintImageSettings)?.halftoneThreshold
    val imageRotation: PrintImageSettings.Rotation? get() = (printSettings as? PrintImageSettings)?.imageRotation
    val labelSizePT: PTPrintSettings.LabelSize? get() = (printSettings as? PTPrintSettings)?.labelSize
    val labelSizeQL: QLPrintSettings.LabelSize? get() = (printSettings as? QLPrintSettings)?.labelSize
    /**
     * This copy count is also read through the PrintImageSettings cast, so it has no series
     * suffix.
     */
    val numCopies: Int? get() = (printSettings as? PrintImageSettings)?.numCopies
    val paperInsertionPositionPJ: PJPrintSettings.PaperInsertionPosition? get() = (printSettings as? PJPrintSettings)?.paperInsertionPosition
    val paperSizeMW: MWPrintSettings.PaperSize? get() = (printSettings as? MWPrintSettings)?.paperSize
    /**
     * This returns the standalone PJPaperSize type, unlike paperSizeMW, which returns an enum
     * nested in MWPrintSettings.
     */
    val paperSizePJ: PJPaperSize? get() = (printSettings as? PJPrintSettings)?.paperSize
    val paperTypePJ: PJPrintSettings.PaperType? get() = (printSettings as? PJPrintSettings)?.paperType
    val peelLabelRJ: Boolean? get() = (printSettings as? RJPrintSettings)?.isPeelLabel
    val peelLabelTD: Boolean? get() = (printSettings as? TDPrintSettings)?.isPeelLabel
    val printDashLinePJ: Boolean? get() = (printSettings as? PJPrintSettings)?.isPrintDashLine
    val printOrientation: PrintImageSettings.Orientation? get() = (printSettings as? PrintImageSettings)?.printOrientation
    val printQuality: PrintImageSettings.PrintQuality? get() = (printSettings as? PrintImageSettings)?.printQuality
    val printSpeedPJ: PJPrintSettings.PrintSpeed? get() = (printSettings as? PJPrintSettings)?.printSpeed
    /**
     * The printer model is read through the PrintImageSettings cast, so it is null for any wrapped
     * object that is not of that type.
     */
    val printerModel: PrinterModel? get() = (printSettings as? PrintImageSettings)?.printerModel
    /**
     * The result type is the Resolution enum nested in PrintImageSettings, but the cast is to
     * PTPrintSettings, so this returns null unless the wrapped object is a PTPrintSettings.
     */
    val resolutionPT: PrintImageSettings.Resolution? get() = (printSettings as? PTPrintSettings)?.resolution
    val resolutionQL: PrintImageSettings.Resolution? get() = (printSettings as? QLPrintSettings)?.resolution
    val rollCasePJ: PJPrintSettings.RollCase? get() = (printSettings as? PJPrintSettings)?.rollCase
    val rotate180degreesRJ: Boolean? get() = (printSettings as? RJPrintSettings)?.isRotate180degrees
    val scaleMode: PrintImageSettings.ScaleMode? get() = (printSettings as? PrintImageSettings)?.scaleMode
    /**
     * scaleValue comes back as Float?, and its meaning depends on scaleMode, read above through
     * the same cast.
     */
    val scaleValue: Float? get() = (printSettings as? PrintImageSettings)?.scaleValue
    val skipStatusCheck: Boolean? get() = (printSettings as? PrintImageSettings)?.isSkipStatusCheck
    val specialTapePrintPT: Boolean? get() = (printSettings as? PTPrintSettings)?.isSpecialTapePrint
    val trimTrailingBlankData: Boolean? get() = (printSettings as? PrintImageSettings)?.isTrimTrailingBlankData
    val usingCarbonCopyPaperPJ: Boolean? get() = (printSettings as? PJPrintSettings)?.isUsingCarbonCopyPaper
    val vAlignment: PrintImageSettings.VerticalAlignment? get() = (printSettings as? PrintImageSettings)?.vAlignment
    /**
     * Every series exposes workPath through its own cast, so for any one wrapped object at most
     * one workPath getter can be non-null.
     */
    val workPathMW: String? get() = (printSettings as? MWPrintSettings)?.workPath
    val workPathPJ: String? get() = (printSettings as? PJPrintSettings)?.workPath
    val workPathPT: String? get() = (printSettings as? PTPrintSettings)?.workPath
    val workPathQL: String? get() = (printSettings as? QLPrintSettings)?.workPath
    val workPathRJ: String? get() = (printSettings as? RJPrintSettings)?.workPath
    /**
     * For a wrapped TDPrintSettings this returns its workPath, while the other five workPath
     * getters return null.
     */
    val workPathTD: String? get() = (printSettings as? TDPrintSettings)?.workPath
}
