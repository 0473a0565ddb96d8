/*
 * Unchecked, so callers need not declare it, and under Spring's default rules it rolls back a
 * @Transactional method.
 */
package com.obnotix.core.exception;

/**
 * 系统基础异常（非受检）。
 */
public class BaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BaseException(String message) {
		super(message);
	}

	public BaseException(String message, Throwable cause) {
		super(message, cause);
	}
}
