/*
 * Creates a DMService proxy from DMServiceRequester's Retrofit instance on every call.
 */
package com.zenribex.airdiskhdd.server;

public class Api {

    public static DMService DMService() {
        return DMServiceRequester.getInstance().getRetrofit(true).create(DMService.class);
    }
}
