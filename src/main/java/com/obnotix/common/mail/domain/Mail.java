/*
 * A Serializable class with no fields, so an instance carries nothing beyond its type.
 */
package com.obnotix.common.mail.domain;

import java.io.Serializable;

/**
 * 邮件，作为远程调用参数传递。
 */
public class Mail implements Serializable {

	private static final long serialVersionUID = 1L;

	public Mail() {
	}
}
