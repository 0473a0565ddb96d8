/*
 * Local EJB view that offers the same two send operations as the remote contract.
 */
package com.obnotix.common.mail.service;

import javax.ejb.Local;

@Local
public interface IAsyncSenderLocal extends IAsyncSender {
}
