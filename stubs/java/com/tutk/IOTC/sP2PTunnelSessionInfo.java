// Stands in for TUTK P2PTunnel's session info, handed to IP2PTunnelCallback.onTunnelSessionInfoChanged.
package com.tutk.IOTC;

public class sP2PTunnelSessionInfo {
    public int SID;
    public String RemoteIP;
    public int RemotePort;

    @Override
    public String toString() {
        return "SID=" + SID + " RemoteIP=" + RemoteIP + ":" + RemotePort;
    }
}
