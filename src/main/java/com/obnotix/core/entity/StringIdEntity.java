/*
 * Root for entities keyed by a 32-character string filled by a pre-persist callback; equals and
 * hashCode key off it as in LongIdEntity.
 */
package com.obnotix.core.entity;

import java.io.Serializable;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;

/**
 * String主键实体基类，主键(32位UUID)在首次保存时生成。
 */
@MappedSuperclass
public abstract class StringIdEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "id", length = 32)
	private String id;

	public StringIdEntity() {
	}

	// 保存前还没有主键时生成
	@PrePersist
	protected void prePersistId() {
		// UUID text is 36 characters; dropping its four hyphens leaves 32 hex digits, exactly the
		// id column length. An id set by the caller is kept.
		if (this.id == null)
			this.id = UUID.randomUUID().toString().replace("-", "");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	// 按主键比较；未保存(主键为空)的实例只与自身相等。Hibernate代理是子类，所以两个方向都检查。
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof StringIdEntity))
			return false;
		// Example: a SeoConfig and a UserEntity with the same id are unequal, since neither class
		// is an instance of the other.
		if (!getClass().isInstance(obj) && !obj.getClass().isInstance(this))
			return false;
		String thisId = getId();
		String otherId = ((StringIdEntity) obj).getId();
		return thisId != null && otherId != null && thisId.equals(otherId);
	}

	@Override
	public int hashCode() {
		String thisId = getId();
		return thisId == null ? System.identityHashCode(this) : thisId.hashCode();
	}
}
