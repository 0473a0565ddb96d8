/*
 * Sends a log object to a JMS queue as an object message, looking up the connection factory and
 * the queue through JNDI on every call. Each send opens its own connection and session and closes
 * both afterwards. Failures are printed and not rethrown.
 */
package com.obnotix.common.sys.session.impl;

import com.obnotix.core.entity.LongIdEntity;
import com.obnotix.sys.session.ISystemLoggerSender;
import com.obnotix.sys.session.ISystemLoggerSenderLocal;

import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class SystemLoggerSender implements ISystemLoggerSender,ISystemLoggerSenderLocal {
	
	private static String QUEUE_CONNECTION_FACTORY_NAME = "java:comp/env/jms/MisdSideSystemLoggerQCF";
	private static String QUEUE_NAME = "java:comp/env/jms/MisdSideSystemLoggerQueue";
	
	/**
	 * Reassigned from JNDI on every sendLog call rather than cached between calls.
	 */
	private QueueConnectionFactory factory;
	private Queue queue;	

	public void sendLog(Object log) {
		
		QueueConnection queueCon = null;
		QueueSession queueSession = null;
		
		try {
			factory = (QueueConnectionFactory) lookupLocalObject(QUEUE_CONNECTION_FACTORY_NAME);
			queue = (Queue) lookupLocalObject(QUEUE_NAME);
			queueCon = factory.createQueueConnection();
			// Non-transacted session with automatic acknowledgement, so the send is not part of a
			// JMS transaction.
			queueSession = queueCon.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageProducer producer = queueSession.createProducer(queue);
			// log must be a LongIdEntity; any other type fails the cast, and no message is sent.
			producer.send(queueSession.createObjectMessage((LongIdEntity) log));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The session closes before its connection; a null here means creation failed earlier.
			try {
				if (queueSession != null) {
					queueSession.close();
				}
				if (queueCon != null) {
					queueCon.close();
				}
			} catch (JMSException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Creates a fresh InitialContext for every lookup.
	 */
	public static Object lookupLocalObject(String jndiName) throws NamingException {
		return new InitialContext().lookup(jndiName);
	}

}
