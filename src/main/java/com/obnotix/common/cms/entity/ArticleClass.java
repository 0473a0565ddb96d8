/*
 * JPA entity for an article category, stored in T_CMS_ARTICLE_CLASS and arranged as a tree. Each
 * category links to its parent through PARENT_ID and lists its children and articles through
 * lazily loaded mapped-by collections. The children collection only holds rows with
 * delete_status=0. The articles collection only holds rows that are not deleted, are audited and
 * are displayed, ordered by sequence and then newest addTime. Besides plain column accessors,
 * isNav reads the children to tell whether any of them has type "1".
 */
package com.obnotix.common.cms.entity;

import com.obnotix.core.entity.AbstractTreeEntity;
import com.obnotix.core.entity.BusinessStringIdTreeEntity;
import com.obnotix.core.entity.annotations.AnnoField;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.validation.constraints.Size;

import org.hibernate.annotations.Where;

/** 文章分类实体 **/
@Entity
@Table(name = "T_CMS_ARTICLE_CLASS")
public class ArticleClass extends BusinessStringIdTreeEntity {

	// 锁定时间
	@Column(name = "LOCK_DATE", nullable = true)
	private int lockDate;

	// 上级分类
	@ManyToOne(cascade = CascadeType.REFRESH)
	@JoinColumn(name = "PARENT_ID", referencedColumnName = "id", nullable = true)
	@OrderBy("index")
	@AnnoField(caption = "上级")
	private ArticleClass parent;

	// 下级分类s
	@OneToMany(mappedBy = "parent", cascade = {CascadeType.REFRESH,
			CascadeType.REMOVE}, fetch = FetchType.LAZY)
	@OrderBy("index")
	@AnnoField(caption = "下级")
	@Where(clause = "delete_status=0")
	private Set<ArticleClass> children = new HashSet<ArticleClass>();

	// 文章s
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "articleClass")
	@OrderBy("sequence,addTime desc")
	@Where(clause = "delete_status=0 AND AUDIT_STATUS=1 AND display=1")
	private Set<Article> articles = new HashSet<Article>(0);
	
	/** 默认构造方法  **/
	public ArticleClass(){}

	
	
	//分类类型
	@Column(name = "TYPE", nullable = true, length = 10)
	@Size(max = 10)
	private String type;
	
	//菜单样式
	@Column(name = "CSS", nullable = true, length = 10)
	@Size(max = 10)
	private String css;
	
	//分类对应的速记地址
	@Column(name = "url", nullable = true, length = 255)
	@AnnoField(caption="文章外部URL")
	@Size(max = 255)
	private String url;
	
	@Column(name = "imgurl", nullable = true, length = 1000)
	@Size(max = 1000)
	private String imgurl;
	
	
	
	//分类的横幅图片
	@Column(name = "img", nullable = true, length = 1000)
	@AnnoField(caption = "分类横幅图片")
	@Size(max = 1000)
	private String img;
	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	@Column(name = "bgimg", nullable = true, length = 1000)
	@AnnoField(caption = "分类背景图片")
	@Size(max = 1000)
	private String bgimg;
	/** 获取文章外部URL *  @return url --文章外部URL  **/
	public String getUrl() {
		return url;
	}

	
	/** 设置文章外部URL *  @param url --文章外部URL  **/
	public void setUrl(String url) {
		this.url = url;
	}

	public String getCss() {
		return css;
	}

	public void setCss(String css) {
		this.css = css;
	}




	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 设置父分类 <li/> <li/>父分类
	 * */
	public void setParent(AbstractTreeEntity parent) {
		// The parameter is typed to the tree base class, so passing any other tree entity fails
		// with a ClassCastException.
		this.parent = (ArticleClass) parent;
	}

	/**
	 * 获取父分类 <li/> <li/>父分类
	 * */
	@Override
	public ArticleClass getParent() {
		return this.parent;
	}

	/**
	 * 获取子分类 <li/> <li/>子分类
	 * */
	@Override
	public Set getChildren() {
		// Returns the field itself rather than a copy, so changing the set changes this entity's
		// children, and removing this category cascades REMOVE to them.
		return children;
	}

	/**
	 * 设置子分类 <li/> <li/>子分类
	 * */
	public void setChildren(Set children) {
		this.children = children;
	}

	/**
	 * 获取锁定时间 <li/> <li/>锁定时间
	 * */
	public int getLockDate() {
		return lockDate;
	}

	/**
	 * 设置锁定时间 <li/> <li/>锁定时间
	 * */
	public void setLockDate(int lockDate) {
		this.lockDate = lockDate;
	}

	/**
	 * 获取文章 <li/> <li/>文章
	 * */
	public Set<Article> getArticles() {
		// Articles cascade with ALL, so persisting, merging or removing the category applies the
		// same operation to these articles.
		return articles;
	}

	/**
	 * 设置文章 <li/> <li/>文章
	 * */
	public void setArticles(Set<Article> articles) {
		this.articles = articles;
	}

	/**
	 * Typed alias of getChildren for callers that want Set<ArticleClass>, backed by the same set.
	 */
	public Set<ArticleClass> getChilds() {
		return getChildren();
	}

	public void setChilds(Set<ArticleClass> childs) {
		setChildren(childs);
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}




	/**
	 * @return the bgimg
	 */
	public String getBgimg() {
		return bgimg;
	}




	/**
	 * @param bgimg the bgimg to set
	 */
	public void setBgimg(String bgimg) {
		this.bgimg = bgimg;
	}

	
	/** 下级分类中存在类型为"1"的分类时返回true **/
	public boolean isNav(){
			// Stops at the first child whose type equals "1". An empty children set, or children
			// whose type is null or any other value, give false.
			Iterator it = this.getChildren().iterator();
			while(it.hasNext()){
				ArticleClass ac=(ArticleClass)it.next();
				if("1".equals(ac.getType())){
					return true;
				}
			}
			return false;
	}

}
