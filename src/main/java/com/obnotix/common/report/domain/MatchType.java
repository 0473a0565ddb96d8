package com.obnotix.common.report.domain;

import java.io.Serializable;

/**
 * 报表参数的比较类型。
 */
public enum MatchType implements Serializable{
    
    /**
     * 表示相等。即 &parameterName&:参数名称，如果参数为日期类型考虑用等于比较。
     */
    EQ("EQ"), 
    /**
     * 表示进行like '%'||&parameterName&||'%'。即 &parameterName&:参数名称
     */
    LIKE("LIKE"),
    /**
     * 表示进行like '%'||&parameterName&。即 &parameterName&:参数名称
     */
    LIKEL("LIKEL"),
    /**
     * 表示进行like &parameterName&||'%'。即 &parameterName&:参数名称
     */
    LIKER("LIKER"),
    /**
     *表示进行<比较。即 &parameterName&:参数名称
     */
    LT("LT"),
    /**
     *表示进行>比较。即 &parameterName&:参数名称。
     */
    GT("GT"),
    /**
     *表示进行<=比较。即 &parameterName&:参数名称
     */
    LE("LE"),
    /**
     * 表示进行>=比较。即 &parameterName&:参数名称
     */
    GE("GE"),
    /**
     *表示进行<>比较。即 &parameterName&:参数名称
     */
    NE("NE"),
    /**
     * 表示进行is null比较。
     */
    ISNULL("ISNULL"),
    /**
     * 表示进行in比较。即 &parameterName&:参数名称，绑定的值为多个值的集合
     */
    IN("IN");
	
	public static final String PARAMETER_NAME = "&parameterName&";
    private String type;  
    
    MatchType(String type){  
        this.type = type;  
    }  
    
    /**
     * Returns an operator fragment that still contains the PARAMETER_NAME token, which the caller
     * replaces with the bind name. For example, LIKER gives " LIKE :&parameterName&||'%' ".
     */
    public String value() {	    
	    
	    switch (this) {
				case EQ: return " =:"+PARAMETER_NAME+" ";
				case LIKE: return " LIKE '%'||:"+PARAMETER_NAME+"||'%' ";
				case LIKEL: return " LIKE '%'||:"+PARAMETER_NAME+" ";
				case LIKER: return " LIKE :"+PARAMETER_NAME+"||'%' ";
				case LT: return " < :"+PARAMETER_NAME+" ";
				case GT: return " > :"+PARAMETER_NAME+" ";
				case LE: return " <= :"+PARAMETER_NAME+" ";
				case GE: return " >= :"+PARAMETER_NAME+" ";
				case NE: return " <> :"+PARAMETER_NAME+" ";
				case ISNULL: return "IS NULL";
				case IN: return " IN (:"+PARAMETER_NAME+") ";
		}
	    
	    // Reached only by a constant that has no case above.
	    return "=:"+PARAMETER_NAME;
	    
    } 
    
    /**
     * Returns the type string, which is the same as the constant name.
     */
    @Override
    public String toString(){
        return this.type;  
    }
    

}
