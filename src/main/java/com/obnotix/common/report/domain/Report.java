/*
 * Holds a report definition and, through getSql, produces the statement to run for it. When no SQL
 * is stored, getSql builds one of two forms. One is a stored-procedure call with one placeholder
 * for each parameter. The other is a SELECT over metaName: its column list comes from the report's
 * columns, and its WHERE clause joins one condition per parameter, each from
 * ReportParameter.getMatchTypeByWhere. Columns and parameters point back to their report, and the
 * add methods set that link before adding an item to the list.
 */
package com.obnotix.common.report.domain;

import com.obnotix.core.entity.LongIdEntity;
import com.obnotix.core.entity.annotations.AnnoField;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * 用于存储报表信息的实体。
 */
@Entity
@Table(name = "T_PZ_REPORT")
public class Report extends LongIdEntity{

	/**
	 * Unique and required, so no two reports may share a name.
	 */
	@Column(name="c_name",length=255,nullable=false,unique=true)
	@AnnoField(caption = "名称")
	@Size(min = 1, max = 255)
	private String name; //名称
	
	@Column(name = "c_title", nullable = false, length = 255)
	@AnnoField(caption = "标题")
	@Size(min = 1, max = 255)
	private String title;	//标题
	
	@Column(name="c_metaName",length=255)
	@AnnoField(caption = "元数据名称")
	@Size(max = 255)
	private String metaName;	//元数据名称。
	
	@Column(name = "c_metadataid", nullable = false)
	@AnnoField(caption = "元数据ID")
	@NotNull
	private Long metadataid;
	
	/**
	 * Primitive flag, false by default; getSql uses it to choose the call form over the SELECT
	 * form.
	 */
	@Column(name = "c_procedure") //是否存储过程
	@AnnoField(caption = "是存储过程")
	private boolean procedure = false; 
	
	@Column(name = "c_showTitle")
	@AnnoField(caption = "显示标题")
	private Boolean showTitle = false;
	
	@Column(name="c_note",length=255)
	@AnnoField(caption = "备注")
	@Size(max = 255)
	private String note;	//备注。
	
	/**
	 * When set and non-empty, getSql returns this text unchanged and builds nothing.
	 */
	@Column(name="c_sql",length=1000)
	@AnnoField(caption = "SQL语句")
	@Size(max = 1000)
	private String sql;	//sql。
	
	@Column(name="c_action",length=255)
	@AnnoField(caption = "action路径")
	@Size(max = 255)
	private String action;	
	
	/**
	 * The child's report field holds the link, so an item is tied to this report only after its
	 * setReport runs; CascadeType.ALL carries persist and remove through to the items.
	 */
	@OneToMany(mappedBy="report",cascade = CascadeType.ALL)
	private List<ReportParameter> reportParameters = new ArrayList<ReportParameter>();	//报表参数。
	
	@OneToMany(mappedBy="report",cascade = CascadeType.ALL)
	private List<ReportColumn> reportColumns = new ArrayList<ReportColumn>();	//报表列。
	
	public Report(){}//无参数构造函数	
	
	public Report(String metaName){
		this.metaName = metaName;
		this.name = metaName;
	}
	
	public Report(String metaName,String name){
		this.metaName = metaName;
		this.name = name;
		this.title = name;
	}
	
