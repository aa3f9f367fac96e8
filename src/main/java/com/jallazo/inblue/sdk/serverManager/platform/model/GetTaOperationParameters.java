/*
 * Immutable pair of the sidpu and spCode strings, stored as given without validation.
 */
package com.jallazo.inblue.sdk.serverManager.platform.model;

/*
Object for TaOperation request
 */

public class GetTaOperationParameters {
//Data

    public final String sidpu;
    public final String spCode;

    //Constructor
    public GetTaOperationParameters(String sidpu, String spCode) {
        this.sidpu = sidpu;
        this.spCode = spCode;
    }
}
