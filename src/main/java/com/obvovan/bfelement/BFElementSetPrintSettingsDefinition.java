/*
 * Names the print-setting elements as constants of one nested enum, with a group key string and a
 * getAll method that returns every constant, __Null last, in a fresh array. The constants carry no
 * fields, so each is identified by its name() and ordinal().
 */
package com.obvovan.bfelement;

/**
 * Serves only as the container for the PrintSettings enum.
 */
public class BFElementSetPrintSettingsDefinition {

    /**
     * Declaration order sets each ordinal(), and getAll repeats this order by hand, so both lists
     * must change together.
     */
    public enum PrintSettings {

        /* Print */
        MediaSize
        ,ImageOrientation
        ,PrintScalingMode
        ,ImageHalftone
        ,ImageBrightness
        ,ImageContrast
        ,ImageRedEnhancement
        ,ImageGreenEnhancement
        ,ImageBlueEnhancement
        ,PrintHorizontalAlign
        ,PrintVerticalAlign
        ,PrintTopMargin
        ,PrintLeftMargin
        ,MediaTextColor
        ,MediaBackgroundColor
        ,PrintScalingValue
        ,PrintAutoCutLast
        ,PrintAutoCutEvery
        ,PrintAutoCutEveryCyclePerPage
        ,PrintAutoCutDisableForSpecialTape
        ,PrintAutoHalfCut
        ,PrintDensity
        ,PrintSpeed
        ,PrintDashLine
        ,PrintUsingCarbonCopyPaper
        ,PrintFeedMode
        ,PrintQuality
        ,MediaPJRollCase
        ,MediaPaperInsertionPosition
        ,MediaPJPaperType
        ,MediaPJCustomSize
        ,MediaPJForceStretchPrintableArea
        ,PrintExtraFeedDots
        ,PrintCopies
        ,PrintBidirectionalCommunication
        ,ImageTrimBlankDataFromTail
        ,PrintPolicyOfProcessingPrintData
        ,PrintCollate
        ,PrintCheckMediaTextColor
        ,PrintCheckMediaBackgroundColor
        ,PrintCutPause

        ,__Null;

        /**
         * A single string for the whole enum, naming the group; it is read as PrintSettings.key.
         */
        public static final String key = "PrintSettings";

        /**
         * Implicitly private and empty, so the constants hold no per-constant data.
         */
        PrintSettings(){

        }

        /**
         * Returns a new array per call, so callers may modify it freely. A constant declared above
         * but left out here is absent from the result.
         */
        public static PrintSettings[] getAll(){
            // Index i holds the constant with ordinal() i: index 0 is MediaSize and index 1 is
            // ImageOrientation.
            return new PrintSettings[]{
                MediaSize,
                ImageOrientation,
                PrintScalingMode,
                ImageHalftone,
                ImageBrightness,
                ImageContrast,
                ImageRedEnhancement,
                ImageGreenEnhancement,
                ImageBlueEnhancement,
                PrintHorizontalAlign,
                PrintVerticalAlign,
                PrintTopMargin,
                PrintLeftMargin,
                MediaTextColor,
                MediaBackgroundColor,
                PrintScalingValue,
                PrintAutoCutLast,
                PrintAutoCutEvery,
                PrintAutoCutEveryCyclePerPage,
                PrintAutoCutDisableForSpecialTape,
                PrintAutoHalfCut,
                PrintDensity,
                PrintSpeed,
                PrintDashLine,
                PrintUsingCarbonCopyPaper,
                PrintFeedMode,
                PrintQuality,
                MediaPJRollCase,
                MediaPaperInsertionPosition,
                MediaPJPaperType,
                MediaPJCustomSize,
                MediaPJForceStretchPrintableArea,
                PrintExtraFeedDots,
                PrintCopies,
                PrintBidirectionalCommunication,
                ImageTrimBlankDataFromTail,
                PrintPolicyOfProcessingPrintData,
                PrintCollate,
                PrintCheckMediaTextColor,
                PrintCheckMediaBackgroundColor,
                PrintCutPause,
                __Null
            };
        }
    }
}
