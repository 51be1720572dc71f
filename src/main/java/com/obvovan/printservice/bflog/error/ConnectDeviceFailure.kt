/*
 * Print error with code 0x00 and detail 0, rendered as AP0100-00000000.
 */
package com.obvovan.printservice.bflog.error

class ConnectDeviceFailure protected constructor():PrintError(0x00,0x00) {
}
