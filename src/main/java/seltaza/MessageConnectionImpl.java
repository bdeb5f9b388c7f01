/*
 * Local MessageConnection that builds messages and counts SMS segments but delivers nothing: send
 * prints two console lines around a TIMER_LENGTH wait and returns. newMessage maps "text" and
 * "binary" to the two message classes, receive always throws, and the listener is only stored.
 */
package seltaza;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public class MessageConnectionImpl implements MessageConnection {
    private final String type;
    private MessageListener listener;
    private static final long TIMER_LENGTH = 500L;
    
    public MessageConnectionImpl(String connectionType) {
        type = connectionType;
        listener = null;
    }
    
    public Message newMessage(String messageType) {
        if ("text".equals(messageType))
            return new TextMessageImpl(messageType, null);
        if ("binary".equals(messageType))
            return new BinaryMessageImpl(messageType, null);
        // Unknown or null types give null, which the two-argument newMessage returns without
        // setting an address.
        return null;
    }

    public Message newMessage(String messageType, String address) {
        Message message = newMessage(messageType);
        if (message != null)
            message.setAddress(address);
        return message;
    }

    public void setMessageListener(MessageListener messageListener) throws IOException {
        listener = messageListener;
    }

    // SMS segments the payload needs: 160 7-bit characters, 70 otherwise, 140 bytes for binary.
    public int numberOfSegments(Message message) {
        int length = 0;
        // Binary limit by default; a text message overrides it below.
        int perSegment = 140;
        if (message instanceof TextMessage) {
            String text = ((TextMessage) message).getPayloadText();
            perSegment = 160;
            if (text != null) {
                length = text.length();
                for (int i = 0; i < length; i++) {
                    // One character above 0x7F switches the whole text to the 70-character limit;
                    // later characters cannot switch it back.
                    if (text.charAt(i) > 0x7F)
                        perSegment = 70;
                }
            }
        } else {
            // Any message that is not text is cast to BinaryMessage, so other Message types would
            // throw ClassCastException.
            byte[] data = ((BinaryMessage) message).getPayloadData();
            length = data == null ? 0 : data.length;
        }
        // Ceiling division with a floor of one: 161 ASCII characters give (161 + 159) / 160 = 2
        // segments, and an empty or null payload still counts as 1.
        return Math.max(1, (length + perSegment - 1) / perSegment);
    }

    // This connection only sends.
    public Message receive() throws IOException, InterruptedIOException {
        throw new IOException("receive is not supported");
    }
    
    public void send(Message message) throws IOException, InterruptedIOException {
        // Null is rejected before the delay; otherwise the caller is blocked for TIMER_LENGTH
        // milliseconds.
        if (message == null)
            throw new IllegalArgumentException("parameter can not be null");
        System.out.println("开始发送短信,请等待500毫秒...");
        try {
            Thread.sleep(TIMER_LENGTH);
        } catch (InterruptedException ex) {
        }
        System.out.println("发送完毕，请查看模拟器所显示的结果");
    }
    
    public void close() throws IOException {
    }
}
