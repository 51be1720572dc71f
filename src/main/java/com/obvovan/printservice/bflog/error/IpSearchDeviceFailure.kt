/*
 * Print error with code 0x03 and detail 3, rendered as AP0103-00000003.
 */
package com.obvovan.printservice.bflog.error

class IpSearchDeviceFailure: PrintError(0x03,0x03) {
}
