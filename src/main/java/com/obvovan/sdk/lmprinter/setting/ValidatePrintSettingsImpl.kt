/*
 * Checks a print-settings object against the ranges the SDK supports and collects every value that
 * breaks a rule as an issue in a report. validate wraps the caller's settings in a
 * GeneralPrintSettings and builds a second one from a new settings object of the same subclass and
 * model, which serves as the default baseline. It also copies the settings into a Printer's
 * PrinterInfo through TransferPrintSettings, so the label-id lookup and the custom-paper checks
 * read the values as the SDK would see them. Each check runs only when the fields it reads are
 * non-null. Each check adds issues built by makeIssue from codes looked up in
 * ValidateDescriptionsDictionary, while custom-paper geometry errors come from the SDK's own
 * CustomPaperInfo validation and become issue 36.
 */
package com.obvovan.sdk.lmprinter.setting

import com.obvovan.ptouch.sdk.CustomPaperInfo
import com.obvovan.ptouch.sdk.Logging
import com.obvovan.ptouch.sdk.PaperKind
import com.obvovan.ptouch.sdk.Printer
import com.obvovan.ptouch.sdk.PrinterInfo
import com.obvovan.ptouch.sdk.Unit
import com.obvovan.sdk.lmprinter.GeneralPrintSettings
import com.obvovan.sdk.lmprinter.Log
import com.obvovan.sdk.lmprinter.PrinterModel
import com.obvovan.sdk.lmprinter.TransferPrintSettings

