/*
 * Exercises an SMS message connection: making text and binary messages and reading back their
 * address, payload and timestamp, how long a send blocks, refusing null, unknown message types,
 * and how many segments a payload takes.
 */
package seltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.TextMessage;

import org.junit.Test;

public class MessageConnectionImplTest {
    /**
     * JUnit builds a new test instance per method, so no test shares this connection.
     */
    private final MessageConnectionImpl connection = new MessageConnectionImpl("sms://5550000");

    @Test
    public void sendsTextAndBinaryMessages() throws Exception {
        TextMessage text = (TextMessage) connection.newMessage("text", "sms://5550001");
        text.setPayloadText("你好");
        BinaryMessage binary = (BinaryMessage) connection.newMessage("binary");
        binary.setPayloadData(new byte[] { 1, 2 });
        assertEquals("sms://5550001", text.getAddress());
        assertEquals("你好", text.getPayloadText());
        assertEquals(2, binary.getPayloadData().length);
        assertTrue(text.getTimestamp().getTime() <= System.currentTimeMillis());
        long start = System.currentTimeMillis();
        connection.send(text);
        // A send is expected to take at least half a second.
        assertTrue(System.currentTimeMillis() - start >= 500);
    }

    @Test(expected = IllegalArgumentException.class)
    public void sendRefusesNull() throws Exception {
        connection.send(null);
    }

    @Test
    public void unknownTypeGivesNoMessage() {
        assertNull(connection.newMessage("multipart"));
        assertNull(connection.newMessage("multipart", "sms://5550001"));
    }

    @Test
    public void segmentsFollowTheAlphabet() {
        TextMessage text = (TextMessage) connection.newMessage("text");
        // 161 GSM-alphabet characters exceed the 160 that fit one segment, and 71 CJK characters
        // exceed the 70 of UCS-2, so each needs two.
        text.setPayloadText(new String(new char[161]).replace('\0', 'a'));
        assertEquals(2, connection.numberOfSegments(text));
        text.setPayloadText(new String(new char[71]).replace('\0', '字'));
        assertEquals(2, connection.numberOfSegments(text));
        BinaryMessage binary = (BinaryMessage) connection.newMessage("binary");
        // 140 bytes of 8-bit data fill exactly one segment.
        binary.setPayloadData(new byte[140]);
        assertEquals(1, connection.numberOfSegments(binary));
    }
}
