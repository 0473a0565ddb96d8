package com.obnotix.common.cms.dao;

import com.obnotix.common.cms.entity.ArticleClass;
import com.obnotix.core.dao.ITreeEntityDaoSupport;

/** 文章分类数据库操作接口 **/
public interface IArticleClassDao extends ITreeEntityDaoSupport<ArticleClass, String> {

}
