/*
 * Remote EJB contract for sending either a Mail object or a plain text message.
 */
package com.obnotix.common.mail.service;

import com.obnotix.common.mail.domain.Mail;

import javax.ejb.Remote;

@Remote
public interface IAsyncSender {
	public void sendMail(Mail mail);

	public void sendAMessage(String message);
}
