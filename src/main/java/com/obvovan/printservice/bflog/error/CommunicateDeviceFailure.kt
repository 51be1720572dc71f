/*
 * Print error with code 0x04 and detail 1, rendered as AP0104-00000001.
 */
package com.obvovan.printservice.bflog.error

class CommunicateDeviceFailure: PrintError(0x04,0x01) {
}
