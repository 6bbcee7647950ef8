/*
 * Holds a mobile brand name with its productsLastUpdated value, both set once in the constructor
 * and only read afterwards.
 */
package com.ralvonix.ewallet.sdk.database.model;

public class MobileBrand {
    private String name;
    private long productsLastUpdated;

    public MobileBrand(String name, long productsLastUpdated) {
        this.name = name;
        this.productsLastUpdated = productsLastUpdated;
    }

    public String getName() {
        return name;
    }

    public long getProductsLastUpdated() {
        return productsLastUpdated;
    }
}
