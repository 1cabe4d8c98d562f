/*
 * Mutable row for one lawsuit record. It has the five string fields of Result03Model's AllListBean
 * plus an int xuhao, each with a getter and setter so rows can be filled field by field.
 */
package com.welsatix.hotel.pcheck.model;

/**
 * 个人涉诉核查结果的一条记录
 */
public class Result03Entity {
    /**
     * xuhao is a primitive int, so it reads 0 until set.
     */
    private int xuhao;
    private String title;
    private String content;
    private String dataType;
    /**
     * matchRatio is kept as text, and this class does no numeric parsing of it.
     */
    private String matchRatio;
    private String reviewTime;

    public int getXuhao() {
        return xuhao;
    }

    public void setXuhao(int xuhao) {
        this.xuhao = xuhao;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getMatchRatio() {
        return matchRatio;
    }

    public void setMatchRatio(String matchRatio) {
        this.matchRatio = matchRatio;
    }

    public String getReviewTime() {
        return reviewTime;
    }

    public void setReviewTime(String reviewTime) {
        this.reviewTime = reviewTime;
    }
}
