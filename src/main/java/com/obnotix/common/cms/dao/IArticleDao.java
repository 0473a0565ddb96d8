package com.obnotix.common.cms.dao;

import com.obnotix.common.cms.entity.Article;
import com.obnotix.core.dao.IEntityDaoSupport;

/** 文章数据库操作接口 **/
public interface IArticleDao extends IEntityDaoSupport<Article, String> {

}
