package com.glide.io.models.account;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Order code given back by the payment page, sent to register the payment card.
 */
@JsonObject
public class OrderCode {
    @JsonField
    public String orderCode;

    /**
     * The mapper needs this no-argument constructor to create the instance before setting its
     * fields.
     */
    public OrderCode() {
    }

    public OrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }
}
