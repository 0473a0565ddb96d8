package com.obnotix.sys.session;

import javax.ejb.Local;

/**
 * Local view of ISystemLoggerSender.
 */
@Local
public interface ISystemLoggerSenderLocal extends ISystemLoggerSender {

}
