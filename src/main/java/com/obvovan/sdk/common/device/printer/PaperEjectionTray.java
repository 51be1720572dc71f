package com.obvovan.sdk.common.device.printer;

/**
 * Paper output. pclCommand is the PJL OUTBIN value; Unknown has none and sends no OUTBIN.
 */
public enum PaperEjectionTray {
    Unknown(""),
    Auto_Output("AUTO"),
    Tray1_Output("UPPER"),
    Mailbox1_Output("MAILBOX1"),
    Mailbox2_Output("MAILBOX2"),
    Mailbox3_Output("MAILBOX3"),
    Mailbox4_Output("MAILBOX4"),
    Mailbox5_Output("MAILBOX5"),
    Mx_Stacker("STACKER"),
    Mx_Sorter("SORTER"),
    SFL("SFL");

    public final String pclCommand;

    PaperEjectionTray(String pclCommand) {
        this.pclCommand = pclCommand;
    }
}
