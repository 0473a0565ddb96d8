/*
 * Supplies the string id for tree entities, generating it and refreshing the inherited tree path
 * when the entity is first persisted.
 */
package com.obnotix.core.entity;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;

/**
 * String主键树形实体基类，主键(32位UUID)在首次保存时生成。
 */
@MappedSuperclass
public abstract class StringIdTreeEntity extends AbstractTreeEntity {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "id", length = 32)
	private String id;

	public StringIdTreeEntity() {
	}

	// 保存前还没有主键时生成，并按上级计算树路径
	@PrePersist
	protected void prePersistId() {
		if (this.id == null)
			this.id = UUID.randomUUID().toString().replace("-", "");
		// Runs after the id is set, so the path is built for a node that already has its id.
		updateTreePath();
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
