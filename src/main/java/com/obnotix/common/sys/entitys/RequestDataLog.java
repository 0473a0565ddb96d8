/*
 * Maps T_RZ_Request_Data_Log using only the columns inherited from SystemLog and adds none.
 */
package com.obnotix.common.sys.entitys;

import com.obnotix.core.entity.annotations.AnnoEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "T_RZ_Request_Data_Log")
@AnnoEntity(caption = "请求数据日志")
public class RequestDataLog extends SystemLog {
	public static final long serialVersionUID = 99000005L;

}
