/*
 * View subtype of Metadata, stored under discriminator 2 in the shared table; both constructors
 * set its type name.
 */
package com.obnotix.common.metadata.domain;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * 元数据-视图
 */
@Entity
@DiscriminatorValue("2")
public class Views extends Metadata {

    public Views() {
        super();
        setTypeName("视图");
    }
    
    public Views(String viewName) {
        super(viewName);
        setTypeName("视图");
    }
}
