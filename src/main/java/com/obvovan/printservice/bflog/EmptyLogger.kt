/*
 * Do-nothing AnalyticsLogger that discards all data and flush requests.
 */
package com.obvovan.printservice.bflog

class EmptyLogger : AnalyticsLogger {
    override fun sendData(data: Map<String, String>, withDeviceInfo: Boolean) {
    }

    override fun flush() {
    }
}
