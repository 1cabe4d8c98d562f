/*
 * Serializable holder for one purchasable service: its id, name, price and a note, all kept as
 * strings.
 */
package com.welsatix.hotel.bean;

import java.io.Serializable;

/**
 * 可购买的服务（产品）
 */
public class ServiceFeeEntity implements Serializable {
    /**
     * Serializable lets an instance travel in an Intent extra or a Bundle; no serialVersionUID is
     * declared, so changing the fields changes the computed one.
     */
    private String productId;
    private String productName;
    /**
     * price is text, so callers must parse it before any arithmetic; nothing here checks that it
     * is numeric.
     */
    private String price;
    private String commet;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCommet() {
        return commet;
    }

    public void setCommet(String commet) {
        this.commet = commet;
    }
}
