/*
 * One condition of a ListPropertyFilter; buildWhere maps each MatchType to a JPQL operator, wraps
 * LIKE values in % and wraps IN parameters in parentheses.
 */
package com.obnotix.core.query;

import java.io.Serializable;

/**
 * 属性过滤条件：属性名、比较值和比较方式。
 */
public class PropertyFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 比较方式。IN的值为集合；ISNULL、ISNOTNULL不需要值。 */
	public enum MatchType {
		EQ, LIKE, LT, GT, LE, GE, IN, ISNULL, ISNOTNULL, NE
	}

	private String propertyName;
	private Object value;
	private MatchType matchType;

	/**
	 * Leaves all three fields null until the setters run; a null matchType makes buildWhere fail
	 * on its switch.
	 */
	public PropertyFilter() {
	}

	public PropertyFilter(String propertyName, Object value, MatchType matchType) {
		this.propertyName = propertyName;
		this.value = value;
		this.matchType = matchType;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public MatchType getMatchType() {
		return matchType;
	}

	public void setMatchType(MatchType matchType) {
		this.matchType = matchType;
	}
}
