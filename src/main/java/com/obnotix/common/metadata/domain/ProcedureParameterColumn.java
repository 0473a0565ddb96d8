/*
 * JPA entity, stored in T_PZ_METADATA_PARAM_COLUMN, that describes one procedure parameter. Its
 * persisted fields mirror columns 1 to 13 of a DatabaseMetaData.getProcedureColumns row, in the
 * order DbDao fills them. promptText, enterType and dictName are transient, so they hold values
 * only in memory and are not stored. The link to its Procedure is declared non-optional, and
 * Procedure.addParameterColumns and removeParameterColumns set and clear it.
 */
package com.obnotix.common.metadata.domain;

import com.obnotix.core.entity.LongIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 元数据-存储过程的参数字段信息
 */
@Entity
@Table(name="T_PZ_METADATA_PARAM_COLUMN")
public class ProcedureParameterColumn extends LongIdEntity {
    
    /**
     * cat
     */
    @Column(name="c_PROCEDURE_CAT")
    private String PROCEDURE_CAT;
    
    /**
     * schem
     */
    @Column(name="c_PROCEDURE_SCHEM")
    private String PROCEDURE_SCHEM;
    
    /**
     * 过程名
     */
    @Column(name="c_PROCEDURE_NAME")
    private String PROCEDURE_NAME;
    
    /**
     * 参数名
     */
    @Column(name="c_COLUMN_NAME")
    private String COLUMN_NAME;
    
    /**
     * java.sql.DatabaseMetaData.procedureColumnIn (参数是 IN 参数)<br>
     * java.sql.DatabaseMetaData.procedureColumnInOut (参数是 INOUT 参数)<br>
     * java.sql.DatabaseMetaData.procedureColumnOut (参数是 OUT 参数)<br>
     * java.sql.DatabaseMetaData.procedureColumnReturn (参数是返回值)<br>
     * java.sql.DatabaseMetaData.procedureColumnResult (参数是结果集中的一列)<br>
     */
    @Column(name="c_COLUMN_TYPE")
    private short COLUMN_TYPE;
    
    /**
     * 参数的 SQL 类型
     */
    @Column(name="c_DATA_TYPE")
    private int DATA_TYPE;
    
    /**
     * 参数类型名称
     */
    @Column(name="c_TYPE_NAME")
    private String TYPE_NAME;
    
    /**
     * 参数的精度
     */
    @Column(name="c_PRECISION")
    private int PRECISION;
    
    /**
     * 字节中的长度
     */
    @Column(name="c_LENGTH")
    private int LENGTH;
    
    /**
     * 参数的标度
     */
    @Column(name="c_SCALE")
    private short SCALE;
    
    /**
     * 基数
     */
    @Column(name="c_RADIX")
    private short RADIX;
    
    /**
     * java.sql.DatabaseMetaData.procedureNoNulls (不允许 NULL 值)<br>
     * java.sql.DatabaseMetaData.procedureNullable (允许 NULL 值)<br>
     * java.sql.DatabaseMetaData.procedureNullableUnknown (不知道是否允许 NULL)<br>
     */
    @Column(name="c_NULLABLE")
    private short NULLABLE;
    
    /**
     * 描述参数的注意事项
     */
    @Column(name="c_REMARKS")
    private String REMARKS;
    
    /**
     * 验证的提示信息
     */
    @Transient
    private String promptText;

    /**
     * 验证的类型
     */
    @Transient
    private String enterType;
    
    /**
     * 字典表名
     */
    @Transient
    private String dictName;
    
    /**
     * 关联的元数据
     */
    @ManyToOne(optional = false)
    private Procedure procedure;
    
    public ProcedureParameterColumn() {
        super();
    }

    public String getPROCEDURE_CAT() {
        return PROCEDURE_CAT;
    }

    public void setPROCEDURE_CAT(String pROCEDURE_CAT) {
        PROCEDURE_CAT = pROCEDURE_CAT;
    }

    public String getPROCEDURE_SCHEM() {
        return PROCEDURE_SCHEM;
    }

    public void setPROCEDURE_SCHEM(String pROCEDURE_SCHEM) {
        PROCEDURE_SCHEM = pROCEDURE_SCHEM;
    }

    public String getPROCEDURE_NAME() {
        return PROCEDURE_NAME;
    }

    public void setPROCEDURE_NAME(String pROCEDURE_NAME) {
        PROCEDURE_NAME = pROCEDURE_NAME;
    }

    public String getCOLUMN_NAME() {
        return COLUMN_NAME;
    }

    public void setCOLUMN_NAME(String cOLUMN_NAME) {
        COLUMN_NAME = cOLUMN_NAME;
    }

    /**
     * DbDao binds a null for 1 (procedureColumnIn) and registers an output for 2
     * (procedureColumnInOut) or 4 (procedureColumnOut); a parameter with any other value is left
     * unbound in the call.
     */
    public short getCOLUMN_TYPE() {
        return COLUMN_TYPE;
    }

    public void setCOLUMN_TYPE(short cOLUMN_TYPE) {
        COLUMN_TYPE = cOLUMN_TYPE;
    }

    /**
     * A java.sql.Types code, used by DbDao both as the type of the null bound to an IN parameter
     * and in registerOutParameter for non-cursor outputs.
     */
    public int getDATA_TYPE() {
        return DATA_TYPE;
    }

    public void setDATA_TYPE(int dATA_TYPE) {
        DATA_TYPE = dATA_TYPE;
    }

    /**
     * A case-insensitive match with REF CURSOR makes DbDao register the output as a cursor; a null
     * type name on an output parameter throws NullPointerException there.
     */
    public String getTYPE_NAME() {
        return TYPE_NAME;
    }

    public void setTYPE_NAME(String tYPE_NAME) {
        TYPE_NAME = tYPE_NAME;
    }

    public int getPRECISION() {
        return PRECISION;
    }

    public void setPRECISION(int pRECISION) {
        PRECISION = pRECISION;
    }

    public int getLENGTH() {
        return LENGTH;
    }

    public void setLENGTH(int lENGTH) {
        LENGTH = lENGTH;
    }

    public short getSCALE() {
        return SCALE;
    }

    public void setSCALE(short sCALE) {
        SCALE = sCALE;
    }

    public short getRADIX() {
        return RADIX;
    }

    public void setRADIX(short rADIX) {
        RADIX = rADIX;
    }

    public short getNULLABLE() {
        return NULLABLE;
    }

    public void setNULLABLE(short nULLABLE) {
        NULLABLE = nULLABLE;
    }

    public String getREMARKS() {
        return REMARKS;
    }

    public void setREMARKS(String rEMARKS) {
        REMARKS = rEMARKS;
    }

    public Procedure getProcedure() {
        return procedure;
    }

    /**
     * Changes only this side of the relation; use Procedure.addParameterColumns to keep the
     * procedure's list in step.
     */
    public void setProcedure(Procedure procedure) {
        this.procedure = procedure;
    }
    
    /**
     * promptText, enterType and dictName are transient, so they exist only on the loaded instance
     * and come back null after a reload.
     */
    public String getPromptText() {
        return promptText;
    }

    public void setPromptText(String promptText) {
        this.promptText = promptText;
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
    
}
