package com.pelsatro.client.constant;

/**
 * Type of a request batched for sending to the API
 */
public class BatchType {

    /**
     * Keys used to tell batched items apart when they are sent together.
     */
    public static final String EXPERIMENT = "experiment";

    public static final String COUNTER = "counter";
}
