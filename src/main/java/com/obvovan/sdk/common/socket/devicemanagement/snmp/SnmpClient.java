/*
 * Sends SNMP v1 GET and GETNEXT requests over a bound UDP socket and collects the matching
 * responses, one per answering device. bind must succeed first, because it supplies both the
 * socket and the address that request sends to. request encodes the message once with a fresh
 * request id, sends it up to tryCount times and decodes each received datagram. Datagrams whose
 * PDU type or request id does not match are dropped. cancel, called from another thread, closes
 * the socket so that a blocked receive ends.
 */
package com.obvovan.sdk.common.socket.devicemanagement.snmp;

import com.obvovan.sdk.common.socket.ISocket;
import com.obvovan.sdk.common.socket.SocketClient;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnInteger;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnObject;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnObjectId;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnOctets;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.Varbind;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * SNMP v1 client (community "public") on the UDP socket a connector opens for it. A request sent
 * to a broadcast address may be answered by many devices: requestBroadcastGet gathers them all.
 */
public class SnmpClient extends SocketClient {
    /**
     * BER tags of the PDU inside a message; a reply carries GET_RESPONSE whichever of the two
     * requests it answers.
     */
    public static final int GET_REQUEST = 0xa0;
    public static final int GET_NEXT_REQUEST = 0xa1;
    public static final int GET_RESPONSE = 0xa2;
    private static final String COMMUNITY = "public";

    /**
     * Both are set only by bind and are null until then; an unbound client returns a timeout
     * result without sending.
     */
    private DatagramSocket mSocket;
    private SocketAddress mTarget;
    /**
     * Set by cancel from another thread, hence volatile; it is never cleared, so every request
     * after a cancel also ends with ErrorRequestCancel.
     */
    private volatile boolean mCancel = false;
    /**
     * Starts at a random value below 0x7fff0000 and is incremented before each use, so a late
     * reply to an earlier request carries an old id and is dropped.
     */
    private int mRequestId = new Random().nextInt(0x7fff0000);

    public SnmpClient() {
    }

    @Override
    public SocketType getType() {
        return SocketType.SNMP;
    }

    /**
     * Accepts only a DatagramSocket that already has a remote address, which becomes the send
     * target; otherwise it returns false and leaves the client unbound.
     */
    public boolean bind(ISocket socket) {
        if (!(socket instanceof DatagramSocket) || socket.getRemoteSocketAddress() == null) {
            return false;
        }
        mSocket = (DatagramSocket) socket;
        mTarget = socket.getRemoteSocketAddress();
        return true;
    }

    public SnmpResult requestGet(SnmpRequest request, int timeout, int tryCount) {
        // Without broadcast the loop stops at the first matching reply, so the list holds that
        // reply or one timeout or cancel result, and get(0) always has an element.
        return request(GET_REQUEST, request, timeout, tryCount, false).get(0);
    }

    public SnmpResult requestGetNext(SnmpRequest request, int timeout, int tryCount) {
        return request(GET_NEXT_REQUEST, request, timeout, tryCount, false).get(0);
    }

    /**
     * Sends the request tryCount times and gathers, until the timeout after the last send, the
     * first answer of every device. Empty when none answered.
     */
    public List<SnmpResult> requestBroadcastGet(SnmpRequest request, int timeout, int tryCount) {
        List<SnmpResult> results = request(GET_REQUEST, request, timeout, tryCount, true);
        // Only the placeholder made for a timeout or cancel has no address, so that case becomes
        // an empty list.
        return results.get(0).address == null ? new ArrayList<>() : results;
    }

