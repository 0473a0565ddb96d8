/*
 * Adds tree operations to the generic service: a node is saved under a parent reloaded by id,
 * children are listed by parent id in index order, and the ancestor id path comes from the tree
 * DAO.
 */
package com.obnotix.core.service.impl;

import com.obnotix.core.commons.EntityHelper;
import com.obnotix.core.dao.ITreeEntityDaoSupport;
import com.obnotix.core.entity.AbstractTreeEntity;
import com.obnotix.core.service.IGeneralTreeService;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * 树形实体业务服务实现：维护depth、parentids和叶子标记。
 */
@Transactional
public class GeneralTreeServiceImpl<T extends AbstractTreeEntity, D extends ITreeEntityDaoSupport<T, ?>> extends
		GeneralServiceImpl<T, D> implements IGeneralTreeService<T> {

	private static final long serialVersionUID = 1L;

	@Override
	public T saveNode(T node) {
		AbstractTreeEntity parent = node.getParent();
		// A parent without an id counts as no parent, so the node is saved as a root.
		return saveNode(parent == null || parent.getId() == null ? null : parent.getId().toString(), node);
	}

	/** 把节点保存到parentId之下；parentId为null时为根节点。新节点的树路径在持久化时计算。 */
	public T saveNode(String parentId, T node) {
		node.setParent(parentId == null ? null : getDefaultDAO().findById(getEntityClass(), parentId));
		// @PrePersist fires only on the first save, so a node that already has an id recomputes
		// its path here.
		if (node.getId() != null)
			node.updateTreePath();
		getDefaultDAO().save(node);
		return node;
	}

	@Override
	public List<T> findChildrensByPid(String pid) {
		return getDefaultDAO().query("SELECT e FROM " + EntityHelper.getEntityName(getEntityClass())
				+ " e WHERE e.parent.id = ?1 ORDER BY e.index", pid);
	}

	@Override
	public List<String> getParentIds(String id) {
		return getDefaultDAO().getParentIdsById(id);
	}
}
