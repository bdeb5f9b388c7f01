/*
 * Text message holder created by MessageConnectionImpl.newMessage. The constructor takes the
 * address first and the payload second, stamps the creation time once, and the getters return the
 * fields as last set.
 */
package seltaza;

import java.util.Date;

import javax.wireless.messaging.TextMessage;

public class TextMessageImpl implements TextMessage {
    protected String data;
    protected String url;
    protected long timeStamp;
    
    public TextMessageImpl(String address, String payload) {
        data = payload;
        url = address;
        timeStamp = System.currentTimeMillis();
    }
    
    public String getPayloadText() {
        return data;
    }
    
    public void setPayloadText(String messageData) {
        data = messageData;
    }
    
    public String getAddress() {
        return url;
    }
    
    public void setAddress(String newAddress) {
        url = newAddress;
    }
    
    public Date getTimestamp() {
        return new Date(timeStamp);
    }
}
