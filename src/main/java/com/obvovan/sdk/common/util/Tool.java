package com.obvovan.sdk.common.util;

import java.util.Collection;
import java.util.Collections;

public final class Tool {
    private Tool() {
    }

    /**
     * collection itself, or an empty collection for null, so it can be looped over either way.
     */
    public static <T> Collection<T> emptyIfNull(Collection<T> collection) {
        return collection == null ? Collections.<T>emptyList() : collection;
    }

    /**
     * Maps a value of 0 to range onto the part of 0 to range that starts at offset and is width
     * long. For example page 2 of 4 (offset 50, width 25 of 100) turns 40 into 60.
     */
    public static class ValueCoordinator {
        private final int mRange;
        private final int mOffset;
        private final int mWidth;

        public ValueCoordinator(int range, int offset, int width) {
            mRange = range;
            mOffset = offset;
            mWidth = width;
        }

        public int coordinateValueInRange(int value) {
            return mOffset + value * mWidth / mRange;
        }
    }
}
