package com.obnotix.common.dict.domain;

import com.obnotix.core.entity.BaseDict;
import com.obnotix.core.entity.annotations.AnnoEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * <p> 说明: 国标配置字典 </p>
 *
 */
@Entity
@Table(name = "T_DICT_GB")
@AnnoEntity(caption = "国标数据字典代码")
public class DictGB extends BaseDict {

}
