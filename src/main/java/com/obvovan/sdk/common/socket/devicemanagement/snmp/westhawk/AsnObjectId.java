/*
 * Holds an object identifier as an array of numeric arcs, built from dotted text or from BER
 * contents, and turns it back into either form. getContents and the byte constructor are inverse
 * codings of the same arcs, and startsWith compares arcs in order.
 */
package com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk;

import java.io.ByteArrayOutputStream;

/**
 * An OBJECT IDENTIFIER, written "1.3.6.1.2.1.1.6.0".
 */
public class AsnObjectId extends AsnObject {
    private final long[] mArcs;

    public AsnObjectId(String value) {
        // Each part must parse as a long, or NumberFormatException is thrown; "1.3.6" gives arcs
        // 1, 3, 6.
        String[] parts = value.split("\\.");
        mArcs = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            mArcs[i] = Long.parseLong(parts[i]);
        }
    }

    /**
     * At most contents.length + 1 arcs can come out, since each byte ends at most one arc and the
     * first ends two.
     */
    AsnObjectId(byte[] contents) {
        // The first byte holds the first two arcs (40 * first + second); every further arc is
        // base 128, high bit set on all bytes but its last.
        long[] arcs = new long[contents.length + 1];
        int count = 0;
        long arc = 0;
        for (int i = 0; i < contents.length; i++) {
            arc = (arc << 7) | (contents[i] & 0x7f);
            if ((contents[i] & 0x80) == 0) {
                if (count == 0) {
                    // The first arc is capped at 2, so 43 gives 1 and 3, while 88 gives 2 and 8.
                    arcs[count++] = Math.min(arc / 40, 2);
                    arcs[count++] = arc - 40 * arcs[0];
                } else {
                    arcs[count++] = arc;
                }
                arc = 0;
            }
        }
        // Trims to the arcs found; an arc still unfinished at the last byte is dropped.
        mArcs = java.util.Arrays.copyOf(arcs, count);
    }

    public String getValue() {
        StringBuilder text = new StringBuilder();
        for (long arc : mArcs) {
            text.append(text.length() == 0 ? "" : ".").append(arc);
        }
        return text.toString();
    }

    /**
     * Whether this identifier lies below (or is) the given one, as a table column walk asks.
     */
    public boolean startsWith(AsnObjectId prefix) {
        if (prefix.mArcs.length > mArcs.length) {
            return false;
        }
        for (int i = 0; i < prefix.mArcs.length; i++) {
            if (prefix.mArcs[i] != mArcs[i]) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected int getType() {
        return OBJECT_ID;
    }

    @Override
    protected byte[] getContents() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 1; i < mArcs.length; i++) {
            // The first two arcs share one value, so 1.3 gives 43. Groups of 7 bits go out high
            // first, with the high bit set on all but the last, so 840 gives 0x86 0x48.
            long arc = i == 1 ? mArcs[0] * 40 + mArcs[1] : mArcs[i];
            for (int shift = 63 / 7 * 7; shift > 0; shift -= 7) {
                if ((arc >> shift) != 0) {
                    out.write((int) ((arc >> shift) & 0x7f) | 0x80);
                }
            }
            out.write((int) (arc & 0x7f));
        }
        return out.toByteArray();
    }

    @Override
    public String toString() {
        return getValue();
    }
}
