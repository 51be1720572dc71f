package com.obvovan.sdk.common.socket.print;

/**
 * Outcome of sending a print job: Success or the reason it failed. The ErrorES values are the
 * errors reported by the mobile (label) printers.
 */
public enum PrintState {
    Success,
    ErrorPrint,
    ErrorPrintCancelJob,
    ErrorPrintConnectionFailure,
    ErrorPrintInvalidArgument,
    ErrorPrintNoResponse,
    ErrorPrintNoSupportedParameter,
    ErrorPrintWithIOException,
    ErrorPrintWithSocketTimeOut,
    ErrorUnsupportedOptionalEquipment,
    ErrorESConnectionFailure,
    ErrorESNoDefine,
    ErrorESNoSdCard,
    ErrorESOutOfMemory,
    ErrorESOverHeat,
    ErrorESPaperEmpty,
    ErrorESReadBinFileFailure
}
