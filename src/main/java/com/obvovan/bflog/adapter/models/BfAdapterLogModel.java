/*
 * Log record with a common section and free-form properties. Example: a properties entry
 * "terminal.product" flattens to the key "properties.terminal.product".
 */
package com.obvovan.bflog.adapter.models;

import com.obvovan.bflog.adapter.models.base.LoggerModelBase;
import com.obvovan.bflog.adapter.models.elements.Common;

import java.util.HashMap;
import java.util.Map;

public class BfAdapterLogModel extends LoggerModelBase {
    public Common common = new Common();
    public Map properties = new HashMap();

    public Map toFlatMap() {
        // An empty prefix makes top-level keys start with the field names.
        return toMap("");
    }
}
