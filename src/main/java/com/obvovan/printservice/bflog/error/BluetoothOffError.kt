/*
 * Print error with code 0x03 and detail 1, rendered as AP0103-00000001.
 */
package com.obvovan.printservice.bflog.error

class BluetoothOffError: PrintError(0x03,0x01) {
}
