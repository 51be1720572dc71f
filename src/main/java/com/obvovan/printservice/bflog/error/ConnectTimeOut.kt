/*
 * Print error with code 0x04 and detail 0, rendered as AP0104-00000000.
 */
package com.obvovan.printservice.bflog.error

class ConnectTimeOut :PrintError(0x04,0x00) {
}
