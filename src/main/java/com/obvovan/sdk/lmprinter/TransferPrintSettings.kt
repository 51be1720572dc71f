/*
 * Copies print settings from the SDK's general or template settings objects onto a ptouch
 * PrinterInfo, passing most values through convert* helpers on the way. transferSettings first
 * checks the model and a fixed group of common fields, throwing IllegalArgumentException when any
 * is null. It then copies optional, series-specific fields only when they are non-null. Several of
 * these fields write the same PrinterInfo property, so the one applied last wins.
 * transferTemplateSettings covers template settings, copying only the model, the copy count and,
 * for two settings types, peel mode.
 */
package com.obvovan.sdk.lmprinter

import com.obvovan.ptouch.sdk.PrinterInfo
import com.obvovan.sdk.lmprinter.setting.CustomPaperSize
import com.obvovan.sdk.lmprinter.setting.ITemplatePrintSettings
import com.obvovan.sdk.lmprinter.setting.RJTemplatePrintSettings
import com.obvovan.sdk.lmprinter.setting.TDTemplatePrintSettings

class TransferPrintSettings {
    companion object {
        /**
         * Returns Nothing, so it can sit on the right of an elvis operator and leave the left side
         * typed as non-null.
         */
        @Throws(IllegalArgumentException::class)
        private fun raiseException(): Nothing {
            throw IllegalArgumentException()
        }
        // A paper bin file takes precedence over the explicit paper dimensions.
        private fun setCustomPaperInfo(model: PrinterModel, size: CustomPaperSize, info: PrinterInfo) {
            // An empty path is handled like null and falls through to the dimension branch. Each
            // branch clears the other property, so only one source of paper data stays active on
            // printerInfo.
            if (size.paperBinFilePath?.isNotEmpty() == true) {
                info.customPaper = size.paperBinFilePath
                info.setCustomPaperInfo(null)
            } else {
                info.setCustomPaperInfo(convertCustomPaperSize(size, model))
                info.customPaper = ""
            }
        }

        @JvmStatic
        @Throws(IllegalArgumentException::class)
        fun transferSettings(settings: GeneralPrintSettings, printerInfo: PrinterInfo) {
            // A null model throws before anything is written to printerInfo.
            val printerModel = settings.printerModel ?: raiseException().also {
                return
            }
            printerInfo.printerModel = convertPrinterModel(printerModel)
            // The fields from here through compress are required. The first null one throws, but
            // any fields already assigned stay on printerInfo. For example, a null halftone leaves
            // orientation, rotation, copies, scale mode and scale value already set.
            settings.printOrientation?.let { printerInfo.orientation = convertOrientation(it) }
                ?: raiseException()
            settings.imageRotation?.let { printerInfo.rotation = convertRotation(it) }
                ?: raiseException()
            settings.numCopies?.let { printerInfo.numberOfCopies = it.toInt() }
                ?: raiseException()
            settings.scaleMode?.let { printerInfo.printMode = convertScaleMode(it) }
                ?: raiseException()
            settings.scaleValue?.let { printerInfo.scaleValue = it.toFloat().toDouble() }
                ?: raiseException()
            settings.halftone?.let { printerInfo.halftone = convertHalftone(it) }
                ?: raiseException()
            settings.halftoneThreshold?.let { printerInfo.thresholdingValue = it.toInt() }
                ?: raiseException()
            settings.hAlignment?.let {
                printerInfo.align =
                    convertHorizontalAlignment(
                        it
                    )
            } ?: raiseException()
            settings.vAlignment?.let {
                printerInfo.valign =
                    convertVerticalAlignment(
                        it
                    )
            } ?: raiseException()
            settings.skipStatusCheck?.let { printerInfo.skipStatusCheck = it }
                ?: raiseException()
            settings.trimTrailingBlankData?.let { printerInfo.trimTapeAfterData = it }
                ?: raiseException()
            settings.compress?.let {
                printerInfo.rawMode =
                    convertCompressModeToRawMode(
                        it
                    )
            } ?: raiseException()
            // From here on, fields are optional: null leaves printerInfo's current value
            // untouched. If both MW and PJ paper sizes are given, PJ wins because it is assigned
            // second.
            settings.paperSizeMW?.let { printerInfo.paperSize = convertPaperSizeMW(it) }
            settings.paperSizePJ?.let { printerInfo.paperSize = convertPaperSizePJ(it) }
            // If both RJ and TD custom sizes are set, the TD call runs last and its paper data is
            // the one kept.
            settings.customPaperSizeRJ?.let { setCustomPaperInfo(printerModel, it, printerInfo) }
            settings.customPaperSizeTD?.let { setCustomPaperInfo(printerModel, it, printerInfo) }
            settings.labelSizePT?.let { printerInfo.labelNameIndex = convertLabelSizePT(it) }
            // Relies on printerInfo.printerModel having been assigned from the settings earlier in
            // this method, so the model assignment must stay before this call.
            settings.labelSizeQL?.let {
                printerInfo.labelNameIndex = convertLabelSizeQL(
                    it,
                    printerInfo.printerModel.name
                )
            }
            settings.usingCarbonCopyPaperPJ?.let { printerInfo.pjCarbon = it }
            settings.densityPJ?.let { printerInfo.pjDensity = convertDensityPJ(it) }
            // Both the RJ and TD densities write rjDensity, so TD wins when both are present.
            settings.densityRJ?.let { printerInfo.rjDensity = convertDensityRJ(it) }
            settings.densityTD?.let { printerInfo.rjDensity = convertDensityTD(it) }
            settings.feedModePJ?.let { printerInfo.pjFeedMode = convertFeedModePJ(it) }
            settings.extraFeedDotsPJ?.let { printerInfo.customFeed = it.toInt() }
            settings.printSpeedPJ?.let { printerInfo.pjSpeed = convertPrintSpeedPJ(it) }
            settings.paperInsertionPositionPJ?.let { printerInfo.paperPosition = convertPaperPosition(it) }
            // The RJ size is also copied as plain width and length. A PJ custom paper size,
            // applied just below, overwrites these two values.
            settings.customPaperSizeRJ?.let {
                printerInfo.customPaperWidth = it.width.toInt()
                printerInfo.customPaperLength = it.length.toInt()
            }
            settings.paperSizePJ?.let { paperSizePJ ->
                paperSizePJ.customPaperSize?.let {
                    printerInfo.customPaperWidth = it.widthDots
                    printerInfo.customPaperLength = it.lengthDots
                }
            }
            settings.rollCasePJ?.let { printerInfo.rollPrinterCase = convertRollCasePJ(it) }
            settings.densityRJ?.let { printerInfo.rjDensity = convertDensityRJ(it) }
            settings.densityTD?.let { printerInfo.rjDensity = convertDensityTD(it) }
            settings.rotate180degreesRJ?.let { printerInfo.rotate180 = it }
            settings.peelLabelRJ?.let { printerInfo.peelMode = it }
            settings.peelLabelTD?.let { printerInfo.peelMode = it }
            // The last non-null value among the PT, QL and TD auto-cut flags decides isAutoCut.
            settings.autoCutPT?.let { printerInfo.isAutoCut = it }
            settings.autoCutQL?.let { printerInfo.isAutoCut = it }
            settings.autoCutTD?.let { printerInfo.isAutoCut = it }
            // cutPausePT can only switch auto cut on, never off. For example, autoCutTD = false
            // with cutPausePT = true gives isAutoCut = true.
            settings.cutPausePT?.let { printerInfo.isAutoCut = printerInfo.isAutoCut || it }
            val chainPrintPT = settings.chainPrintPT
            // When set, chainPrintPT takes precedence and is inverted: chain printing true gives
            // isCutAtEnd false. The QL and TD cut-at-end flags are then ignored.
            if (chainPrintPT != null) {
                printerInfo.isCutAtEnd = !chainPrintPT
            } else {
                settings.cutAtEndQL?.let { printerInfo.isCutAtEnd = it }
                settings.cutAtEndTD?.let { printerInfo.isCutAtEnd = it }
            }
            // As with the other series fields, TD overrides QL, which overrides PT, when several
            // page counts are set.
            settings.autoCutForEachPageCountPT?.let {
                printerInfo.numberOfAutoCutPages = it.toInt()
            }
            settings.autoCutForEachPageCountQL?.let {
                printerInfo.numberOfAutoCutPages = it.toInt()
            }
            settings.autoCutForEachPageCountTD?.let {
                printerInfo.numberOfAutoCutPages = it.toInt()
            }
            settings.specialTapePrintPT?.let { printerInfo.isSpecialTape = it }
            settings.halfCutPT?.let { printerInfo.isHalfCut = it }
            // The compress value also drives rawMode above, so one setting controls two
            // PrinterInfo properties.
            settings.compress?.let { printerInfo.mode9 = convertCompressModeToMode9(it) }
            // The PT resolution is preferred over the QL one. Without either, only the quality is
            // converted. When printQuality is null, both resolutions are ignored.
            settings.printQuality?.let { printQuality ->
                val resolutionPT = settings.resolutionPT
                val resolutionQL = settings.resolutionQL
                if (resolutionPT != null) {
                    printerInfo.printQuality = convertPrintQualityAndResolution(
                        printQuality,
                        resolutionPT
                    )
                } else if (resolutionQL != null) {
                    printerInfo.printQuality = convertPrintQualityAndResolution(
                        printQuality,
                        resolutionQL
                    )
                } else {
                    printerInfo.printQuality = convertPrintQuality(printQuality)
                }
            }
            settings.printDashLinePJ?.let { printerInfo.dashLine = it }
            settings.cutmarkPrintPT?.let { printerInfo.isCutMark = it }
            // Each series' margin writes labelMargin, and the QL value, applied last, wins.
            settings.feedDirectionMarginsPT?.let { printerInfo.labelMargin = it.toInt() }
            settings.feedDirectionMarginsRJ?.let { printerInfo.labelMargin = it.toInt() }
            settings.feedDirectionMarginsTD?.let { printerInfo.labelMargin = it.toInt() }
            settings.feedDirectionMarginsQL?.let { printerInfo.labelMargin = it.toInt() }
            // The work path is taken from the last non-null series entry, in the order MW, PJ, PT,
            // QL, RJ, TD.
            settings.workPathMW?.let { printerInfo.workPath = it }
            settings.workPathPJ?.let { printerInfo.workPath = it }
            settings.workPathPT?.let { printerInfo.workPath = it }
            settings.workPathQL?.let { printerInfo.workPath = it }
            settings.workPathRJ?.let { printerInfo.workPath = it }
            settings.workPathTD?.let { printerInfo.workPath = it }
            settings.paperTypePJ?.let { printerInfo.pjPaperKind = convertPaperTypePJ(it) }
            settings.forceVanishingMarginPT?.let { printerInfo.banishMargin = it }
            settings.forceStretchPrintableAreaPJ?.let {
                printerInfo.forceStretchPrintableArea = it.toInt()
            }
            settings.biColorRedEnhancementQL?.let {
                printerInfo.biColorRedEnhancement = it.toInt()
            }
            settings.biColorGreenEnhancementQL?.let {
                printerInfo.biColorGreenEnhancement = it.toInt()
            }
            settings.biColorBlueEnhancementQL?.let {
                printerInfo.biColorBlueEnhancement = it.toInt()
            }
            settings.customRecordTD?.let {
                printerInfo.customRecord = it
            }

        }

        /**
         * Also throws IllegalArgumentException on a null model, through raiseException. Only the
         * model, copy count and peel mode are written; every other PrinterInfo property keeps its
         * current value.
         */
        fun transferTemplateSettings(settings: ITemplatePrintSettings, printerInfo: PrinterInfo) {
            val printerModel = settings.printerModel ?: raiseException().also {
                return
            }
            printerInfo.printerModel = convertPrinterModel(printerModel)
            printerInfo.numberOfCopies = settings.numCopies
            // Peel mode is copied only for RJ and TD template settings. Other settings types leave
            // peelMode unchanged.
            if(settings is RJTemplatePrintSettings) {
                printerInfo.peelMode = settings.peelLabel
            }
            if(settings is TDTemplatePrintSettings) {
                printerInfo.peelMode = settings.peelLabel
            }
        }
    }
}
