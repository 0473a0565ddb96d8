package com.obnotix.sys.session;

import javax.ejb.Local;

/**
 * Local view of ISessionLog.
 */
@Local
public interface ISessionLogLocal extends ISessionLog {

}
