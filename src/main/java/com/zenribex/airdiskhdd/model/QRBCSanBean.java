package com.zenribex.airdiskhdd.model;

/**
 * Content of the device's QR code, and of a typed code: {"bcCode":"<16 characters>"}.
 */
public class QRBCSanBean {

    public String bcCode;
}
