package com.jallazo.inblue.sdk.serverManager.platform.model;

/**
 * Object for TA operation status to send to platform
 */
public class TaOperationReturnParameters extends PlatformRequestAppInstallationIdParameters {

    //
    // Data
    //

    public String codeReturn;

    //
    // Constructor
    //

    public TaOperationReturnParameters(String appInstallationId, Integer codeReturn) {
        super(appInstallationId);
        // String concatenation turns 0 into "0" and -1 into "-1". A null Integer becomes the text
        // "null".
        this.codeReturn = codeReturn+"";
    }

    //
    // Public methods
    //

    public String getCodeReturn(){
        return codeReturn;
    }
}
