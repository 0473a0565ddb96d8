/*
 * Service contract for articles that extends the generic IGeneralService operations for Article.
 * It declares queries by category mark or category id, first, last and neighbouring article
 * lookups within a category, and a page-view counter. It also declares bulk switches for the
 * recommendation and display flags over an id array, and removal of every article in a category.
 */
package com.obnotix.common.cms.service;

import com.obnotix.common.cms.entity.Article;
import com.obnotix.core.service.IGeneralService;

import java.util.List;
import java.util.Map;

/**
 * 
 * 文章数据业务处理接口
 * 
 * 
 */
public interface IArticleService extends IGeneralService<Article> {

	/** 获取系统中分类为'1'的文章，一般用于首页的文章（clickShow为1的为首页的文章） **/
	public List<Article> getArticleByMark(String mark, int maxResults,
			Map<String, String> param);

	/** 查询各个分类的前limit条 **/
	public List<Article> queryArticleByClass(int limit, String articleClassId);

	/** 取得该分类下的第一篇对外发布的 **/
	public Article getFirstArticleByArticleClassId(String articleClassId,
			String articleId);

	public Article getFirstArticleByArticleClassId(String articleClassId);

	public Article getLastArticleByArticleClassId(String articleClassId);

	/**
	 * The neighbour lookups take the current article id as an Integer, whereas the two-argument
	 * first-article lookup takes it as a String.
	 */
	public Article getPreArticleByArticleClassId(String articleClassId,
			Integer articleId);

	public Article getNextArticleByArticleClassId(String articleClassId,
			Integer articleId);

	public long pv(String id);

	/**
	 * 设置推荐
	 * 
	 * @param ids
	 * @param recommend
	 *            true设置推荐,false取消推荐
	 */
	public void setCommendStatu(String[] ids, boolean recommend);

	/**
	 * 设置展示状态
	 * 
	 * @param ids
	 * @param display
	 *            true设置展示,false取消展示
	 */
	public void setDisplayStatu(String[] ids, boolean display);
	
	
	public void deleteAllArticleByArticleClass(String articleClassId);
	

}
