/*
 * Access-control entry contract implemented by Acl; getAclKey and getAclMethodid are read-only
 * here, with no matching setters.
 */
package com.obnotix.rbac.domain;

import com.obnotix.core.enums.ERightCode;

public interface IAcl {

	String getAclClass();

	void setAclClass(String aclClass);

	String getAclMethod();

	void setAclMethod(String aclMethod);

	boolean isSingle();

	void setSingle(boolean single);

	ERightCode getRightCode();

	void setRightCode(ERightCode rightCode);

	String getAclKey();
	
	String getAclMethodid();

}
