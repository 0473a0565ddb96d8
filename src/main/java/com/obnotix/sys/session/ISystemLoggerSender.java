/*
 * A single-method remote contract, also exposed locally through a subinterface that adds nothing.
 */
package com.obnotix.sys.session;

import javax.ejb.Remote;

/**
 * 把日志对象发送到日志队列，由队列的接收方保存。
 */
@Remote
public interface ISystemLoggerSender {

	void sendLog(Object log);
}
