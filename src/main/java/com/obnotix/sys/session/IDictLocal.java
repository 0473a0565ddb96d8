package com.obnotix.sys.session;

import javax.ejb.Local;

/**
 * Local view of IDict.
 */
@Local
public interface IDictLocal extends IDict {

}
