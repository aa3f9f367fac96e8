package com.glide.io.models.account;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Address of the payment page where a member registers a card.
 */
@JsonObject
public class PaymentUrl {
    /**
     * Null when the answer lacks "url"; nothing here checks its format.
     */
    @JsonField
    public String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
