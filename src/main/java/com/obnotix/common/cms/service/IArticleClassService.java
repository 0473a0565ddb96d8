/*
 * Service contract for article categories that inherits the generic tree operations for
 * ArticleClass. It adds lookups of a category with its articles, navigation categories, categories
 * under a parent mark at a level, and a parent's first child category.
 */
package com.obnotix.common.cms.service;

import com.obnotix.common.cms.entity.ArticleClass;
import com.obnotix.core.service.IGeneralTreeService;

import java.util.List;
import java.util.Map;

/**
 * 文章分类数据业务处理接口
 * 
 * 
 */
public interface IArticleClassService extends
		IGeneralTreeService<ArticleClass> {

	public ArticleClass getAritacleClassAndAritacleById(String id,
			String articleId);

	public List<ArticleClass> getAritacleNavigation();

	public ArticleClass getArticleClassAndArticlesByClassid(String id);

	public ArticleClass getArticleClassAndArticlesByClassidA(String id);

	public List<ArticleClass> getAritacleClassByParentMark(String mark,
			int level, Map<String, String> params);

	public ArticleClass getFirstArticleClassByParentArticleClassId(String id);
}
