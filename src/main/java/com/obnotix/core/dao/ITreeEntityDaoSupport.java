package com.obnotix.core.dao;

import com.obnotix.core.entity.AbstractTreeEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 树形实体DAO。
 */
public interface ITreeEntityDaoSupport<T extends AbstractTreeEntity, PK extends Serializable> extends
		IEntityDaoSupport<T, PK> {

	/** 从根节点到该节点（含该节点）的id。 */
	List<String> getParentIdsById(String id);

	/** 该节点及其全部下级的id，以逗号分隔，上级在前。 */
	String getChildrenIdsByPid(String pid);
}
