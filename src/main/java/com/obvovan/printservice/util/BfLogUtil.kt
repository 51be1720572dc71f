/*
 * Provides a shared BfLogUtil instance and an enum of named user function events.
 */
package com.obvovan.printservice.util

class BfLogUtil {

    enum class FunctionEvent() {
        SwitchNetWorkMode,
        ClickWiDiPermission,
        ClickBluetoothPermission,
        InitiationPrint,
        ClickIPSearch;
    }

    companion object {
        val instance = BfLogUtil()
    }
}
