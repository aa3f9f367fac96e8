package com.jallazo.inblue.sdk.serverManager.platform.model;

/**
    Object to receive Ta operation by GET/fifo from platform
    holds the operation id, the DGI message and the eTag
*/

public class TaOperationFromPlatform {

    //
    // Data
    //
    public String id;
    public String dgiMessage;
    /**
     * patchTaOperation takes an operation id as a path value and an If-Match value, which match id
     * and eTag here.
     */
    public String eTag;

    //
    // Public methods
    //
    public String getDgiMessage(){
        return dgiMessage;
    }

    public String getEtag() {
        return eTag;
    }

    public String getId() {
        return id;
    }
}
