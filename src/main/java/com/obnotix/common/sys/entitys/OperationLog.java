/*
 * Business operation records in T_RZ_Operation_Log, adding the operated object's id and an
 * operation type to what SystemLog maps.
 */
package com.obnotix.common.sys.entitys;

import com.obnotix.core.entity.annotations.AnnoEntity;
import com.obnotix.core.entity.annotations.AnnoField;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "T_RZ_Operation_Log")
@AnnoEntity(caption = "业务操作日志")
public class OperationLog extends SystemLog {
	public static final long serialVersionUID = 99000004L;
	/**
	 * Stored as a string of up to 255 characters, so numeric and string keys both end up as text.
	 */
	@Column(name = "c_entityId", length = 255)
	@AnnoField(caption = "操作对象ID")
	private String entityId;// 操作对象ID
	/**
	 * Free text of up to 100 characters.
	 */
	@Column(name = "c_type", length = 100)
	@AnnoField(caption = "操作类型")
	private String type;// 操作类型

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
