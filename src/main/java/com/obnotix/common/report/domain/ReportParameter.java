/*
 * Describes one filter or procedure argument of a report and turns it into a WHERE condition.
 * getMatchTypeByWhere combines four parts: the bound column from getColumn, the bind name from
 * getName, the operator from matchType and, for the comparison operators, the date mask that
 * getDateFormat derives from enterType. Report.getSql joins these conditions with AND. The isInput
 * and isOutput flags decide which parameters Report.getParameters returns.
 */
package com.obnotix.common.report.domain;

import com.obnotix.core.entity.LongIdEntity;
import com.obnotix.core.entity.annotations.AnnoField;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * 用于存储报表参数信息的实体。
 */
@Entity
@Table(name="T_PZ_REPORT_PARAMETER")
public class ReportParameter extends LongIdEntity{
	

	@Column(name="c_name",length=255)
	@AnnoField(caption = "参数名称")
	private String name; //名称。
	
	/**
	 * When empty, getColumn falls back to the parameter name.
	 */
	@Column(name="c_column",length=255)
	@AnnoField(caption = "绑定的字段名称")
	private String column;	//绑定数据表字段的名称。
	
	@Column(name="c_promptText",length=255)
	@AnnoField(caption = "参数名称提示")
	private String promptText;	//参数名称提示。
	
	@Column(name="c_dataType",length=100)
	@AnnoField(caption = "参数数据类型")
	private String dataType = "string";	//参数数据类型，默认string。
	
	/**
	 * Stored by constant name, such as "LIKER", which fits the ten-character column.
	 */
	@Column(name="c_matchType",length=10)
    @AnnoField(caption = "比较类型")
    @Enumerated(EnumType.STRING)
	private MatchType matchType;	//比较类型。
	
	/**
	 * 是否是输入参数。
	 */
	@Column(name="c_isInput")
	@AnnoField(caption = "是输入参数")
	private boolean isInput = true;	
	/**
	 * 是否是输出参数。设为输出参数时不再是输入参数。
	 */
	@Column(name="c_isOutput")
	@AnnoField(caption = "是输出参数")
	private boolean isOutput = false;	//是否是输出参数。
	
	/**
	 * 参数的输入方式。5：显示日期选则框(yyyy/mm/dd格式)；6：显示日期选则框(yyyy-mm-dd hh:mi格式)；
	 * 7：显示日期选则框(yyyy-mm-dd hh:mi:ss格式)。
	 */
	@Column(name="c_enterType",length=1)
	@AnnoField(caption = "参数输入方式",dictname="ZDY_ENTERTYPE")
	private String enterType;	
	
	/**
	 * 字典名称。
	 */
	@Column(name="c_dictName")
	@AnnoField(caption = "字典名称")
	private String dictName;	
	
	@AnnoField(caption = "所属报表")
	@ManyToOne(optional=false)
	private Report report;	//所属报表。
	
	/**
	 * Keeps the field defaults: dataType "string", input and not output, and no match type.
	 */
	public ReportParameter(){}//无参数构造函数
	
	/**
	 * 带名称参数和匹配类型参数的构造函数。
	 * @param name 参数名称。
	 * @param matchType 匹配类型。
	 */
	public ReportParameter(String name,MatchType matchType){
		// The prompt defaults to the name.
		this.name = name;
		this.matchType = matchType;
		this.promptText = name;
	}
	
	/**
	 * 带名称参数和提示名称参数的构造函数。
	 * @param name 参数名称。
	 * @param promptText 提示参数。
	 */
	public ReportParameter(String name,String promptText){
		// Leaves matchType null, so getMatchTypeByWhere and getMatchTypeValue cannot be used until
		// setMatchType runs.
		this.name = name;
		this.promptText = promptText;
	}
	
	/**
	 * 带名称参数、提示名称参数、匹配类型参数的构造函数。
	 * @param name 参数名称。
	 * @param promptText 提示参数。
	 * @param matchType 匹配类型。
	 */
	public ReportParameter(String name,String promptText,MatchType matchType){
		this(name,matchType);
		this.promptText = promptText;
	}
	
	/**
	 * 带名称参数、是否是输出参数的构造函数。
	 * @param name 参数名称。
	 * @param isOutput 是否是输出参数。
	 */
	public ReportParameter(String name,boolean isOutput){
		this.name = name;
		this.isOutput = isOutput;
		// Sets the two flags as opposites, so an output parameter is never input here.
		if(this.isOutput){
			this.isInput = false;
		}else{
			this.isInput = true;
		}
	}
	
