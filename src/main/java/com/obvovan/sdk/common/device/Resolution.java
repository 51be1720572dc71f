/*
 * An immutable pair of dot densities, held in PrintCapabilities lists and in its map by media type
 * and quality.
 */
package com.obvovan.sdk.common.device;

import java.io.Serializable;

/**
 * Print resolution in dots per inch. Two resolutions are equal when both axes are.
 */
public class Resolution implements Serializable {
    private static final long serialVersionUID = 1L;

    public final int width;
    public final int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Resolution)) {
            return false;
        }
        Resolution other = (Resolution) obj;
        return width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        // Equal resolutions hash alike: 600x300 gives 31 * 600 + 300 = 18900, while 300x600 gives
        // 9900, so swapped axes stay apart.
        return 31 * width + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
