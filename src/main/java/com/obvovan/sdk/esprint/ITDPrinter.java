package com.obvovan.sdk.esprint;

import com.obvovan.sdk.common.IUnknown;

/**
 * Offered through queryInterface("ITDPrinter") by a connector to a TD printer.
 */
public interface ITDPrinter extends IUnknown {
    TDPrinter getTDPrinter();
}
