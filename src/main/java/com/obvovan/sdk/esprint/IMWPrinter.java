package com.obvovan.sdk.esprint;

import com.obvovan.sdk.common.IUnknown;

/**
 * Offered through queryInterface("IMWPrinter") by a connector to a MW printer.
 */
public interface IMWPrinter extends IUnknown {
    MWPrinter getMWPrinter();
}
