/*
 * Holds one page of rows and the total row count returned by the DAO's getScrollData;
 * findPagesByFilters copies both into a Page. The list starts null and the count 0.
 */
package com.obnotix.core.query;

import java.io.Serializable;
import java.util.List;

/**
 * 分页查询结果：当前页记录和总记录数。
 */
public class QueryResult<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<T> resultlist;
	private long totalrecord;

	public List<T> getResultlist() {
		return resultlist;
	}

	public void setResultlist(List<T> resultlist) {
		this.resultlist = resultlist;
	}

	public long getTotalrecord() {
		return totalrecord;
	}

	public void setTotalrecord(long totalrecord) {
		this.totalrecord = totalrecord;
	}
}
