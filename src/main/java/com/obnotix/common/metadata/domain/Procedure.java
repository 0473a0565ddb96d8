/*
 * Stored-procedure subtype of Metadata, saved under discriminator 3, whose constructors set its
 * type name. It owns its parameter columns through the "procedure" side of the relation, with all
 * operations cascading, and keeps their back-references in step as Metadata does for columns.
 * getCallSql turns the name and the parameter count into the JDBC call string that DbDao prepares.
 */
package com.obnotix.common.metadata.domain;

import com.obnotix.core.entity.annotations.AnnoField;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToMany;

/**
 * 元数据-存储过程
 */
@Entity
@DiscriminatorValue("3")
public class Procedure extends Metadata {
    /**
     * 相应存储过程参数字段信息表
     */
    @AnnoField(caption="参数字段信息")
    @OneToMany(mappedBy = "procedure", cascade = { CascadeType.ALL })
    private List<ProcedureParameterColumn> procedureParameterColumns = new ArrayList<>();
    
    public Procedure() {
        super();
        setTypeName("存储过程");
    }
    
    public Procedure(String procedureName) {
        super(procedureName);
        setTypeName("存储过程");
    }

    public List<ProcedureParameterColumn> getProcedureParameterColumns() {
        return procedureParameterColumns;
    }

    public void setProcedureParameterColumns(
            List<ProcedureParameterColumn> procedureParameterColumns) {
        this.procedureParameterColumns = procedureParameterColumns;
    }
    
    /**
     * Duplicates are found through ProcedureParameterColumn.equals; the order of addition is the
     * order of the ? placeholders and of DbDao's bind positions.
     */
    public void addParameterColumns(ProcedureParameterColumn procedureParameterColumn) {
        if (!procedureParameterColumns.contains(procedureParameterColumn)) {
            procedureParameterColumn.setProcedure(this);
            procedureParameterColumns.add(procedureParameterColumn);
        }
    }
    
    public void removeParameterColumns(ProcedureParameterColumn procedureParameterColumn) {
        if (procedureParameterColumns.contains(procedureParameterColumn)) {
            procedureParameterColumn.setProcedure(null);
            procedureParameterColumns.remove(procedureParameterColumn);
        }
    }
    
    /**
     * Writes one placeholder per parameter in list order, with the name inserted unquoted: the
     * name P with three parameters gives "{ call P(?,?,?) }", and with none gives "{ call P() }".
     */
    public String getCallSql() {
        StringBuffer sb = new StringBuffer("{ call ");
        sb.append(getName()).append("(");
        
        for (int i=0;i<procedureParameterColumns.size();i++) {
            sb.append("?");
            
            if (i<procedureParameterColumns.size()-1) {
                sb.append(",");
            }
        }
        
        sb.append(") }");
        
        return sb.toString();
    }
}