    private List<SnmpResult> request(int pduType, SnmpRequest request, int timeout, int tryCount, boolean all) {
        Map<SocketAddress, SnmpResult> answers = new LinkedHashMap<>();
        // Used only when no reply was kept, and replaced by ErrorRequestCancel after a cancel.
        SnmpResult.SnmpState state = SnmpResult.SnmpState.ErrorRequestTimeout;
        int requestId = ++mRequestId;
        byte[] message = encodeMessage(pduType, requestId, request.mObjectIds);
        // 65535 bytes hold any UDP datagram; the buffer can be reused because decoding copies each
        // value into new arrays.
        byte[] buffer = new byte[65535];
        try {
            // An unbound client (its socket could not be made) times out at once.
            for (int i = 0; mSocket != null && i < Math.max(tryCount, 1) && (all || answers.isEmpty()); i++) {
                mSocket.send(new DatagramPacket(message, message.length, mTarget));
                // Each send gets its own full window, so with tryCount 3 and timeout 1000 a silent
                // target is waited on for about 3 seconds.
                long end = System.currentTimeMillis() + timeout;
                while (!mCancel && (all || answers.isEmpty())) {
                    long left = end - System.currentTimeMillis();
                    // Checked before setSoTimeout because a timeout of 0 there would mean waiting
                    // forever.
                    if (left <= 0) {
                        break;
                    }
                    mSocket.setSoTimeout((int) left);
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        mSocket.receive(packet);
                    } catch (SocketTimeoutException e) {
                        // A timeout ends only this window; the outer loop sends again while tries
                        // remain.
                        break;
                    }
                    SnmpResult result = decodeResponse(packet, requestId);
                    // Keyed by sender address, so a device that answers several sends is kept
                    // once, with its first reply.
                    if (result != null && !answers.containsKey(packet.getSocketAddress())) {
                        answers.put(packet.getSocketAddress(), result);
                    }
                }
            }
        } catch (IOException e) {
            // cancel closes the socket, which makes a blocked receive throw; that exception is
            // expected and is not printed.
            if (!mCancel) {
                e.printStackTrace();
            }
        }
        if (mCancel) {
            state = SnmpResult.SnmpState.ErrorRequestCancel;
            // A cancel discards replies already gathered.
            answers.clear();
        }
        List<SnmpResult> results = new ArrayList<>(answers.values());
        if (results.isEmpty()) {
            results.add(new SnmpResult(state));
        }
        return results;
    }

    /**
     * Encodes a GET or GETNEXT message asking for the given identifiers (each with a NULL value).
     */
    public static byte[] encodeMessage(int pduType, int requestId, List<String> objectIds) {
        // Each varbind is SEQUENCE { OID, NULL }, for example 30 0c 06 08 2b 06 01 02 01 01 06 00
        // 05 00 for 1.3.6.1.2.1.1.6.0.
        ByteArrayOutputStream varbinds = new ByteArrayOutputStream();
        for (String objectId : objectIds) {
            byte[] varbind = concat(new AsnObjectId(objectId).encode(), new byte[]{AsnObject.NULL, 0});
            varbinds.writeBytes(AsnObject.encode(AsnObject.SEQUENCE, varbind));
        }
        return encodeMessage(pduType, requestId, 0, 0, varbinds.toByteArray());
    }

    /**
     * Encodes a message whose varbind list is already encoded: the agent side answers with it.
     */
    public static byte[] encodeMessage(int pduType, int requestId, int errorStatus, int errorIndex, byte[] varbinds) {
        // PDU layout: request id, error status, error index, then the varbind list wrapped in one
        // more SEQUENCE.
        byte[] pdu = AsnObject.encode(pduType, concat(new AsnInteger(requestId).encode(),
                new AsnInteger(errorStatus).encode(), new AsnInteger(errorIndex).encode(),
                AsnObject.encode(AsnObject.SEQUENCE, varbinds)));
        // Outer SEQUENCE: version INTEGER 0, which means SNMP v1, then the community string, then
        // the PDU.
        return AsnObject.encode(AsnObject.SEQUENCE, concat(new AsnInteger(0).encode(),
                new AsnOctets(COMMUNITY).encode(), pdu));
    }

    /**
     * Reads a message of the given PDU type (a response, or a request on the agent side), or
     * returns null when it is no such message. A non-zero error status gives ErrorRequestFailure.
     */
    public static SnmpResult decodeMessage(byte[] data, int length, int pduType) {
        try {
            ByteBuffer in = ByteBuffer.wrap(data, 0, length);
            AsnObject.readHeader(in, AsnObject.SEQUENCE);
            // Skips version and community without checking them.
            AsnObject.read(in);
            AsnObject.read(in);
            // Any other PDU tag throws here, and the catch turns that into null.
            AsnObject.readHeader(in, pduType);
            int requestId = (int) ((AsnInteger) AsnObject.read(in)).getValue();
            long errorStatus = ((AsnInteger) AsnObject.read(in)).getValue();
            AsnObject.read(in);
            // The position after the list header, plus the list length, marks where the varbinds
            // end.
            int end = AsnObject.readHeader(in, AsnObject.SEQUENCE) + in.position();
            List<Varbind> varbinds = new ArrayList<>();
            while (in.position() < end) {
                AsnObject.readHeader(in, AsnObject.SEQUENCE);
                varbinds.add(new Varbind((AsnObjectId) AsnObject.read(in), AsnObject.read(in)));
            }
            SnmpResult result = new SnmpResult(errorStatus == 0
                    ? SnmpResult.SnmpState.SuccessRequest : SnmpResult.SnmpState.ErrorRequestFailure);
            result.requestId = requestId;
            result.results = varbinds.toArray(new Varbind[0]);
            return result;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static SnmpResult decodeResponse(DatagramPacket packet, int requestId) {
        SnmpResult result = decodeMessage(packet.getData(), packet.getLength(), GET_RESPONSE);
        if (result == null || result.requestId != requestId) {
            return null;
        }
        // The sender address lets callers and requestBroadcastGet tell devices apart.
        result.address = packet.getAddress();
        return result;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }

    public void close() throws IOException {
        if (mSocket != null) {
            mSocket.close();
        }
    }

    /**
     * Stops a running request, which then ends with ErrorRequestCancel.
     */
    public void cancel() throws IOException {
        // The flag is set before closing so that request sees it when the interrupted receive
        // throws.
        mCancel = true;
        close();
    }
}
