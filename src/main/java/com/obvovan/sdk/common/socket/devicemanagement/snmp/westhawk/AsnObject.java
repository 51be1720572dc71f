package com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * An ASN.1 value as SNMP v1 carries it, with the BER (tag, length, contents) coding of the types
 * SNMP v1 uses. Values of a type without a class of its own (NULL, IpAddress, ...) are read as
 * AsnOctets holding their raw contents.
 */
public abstract class AsnObject {
    public static final int INTEGER = 0x02;
    public static final int OCTET_STRING = 0x04;
    public static final int NULL = 0x05;
    public static final int OBJECT_ID = 0x06;
    public static final int SEQUENCE = 0x30;
    public static final int COUNTER = 0x41;
    public static final int GAUGE = 0x42;
    public static final int TIMETICKS = 0x43;

    protected abstract int getType();

    protected abstract byte[] getContents();

    /**
     * The value as text, the form the descriptors and the device finder hand on.
     */
    @Override
    public abstract String toString();

    public byte[] encode() {
        return encode(getType(), getContents());
    }

    public static byte[] encode(int tag, byte[] contents) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(contents.length + 4);
        out.write(tag);
        // Short form below 128, otherwise 0x80 | number of length bytes, then the length.
        if (contents.length < 0x80) {
            out.write(contents.length);
        } else if (contents.length < 0x100) {
            out.write(0x81);
            out.write(contents.length);
        } else {
            out.write(0x82);
            out.write(contents.length >> 8);
            out.write(contents.length);
        }
        out.write(contents, 0, contents.length);
        return out.toByteArray();
    }

    /**
     * Reads a tag and a length, and checks the tag. The buffer is left at the contents.
     */
    public static int readHeader(ByteBuffer in, int tag) {
        int found = in.get() & 0xff;
        if (found != tag) {
            throw new IllegalArgumentException("BER tag " + found + " where " + tag + " belongs");
        }
        int length = in.get() & 0xff;
        if (length >= 0x80) {
            int count = length & 0x7f;
            length = 0;
            for (int i = 0; i < count; i++) {
                length = (length << 8) | (in.get() & 0xff);
            }
        }
        return length;
    }

    /**
     * Reads one value (tag, length, contents).
     */
    public static AsnObject read(ByteBuffer in) {
        int tag = in.get(in.position()) & 0xff;
        byte[] contents = new byte[readHeader(in, tag)];
        in.get(contents);
        switch (tag) {
            case INTEGER:
            case COUNTER:
            case GAUGE:
            case TIMETICKS:
                return new AsnInteger(tag, contents);
            case OBJECT_ID:
                return new AsnObjectId(contents);
            default:
                return new AsnOctets(tag, contents);
        }
    }
}
