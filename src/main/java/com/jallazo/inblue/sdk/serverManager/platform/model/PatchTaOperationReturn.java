package com.jallazo.inblue.sdk.serverManager.platform.model;

/**
 * Object for TA operation status to receive from platform
 */
public class PatchTaOperationReturn {

    //
    // Data
    //
    public boolean nextTaOperation;

    //
    // public methods
    //
    public boolean hasNext(){
        return nextTaOperation;
    }

}
