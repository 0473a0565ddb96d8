package com.obnotix.common.cms.dao.impl;

import com.obnotix.common.cms.dao.IArticleClassDao;
import com.obnotix.common.cms.entity.ArticleClass;
import com.obnotix.core.dao.impl.TreeEntityDaoSupport;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/** 文章分类数据库操作实现类 **/
@Repository
@Transactional
public class ArticleClassDao extends TreeEntityDaoSupport<ArticleClass, String> implements IArticleClassDao {

}
