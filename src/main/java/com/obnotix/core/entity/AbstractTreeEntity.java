/*
 * Base for tree entities, mapping name, code, sibling index, depth, path and leaf flag, with the
 * id and the parent and child links left to subclasses. updateTreePath derives depth and path from
 * the parent, so the parent's path must already be set. equals and hashCode compare by id.
 */
package com.obnotix.core.entity;

import java.io.Serializable;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

/**
 * 树形实体基类。parentids为从根到本节点(含本节点)的主键，以逗号连接，由DAO维护；根节点depth为0。
 */
@MappedSuperclass
public abstract class AbstractTreeEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "name", length = 255)
	private String name;

	@Column(name = "code", length = 100)
	private String code;

	/**
	 * Orders siblings, and getChildrenIdsByPid sorts each level by it.
	 */
	@Column(name = "c_index")
	private int index;

	@Column(name = "depth")
	private int depth;

	/**
	 * With 32-character ids plus commas, 2000 characters hold 60 levels.
	 */
	@Column(name = "parentids", length = 2000)
	private String parentids;

	/**
	 * Starts true, and updateTreePath on a child sets the parent's flag to false; nothing here
	 * sets it back to true.
	 */
	@Column(name = "leaf")
	private boolean leaf = true;

	public AbstractTreeEntity() {
	}

	public abstract Serializable getId();

	public abstract AbstractTreeEntity getParent();

	public abstract void setParent(AbstractTreeEntity parent);

	public abstract Set getChildren();

	public abstract void setChildren(Set children);

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public String getParentids() {
		return parentids;
	}

	public void setParentids(String parentids) {
		this.parentids = parentids;
	}

	public boolean isLeaf() {
		return leaf;
	}

	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}

	// 按上级计算depth和parentids，并把上级标为非叶子节点；主键须已生成
	public void updateTreePath() {
		AbstractTreeEntity parent = getParent();
		this.depth = parent == null ? 0 : parent.getDepth() + 1;
		// Example: a parent with depth 1 and parentids "1,2" and this id 5 give depth 2 and
		// "1,2,5". A null id would write "null" into the path.
		this.parentids = parent == null ? String.valueOf(getId()) : parent.getParentids() + "," + getId();
		if (parent != null)
			parent.setLeaf(false);
	}

	// 按主键比较；未保存(主键为空)的实例只与自身相等。Hibernate代理是子类，所以两个方向都检查。
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof AbstractTreeEntity))
			return false;
		// A class and a proxy subclass of it compare by id, while two unrelated subclasses never
		// match, whatever their ids.
		if (!getClass().isInstance(obj) && !obj.getClass().isInstance(this))
			return false;
		Serializable thisId = getId();
		Serializable otherId = ((AbstractTreeEntity) obj).getId();
		return thisId != null && otherId != null && thisId.equals(otherId);
	}

	@Override
	public int hashCode() {
		Serializable thisId = getId();
		// The hash changes when the id is assigned, so an unsaved instance put in a HashSet may
		// not be found there after saving.
		return thisId == null ? System.identityHashCode(this) : thisId.hashCode();
	}
}
