/*
 * Maps a printer's reported name to one of the RJ constants, each carrying the matching
 * PrinterInfo.Model, by testing whether the name contains one of the model strings in
 * RJSeriesTable. There are two lookups. The Bluetooth overload only classifies the name. The
 * network overload also builds a PrinterInfo for the NET port with the given IP and MAC addresses
 * and the matched model, and hands it to a new Printer before returning. A name that matches no
 * string gives Undefined, whose value is null, so callers must check for it before using value.
 */
package com.obvovan.sdk.esprint;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;

public enum  RJModel {
    RJ_2030(PrinterInfo.Model.RJ_2030),
    RJ_2050(PrinterInfo.Model.RJ_2050),
    RJ_2140(PrinterInfo.Model.RJ_2140),
    RJ_2150(PrinterInfo.Model.RJ_2150),
    RJ_3230B(PrinterInfo.Model.RJ_3230B),
    RJ_3235B(PrinterInfo.Model.RJ_3235B),
    RJ_3250WB(PrinterInfo.Model.RJ_3250WB),
    RJ_3255WB(PrinterInfo.Model.RJ_3255WB),
    RJ_4230B(PrinterInfo.Model.RJ_4230B),
    RJ_4235B(PrinterInfo.Model.RJ_4235B),
    RJ_4250WB(PrinterInfo.Model.RJ_4250WB),
    RJ_4255WB(PrinterInfo.Model.RJ_4255WB),
    Undefined(null);

    /**
     * The model handed to the printing SDK; it is null only for Undefined.
     */
    public final PrinterInfo.Model value;
    RJModel(PrinterInfo.Model value) {
        this.value = value;
    }

    /**
     * Fills a fresh PrinterInfo for a network connection (port NET, the given IP and MAC
     * addresses, and the model) and passes it to a new Printer's setPrinterInfo. The Printer is
     * local, so nothing outlives the call beyond whatever setPrinterInfo itself does. Three
     * branches of the network lookup call this; the other branches repeat the same steps inline.
     */
    private static void checkPrinterInfo(String ipAddress, String macAddress, PrinterInfo.Model displayModelName){
        Printer printer = new Printer();
        PrinterInfo printerInfo= new PrinterInfo();
        printerInfo.port = PrinterInfo.Port.NET;
        printerInfo.ipAddress = ipAddress;
        printerInfo.macAddress = macAddress;
        printerInfo.printerModel = displayModelName;
        printer.setPrinterInfo(printerInfo);
    }

    /**
     * Tests the name against each model string in declaration order and returns the first constant
     * whose string occurs anywhere in it; for example, "RJ-4250WB_1234" gives RJ_4250WB, and a
     * name with no model string gives Undefined. The name must be non-null, because contains is
     * called on it directly and would throw NullPointerException.
     */
    @SuppressWarnings("all")
    public static RJModel from(BluetoothAdapter bluetoothAdapter, BluetoothDevice device, String name) {
        if(name.contains(RJSeriesTable.MODELNAME_RJ_2030))
            return RJ_2030;
        else if(name.contains(RJSeriesTable.MODELNAME_RJ_2050))
            return RJ_2050;
        else if(name.contains(RJSeriesTable.MODELNAME_RJ_2140))
            return RJ_2140;
        else if(name.contains(RJSeriesTable.MODELNAME_RJ_2150))
            return RJ_2150;
        else if(name.contains(RJSeriesTable.MODELNAME_RJ_3230B))
            return RJ_3230B;
        else if(name.contains(RJSeriesTable.MODELNAME_RJ_3235B))
            return RJ_3235B;
        else if(name.contains(RJSeriesTable.MODELNAME_RJ_3250WB))
            return RJ_3250WB;
        else if(name.contains(RJSeriesTable.MODELNAME_RJ_3255WB))
            return RJ_3255WB;
        else if(name.contains(RJSeriesTable.MODELNAME_RJ_4230B))
            return RJ_4230B;
        else if(name.contains(RJSeriesTable.MODELNAME_RJ_4235B))
            return RJ_4235B;
        else if(name.contains(RJSeriesTable.MODELNAME_RJ_4250WB))
            return RJ_4250WB;
        else if(name.contains(RJSeriesTable.MODELNAME_RJ_4255WB))
            return RJ_4255WB;

        else
            return Undefined;
    }

