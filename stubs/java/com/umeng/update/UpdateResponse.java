// Stand-in for the old umeng update SDK's UpdateResponse: version, change log and package URL.
package com.umeng.update;

import org.json.JSONObject;

public class UpdateResponse {
    public String version;
    public String updateLog;
    public String path;

    public UpdateResponse(JSONObject json) {
        version = json.optString("version", null);
        updateLog = json.optString("update_log", null);
        path = json.optString("path", null);
    }
}
