// Stands in for TUTK's IOTC API (JNI): only the session check the tunnel code calls.
package com.tutk.IOTC;

public class IOTCAPIs {
    public static final int IOTC_ER_INVALID_SID = -14;

    /** Fills info for an open tunnel session; 0, or IOTC_ER_INVALID_SID for an unknown one. */
    public static int IOTC_Session_Check(int sid, St_SInfo info) {
        P2PTunnelAPIs.Session s = P2PTunnelAPIs.SESSIONS.get(sid);
        if (s == null) {
            return IOTC_ER_INVALID_SID;
        }
        info.Mode = 0;
        return 0;
    }
}
