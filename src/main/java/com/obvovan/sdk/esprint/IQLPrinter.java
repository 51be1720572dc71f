package com.obvovan.sdk.esprint;

import com.obvovan.sdk.common.IUnknown;

/**
 * Offered through queryInterface("IQLPrinter") by a connector to a QL printer.
 */
public interface IQLPrinter extends IUnknown {
    QLPrinter getQLPrinter();
}
