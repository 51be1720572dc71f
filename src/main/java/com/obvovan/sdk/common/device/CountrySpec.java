package com.obvovan.sdk.common.device;

import java.io.Serializable;
import java.util.Locale;

/**
 * The country a device is used in, named by its ISO 3166-1 alpha-2 code.
 */
public final class CountrySpec implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String mAlpha2;

    private CountrySpec(String alpha2) {
        mAlpha2 = alpha2;
    }

    /**
     * The code is kept in upper case, so "jp" and "JP" give the same country. Null gives the
     * empty code.
     */
    public static CountrySpec fromISO_3166_1_Alpha2(String alpha2) {
        return new CountrySpec(alpha2 == null ? "" : alpha2.toUpperCase(Locale.US));
    }

    @Override
    public String toString() {
        return mAlpha2;
    }
}
