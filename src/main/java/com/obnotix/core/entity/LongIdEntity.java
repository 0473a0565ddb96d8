/*
 * Root for entities with a Long key filled by the database: with IDENTITY the id stays null until
 * the insert, and equals and hashCode key off that id.
 */
package com.obnotix.core.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * Long主键实体基类，主键由数据库在首次保存时生成。
 */
@MappedSuperclass
public abstract class LongIdEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Long id;

	public LongIdEntity() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	// 按主键比较；未保存(主键为空)的实例只与自身相等。Hibernate代理是子类，所以两个方向都检查。
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof LongIdEntity))
			return false;
		if (!getClass().isInstance(obj) && !obj.getClass().isInstance(this))
			return false;
		Long thisId = getId();
		Long otherId = ((LongIdEntity) obj).getId();
		return thisId != null && otherId != null && thisId.equals(otherId);
	}

	/**
	 * The identity hash is used while the id is null and the id's hash after saving, so put
	 * instances in hash sets only once they have an id.
	 */
	@Override
	public int hashCode() {
		Long thisId = getId();
		return thisId == null ? System.identityHashCode(this) : thisId.hashCode();
	}
}
