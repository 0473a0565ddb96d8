/*
 * Tree queries over T that walk parent links upward or collect descendants level by level.
 */
package com.obnotix.core.dao.impl;

import com.obnotix.core.commons.EntityHelper;
import com.obnotix.core.dao.ITreeEntityDaoSupport;
import com.obnotix.core.entity.AbstractTreeEntity;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * 树形实体DAO实现。
 */
@Transactional
public class TreeEntityDaoSupport<T extends AbstractTreeEntity, PK extends Serializable> extends
		EntityDaoSupport<T, PK> implements ITreeEntityDaoSupport<T, PK> {

	private static final long serialVersionUID = 1L;

	@Override
	public List<String> getParentIdsById(String id) {
		LinkedList<String> ids = new LinkedList<String>();
		// For C under B under A, starting from C walks up and gives [A, B, C]. An unknown id gives
		// an empty list.
		for (AbstractTreeEntity node = findById(getEntityClass(), id); node != null; node = node.getParent())
			ids.addFirst(String.valueOf(node.getId()));
		return ids;
	}

	@Override
	public String getChildrenIdsByPid(String pid) {
		StringBuilder ids = new StringBuilder(pid);
		List<String> level = java.util.Collections.singletonList(pid);
		String jpql = "SELECT e.id FROM " + EntityHelper.getEntityName(getEntityClass())
				+ " e WHERE e.parent.id IN (?1) ORDER BY e.index";
		// Each round fetches the children of the whole current level in one query. For example,
		// node 1 with children 2 and 3, where 2 has child 4, gives "1,2,3,4". The loop ends at a
		// level with no children, and the ids it reads must be strings.
		while (!level.isEmpty()) {
			level = query(jpql, level);
			for (String id : level)
				ids.append(',').append(id);
		}
		return ids.toString();
	}
}
