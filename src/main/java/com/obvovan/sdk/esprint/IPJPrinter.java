package com.obvovan.sdk.esprint;

import com.obvovan.sdk.common.IUnknown;

/**
 * Offered through queryInterface("IPJPrinter") by a connector to a PJ printer.
 */
public interface IPJPrinter extends IUnknown {
    PJPrinter getPJPrinter();
}
