/*
 * Carries paging input into a query and the page's rows back out: findPagesByFilters reads
 * getFirst, getPageSize and getOrderByList, then fills result and totalCount on the same object.
 */
package com.obnotix.core.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 分页参数与结果。pageNo从1开始；orderBy为逗号分隔的属性名，升序。
 */
public class Page<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private int pageNo = 1;
	private int pageSize;
	private String orderBy;
	private List<T> result = new ArrayList<T>();
	private long totalCount;

	public Page(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageNo() {
		return pageNo;
	}

	/** 小于1时取1。 */
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo < 1 ? 1 : pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	/** 当前页第一条记录的序号，从1开始。 */
	public int getFirst() {
		// Example: pageNo 3 and pageSize 10 give (3 - 1) * 10 + 1 = 21; findPagesByFilters
		// subtracts 1 for a zero-based offset of 20.
		return (pageNo - 1) * pageSize + 1;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	/** 属性名 -> "asc"，按orderBy中的顺序；没有设置orderBy时为空。 */
	public LinkedHashMap<String, String> getOrderByList() {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		// Example: "name, ,id" yields name=asc then id=asc; blank entries are skipped and a
		// repeated name keeps its first position.
		if (orderBy != null)
			for (String prop : orderBy.split(","))
				if (prop.trim().length() > 0)
					map.put(prop.trim(), "asc");
		return map;
	}

	public List<T> getResult() {
		return result;
	}

	public void setResult(List<T> result) {
		this.result = result;
	}

	public long getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}
}
