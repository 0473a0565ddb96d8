/*
 * Login and logout records in T_RZ_Login_Log, adding a 20-character action type to the columns
 * SystemLog maps.
 */
package com.obnotix.common.sys.entitys;

import com.obnotix.core.entity.annotations.AnnoEntity;
import com.obnotix.core.entity.annotations.AnnoField;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "T_RZ_Login_Log")
@AnnoEntity(caption = "登录日志")
public class LoginLog extends SystemLog {
	public static final long serialVersionUID = 99000003L;
	/**
	 * "login" or "logout".
	 */
	@Column(name = "c_actionType", length = 20)
	@AnnoField(caption = "登录/退出")
	private String actionType;// 登录/退出

	public String getActionType() {
		return actionType;
	}

	/**
	 * Any string is stored here, but values longer than 20 characters do not fit the column.
	 */
	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

}
