/*
 * Table subtype of Metadata, stored under discriminator 1 in the shared metadata table; both
 * constructors set its type name.
 */
package com.obnotix.common.metadata.domain;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * 元数据-表
 */
@Entity
@DiscriminatorValue("1")
public class Tables extends Metadata {

    public Tables() {
        super();
        setTypeName("表");
    }
    
    public Tables(String tableName) {
        super(tableName);
        setTypeName("表");
    }
}
