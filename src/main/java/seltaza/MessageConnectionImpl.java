package seltaza;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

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
        return null;
    }
    
    public void send(Message message) throws IOException, InterruptedIOException {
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
