package com.obnotix.common.cms.dao.impl;

import com.obnotix.common.cms.dao.IArticleDao;
import com.obnotix.common.cms.entity.Article;
import com.obnotix.core.dao.impl.EntityDaoSupport;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/** 文章数据库操作实现类 **/
@Repository
@Transactional
public class ArticleDao extends EntityDaoSupport<Article, String> implements IArticleDao {

}
