/*
 * Names the model-spec elements as constants of one nested enum. The file also gives a shared
 * group key string and a method that returns every constant in a fresh array. The constants carry
 * no fields, so each one is identified only by its name() and ordinal(). The first two constants
 * sit under an Entry heading and the rest under a ModelSpecLegacy heading. All of them belong to
 * the same enum and are returned together by getAll, with __Null last.
 */
package com.obvovan.bfelement;

/**
 * Holds no state or methods of its own; callers reach the enum as
 * BFElementSetModelSpecLegacyDefinition.ModelSpecLegacy.
 */
public class BFElementSetModelSpecLegacyDefinition {

    /**
     * Declaration order fixes each constant's ordinal(), so inserting a constant in the middle
     * shifts the ordinal of every constant after it. getAll repeats the same order by hand and has
     * to be edited alongside any change here.
     */
    public enum ModelSpecLegacy {

        /* Entry */
        ModelMajor
        ,ModelInterface

        /* ModelSpecLegacy */
        ,ModelSpecLegacyBatteryCommandType
        ,ModelSpecLegacyBitOrderOfBitmapIsLittle
        ,ModelSpecLegacyChangeStatusMode
        ,ModelSpecLegacyFirmUpdateShouldChangeCommandMode
        ,ModelSpecLegacyGraphicCommandType
        ,ModelSpecLegacyHeadPin
        ,ModelSpecLegacyHeadPinWhenPrintTube
        ,ModelSpecLegacyIgnorePaperEmptyWhenPrintEnd
        ,ModelSpecLegacyWaitForPaperInsertionWhenPaperEmpty
        ,ModelSpecLegacyImageHalftoneShouldGammaAdjust
        ,ModelSpecLegacyMainVersionCommandType
        ,ModelSpecLegacyMediaSizeShouldCheck
        ,ModelSpecLegacyMinPrintMerginPerTenthMM
        ,ModelSpecLegacyMinPrintPaperLengthPerTenthMM
        ,ModelSpecLegacyMode9CompressionMaxByteSize
        ,ModelSpecLegacyMode9ShouldFlipHorizontal
        ,ModelSpecLegacyModelCode
        ,ModelSpecLegacyModelName
        ,ModelSpecLegacyNullCommandLength
        ,ModelSpecLegacyPageEndCommandType
        ,ModelSpecLegacyPaperListKind
        ,ModelSpecLegacyPrintCompressType
        ,ModelSpecLegacyPrinterSettingCategoryBluetooth
        ,ModelSpecLegacyPrinterSettingCategoryNetwork
        ,ModelSpecLegacyPrinterSettingCategoryPower
        ,ModelSpecLegacyPrinterSettingCategoryPrint
        ,ModelSpecLegacyPrintPageCommandType
        ,ModelSpecLegacyPrintShouldDensityCommand
        ,ModelSpecLegacyPrintShouldPrinterInfoCommand
        ,ModelSpecLegacyPrintShouldSpaceCommand
        ,ModelSpecLegacySeriesCode
        ,ModelSpecLegacyStatusIndexOfPaperBackgroundColor
        ,ModelSpecLegacyStatusIndexOfPaperTextColor
        ,ModelSpecLegacyStatusIndexOfTubeRibbon
        ,ModelSpecLegacySupportAdjustPaperPosition
        ,ModelSpecLegacySupportAdvanceModeCommand
        ,ModelSpecLegacySupportChangeDpi
        ,ModelSpecLegacySupportCommandProtocolVersion
        ,ModelSpecLegacySupportFunc
        ,ModelSpecLegacySupportGetBatteryWeak
        ,ModelSpecLegacySupportGetMediaInfoVersion
        ,ModelSpecLegacySupportGetSerialNumber
        ,ModelSpecLegacySupportMode9Compression
        ,ModelSpecLegacySupportMultiColorLabel
        ,ModelSpecLegacySupportPJFeedMode
        ,ModelSpecLegacySupportPJRollCase
        ,ModelSpecLegacySupportPJSpeedCommand
        ,ModelSpecLegacySupportTube
        ,ModelSpecLegacySupportVariousModeCommand
        ,ModelSpecLegacyTemplateLimited
        ,ModelSpecLegacyTemplateLimitedFirmName
        ,ModelSpecLegacyTemplateLimitedFirmType
        ,ModelSpecLegacyTemplateMaxObjectSize
        ,ModelSpecLegacyTemplateShouldChangeCommandMode
        ,ModelSpecLegacyUSBDeviceProductID
        ,ModelSpecLegacyValidCommunicationBidirectional
        ,ModelSpecLegacyValidResponseAfterFirmUpdate
        ,ModelSpecLegacyXdpi
        ,ModelSpecLegacyYdpi
        ,ModelSpecLegacySupportSequentialPoolingPrint
        ,ModelSpecLegacySendDataWriteOnce

