/*
 * Takes its detail from the caller, so detail 7 renders as AP0205-00000007.
 */
package com.obvovan.printservice.bflog.error

class ESSDKPrintError(detail:Int) : EsPrintError(0x05,detail)
