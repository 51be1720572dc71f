/*
 * Maps a TD printer's reported name to one of the TD constants, each holding the PrinterInfo.Model
 * used by the printing SDK, by substring tests against the strings in TDSeriesTable. There are
 * three lookups, for Bluetooth, network and plain names, and they test different subsets of the
 * models. The same name can therefore give a constant from one lookup and Undefined from another.
 * Unmatched names give Undefined, whose value is null.
 */
package com.obvovan.sdk.esprint;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.obvovan.ptouch.sdk.PrinterInfo;

/**
 * brsdk TDModels {@link com.obvovan.ptouch.sdk.PrinterInfo.Model} extended.
 *
 */
public enum TDModel {
    /**
     * The 2320 and 2350 families map to the SDK models with the _203 suffix; the 44xx and 45xx
     * families map to SDK models of the same name.
     */
    TD_2320D(PrinterInfo.Model.TD_2320D_203),
	TD_2320DF(PrinterInfo.Model.TD_2320DF_203),
	TD_2320DSA(PrinterInfo.Model.TD_2320DSA_203),
	TD_2350D(PrinterInfo.Model.TD_2350D_203),
	TD_2350DF(PrinterInfo.Model.TD_2350DF_203),
	TD_2350DSA(PrinterInfo.Model.TD_2350DSA_203),
	TD_2350DFSA(PrinterInfo.Model.TD_2350DFSA_203),

	TD_4415D(PrinterInfo.Model.TD_4415D),

	TD_4425DN(PrinterInfo.Model.TD_4425DN),
	TD_4525DN(PrinterInfo.Model.TD_4525DN),
	TD_4455DNWB(PrinterInfo.Model.TD_4455DNWB),
	TD_4555DNWB(PrinterInfo.Model.TD_4555DNWB),
	TD_4425DNF(PrinterInfo.Model.TD_4425DNF),
	TD_4555DNWBF(PrinterInfo.Model.TD_4555DNWBF),

	Undefined(null);

    public final PrinterInfo.Model value;
    TDModel(PrinterInfo.Model value) {
        this.value = value;
    }

    /**
     * Returns Undefined for a null name instead of throwing. Only the 2320 and 2350 families and
     * TD-4555DNWBF, TD-4455DNWB and TD-4555DNWB are tested, so "TD-4425DN" returns Undefined here.
     * For "TD-2350DFSA", which also contains "TD-2350DF" and "TD-2350D", the DFSA test must come
     * first or the result would be TD_2350DF.
     */
    public static TDModel from(BluetoothAdapter bluetoothAdapter, BluetoothDevice device, String name) {
        if(name == null)
            return Undefined;
        // longer model names first, since contains() also matches their prefixes
        if(name.contains(TDSeriesTable.MODELNAME_TD_2320DSA))
            return TD_2320DSA;
        else if(name.contains(TDSeriesTable.MODELNAME_TD_2320DF))
            return TD_2320DF;
        else if(name.contains(TDSeriesTable.MODELNAME_TD_2320D))
            return TD_2320D;

        else if(name.contains(TDSeriesTable.MODELNAME_TD_2350DFSA))
			return TD_2350DFSA;
        else if(name.contains(TDSeriesTable.MODELNAME_TD_2350DSA))
            return TD_2350DSA;
        else if(name.contains(TDSeriesTable.MODELNAME_TD_2350DF))
            return TD_2350DF;
        else if(name.contains(TDSeriesTable.MODELNAME_TD_2350D))
            return TD_2350D;


        else if(name.contains(TDSeriesTable.MODELNAME_TD_4555DNWBF))
            return TD_4555DNWBF;
        else if(name.contains(TDSeriesTable.MODELNAME_TD_4455DNWB))
            return TD_4455DNWB;
        else if(name.contains(TDSeriesTable.MODELNAME_TD_4555DNWB))
			return TD_4555DNWB;
		else
            return Undefined;
    }

