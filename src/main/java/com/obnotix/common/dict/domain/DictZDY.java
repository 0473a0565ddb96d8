package com.obnotix.common.dict.domain;

import com.obnotix.core.entity.BaseDict;
import com.obnotix.core.entity.annotations.AnnoEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * <p> 说明: 自定义配置字典 </p>
 * 
 */
@Entity
@Table(name = "T_DICT_ZDY")
@AnnoEntity(caption = "自定义数据字典代码")
public class DictZDY extends BaseDict {

}
