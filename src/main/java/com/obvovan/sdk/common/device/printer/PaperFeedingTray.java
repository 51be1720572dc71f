package com.obvovan.sdk.common.device.printer;

/**
 * Paper source. pclCommand is the PCL paper source number, brpclCommand the PJL SOURCETRAY value.
 */
public enum PaperFeedingTray {
    AutoTray(7, "AUTO"),
    MPTray(2, "MPTRAY"),
    Tray1(1, "TRAY1"),
    Tray2(4, "TRAY2"),
    Tray3(5, "TRAY3"),
    Tray4(20, "TRAY4"),
    Tray5(21, "TRAY5");

    public final int pclCommand;
    public final String brpclCommand;

    PaperFeedingTray(int pclCommand, String brpclCommand) {
        this.pclCommand = pclCommand;
        this.brpclCommand = brpclCommand;
    }
}
