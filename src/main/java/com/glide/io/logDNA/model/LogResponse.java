package com.glide.io.logDNA.model;

/**
 * The log ingestion API's answer to a batch of lines.
 */
public class LogResponse {
    /**
     * Filled from the JSON reply; fields missing from it stay null.
     */
    public String status;
    public String batchID;
}
