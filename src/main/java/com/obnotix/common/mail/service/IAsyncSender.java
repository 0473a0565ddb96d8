package com.obnotix.common.mail.service;

import com.obnotix.common.mail.domain.Mail;

import javax.ejb.Remote;

/**
 * Remote view of the mail sender, for callers outside this container.
 */
@Remote
public abstract interface IAsyncSender {
	public abstract void sendMail(Mail mail);

	public abstract void sendAMessage(String paramString);
}
