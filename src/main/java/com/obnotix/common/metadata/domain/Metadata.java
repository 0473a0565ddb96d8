/*
 * JPA entity for a described table, view or stored procedure. Every subtype is stored in
 * T_PZ_METADATA, told apart by the string metadata_type column. The entity owns its Columns
 * through the "metadata" side of the relation, and all operations cascade to them. addColumns and
 * removeColumns set or clear each column's back-reference together with the list, so both sides
 * stay in step.
 */
package com.obnotix.common.metadata.domain;

import com.obnotix.core.entity.LongIdEntity;
import com.obnotix.core.entity.annotations.AnnoField;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.Size;

/**
 * 元数据<br>
 * <br>
 * 可以是来自表或视图或存储过程
 */
@Entity
@Table(name="T_PZ_METADATA")
@DiscriminatorColumn(name="metadata_type", discriminatorType=DiscriminatorType.STRING)
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public class Metadata extends LongIdEntity {

    /**
     * 名称
     */
    @AnnoField(caption="名称")
    @Column(name="c_name", length = 255, unique = true,nullable = false)
    @Size(min=1,max=255)
    private String name;
    
    /**
     * 备注
     */
    @AnnoField(caption="备注")
    @Column(name="c_note", length = 255)
    @Size(max=255)
    private String note;
    
    /**
     * 元数据类型名称
     */
    @AnnoField(caption="元数据类型")
    @Column(name="c_typeName", length = 100)
    @Size(max=100)
    private String typeName;

    /**
     * 相应字段信息表
     */
    @AnnoField(caption="元数据字段信息")
    @OneToMany(mappedBy = "metadata", cascade = { CascadeType.ALL })
    private List<Columns> columns = new ArrayList<>();
    
    public Metadata() {
        super();
    }
    
    
    /**
     * The note starts as a copy of the name, so new Metadata("ORDERS") has the note ORDERS until
     * it is changed.
     */
    public Metadata(String name) {
        this();
        this.name = name;
        this.note = name;
    }
    
    public Metadata(String name,String note) {
        this(name);
        this.note = note;
    }
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public List<Columns> getColumns() {
        return columns;
    }

    /**
     * Replaces the list as given, without setting each column's metadata back-reference, unlike
     * addColumns.
     */
    public void setColumns(List<Columns> columns) {
        this.columns = columns;
    }
    
    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Duplicates are decided by Columns.equals through contains; a column already present is
     * neither re-linked nor added a second time.
     */
    public void addColumns(Columns col) {
        if (!columns.contains(col)) {
            col.setMetadata(this);
            columns.add(col);
        }
    }
    
    /**
     * Does nothing if the column is not in the list; otherwise its back-reference is cleared
     * before it is removed.
     */
    public void removeColumns(Columns col) {
        if (columns.contains(col)) {
            col.setMetadata(null);
            columns.remove(col);
        }
    }
}
