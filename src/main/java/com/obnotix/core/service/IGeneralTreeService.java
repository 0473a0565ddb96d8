package com.obnotix.core.service;

import com.obnotix.core.entity.AbstractTreeEntity;

import java.util.List;

/**
 * 树形实体业务服务。
 */
public interface IGeneralTreeService<T extends AbstractTreeEntity> extends IGeneralService<T> {

	/** 保存节点，上级取自节点的parent。 */
	T saveNode(T node);

	/** 直接下级。 */
	List<T> findChildrensByPid(String pid);

	/** 从根节点到该节点（含该节点）的id。 */
	List<String> getParentIds(String id);
}
