/*
 * Logger model element whose TerminalInfo is created along with each instance.
 */
package com.obvovan.bflog.adapter.models.elements;

import com.obvovan.bflog.adapter.models.base.LoggerModelBase;

public class Common extends LoggerModelBase {
    public TerminalInfo terminalInfo = new TerminalInfo();
}
