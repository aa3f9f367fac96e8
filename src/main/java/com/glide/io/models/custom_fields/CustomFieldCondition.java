/*
 * Plain data model read and written through LoganSquare: a condition naming another custom field
 * by its position and the string value that field must hold, with accessors that only read and
 * write the two public fields.
 */
package com.glide.io.models.custom_fields;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Condition on the value of the custom field at another position.
 */
@JsonObject
public class CustomFieldCondition {
    @JsonField
    public int dependsOnPosition;
    @JsonField
    public String expectedValueForPosition;

    public int getDependsOnPosition() {
        return dependsOnPosition;
    }

    public void setDependsOnPosition(int dependsOnPosition) {
        this.dependsOnPosition = dependsOnPosition;
    }

    public String getExpectedValueForPosition() {
        return expectedValueForPosition;
    }

    public void setExpectedValueForPosition(String expectedValueForPosition) {
        this.expectedValueForPosition = expectedValueForPosition;
    }
}
