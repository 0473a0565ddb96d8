/*
 * Looks objects up by JNDI name in a new default initial context.
 */
package com.obnotix.utils;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * JNDI查找。
 */
public class JNDIUtil {

	public static Object lookupLocalObject(String jndiName) throws NamingException {
		return new InitialContext().lookup(jndiName);
	}
}