    /**
     * Network lookup: for each matched model it sets up a Printer with a NET PrinterInfo carrying
     * ipAddress, macAddress and that model, then returns the constant. Only ten of the twelve RJ
     * strings are tested here, so a name holding just "RJ-2030" or "RJ-4235B" falls through to
     * Undefined and no Printer is configured. As in the Bluetooth overload, a null name throws
     * NullPointerException.
     */
    @SuppressWarnings("all")
    public static RJModel from(String name, String ipAddress, String macAddress) {
        if(name.contains(RJSeriesTable.MODELNAME_RJ_2050)) {
            Printer printer = new Printer();
            PrinterInfo printerInfo= new PrinterInfo();
            printerInfo.port = PrinterInfo.Port.NET;
            printerInfo.ipAddress = ipAddress;
            printerInfo.macAddress = macAddress;
            printerInfo.printerModel = PrinterInfo.Model.RJ_2050;
            printer.setPrinterInfo(printerInfo);
            return RJ_2050;
        } else if(name.contains(RJSeriesTable.MODELNAME_RJ_2140)) {
            Printer printer = new Printer();
            PrinterInfo printerInfo= new PrinterInfo();
            printerInfo.port = PrinterInfo.Port.NET;
            printerInfo.ipAddress = ipAddress;
            printerInfo.macAddress = macAddress;
            printerInfo.printerModel = PrinterInfo.Model.RJ_2140;
            printer.setPrinterInfo(printerInfo);
            return RJ_2140;
        } else if(name.contains(RJSeriesTable.MODELNAME_RJ_2150)) {
            Printer printer = new Printer();
            PrinterInfo printerInfo= new PrinterInfo();
            printerInfo.port = PrinterInfo.Port.NET;
            printerInfo.ipAddress = ipAddress;
            printerInfo.macAddress = macAddress;
            printerInfo.printerModel = PrinterInfo.Model.RJ_2150;
            printer.setPrinterInfo(printerInfo);
            return RJ_2150;
        } else if(name.contains(RJSeriesTable.MODELNAME_RJ_4230B)) {
            Printer printer = new Printer();
            PrinterInfo printerInfo= new PrinterInfo();
            printerInfo.port = PrinterInfo.Port.NET;
            printerInfo.ipAddress = ipAddress;
            printerInfo.macAddress = macAddress;
            printerInfo.printerModel = PrinterInfo.Model.RJ_4230B;
            printer.setPrinterInfo(printerInfo);
            return RJ_4230B;
        } else if(name.contains(RJSeriesTable.MODELNAME_RJ_4250WB)) {
            Printer printer = new Printer();
            PrinterInfo printerInfo= new PrinterInfo();
            printerInfo.port = PrinterInfo.Port.NET;
            printerInfo.ipAddress = ipAddress;
            printerInfo.macAddress = macAddress;
            printerInfo.printerModel = PrinterInfo.Model.RJ_4250WB;
            printer.setPrinterInfo(printerInfo);
            return RJ_4250WB;
        }
        else if(name.contains(RJSeriesTable.MODELNAME_RJ_4255WB)) {
            // The 4255WB, 3235B and 3255WB branches delegate to checkPrinterInfo, which performs
            // the same setup as the inline branches.
            RJModel.checkPrinterInfo(ipAddress, macAddress, PrinterInfo.Model.RJ_4255WB);
            return RJ_4255WB;
        }
        else if(name.contains(RJSeriesTable.MODELNAME_RJ_3230B)) {
            Printer printer = new Printer();
            PrinterInfo printerInfo= new PrinterInfo();
            printerInfo.port = PrinterInfo.Port.NET;
            printerInfo.ipAddress = ipAddress;
            printerInfo.macAddress = macAddress;
            printerInfo.printerModel = PrinterInfo.Model.RJ_3230B;
            printer.setPrinterInfo(printerInfo);
            return RJ_3230B;
        }
        else if(name.contains(RJSeriesTable.MODELNAME_RJ_3235B)) {
            RJModel.checkPrinterInfo(ipAddress, macAddress, PrinterInfo.Model.RJ_3235B);
            return RJ_3235B;
        } else if(name.contains(RJSeriesTable.MODELNAME_RJ_3250WB)) {
            Printer printer = new Printer();
            PrinterInfo printerInfo= new PrinterInfo();
            printerInfo.port = PrinterInfo.Port.NET;
            printerInfo.ipAddress = ipAddress;
            printerInfo.macAddress = macAddress;
            printerInfo.printerModel = PrinterInfo.Model.RJ_3250WB;
            printer.setPrinterInfo(printerInfo);
            return RJ_3250WB;
        }
        else if(name.contains(RJSeriesTable.MODELNAME_RJ_3255WB)) {
            RJModel.checkPrinterInfo(ipAddress, macAddress, PrinterInfo.Model.RJ_3255WB);
            return RJ_3255WB;
        }
        else
            return Undefined;
    }

    /**
     * Substrings searched for by both from overloads and listed by RJPrinter. None of these twelve
     * strings occurs inside another, so the order of the checks in from does not change which
     * constant a name holding one model string maps to.
     */
    public static class RJSeriesTable {
        public static final String MODELNAME_RJ_2030 = "RJ-2030";
        public static final String MODELNAME_RJ_2050 = "RJ-2050";
        public static final String MODELNAME_RJ_2140 = "RJ-2140";
        public static final String MODELNAME_RJ_2150 = "RJ-2150";

        public static final String MODELNAME_RJ_3230B  = "RJ-3230B";
        public static final String MODELNAME_RJ_3235B  = "RJ-3235B";
        public static final String MODELNAME_RJ_3250WB  = "RJ-3250WB";
        public static final String MODELNAME_RJ_3255WB  = "RJ-3255WB";
        public static final String MODELNAME_RJ_4230B  = "RJ-4230B";
        public static final String MODELNAME_RJ_4235B  = "RJ-4235B";
        public static final String MODELNAME_RJ_4250WB  = "RJ-4250WB";
        public static final String MODELNAME_RJ_4255WB  = "RJ-4255WB";
    }
}
