package com.gartalix.resources.datatable.operate;

import java.util.List;

/**
 * 索引
 */
public interface IIndex {
    String getName();

    void setName(String name);

    Boolean getUnique();

    void setUnique(Boolean unique);

    Boolean getSpatial();

    void setSpatial(Boolean spatial);

    /**
     * 设置是否为空间索引, same as setSpatial
     */
    void isSpatial(Boolean spatial);

    Boolean getIsPK();

    void setIsPK(Boolean isPK);

    /**
     * ASC_OR_DESC: "A", "D" or null
     */
    String getAsc();

    void setAsc(String asc);

    /**
     * 第一个字段
     */
    String getColname();

    /**
     * Makes colname the index's only column.
     */
    void setColname(String colname);

    void addColname(String colname);

    List<String> getColnames();

    /**
     * 是否为联合索引
     */
    boolean isComposite();
}
