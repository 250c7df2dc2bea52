package com.galmevia.util;

/**
 * The update module's name for the app's ping check.
 */
public class NetWorkUtil extends com.zenribex.airdiskhdd.utils.NetWorkUtil {
}
