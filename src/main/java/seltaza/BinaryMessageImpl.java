/*
 * In-memory binary message created by MessageConnectionImpl. The payload array and address are
 * stored as given, and the creation time is taken once and returned as a new Date on each call.
 */
package seltaza;

import java.util.Date;

import javax.wireless.messaging.BinaryMessage;

final class BinaryMessageImpl implements BinaryMessage {
    protected String address;
    protected byte[] payloadData;
    protected long timestamp;

    protected BinaryMessageImpl(String messageType, byte[] payload) {
        payloadData = payload;
        // The first argument is stored as the address; newMessage passes the type string here, and
        // the two-argument newMessage then replaces it.
        address = messageType;
        timestamp = System.currentTimeMillis();
    }

    public final byte[] getPayloadData() {
        return payloadData;
    }

    public final void setPayloadData(byte[] data) {
        payloadData = data;
    }

    public final String getAddress() {
        return address;
    }

    public final void setAddress(String value) {
        address = value;
    }

    public final Date getTimestamp() {
        return new Date(timestamp);
    }
}
