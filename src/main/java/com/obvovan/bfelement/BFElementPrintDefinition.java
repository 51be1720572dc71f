/*
 * Defines eight print-setting enums and seventeen empty classes, all nested in one holder class.
 * Every enum ends with a __Null constant and declares a static final key string equal to its own
 * simple name. No methods link these types; they carry only names, constants and ordinals.
 */
package com.obvovan.bfelement;

public class BFElementPrintDefinition {
    public static enum PrintSpeed {
        HighSpeed,
        MediumHighSpeed,
        MediumLowSpeed,
        LowSpeed,
        Fast_DraftQuality,
        Fast_LineConversion,
        UsePrinterSetting,
        /**
         * __Null is declared last in every enum, so its ordinal equals the count of real options;
         * here it is 7, after the seven speed choices.
         */
        __Null;
        
        public static final String key = "PrintSpeed";
    }

    public static enum PrintHorizontalAlign {
        Left,
        Center,
        Right,
        __Null;
        
        public static final String key = "PrintHorizontalAlign";
    }

    public static enum PrintPolicyOfProcessingPrintData {
        BatchPrint,
        RealTimePrint,
        __Null;
        
        public static final String key = "PrintPolicyOfProcessingPrintData";
    }

    public static enum PrintVerticalAlign {
        Top,
        Middle,
        Bottom,
        __Null;
        
        public static final String key = "PrintVerticalAlign";
    }

    public static enum PrintFeedMode {
        NoFeed,
        FixedPage,
        EndOfPage,
        EndOfPageRetract,
        __Null;
        
        public static final String key = "PrintFeedMode";
    }

    public static enum PrintQuality {
        LowResolutionHighSpeed,
        NormalResolutionNormalSpeed,
        NormalResolutionDoubleSpeed,
        HighResolutionLowSpeed,
        HighResolutionUsingHRImageLowSpeed,
        __Null;
        
        public static final String key = "PrintQuality";
    }

    public static enum PrintDensity {
        WeakLevel5,
        WeakLevel4,
        WeakLevel3,
        WeakLevel2,
        WeakLevel1,
        /**
         * Neutral sits at ordinal 5, with five weak levels before it and five strong levels after
         * it; inserting or moving a constant shifts every later ordinal.
         */
        Neutral,
        StrongLevel1,
        StrongLevel2,
        StrongLevel3,
        StrongLevel4,
        StrongLevel5,
        /**
         * UsePrinterSetting follows the weak-to-strong scale at ordinal 11 rather than being part
         * of it.
         */
        UsePrinterSetting,
        __Null;
        
        public static final String key = "PrintDensity";
    }

    public static enum PrintScalingMode {
        Original,
        FitToPrintArea,
        FitToPaper,
        Custom,
        __Null;
        
        public static final String key = "PrintScalingMode";
    }

    /**
     * These nested classes are non-static and empty, so they supply only a type name, and creating
     * an instance would need an enclosing BFElementPrintDefinition instance.
     */
    public class PrintUsingCarbonCopyPaper {}

    public class PrintTopMargin {}

    public class PrintScalingValue {}

    public class PrintLeftMargin {}

    public class PrintExtraFeedDots {}

    public class PrintDashLine {}

    public class PrintCutPause {}

    public class PrintCopies {}

    public class PrintCollate {}

    public class PrintCheckMediaTextColor {}

    public class PrintCheckMediaBackgroundColor {}

    public class PrintBidirectionalCommunication {}

    public class PrintAutoHalfCut {}

    public class PrintAutoCutLast {}

    public class PrintAutoCutEveryCyclePerPage {}

    public class PrintAutoCutEvery {}

    public class PrintAutoCutDisableForSpecialTape {}
}
