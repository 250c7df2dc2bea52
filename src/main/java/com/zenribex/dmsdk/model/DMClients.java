/*
 * Client list result: the error code, a count and the client entries.
 */
package com.zenribex.dmsdk.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DMClients {
    /**
     * Package-private fields, so classes in this package can bypass the accessors.
     */
    int errorCode;
    int count;

    List<DMClientInfo> clientInfos;

    /**
     * Keeps the caller's list as it is, without copying it.
     */
    public DMClients(int errorCode, int count, List<DMClientInfo> clientInfos) {
        this.errorCode = errorCode;
        // count is stored as given and is not checked against the number of entries.
        this.count = count;
        this.clientInfos = clientInfos;
    }

    public DMClients(int errorCode, int count, DMClientInfo[] clientInfos) {
        this.errorCode = errorCode;
        this.count = count;
        // A null or empty array leaves clientInfos null. Otherwise the entries are copied into a
        // new, resizable ArrayList.
        if (clientInfos != null && clientInfos.length > 0) {
            this.clientInfos = new ArrayList<>();
            this.clientInfos.addAll(Arrays.asList(clientInfos));
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<DMClientInfo> getClientInfos() {
        return clientInfos;
    }

    public void setClientInfos(List<DMClientInfo> clientInfos) {
        this.clientInfos = clientInfos;
    }
}
