package com.obvovan.sdk.esprint;

import com.obvovan.sdk.common.IUnknown;

/**
 * Offered through queryInterface("IRJPrinter") by a connector to a RJ printer.
 */
public interface IRJPrinter extends IUnknown {
    RJPrinter getRJPrinter();
}
