/*
 * Contract for objects that flatten themselves into a map whose keys start with a given prefix.
 */
package com.obvovan.bflog.adapter.models.base;

import java.util.Map;

public interface IMappable {
    Map toMap(String prefix);
}
