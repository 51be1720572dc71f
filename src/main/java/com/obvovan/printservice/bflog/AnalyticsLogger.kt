/*
 * Sets the contract for an analytics sink: implementers supply sendData and flush. The default
 * methods turn print parameters, errors, view transitions, function events and print states into
 * flat maps with dotted string keys, then pass them to sendData. The withDeviceInfo flag tells the
 * implementation whether to merge in device details. Only logPrint calls flush, which forces an
 * upload after each print record.
 */
package com.obvovan.printservice.bflog

import com.obvovan.printservice.bflog.data.DiscoveredDeviceCapability
import com.obvovan.printservice.bflog.data.PrintInfo
import com.obvovan.printservice.bflog.error.BaseError
import com.obvovan.printservice.bflog.error.CancelPrintJob
import com.obvovan.printservice.bflog.error.CommunicateDeviceFailure
import com.obvovan.printservice.bflog.error.ConnectTimeOut
import com.obvovan.printservice.bflog.error.ESSDKPrintError
import com.obvovan.printservice.bflog.error.InvalidParamsError
import com.obvovan.printservice.bflog.error.NoResponse
import com.obvovan.printservice.bflog.error.PrintingWithIOException
import com.obvovan.printservice.bflog.error.ReadBinFileFailure
import com.obvovan.printservice.bflog.error.UnSpecifiedError
import com.obvovan.printservice.bflog.error.UnSpecifiedPrintingError
import com.obvovan.printservice.util.BfLogUtil
import com.obvovan.sdk.common.socket.print.PrintState
import com.obvovan.sdk.print.PrintParameters

interface AnalyticsLogger {
    fun sendData(data: Map<String, String>, withDeviceInfo: Boolean)
    fun flush()

    /**
     * withDeviceInfo only reaches PrintInfo; the merged map itself is always sent with device info
     * attached, and then flushed.
     */
    fun logPrint(parameters: PrintParameters?, capability: DiscoveredDeviceCapability?, withDeviceInfo: Boolean) {
        val paraMap = PrintInfo(parameters, withDeviceInfo).toMap().toMutableMap()
        // A null capability still adds both keys: `capability?.discoveredTime` is null, and
        // calling toString on that null gives the text "null".
        paraMap += mapOf("general.device.discovery.time" to capability?.discoveredTime.toString(),
            "general.device.preview.time" to capability?.previewedTime.toString())
        sendData(paraMap, true)
        this.flush()
    }

    /**
     * Unlike logError, this one lets the caller decide whether device info is attached.
     */
    fun logErrorDetail(error: BaseError, withDeviceInfo: Boolean) {
        sendData(error.toLogParams(), withDeviceInfo)
    }

    fun logDiscoveryCount(count: Int) {
        sendData(mapOf("general.device.discovery.count" to "$count"), false)
    }

    fun logError(error: BaseError) {
        sendData(error.toLogParams(), true)
    }

    fun logPreviewResult(result: Boolean?) {
        // A null result is recorded as "null", and true as "true".
        sendData(mapOf("general.print.preview.result" to "$result"), false)
    }

    /**
     * Exit view logging
     */
    fun logViewExit(viewName: String, time: Int) {
        // time is sent as its decimal text, for example 1500 becomes "1500".
        sendData(mapOf("transition.view.name" to viewName, "transition.view.event" to "exit",
            "transition.view.time" to time.toString()), true)
    }

    fun logViewEntry(viewName: String) {
        sendData(mapOf("transition.view.name" to viewName, "transition.view.event" to "entry"),
            true)
    }

    /**
     * FunctionEvent logging
     */
    fun logFunctionEvent(event: BfLogUtil.FunctionEvent) {
        // This when has no else branch, so adding a FunctionEvent value stops the code from
        // compiling until it gets a name here.
        val eventName = when (event) {
           BfLogUtil.FunctionEvent.SwitchNetWorkMode -> "light_mode_settings"
            BfLogUtil.FunctionEvent.ClickWiDiPermission -> "wifi_direct_permission_settings"
            BfLogUtil.FunctionEvent.ClickBluetoothPermission -> "bluetooth_permission_settings"
            BfLogUtil.FunctionEvent.InitiationPrint -> "function_print_initiation"
            BfLogUtil.FunctionEvent.ClickIPSearch -> "function_manual_search"
        }
        sendData(mapOf("general.function.event" to eventName), false)
    }

    fun logPrintState(state: PrintState) {
        logError(
            when (state) {
                PrintState.ErrorESNoDefine -> ESSDKPrintError(0)
                PrintState.ErrorESPaperEmpty -> ESSDKPrintError(1)
                PrintState.ErrorESConnectionFailure -> ESSDKPrintError(2)
                PrintState.ErrorESOverHeat -> ESSDKPrintError(3)
                PrintState.ErrorESNoSdCard -> ESSDKPrintError(4)
                PrintState.ErrorESOutOfMemory -> ESSDKPrintError(5)
                PrintState.ErrorESReadBinFileFailure -> ReadBinFileFailure()
                PrintState.ErrorPrintNoSupportedParameter -> InvalidParamsError()
                PrintState.ErrorPrint -> UnSpecifiedPrintingError()
                PrintState.ErrorPrintConnectionFailure -> CommunicateDeviceFailure()
                PrintState.ErrorPrintInvalidArgument -> InvalidParamsError()
                PrintState.ErrorPrintCancelJob -> CancelPrintJob()
                PrintState.ErrorPrintNoResponse -> NoResponse()
                PrintState.ErrorPrintWithIOException -> PrintingWithIOException()
                PrintState.ErrorPrintWithSocketTimeOut -> ConnectTimeOut()
                else -> UnSpecifiedError()
            }
        )
    }
}
