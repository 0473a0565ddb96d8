/*
 * Checked, so methods must declare or catch it; both constructors pass the message and optional
 * cause to Exception.
 */
package com.obnotix.core.exception;

/**
 * 业务异常（受检）。不是RuntimeException，抛出时不会回滚已经完成的保存。
 */
public class BusinessException extends Exception {

	private static final long serialVersionUID = 1L;

	public BusinessException(String message) {
		super(message);
	}

	public BusinessException(String message, Throwable cause) {
		super(message, cause);
	}
}
