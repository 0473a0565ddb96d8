/*
 * Collects PropertyFilter conditions in insertion order through chained calls;
 * GeneralServiceImpl.buildWhere turns them into a JPQL WHERE clause in that same order.
 */
package com.obnotix.core.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 过滤条件列表，各条件之间为AND关系。
 */
public class ListPropertyFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<PropertyFilter> filters = new ArrayList<PropertyFilter>();

	public static ListPropertyFilter getInstance() {
		return new ListPropertyFilter();
	}

	/** 不需要值的条件，如ISNULL。 */
	public ListPropertyFilter addFilter(String propertyName, PropertyFilter.MatchType matchType) {
		return addFilter(propertyName, null, matchType);
	}

	public ListPropertyFilter addFilter(String propertyName, Object value, PropertyFilter.MatchType matchType) {
		filters.add(new PropertyFilter(propertyName, value, matchType));
		// Returning this allows chaining, e.g. getInstance().addFilter("name", "ab",
		// LIKE).addFilter("parent", ISNULL).
		return this;
	}

	public List<PropertyFilter> getFilters() {
		return filters;
	}
}