	/**
	 * 带名称参数、提示名称参数、是否是输出参数的构造函数。
	 * @param name 参数名称。
	 * @param promptText 提示参数。
	 * @param isOutput 是否是输出参数。
	 */
	public ReportParameter(String name,String promptText,boolean isOutput){
		this(name,isOutput);
		this.promptText = promptText;
	}
	
	/**
	 * 带名称参数、匹配类型参数、是否是输出参数的构造函数。
	 * @param name 参数名称。
	 * @param matchType 匹配类型。
	 * @param isOutput 是否是输出参数。
	 */
	public ReportParameter(String name,MatchType matchType,boolean isOutput){
		// The match type and prompt come from the two-argument constructor; the flags are then set
		// as opposites.
		this(name,matchType);
		this.isOutput = isOutput;
		if(this.isOutput){
			this.isInput = false;
		}else{
			this.isInput = true;
		}
	}
	
	/**
	 * 带名称参数、提示名称参数、匹配类型参数、是否是输出参数的构造函数。
	 * @param name 参数名称。
	 * @param promptText 提示参数。
	 * @param matchType 匹配类型。
	 * @param isOutput 是否是输出参数。
	 */
	public ReportParameter(String name,String promptText,MatchType matchType,boolean isOutput){
		this(name,matchType,isOutput);
		this.promptText = promptText;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean getIsInput() {
		return isInput;
	}

	/**
	 * Changes only isInput; setIsOutput and the constructors that take isOutput are what keep the
	 * two flags opposite.
	 */
	public void setIsInput(boolean isInput) {
		this.isInput = isInput;
	}
	
	public boolean getIsOutput() {
		return isOutput;
	}

	public void setIsOutput(boolean isOutput) {
		this.isOutput = isOutput;
		// Setting output to true clears input, and setting it to false sets input, so the last
		// call here decides both flags.
		if(this.isOutput){
			this.isInput = false;
		}else{
			this.isInput = true;
		}
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getPromptText() {
		return promptText;
	}

	public void setPromptText(String promptText) {
		this.promptText = promptText;
	}

	public Report getReport() {
		return report;
	}

	public void setReport(Report report) {
		this.report = report;
	}

	public MatchType getMatchType() {
		return matchType;
	}

	public void setMatchType(MatchType matchType) {
		this.matchType = matchType;
	}

	public String getEnterType() {
		return enterType;
	}

	public void setEnterType(String enterType) {
		this.enterType = enterType;
	}
	
	public String getDictName() {
		return dictName;
	}

	public void setDictName(String dictName) {
		this.dictName = dictName;
	}

	public String getColumn() {
		// A null or empty column gives the name: column null and name "startDate" give
		// "startDate".
		return column!=null && !"".equals(column)?column:this.name;
	}

	public void setColumn(String column) {
		this.column = column;
	}
	
	/**
	 * Gives the constant's text, such as "GE"; needs a non-null matchType.
	 */
	public String getMatchTypeValue(){
		return this.matchType.toString();
	}
	
	/**
	 * Only enterType "5", "6" and "7" give a mask. Any other value, null included, gives null, and
	 * the comparison cases then bind the raw column without date conversion.
	 */
	public String getDateFormat(){
		String df = null;
		if("5".equals(enterType)){
			df = "yyyy/MM/dd";
		}else if("6".equals(enterType)){
			df = "yyyy-MM-dd hh24:mi";
		}else if("7".equals(enterType)){
			df = "yyyy-MM-dd hh24:mi:ss";
		}
		return df;
	}
	
	/**
	 * Builds one condition of the WHERE clause from Report.getSql, binding the value as :name.
	 * With a date mask, the column is formatted and parsed back with the same mask, so parts finer
	 * than the mask are dropped. For column D, name d, enterType 5 and EQ the result is
	 * "to_date(to_char(D,'yyyy/MM/dd'),'yyyy/MM/dd') =to_date(:d,'yyyy/MM/dd') ". The LIKE
	 * variants, ISNULL and IN ignore the mask.
	 */
	public String getMatchTypeByWhere(){
		// Switching on a null matchType throws NullPointerException, so every parameter used by
		// Report.getSql needs a match type.
		switch(this.matchType){
		case EQ:
			if(this.getDateFormat()!=null){
				return new StringBuilder("to_date(to_char(").append(this.getColumn()).append(",'")
						.append(this.getDateFormat()).append("'),'").append(this.getDateFormat()).append("')")
						.append(" =to_date(:").append(this.getName()).append(",'").append(this.getDateFormat()).append("') ").toString();
			}else{
				// String.valueOf writes "null" only when column and name are both null. Example:
				// column AMT and name amt give "AMT =:amt ".
				return new StringBuilder(String.valueOf(this.getColumn())).append(" =:").append(this.getName()).append(" ").toString();
			}
		// Matches the value anywhere: column C and name n give "C LIKE '%'||:n||'%' ".
		case LIKE:return new StringBuilder(String.valueOf(this.getColumn())).append(" LIKE '%'||:").append(this.getName()).append("||'%' ").toString();
		// Matches values that end with the bound text.
		case LIKEL:return new StringBuilder(String.valueOf(this.getColumn())).append(" LIKE '%'||:").append(this.getName()).append(" ").toString();
		// Matches values that start with the bound text.
		case LIKER:return new StringBuilder(String.valueOf(this.getColumn())).append(" LIKE :").append(this.getName()).append("||'%' ").toString();
		case LT:
			// With enterType "6", both sides are cut to the minute before comparing, so a stored
			// 10:15:40 is treated as 10:15 and is not less than a bound 10:15.
			if(this.getDateFormat()!=null){
				return new StringBuilder("to_date(to_char(").append(this.getColumn()).append(",'")
						.append(this.getDateFormat()).append("'),'").append(this.getDateFormat()).append("')")
						.append(" < to_date(:").append(this.getName()).append(",'").append(this.getDateFormat()).append("') ").toString();
			}else{
				return new StringBuilder(String.valueOf(this.getColumn())).append(" < :").append(this.getName()).append(" ").toString();
			}
		case GT:
			// Same form as LT with ">"; with enterType "5", only the day is compared.
			if(this.getDateFormat()!=null){
				return new StringBuilder("to_date(to_char(").append(this.getColumn()).append(",'")
						.append(this.getDateFormat()).append("'),'").append(this.getDateFormat()).append("')")
						.append(" > to_date(:").append(this.getName()).append(",'").append(this.getDateFormat()).append("') ").toString();
			}else{
				return new StringBuilder(String.valueOf(this.getColumn())).append(" > :").append(this.getName()).append(" ").toString();
			}
		case LE:
			if(this.getDateFormat()!=null){
				return new StringBuilder("to_date(to_char(").append(this.getColumn()).append(",'")
						.append(this.getDateFormat()).append("'),'").append(this.getDateFormat()).append("')")
						.append(" <= to_date(:").append(this.getName()).append(",'").append(this.getDateFormat()).append("') ").toString();
			}else{
				return new StringBuilder(String.valueOf(this.getColumn())).append(" <= :").append(this.getName()).append(" ").toString();
			}
		case GE:
			if(this.getDateFormat()!=null){
				return new StringBuilder("to_date(to_char(").append(this.getColumn()).append(",'")
						.append(this.getDateFormat()).append("'),'").append(this.getDateFormat()).append("')")
						.append(" >= to_date(:").append(this.getName()).append(",'").append(this.getDateFormat()).append("') ").toString();
			}else{
				return new StringBuilder(String.valueOf(this.getColumn())).append(" >= :").append(this.getName()).append(" ").toString();
			}
		case NE:
			if(this.getDateFormat()!=null){
				return new StringBuilder("to_date(to_char(").append(this.getColumn()).append(",'")
						.append(this.getDateFormat()).append("'),'").append(this.getDateFormat()).append("')")
						.append(" <> to_date(:").append(this.getName()).append(",'").append(this.getDateFormat()).append("') ").toString();
			}else{
				return new StringBuilder(String.valueOf(this.getColumn())).append(" <> :").append(this.getName()).append(" ").toString();
			}
		// No placeholder appears, so nothing is bound under this parameter's name.
		case ISNULL: return new StringBuilder(String.valueOf(this.getColumn())).append(" IS NULL").toString();
		// The value bound to :name is a collection, one entry for each value.
		case IN:return new StringBuilder(String.valueOf(this.getColumn())).append(" IN (:").append(this.getName()).append(") ").toString();
		}
		// Reached by any constant without a case. Gives "col=:name" with no spaces.
		return new StringBuilder(String.valueOf(this.getColumn())).append("=:").append(this.getName()).toString();
	}

}
