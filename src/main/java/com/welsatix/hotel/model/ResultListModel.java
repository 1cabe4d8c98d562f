/*
 * Generic base; each list model fixes T to its own row type.
 */
package com.welsatix.hotel.model;

import java.util.List;

/**
 * 列表应答：resultList 中的各项
 */
public class ResultListModel<T> {
    private List<T> resultList;

    public List<T> getResultList() {
        return resultList;
    }
}
