/*
 * Print error with code 0x03 and detail 4, rendered as AP0103-00000004.
 */
package com.obvovan.printservice.bflog.error

class WifiDirectConnectError : PrintError(0x03,0x04) {
}