	public Report(String metaName,String name,String title){
		this.metaName = metaName;
		this.name = name;
		this.title = title;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
              
	public String getSql() {
		if(this.sql!=null && !"".equals(this.sql)){
			return this.sql;
		}else{
			// Without a table or procedure name, or with no columns, the result is an empty string
			// in both branches, so a procedure report also needs at least one column.
			if(this.metaName==null || "".equals(metaName) || reportColumns.size()==0) return "";
			if(procedure){
				// Adds one placeholder for each entry in reportParameters, input and output alike:
				// three parameters on procedure P give "{ call P(?,?,?) }", and none gives "{ call
				// P() }".
				StringBuffer sb = new StringBuffer();
				sb.append("{ call ").append(metaName).append("(");
				for(int i=0;i<reportParameters.size();i++){
					sb.append("?");
					if(i<reportParameters.size()-1){
						sb.append(",");
					}
				}
				sb.append(") }");
				return sb.toString();
			}else{
				StringBuffer qry = new StringBuffer();
				qry.append("SELECT ");
				// Column names come back upper-cased from ReportColumn.getName.
				for(int i=0;i<reportColumns.size();i++){
					qry.append(" ").append(reportColumns.get(i).getName());
					if(i!=reportColumns.size()-1){
						qry.append(",");
					}
				}
				StringBuffer where = new StringBuffer();
				where.append(" WHERE 0=0 ");
				for(int j=0;j<reportParameters.size();j++){
					where.append(" AND ").append(reportParameters.get(j).getMatchTypeByWhere());
				}
				qry.append(" FROM ").append(metaName).append(where);
				return qry.toString();
			}	
		}
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMetaName() {
		return metaName;
	}

	public void setMetaName(String metaName) {
		this.metaName = metaName;
	}

	/**
	 * Returns a new list, in list order, holding only the parameters whose isInput flag is set;
	 * changes to it do not reach the report.
	 */
	public List<ReportParameter> getParameters() {
		List<ReportParameter> parameters = new ArrayList<ReportParameter>();
		for(ReportParameter pp:reportParameters){
			if(pp.getIsInput()){
				parameters.add(pp);
			} 
		}
		return parameters;
	}

	public List<ReportParameter> getReportParameters() {
		return reportParameters;
	}

	/**
	 * Replaces the list as given; unlike addReportParameter, it does not set each item's report.
	 */
	public void setReportParameters(List<ReportParameter> reportParameters) {
		this.reportParameters = reportParameters;
	}
	
	public List<ReportColumn> getReportColumns() {
		return reportColumns;
	}

	public void setReportColumns(List<ReportColumn> reportColumns) {
		this.reportColumns = reportColumns;
	}

	/**
	 * Creates the list if it is null and skips an item the list already contains by equals;
	 * otherwise it links the item to this report before adding it.
	 */
	public void addReportParameter(ReportParameter reportParameter){
		if(reportParameters==null) reportParameters = new ArrayList<ReportParameter>();
		if(!reportParameters.contains(reportParameter)){
			reportParameter.setReport(this);
			reportParameters.add(reportParameter);
		}
	}
	
	public void addReportColumn(ReportColumn reportColumn){
		if(reportColumns==null) reportColumns = new ArrayList<ReportColumn>();
		if(!reportColumns.contains(reportColumn)){
			reportColumn.setReport(this);
			reportColumns.add(reportColumn);
		}
	}

	public boolean isProcedure() {
		return procedure;
	}

	public void setProcedure(boolean procedure) {
		this.procedure = procedure;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public Long getMetadataid() {
		return metadataid;
	}

	public void setMetadataid(Long metadataid) {
		this.metadataid = metadataid;
	}

	public Boolean getShowTitle() {
		return showTitle;
	}

	public void setShowTitle(Boolean showTitle) {
		this.showTitle = showTitle;
	}

	/**
	 * Compares case-insensitively and returns the first match; null or empty input gives null, as
	 * does no match.
	 */
	public ReportColumn getReportColumnByName(String columnName) {
		if(columnName==null || "".equals(columnName)) return null;
		for(ReportColumn col:reportColumns){
			if(col.getName().equalsIgnoreCase(columnName)){
				return col;
			}
		}
		return null;
	}

	public ReportParameter getReportParameterByName(String name) {
		if(name==null || "".equals(name)) return null;
		for(ReportParameter rp:this.reportParameters){
			if(rp.getName().equalsIgnoreCase(name)){
				return rp;
			}
		}
		return null;
	}	
	

}
