/*
 * Flattens an object's public fields into a map of dotted keys to strings by reflection, recursing
 * into nested IMappable values and prefixing the entries of Map fields.
 */
package com.obvovan.bflog.adapter.models.base;

import com.obvovan.bflog.utils.StringUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class LoggerModelBase implements IMappable {

    @Override
    public Map toMap(String prefix) {
        Map result = new HashMap();

        // A blank prefix adds nothing; otherwise a dot joins it to the field name. Example: prefix
        // "common" and field "terminalInfo" give "common.terminalInfo".
        if (StringUtils.isBlank(prefix)) {
            prefix = "";
        } else {
            prefix = prefix + ".";
        }

        // getFields returns public fields, inherited ones included, in no set order, so only
        // public fields are mapped.
        Field[] fields = this.getClass().getFields();

        for (Field field : fields) {
            String key = prefix + field.getName();

            Object value;
            try {
                value = field.get(this);

                // Null fields and fields that cannot be read are left out.
                if (value == null) {
                    continue;
                }
            } catch (Exception ex) {
                continue;
            }

            if (value instanceof IMappable) {
                IMappable mappable = (IMappable) value;
                result.putAll(mappable.toMap(key));
            } else if (value instanceof Map) {
                Map map = (Map) value;
                result.putAll(prefixMapEntries(map, key));
            } else {
                // Any other value is stored as its toString text.
                result.put(key, value.toString());
            }
        }

        return result;
    }

    public final Map prefixMapEntries(Map map, String prefix) {
        Map result = new HashMap();
        Set entries = map.entrySet();
        Iterator entryIterator = entries.iterator();

        while (entryIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) entryIterator.next();
            // Keys and values are converted with toString, so a null value in the map throws.
            result.put(prefix + "." + entry.getKey().toString(), entry.getValue().toString());
        }

        return result;
    }
}
