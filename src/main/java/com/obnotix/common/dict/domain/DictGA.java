package com.obnotix.common.dict.domain;

import com.obnotix.core.entity.BaseDict;
import com.obnotix.core.entity.annotations.AnnoEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * <p> 说明: 公安部配置字典 </p>
 * 
 */
@Entity
@Table(name = "T_DICT_GA")
@AnnoEntity(caption = "公安部数据字典代码")
public class DictGA extends BaseDict {

}
