/*
 * Receives JMS messages and, for object messages, stores the payload through the injected
 * ISessionLog's saveLog. The other message types are read inside their own branches, and no
 * exception escapes the listener.
 */
package com.obnotix.common.sys.session.impl;

import com.obnotix.sys.session.ISessionLog;

import java.io.ByteArrayOutputStream;

import javax.ejb.EJB;
import javax.jms.BytesMessage;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;

public class SystemLoggerWriter implements MessageListener {
	
	/**
	 * Container-injected; called only for object messages.
	 */
	@EJB
	private ISessionLog sessionLog;

	/**
	 * Dispatches on the message type; every exception is caught and printed, so onMessage never
	 * throws.
	 */
	public void onMessage(Message msg) {
		try {
			if (msg instanceof TextMessage) {
                final TextMessage tmsg = (TextMessage)msg;
                final String text = tmsg.getText();
            }
            else if (msg instanceof ObjectMessage) {
                final ObjectMessage omsg = (ObjectMessage)msg;
                Object log = omsg.getObject();
				// In SessionLog, saveLog runs in a container transaction and logs its own save
				// failures.
				sessionLog.saveLog(log);
            }
            else if (msg instanceof MapMessage) {
                final MapMessage map = (MapMessage)msg;
                final String text = map.getString("no1");
            }
            else if (msg instanceof BytesMessage) {
                final BytesMessage bmsg = (BytesMessage)msg;
                final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                final byte[] buffer = new byte[256];
                int length = 0;
                // readBytes fills up to 256 bytes per pass and returns -1 once the body is used
                // up.
                while ((length = bmsg.readBytes(buffer)) != -1) {
                    byteStream.write(buffer, 0, length);
                }
                // Decodes the bytes with the platform default charset.
                final String messageText = new String(byteStream.toByteArray());
                byteStream.close();
            }
            else if (msg instanceof StreamMessage) {
                final StreamMessage smsg = (StreamMessage)msg;
                // Reads only the first string value in the stream.
                final String text = smsg.readString();
            }
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
