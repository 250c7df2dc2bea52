package com.zenribex.airdiskhdd.utils;

import java.net.InetAddress;
import java.util.List;

/**
 * Internet check by reaching hosts. The Java system property airdisk.ping.host, when set, names
 * the host that is reached instead of each given one.
 */
public class NetWorkUtil {
    public static final String PING_HOST_PROPERTY = "airdisk.ping.host";
    private static final int TIMEOUT_MS = 3000;

    public boolean ping(String host) {
        String target = System.getProperty(PING_HOST_PROPERTY);
        try {
            return InetAddress.getByName(target != null && !target.isEmpty() ? target : host).isReachable(TIMEOUT_MS);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True as soon as one host answers.
     */
    public Boolean manyPing(List<String> hosts) {
        for (String host : hosts) {
            if (ping(host)) {
                return true;
            }
        }
        return false;
    }
}