    /**
     * Unlike the Bluetooth overload, this one throws NullPointerException on a null name. The
     * 4425DNF, 4425DN and 4525DN models are recognized here, but TD-4415D is not tested and yields
     * Undefined.
     */
    @SuppressWarnings("all")
    public static TDModel from(String name, String ipAddress, String macAddress) {
        // longer model names first, since contains() also matches their prefixes
        if(name.contains(TDSeriesTable.MODELNAME_TD_2320DSA))
            return TD_2320DSA;
        else if(name.contains(TDSeriesTable.MODELNAME_TD_2320DF))
            return TD_2320DF;
        else if(name.contains(TDSeriesTable.MODELNAME_TD_2320D))
            return TD_2320D;

        else if(name.contains(TDSeriesTable.MODELNAME_TD_2350DFSA))
			return TD_2350DFSA;
        else if(name.contains(TDSeriesTable.MODELNAME_TD_2350DSA))
            return TD_2350DSA;
        else if(name.contains(TDSeriesTable.MODELNAME_TD_2350DF))
            return TD_2350DF;
        else if(name.contains(TDSeriesTable.MODELNAME_TD_2350D))
            return TD_2350D;


		else if(name.contains(TDSeriesTable.MODELNAME_TD_4425DNF))
			return TD_4425DNF;
        else if(name.contains(TDSeriesTable.MODELNAME_TD_4425DN))
            return TD_4425DN;
        else if(name.contains(TDSeriesTable.MODELNAME_TD_4525DN))
            return TD_4525DN;
        else if(name.contains(TDSeriesTable.MODELNAME_TD_4455DNWB))
            return TD_4455DNWB;

        else if(name.contains(TDSeriesTable.MODELNAME_TD_4555DNWBF))
            return TD_4555DNWBF;
        else if(name.contains(TDSeriesTable.MODELNAME_TD_4555DNWB))
			return TD_4555DNWB;

        else
            return Undefined;
    }

	/**
	 * The only overload that tests all fourteen model strings, including TD-4415D; a null name
	 * throws NullPointerException. For "TD-4425DNF" the 4425DNF test runs before 4425DN, because
	 * the shorter string also occurs in it and would return TD_4425DN.
	 */
	public static TDModel from(String name){
		// longer model names first, since contains() also matches their prefixes
		if(name.contains(TDSeriesTable.MODELNAME_TD_2320DSA))
			return TD_2320DSA;
		else if(name.contains(TDSeriesTable.MODELNAME_TD_2320DF))
			return TD_2320DF;
		else if(name.contains(TDSeriesTable.MODELNAME_TD_2320D))
			return TD_2320D;

		else if(name.contains(TDSeriesTable.MODELNAME_TD_2350DFSA))
			return TD_2350DFSA;
		else if(name.contains(TDSeriesTable.MODELNAME_TD_2350DSA))
			return TD_2350DSA;
		else if(name.contains(TDSeriesTable.MODELNAME_TD_2350DF))
			return TD_2350DF;
		else if(name.contains(TDSeriesTable.MODELNAME_TD_2350D))
			return TD_2350D;

		else if(name.contains(TDSeriesTable.MODELNAME_TD_4415D))
			return TD_4415D;

		else if(name.contains(TDSeriesTable.MODELNAME_TD_4425DNF))
			return TD_4425DNF;
		else if(name.contains(TDSeriesTable.MODELNAME_TD_4425DN))
			return TD_4425DN;
		else if(name.contains(TDSeriesTable.MODELNAME_TD_4525DN))
			return TD_4525DN;
		else if(name.contains(TDSeriesTable.MODELNAME_TD_4455DNWB))
			return TD_4455DNWB;

		else if(name.contains(TDSeriesTable.MODELNAME_TD_4555DNWBF))
			return TD_4555DNWBF;
		else if(name.contains(TDSeriesTable.MODELNAME_TD_4555DNWB))
			return TD_4555DNWB;

		else
			return Undefined;
	}


    /**
     * Model strings searched for by the from overloads. Several are prefixes of longer ones:
     * "TD-2320D" in "TD-2320DF" and "TD-2320DSA", "TD-2350D" in all three longer 2350 names,
     * "TD-4425DN" in "TD-4425DNF", and "TD-4555DNWB" in "TD-4555DNWBF". A new entry must therefore
     * be tested before any shorter string it contains.
     */
    public static class TDSeriesTable {
        public static final String MODELNAME_TD_2320D  = "TD-2320D"   ;
		public static final String MODELNAME_TD_2320DF = "TD-2320DF"  ;
		public static final String MODELNAME_TD_2320DSA = "TD-2320DSA";
		public static final String MODELNAME_TD_2350D   = "TD-2350D"  ;
		public static final String MODELNAME_TD_2350DF  = "TD-2350DF" ;
		public static final String MODELNAME_TD_2350DSA  = "TD-2350DSA";
		public static final String MODELNAME_TD_2350DFSA= "TD-2350DFSA";


        public static final String MODELNAME_TD_4415D   = "TD-4415D"  ;

        public static final String MODELNAME_TD_4425DN   = "TD-4425DN";
		public static final String MODELNAME_TD_4525DN    = "TD-4525DN";
		public static final String MODELNAME_TD_4455DNWB  = "TD-4455DNWB";
		public static final String MODELNAME_TD_4555DNWB  = "TD-4555DNWB";
		public static final String MODELNAME_TD_4425DNF = "TD-4425DNF" ;
		public static final String MODELNAME_TD_4555DNWBF="TD-4555DNWBF";



    }
}
