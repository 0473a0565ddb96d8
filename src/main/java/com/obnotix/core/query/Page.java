package com.obnotix.core.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 分页参数与结果。pageNo从1开始；orderBy为逗号分隔的属性名，order为对应的asc/desc。
 */
public class Page<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String ASC = "asc";
	public static final String DESC = "desc";

	private int pageNo = 1;
	private int pageSize;
	private String orderBy;
	private String order;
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
		return (pageNo - 1) * pageSize + 1;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public String getOrder() {
		return order;
	}

	/** 逗号分隔的asc/desc，与orderBy中的属性一一对应，缺少的按asc。 */
	public void setOrder(String order) {
		if (order != null)
			for (String o : order.split(",")) {
				String s = o.trim().toLowerCase();
				if (!ASC.equals(s) && !DESC.equals(s))
					throw new IllegalArgumentException("排序方向" + o + "不是合法值");
			}
		this.order = order;
	}

	/** 属性名 -> "asc"/"desc"，按orderBy中的顺序；没有设置orderBy时为空。 */
	public LinkedHashMap<String, String> getOrderByList() {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		if (orderBy == null || orderBy.trim().length() == 0)
			return map;
		String[] props = orderBy.split(",");
		String[] orders = order == null ? new String[0] : order.split(",");
		for (int i = 0; i < props.length; i++) {
			String prop = props[i].trim();
			if (prop.length() == 0)
				continue;
			map.put(prop, i < orders.length ? orders[i].trim().toLowerCase() : ASC);
		}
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
