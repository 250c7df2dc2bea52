package com.zenribex.airdiskhdd.model;

/**
 * The shared payload: {"info":{"name","mac","license","model","bc"}}.
 */
public class ShareDeviceBean {

    public ShareDeviceInfo info;
}
