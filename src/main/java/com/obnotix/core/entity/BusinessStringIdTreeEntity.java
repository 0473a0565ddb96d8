/*
 * Adds a delete_status column to the string-id tree base, so subclasses get a UUID id, tree path
 * handling and a delete flag that starts false.
 */
package com.obnotix.core.entity;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

/**
 * 业务树形实体基类：String主键，带逻辑删除标记。
 */
@MappedSuperclass
public abstract class BusinessStringIdTreeEntity extends StringIdTreeEntity {

	private static final long serialVersionUID = 1L;

	// 逻辑删除标记，true为已删除
	@Column(name = "delete_status")
	private boolean deleteStatus;

	public BusinessStringIdTreeEntity() {
	}

	public boolean isDeleteStatus() {
		return deleteStatus;
	}

	public void setDeleteStatus(boolean deleteStatus) {
		this.deleteStatus = deleteStatus;
	}
}