class ValidatePrintSettingsImpl private constructor(){
    companion object{
        /**
            Checks whether the specified print settings exceed the range of supported parameters.
            @return If parameters have supported range of values, the return value is empty. Otherwise a report containing error information about any out-of-range parameters is returned.
         */
        @JvmStatic
        fun validate(printSettings: PrintSettings) : ValidatePrintSettingsReport{
            // The checks below only add to this report and never read it back, so each check runs
            // independently of the others.
            val validateReport = ValidatePrintSettingsReport()
            // The fields of GeneralPrintSettings are nullable, so every check below is wrapped in
            // ?.let and is skipped when a value it needs is null.
            val settings = GeneralPrintSettings(printSettings)
            // This baseline is only read by addIssueForPrintQualityIfNeeded, which compares the
            // caller's print quality with the print quality of this newly constructed object for
            // the same model.
            val defaultSettings = GeneralPrintSettings(defaultPrintSettings(printSettings))

            // A throwaway Printer supplies a PrinterInfo that the transfer fills with model, label
            // and custom-paper values; the label-id lookup and validateCustomPaperInfo read from
            // it rather than from the settings object.
            val printer = Printer()
            val printerInfo = printer.printerInfo
            TransferPrintSettings.transferSettings(settings, printerInfo)
            // Writing the info back keeps printer.printerInfo in step with the transferred values
            // that the label checks below read through the printer.
            printer.printerInfo = printerInfo

            // ラベルサイズがプリンターモデルの対応ラベルに含まれているかをチェックする。
            settings.labelSizePT?.let { labelSize ->
                val labelParamList = Printer.getLabelParamList(printer.printerInfo.printerModel)
                // The id is taken from printerInfo's model and labelNameIndex as left by the
                // transfer, not from labelSize itself; when it is not among the paper ids of the
                // model's label list, issue 1 is added with the model and the label size as
                // message arguments.
                val labelInfoLabelId = getLabelInfoLabelId(printerInfo)
                val labelIds = labelParamList.map { it.paperID }
                if (!labelIds.contains(labelInfoLabelId)){
                    validateReport.addIssue(makeIssue(1, "${settings.printerModel}", "$labelSize"))
                }
            }

            // ラベルサイズがプリンターモデルの対応ラベルに含まれているかをチェックする。
            settings.labelSizeQL?.let { labelSize ->
                val labelParamList = Printer.getLabelParamList(printer.printerInfo.printerModel)
                // Same lookup and same issue 1 as the PT block; labelSize is used only in the
                // message, while the id again comes from printerInfo.
                val labelInfoLabelId = getLabelInfoLabelId(printerInfo)
                val labelIds = labelParamList.map { it.paperID }
                if (!labelIds.contains(labelInfoLabelId)){
                    validateReport.addIssue(makeIssue(1, "${settings.printerModel}", "$labelSize"))
                }
            }

            // The threshold is checked only together with the halftone mode, so a threshold set
            // without a halftone mode is never reported.
            settings.halftone?.let {
                if (it == PrintImageSettings.Halftone.Threshold){
                    settings.halftoneThreshold?.let {
                        // Thresholds 32 through 224 pass: 0 gives issue 3, any other value below
                        // 32 (including negatives) gives issue 4, and anything above 224 gives
                        // issue 5; for example, 20 gives issue 4 and 225 gives issue 5.
                        val threshold : Int = it.toInt()
                        if (threshold == 0) {
                            validateReport.addIssue(makeIssue(3))
                        }
                        else if (threshold < 32) {
                            validateReport.addIssue(makeIssue(4))
                        }
                        else if  (threshold > 224) {
                            validateReport.addIssue(makeIssue(5))
                        }
                    }
                }
                else {
                    // With any halftone other than Threshold, the threshold must remain at 128;
                    // for example, 100 adds issue 28, while a null threshold adds nothing.
                    settings.halftoneThreshold?.let {
                        if (it.toInt() != 128) {
                            validateReport.addIssue(makeIssue(28))
                        }
                    }
                }
            }

            // A copy count of 0 or any negative count gives issue 6; 1 and above pass.
            settings.numCopies?.let {
                if (it <= 0) {
                    validateReport.addIssue(makeIssue(6))
                }
            }

            settings.scaleMode?.let {
                if (it == PrintImageSettings.ScaleMode.ScaleValue){
                    // In ScaleValue mode the factor only has to be positive; 0.0 or -1.5 gives
                    // issue 7.
                    settings.scaleValue?.let {
                        if (it <= 0.0) {
                            validateReport.addIssue(makeIssue(7))
                        }
                    }
                }
                else {
                    // In every other scale mode the value is truncated by toInt before the
                    // comparison, so 1.0 through 1.99 pass, while 0.5 (truncated to 0) or 2.0
                    // gives issue 8.
                    settings.scaleValue?.let {
                        if (it.toInt() != 1){
                            validateReport.addIssue(makeIssue(8))
                        }
                    }
                }
            }

            // Both resolution blocks receive the same print quality, so if a settings object
            // carried both PT and QL resolutions, issue 18 could be added once for each.
            settings.printQuality?.let { printQuality ->
                settings.resolutionPT?.let { resolution ->
                    addIssueForPrintQualityIfNeeded(defaultSettings, validateReport, printQuality, resolution)
                }
                settings.resolutionQL?.let { resolution ->
                    addIssueForPrintQualityIfNeeded(defaultSettings, validateReport, printQuality, resolution)
                }
            }

            // Issue 21 needs chain printing and auto cut both true; return@let leaves only this
            // block when autoCutPT is null, and the checks after it still run.
            settings.chainPrintPT?.let { chainPrintPT ->
                val autoCutPT = settings.autoCutPT ?: return@let
                if (chainPrintPT && autoCutPT) {
                    validateReport.addIssue(makeIssue(21))
                }
            }

            // Special tape printing is tested against auto cut (issue 22) and half cut (issue 23)
            // separately, so both issues can be reported together.
            settings.specialTapePrintPT?.let { specialTapePrintPT ->
                settings.autoCutPT?.let { autoCutPT ->
                    if (specialTapePrintPT && autoCutPT) {
                        validateReport.addIssue(makeIssue(22))
                    }
                }
                settings.halfCutPT?.let { halfCutPT ->
                    if (specialTapePrintPT && halfCutPT) {
                        validateReport.addIssue(makeIssue(23))
                    }
                }
            }

            // カスタムペーパーが有効の場合のみ、カスタムペーパーの際にByPaperFileを利用してない場合issue 33を発生させる
            settings.customPaperSizeRJ?.let { customPaperSizeRJ ->
                if (shouldSetCustomPaperBinaryFile(settings.printerModel)) {
                    if (customPaperSizeRJ.paperKind != CustomPaperSize.PaperKind.ByFile) {
                        validateReport.addIssue(makeIssue(33))
                    }
                }
            }
            
            // Same ByFile rule as the RJ block; because shouldSetCustomPaperBinaryFile returns
            // false for a null model, nothing is reported when no model is set.
            settings.customPaperSizeTD?.let { customPaperSizeTD ->
                if (shouldSetCustomPaperBinaryFile(settings.printerModel)) {
                    if (customPaperSizeTD.paperKind != CustomPaperSize.PaperKind.ByFile) {
                        validateReport.addIssue(makeIssue(33))
                    }
                }
            }
            
            // Each of the four inch-per-second speeds adds issue 30, with its own name and the
            // paired named speed as the two message arguments; the comparisons are equalities, so
            // at most one matches, and every other speed adds nothing.
            settings.printSpeedPJ?.let { printSpeedPJ ->
                if ( printSpeedPJ == PJPrintSettings.PrintSpeed.Speed_1_1inchPerSec){
                    validateReport.addIssue(makeIssue(30, "$printSpeedPJ", "${PJPrintSettings.PrintSpeed.LowSpeed}"))
                }
                if ( printSpeedPJ == PJPrintSettings.PrintSpeed.Speed_1_6inchPerSec){
                    validateReport.addIssue(makeIssue(30, "$printSpeedPJ", "${PJPrintSettings.PrintSpeed.MediumLowSpeed}"))
                }
                if ( printSpeedPJ == PJPrintSettings.PrintSpeed.Speed_1_9inchPerSec){
                    validateReport.addIssue(makeIssue(30, "$printSpeedPJ", "${PJPrintSettings.PrintSpeed.MediumHighSpeed}"))
                }
                if ( printSpeedPJ == PJPrintSettings.PrintSpeed.Speed_2_5inchPerSec){
                    validateReport.addIssue(makeIssue(30, "$printSpeedPJ", "${PJPrintSettings.PrintSpeed.HighSpeed}"))
                }
            }

            // PJの時のみ、範囲を超える数字の数字が設定されているかをチェックする。
            settings.forceStretchPrintableAreaPJ?.let { forceStretchPrintableAreaPJ ->
                val value = forceStretchPrintableAreaPJ.toInt()
                // After conversion with toInt, only 0 passes: any negative result gives issue 31
                // and any positive one gives issue 32.
                if (value < 0) {
                    validateReport.addIssue(makeIssue(31))
                } else if (value > 0) {
                    validateReport.addIssue(makeIssue(32))
                }
            }

            // PJの時のみ、　if FeedModeがretractionモードの場合、　paperTypeが　"PerfForate roll"に対応可能かをチェックする。
            settings.feedModePJ?.let { feedModePJ ->
                if (feedModePJ == PJPrintSettings.FeedMode.EndOfPageRetract){
                    // With end-of-page retraction, any paper type other than PerforatedRoll adds
                    // issue 34; other feed modes skip the paper type entirely.
                    val paperTypePJ = settings.paperTypePJ
                    if (paperTypePJ != PJPrintSettings.PaperType.PerforatedRoll){
                        validateReport.addIssue(makeIssue(34))
                    }
                }
            }

            // Issue 35 needs all three conditions: an HS label size, a model for which
            // isUsedPTModelLabel is true, and a PT resolution of High or Low; the message receives
            // model, resolution and label size in that order.
            settings.labelSizePT?.let { labelSizePT ->
                if (isHSLabel(labelSizePT)) {
                    settings.printerModel?.let { printerModel ->
                        if (isUsedPTModelLabel(printerModel)) {
                            settings.resolutionPT?.let { resolutionPT ->
                                if (resolutionPT == PrintImageSettings.Resolution.High || resolutionPT == PrintImageSettings.Resolution.Low) {
                                    validateReport.addIssue(makeIssue(35, "${settings.printerModel}", "$resolutionPT", "${settings.labelSizePT}"))
                                }
                            }
                        }
                    }
                }
            }

            // The geometry is read from printerInfo, not from customPaperSizeRJ, so the check sees
            // the custom paper exactly as the transfer stored it.
            settings.customPaperSizeRJ?.let { customPaperSizeRJ ->
                validateCustomPaperInfo(printerInfo, validateReport)
            }

            // Same check for TD custom paper; it reads the same printerInfo, so the RJ and TD
            // blocks inspect identical data.
            settings.customPaperSizeTD?.let { customPaperSizeTD ->
                validateCustomPaperInfo(printerInfo, validateReport)
            }


            return validateReport
        }
    

        /**
         * Builds a new settings object of the caller's own subclass for the same model to act as
         * the default baseline; the type tests run in order and the first match wins, while any
         * other subclass falls back to PT settings for MW_140BT.
         */
        private fun defaultPrintSettings(settings: PrintSettings): PrintSettings {
            if(settings is PTPrintSettings) {
                return PTPrintSettings(settings.printerModel)
            } else if(settings is PJPrintSettings) {
                return PJPrintSettings(settings.printerModel)
            } else if(settings is QLPrintSettings) {
                return QLPrintSettings(settings.printerModel)
            } else if(settings is RJPrintSettings) {
                return RJPrintSettings(settings.printerModel)
            } else if(settings is MWPrintSettings) {
                return MWPrintSettings(settings.printerModel)
            } else if(settings is TDPrintSettings) {
                return TDPrintSettings(settings.printerModel)
            }

            return PTPrintSettings(PrinterModel.MW_140BT)
        }

        /**
         * Rebuilds a CustomPaperInfo with the factory that matches the paper kind: roll takes
         * width and the right, left and top margins; die cut adds length, bottom margin and label
         * pitch; marked roll adds length, bottom margin, mark position and mark height. Arguments
         * a kind does not take are ignored.
         */
        private fun getCustomPaperInfo(printerModel: PrinterInfo.Model, paperKind: PaperKind, tapeWidth: Float, tapeLength: Float, rightMargin: Float,
                                       leftMargin: Float, topMargin: Float, bottomMargin: Float, labelPitch: Float, markPosition: Float,
                                       markHeight: Float, unit: Unit) : CustomPaperInfo {
            return when(paperKind)  {
                PaperKind.ROLL -> {
                    CustomPaperInfo.newCustomRollPaper(printerModel, unit, tapeWidth, rightMargin,leftMargin, topMargin)
                }
                PaperKind.DIE_CUT -> {
                    CustomPaperInfo.newCustomDieCutPaper(printerModel, unit, tapeWidth, tapeLength, rightMargin,leftMargin, topMargin, bottomMargin, labelPitch)
                }
                PaperKind.MARKED_ROLL -> {
                    CustomPaperInfo.newCustomMarkRollPaper(printerModel, unit, tapeWidth,tapeLength,rightMargin,leftMargin, topMargin, bottomMargin, markPosition, markHeight)
                }
            }
        }

        // getLabelID is not accessible, so it is called through reflection.
        private fun getLabelInfoLabelId(info: PrinterInfo) : Int {
            // The lookup uses the runtime class of printerModel, and the single parameter is a
            // primitive int, so Int::class.javaPrimitiveType is needed for getDeclaredMethod to
            // find it.
            val method = info.printerModel.javaClass.getDeclaredMethod("getLabelID", Int::class.javaPrimitiveType)
            // Without this, invoking a non-public method through reflection throws
            // IllegalAccessException.
            method.isAccessible = true

            // labelNameIndex is passed as the int argument, and the boxed return value is cast
            // back to Int.
            return (method.invoke(info.printerModel, info.labelNameIndex) as Int)       
        }

        /**
         * Sorts every PT label size into HS sizes (true) and the rest (false); because the when
         * has no else branch, a new LabelSize constant will not compile until it is placed in one
         * group.
         */
        private fun isHSLabel(size: PTPrintSettings.LabelSize): Boolean {
            return when(size) {
                PTPrintSettings.LabelSize.Width3_5mm,
                PTPrintSettings.LabelSize.Width6mm,
                PTPrintSettings.LabelSize.Width9mm,
                PTPrintSettings.LabelSize.Width12mm,
                PTPrintSettings.LabelSize.Width18mm,
                PTPrintSettings.LabelSize.Width24mm,
                PTPrintSettings.LabelSize.Width36mm,
                PTPrintSettings.LabelSize.WidthFL_21x45mm -> false
                PTPrintSettings.LabelSize.WidthHS_5_8mm,
                PTPrintSettings.LabelSize.WidthHS_8_8mm,
                PTPrintSettings.LabelSize.WidthHS_11_7mm,
                PTPrintSettings.LabelSize.WidthHS_17_7mm,
                PTPrintSettings.LabelSize.WidthHS_23_6mm,
                PTPrintSettings.LabelSize.WidthHS_5_2mm,
                PTPrintSettings.LabelSize.WidthHS_9_0mm,
                PTPrintSettings.LabelSize.WidthHS_11_2mm,
                PTPrintSettings.LabelSize.WidthHS_21_0mm,
                PTPrintSettings.LabelSize.WidthHS_31_0mm -> true
            }
        }

        /**
         * Returns true only for the PT models in the first group and false for every model in the
         * second; with no else branch, any new PrinterModel constant must be added to one list
         * before this compiles.
         */
        private fun isUsedPTModelLabel(printerModel: PrinterModel): Boolean {
            return when(printerModel) {
                PrinterModel.PT_E550W,
                PrinterModel.PT_P750W,
                PrinterModel.PT_P300BT,
                PrinterModel.PT_E850TKW,
                PrinterModel.PT_D800W,
                PrinterModel.PT_P900W,
                PrinterModel.PT_P950NW,
                PrinterModel.PT_E800W ,
                PrinterModel.PT_P710BT,
                PrinterModel.PT_E500,
                PrinterModel.PT_P715eBT,
                PrinterModel.PT_P910BT,
                PrinterModel.PT_D410,
                PrinterModel.PT_D460BT,
                PrinterModel.PT_D610BT,
                PrinterModel.PT_E310BT,
                PrinterModel.PT_E510,
                PrinterModel.PT_E560BT,
                PrinterModel.PT_P300BTz,
                PrinterModel.PT_E720BT,
                PrinterModel.PT_E920BT -> true
                PrinterModel.RJ_2030,
                PrinterModel.RJ_2050,
                PrinterModel.RJ_2140,
                PrinterModel.RJ_2150,
                PrinterModel.RJ_3050,
                PrinterModel.RJ_3150,
                PrinterModel.RJ_3050Ai,
                PrinterModel.RJ_3150Ai,
                PrinterModel.TD_2020,
                PrinterModel.TD_2120N,
                PrinterModel.TD_2130N,
                PrinterModel.TD_2030A,
                PrinterModel.TD_2125N,
                PrinterModel.TD_2135N,
                PrinterModel.TD_2125NWB,
                PrinterModel.TD_2135NWB,
                PrinterModel.MW_140BT,
                PrinterModel.MW_145BT,
                PrinterModel.MW_260,
                PrinterModel.PJ_522,
                PrinterModel.PJ_523,
                PrinterModel.PJ_520,
                PrinterModel.PJ_560,
                PrinterModel.PJ_562,
                PrinterModel.PJ_563,
                PrinterModel.PJ_622,
                PrinterModel.PJ_623,
                PrinterModel.PJ_662,
                PrinterModel.PJ_663,
                PrinterModel.RJ_4030,
                PrinterModel.RJ_4040,
                PrinterModel.QL_580N,
                PrinterModel.QL_710W,
                PrinterModel.QL_720NW,
                PrinterModel.TD_4100N,
                PrinterModel.TD_4000,
                PrinterModel.PJ_762,
                PrinterModel.PJ_763,
                PrinterModel.PJ_773,
                PrinterModel.PJ_722,
                PrinterModel.PJ_723,
                PrinterModel.PJ_763MFi,
                PrinterModel.MW_145MFi,
                PrinterModel.MW_260MFi,
                PrinterModel.RJ_4030Ai,
                PrinterModel.QL_800,
                PrinterModel.QL_810W,
                PrinterModel.QL_820NWB,
                PrinterModel.QL_1100,
                PrinterModel.QL_1110NWB,
                PrinterModel.QL_1115NWB,
                PrinterModel.RJ_4230B,
                PrinterModel.RJ_4250WB,
                PrinterModel.TD_4410D,
                PrinterModel.TD_4420DN,
                PrinterModel.TD_4510D,
                PrinterModel.TD_4520DN,
                PrinterModel.TD_4550DNWB,
                PrinterModel.MW_170,
                PrinterModel.MW_270,
                PrinterModel.RJ_3230B,
                PrinterModel.RJ_3250WB,
                PrinterModel.PJ_822,
                PrinterModel.PJ_823,
                PrinterModel.PJ_862,
                PrinterModel.PJ_863,
                PrinterModel.PJ_883,
                PrinterModel.PT_N25BT,
                PrinterModel.TD_2310D_203,
                PrinterModel.TD_2310D_300,
                PrinterModel.TD_2320D_203,
                PrinterModel.TD_2320D_300,
                PrinterModel.TD_2320DF_203,
                PrinterModel.TD_2320DF_300,
                PrinterModel.TD_2320DSA_203,
                PrinterModel.TD_2320DSA_300,
                PrinterModel.TD_2350D_203,
                PrinterModel.TD_2350D_300,
                PrinterModel.TD_2350DF_203,
                PrinterModel.TD_2350DF_300,
                PrinterModel.TD_2350DSA_203,
                PrinterModel.TD_2350DSA_300,
                PrinterModel.TD_2350DFSA_203,
                PrinterModel.TD_2350DFSA_300,
                PrinterModel.TD_4415D,
                PrinterModel.TD_4425DN,
                PrinterModel.TD_4525DN,
                PrinterModel.TD_4455DNWB,
                PrinterModel.TD_4555DNWB,
                PrinterModel.TD_4425DNF,
                PrinterModel.TD_4555DNWBF,
                PrinterModel.RJ_3235B,
                PrinterModel.RJ_3255WB,
                PrinterModel.RJ_4235B,
                PrinterModel.RJ_4255WB -> false
            }
        }
        
        // Resolutions other than Normal only accept the model's default print quality.
        private fun addIssueForPrintQualityIfNeeded(settings: GeneralPrintSettings, validateReport: ValidatePrintSettingsReport, printQuality: PrintImageSettings.PrintQuality, resolution: PrintImageSettings.Resolution) {
            // For example, resolution High with any print quality other than the baseline's adds
            // issue 18, while resolution Normal accepts any quality.
            if (resolution != PrintImageSettings.Resolution.Normal && printQuality != settings.printQuality) {
                validateReport.addIssue(makeIssue(18))
            }
        }

        /**
         * Returns true only for the 16 models in the second group, and for all others false; the
         * explicit null branch means a settings object without a model never triggers issue 33.
         */
        private fun shouldSetCustomPaperBinaryFile(printerModel: PrinterModel?): Boolean {
            return when(printerModel) {
                PrinterModel.PT_E550W,
                PrinterModel.PT_P750W,
                PrinterModel.PT_P300BT,
                PrinterModel.PT_E850TKW,
                PrinterModel.PT_D800W,
                PrinterModel.PT_P900W,
                PrinterModel.PT_P950NW,
                PrinterModel.PT_E800W ,
                PrinterModel.PT_P710BT,
                PrinterModel.PT_E500,
                PrinterModel.PT_P715eBT,
                PrinterModel.PT_P910BT,
                PrinterModel.PT_D410,
                PrinterModel.PT_D460BT,
                PrinterModel.PT_D610BT,
                PrinterModel.PT_E310BT,
                PrinterModel.PT_E510,
                PrinterModel.PT_E560BT,
                PrinterModel.PT_P300BTz,
                PrinterModel.PT_E720BT,
                PrinterModel.PT_E920BT,
                PrinterModel.MW_140BT,
                PrinterModel.MW_145BT,
                PrinterModel.MW_260,
                PrinterModel.PJ_522,
                PrinterModel.PJ_523,
                PrinterModel.PJ_520,
                PrinterModel.PJ_560,
                PrinterModel.PJ_562,
                PrinterModel.PJ_563,
                PrinterModel.PJ_622,
                PrinterModel.PJ_623,
                PrinterModel.PJ_662,
                PrinterModel.PJ_663,
                PrinterModel.RJ_4030,
                PrinterModel.RJ_4040,
                PrinterModel.QL_580N,
                PrinterModel.QL_710W,
                PrinterModel.QL_720NW,
                PrinterModel.TD_4100N,
                PrinterModel.TD_4000,
                PrinterModel.PJ_762,
                PrinterModel.PJ_763,
                PrinterModel.PJ_773,
                PrinterModel.PJ_722,
                PrinterModel.PJ_723,
                PrinterModel.PJ_763MFi,
                PrinterModel.MW_145MFi,
                PrinterModel.MW_260MFi,
                PrinterModel.RJ_4030Ai,
                PrinterModel.QL_800,
                PrinterModel.QL_810W,
                PrinterModel.QL_820NWB,
                PrinterModel.QL_1100,
                PrinterModel.QL_1110NWB,
                PrinterModel.QL_1115NWB,
                PrinterModel.RJ_4230B,
                PrinterModel.RJ_4250WB,
                PrinterModel.TD_4410D,
                PrinterModel.TD_4420DN,
                PrinterModel.TD_4510D,
                PrinterModel.TD_4520DN,
                PrinterModel.TD_4550DNWB,
                PrinterModel.MW_170,
                PrinterModel.MW_270,
                PrinterModel.RJ_3230B,
                PrinterModel.RJ_3250WB,
                PrinterModel.PJ_822,
                PrinterModel.PJ_823,
                PrinterModel.PJ_862,
                PrinterModel.PJ_863,
                PrinterModel.PJ_883,
                PrinterModel.PT_N25BT,
                PrinterModel.TD_2310D_203,
                PrinterModel.TD_2310D_300,
                PrinterModel.TD_2320D_203,
                PrinterModel.TD_2320D_300,
                PrinterModel.TD_2320DF_203,
                PrinterModel.TD_2320DF_300,
                PrinterModel.TD_2320DSA_203,
                PrinterModel.TD_2320DSA_300,
                PrinterModel.TD_2350D_203,
                PrinterModel.TD_2350D_300,
                PrinterModel.TD_2350DF_203,
                PrinterModel.TD_2350DF_300,
                PrinterModel.TD_2350DSA_203,
                PrinterModel.TD_2350DSA_300,
                PrinterModel.TD_2350DFSA_203,
                PrinterModel.TD_2350DFSA_300,
                PrinterModel.TD_4415D,
                PrinterModel.TD_4425DN,
                PrinterModel.TD_4525DN,
                PrinterModel.TD_4455DNWB,
                PrinterModel.TD_4555DNWB,
                PrinterModel.TD_4425DNF,
                PrinterModel.TD_4555DNWBF,
                PrinterModel.RJ_3235B,
                PrinterModel.RJ_3255WB,
                PrinterModel.RJ_4235B,
                PrinterModel.RJ_4255WB -> false
                PrinterModel.RJ_2030,
                PrinterModel.RJ_2050,
                PrinterModel.RJ_2140,
                PrinterModel.RJ_2150,
                PrinterModel.RJ_3050,
                PrinterModel.RJ_3150,
                PrinterModel.RJ_3050Ai,
                PrinterModel.RJ_3150Ai,
                PrinterModel.TD_2020,
                PrinterModel.TD_2120N,
                PrinterModel.TD_2130N,
                PrinterModel.TD_2030A,
                PrinterModel.TD_2125N,
                PrinterModel.TD_2135N,
                PrinterModel.TD_2125NWB,
                PrinterModel.TD_2135NWB -> true
                null -> false
            }
        }
        
        private fun validateCustomPaperInfo(info: PrinterInfo, validateReport: ValidatePrintSettingsReport) {
            // With no custom paper, or no paper kind, in the transferred info, the function
            // returns without adding any issue.
            info.customPaperInfo ?: return
            val paperKind = info.customPaperInfo.paperKind ?: return
            // The rebuilt paper's validate() yields a sequence of maps; every key/value entry
            // becomes its own Error-rank issue 36, with the SDK's text for the parameter and for
            // the error detail inserted into the message.
            getCustomPaperInfo(info.printerModel, paperKind, info.customPaperInfo.tapeWidth, info.customPaperInfo.tapeLength, info.customPaperInfo.rightMargin,
                            info.customPaperInfo.leftMargin, info.customPaperInfo.topMargin, info.customPaperInfo.bottomMargin, info.customPaperInfo.labelPitch, info.customPaperInfo.markPosition,
                            info.customPaperInfo.markHeight, info.customPaperInfo.unit).validate().forEach { map ->
                map.forEach{  (key, value) ->
                    validateReport.addIssue(ValidatePrintSettingsIssue(rank = ValidatePrintSettingsIssue.Rank.Error, message = "The following error occurred in custom paper : ( ${PrinterInfo.StringForCustomPaperInfoErrorParameter(key)} , ${PrinterInfo.StringForCustomPaperInfoErrorDetail(value)} )", issueCode = 36))
                }
            }
        }

        /**
         * Returns null for a code the dictionary does not know, so no issue is built for it;
         * otherwise the rank comes from the dictionary and its message template is filled with up
         * to three arguments by String.format. For example, makeIssue(1, model, size) fills two
         * placeholders, while with more than three arguments the template is left unfilled.
         */
        private fun makeIssue(issueCode: Int, vararg args:String): ValidatePrintSettingsIssue? {
            val issueMessage = ValidateDescriptionsDictionary.getErrorRankAndDescriptionMessage(issueCode)
            if (issueMessage == null) {
                return null
            }

            var message = issueMessage.second
            when(args.size) {
                0 -> {}
                1 -> message = String.format(issueMessage.second, args[0])
                2 -> message = String.format(issueMessage.second, args[0], args[1])
                3 -> message = String.format(issueMessage.second, args[0], args[1], args[2])
            }

            return ValidatePrintSettingsIssue(rank = issueMessage.first, message = message, issueCode = issueCode)
        }

        // Collects the SDK log output into the given list.
        private fun setNewGlobalLogging(logFilePath: String, allLogs: MutableList<Log>) {
            // Installs a global logger for the given path whose formatter lambda returns its
            // argument unchanged, then registers a callback that appends every log entry to
            // allLogs for as long as the callback stays registered.
            Logging.setNewGlobalLogging(logFilePath) { it }
            Logging.addCallback { log -> allLogs.add(log) }
        }
    }
}