        ,__Null;

        /**
         * One string shared by the whole enum, not a per-constant value, naming the group the
         * constants belong to. As a static field it is reached as ModelSpecLegacy.key, not through
         * a constant.
         */
        public static final String key = "ModelSpecLegacy";

        /**
         * Enum constructors are implicitly private, and this one takes no arguments and sets
         * nothing, so no constant holds data beyond its name and position.
         */
        ModelSpecLegacy(){

        }

        /**
         * Builds a new array on each call, so a caller that sorts or overwrites entries does not
         * affect other callers or the enum itself. The list is written out by hand instead of
         * using values(), so a constant added to the declaration but not here is silently missing
         * from the result.
         */
        public static ModelSpecLegacy[] getAll(){
            // Entries follow declaration order, so index i holds the constant whose ordinal() is
            // i. For example, index 0 is ModelMajor and index 2 is
            // ModelSpecLegacyBatteryCommandType. __Null is included as the final entry, so loops
            // over this array reach it too.
            return new ModelSpecLegacy[]{
                ModelMajor,
                ModelInterface,
                ModelSpecLegacyBatteryCommandType,
                ModelSpecLegacyBitOrderOfBitmapIsLittle,
                ModelSpecLegacyChangeStatusMode,
                ModelSpecLegacyFirmUpdateShouldChangeCommandMode,
                ModelSpecLegacyGraphicCommandType,
                ModelSpecLegacyHeadPin,
                ModelSpecLegacyHeadPinWhenPrintTube,
                ModelSpecLegacyIgnorePaperEmptyWhenPrintEnd,
                ModelSpecLegacyWaitForPaperInsertionWhenPaperEmpty,
                ModelSpecLegacyImageHalftoneShouldGammaAdjust,
                ModelSpecLegacyMainVersionCommandType,
                ModelSpecLegacyMediaSizeShouldCheck,
                ModelSpecLegacyMinPrintMerginPerTenthMM,
                ModelSpecLegacyMinPrintPaperLengthPerTenthMM,
                ModelSpecLegacyMode9CompressionMaxByteSize,
                ModelSpecLegacyMode9ShouldFlipHorizontal,
                ModelSpecLegacyModelCode,
                ModelSpecLegacyModelName,
                ModelSpecLegacyNullCommandLength,
                ModelSpecLegacyPageEndCommandType,
                ModelSpecLegacyPaperListKind,
                ModelSpecLegacyPrintCompressType,
                ModelSpecLegacyPrinterSettingCategoryBluetooth,
                ModelSpecLegacyPrinterSettingCategoryNetwork,
                ModelSpecLegacyPrinterSettingCategoryPower,
                ModelSpecLegacyPrinterSettingCategoryPrint,
                ModelSpecLegacyPrintPageCommandType,
                ModelSpecLegacyPrintShouldDensityCommand,
                ModelSpecLegacyPrintShouldPrinterInfoCommand,
                ModelSpecLegacyPrintShouldSpaceCommand,
                ModelSpecLegacySeriesCode,
                ModelSpecLegacyStatusIndexOfPaperBackgroundColor,
                ModelSpecLegacyStatusIndexOfPaperTextColor,
                ModelSpecLegacyStatusIndexOfTubeRibbon,
                ModelSpecLegacySupportAdjustPaperPosition,
                ModelSpecLegacySupportAdvanceModeCommand,
                ModelSpecLegacySupportChangeDpi,
                ModelSpecLegacySupportCommandProtocolVersion,
                ModelSpecLegacySupportFunc,
                ModelSpecLegacySupportGetBatteryWeak,
                ModelSpecLegacySupportGetMediaInfoVersion,
                ModelSpecLegacySupportGetSerialNumber,
                ModelSpecLegacySupportMode9Compression,
                ModelSpecLegacySupportMultiColorLabel,
                ModelSpecLegacySupportPJFeedMode,
                ModelSpecLegacySupportPJRollCase,
                ModelSpecLegacySupportPJSpeedCommand,
                ModelSpecLegacySupportTube,
                ModelSpecLegacySupportVariousModeCommand,
                ModelSpecLegacyTemplateLimited,
                ModelSpecLegacyTemplateLimitedFirmName,
                ModelSpecLegacyTemplateLimitedFirmType,
                ModelSpecLegacyTemplateMaxObjectSize,
                ModelSpecLegacyTemplateShouldChangeCommandMode,
                ModelSpecLegacyUSBDeviceProductID,
                ModelSpecLegacyValidCommunicationBidirectional,
                ModelSpecLegacyValidResponseAfterFirmUpdate,
                ModelSpecLegacyXdpi,
                ModelSpecLegacyYdpi,
                ModelSpecLegacySupportSequentialPoolingPrint,
                ModelSpecLegacySendDataWriteOnce,
                __Null
            };
        }
    }
}
