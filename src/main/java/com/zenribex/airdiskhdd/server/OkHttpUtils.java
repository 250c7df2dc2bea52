/*
 * Static helpers that make blocking OkHttp GET and form POST calls and return the response body as
 * a string. Any exception, including a body that is not JSON, yields null. If the body's errno
 * field equals the string "-6", a FinishEvent("finish") is posted on the default EventBus. The
 * static token and name fields are loaded once from SPUtils when the class is first used.
 */
package com.zenribex.airdiskhdd.server;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.zenribex.airdiskhdd.BrothersApplication;
import com.zenribex.airdiskhdd.event.FinishEvent;
import com.zenribex.airdiskhdd.utils.SPUtils;

import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class OkHttpUtils {
    public static String url = "https://pan.baidu.com";
    public static String clienttype = "111";
    public static String device_id = "";
    public static String channel = "airdisk";
    public static String device_type = "YOUR_DEVICE_TYPE";
    public static String client_id = "YOUR_CLIENT_ID";
    /* 个人 */
    public static String client_id2 = "YOUR_CLIENT_ID_2";

    /**
     * Read from shared preferences at class load. "0" is the default when nothing is saved, and
     * later saves do not refresh these fields.
     */
    public static String access_token = SPUtils.get(BrothersApplication.getInstance(), "access_token", "0");
    public static String refresh_token = SPUtils.get(BrothersApplication.getInstance(),"refresh_token","0");
    public static String code = "";
    public static String mac = "";
    public static String baidu_name = SPUtils.get(BrothersApplication.getInstance(), "baidu_name", "");
    /**
     * The cast assumes SPUtils returns an Integer for an int default of 1.
     */
    public static int baiduSort = (int) SPUtils.get(BrothersApplication.getInstance(), "baidu_sort", 1);

    public static String getSync(String url) {
        // Builds a new client per call and blocks on execute(), so it must not run on the main
        // thread.
        OkHttpClient okHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = okHttpClient.newCall(request);
        String responseStr = null;
        Log.i("url:", url);
        try {
            Response response = call.execute();
            responseStr = response.body().string();
            // A parse failure throws into the catch below, so a non-JSON body also returns null
            // and is never logged.
            String errno = JSON.parseObject(responseStr).getString("errno");
            if ("-6".equals(errno)) {
                EventBus.getDefault().post(new FinishEvent("finish"));
            }
            Log.i("responseStr:", responseStr);
        } catch (Exception e) {
            e.printStackTrace();
            responseStr = null;
        }
        return responseStr;
    }

    public static String postSync(String url, Map<String, String> formParams) {
        String responseStr = null;
        try {
            MediaType FORM_CONTENT_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
            OkHttpClient okHttpClient = new OkHttpClient();
            StringBuffer sf = new StringBuffer();
            // Entries are joined in keySet order and appended as given, each followed by "&". For
            // example {a=1, b=2} gives "a=1&b=2&".
            for (String s : formParams.keySet()) {
                sf.append(s + "=" + formParams.get(s) + "&");
            }
            RequestBody body = RequestBody.create(FORM_CONTENT_TYPE, sf.toString());
            Request request = new Request.Builder().url(url).post(body).build();
            Call call = okHttpClient.newCall(request);
            Response response = call.execute();
            responseStr = response.body().string();
            // Applies the same errno check as getSync. A non-JSON reply likewise ends in the catch
            // and returns null.
            String errno = JSON.parseObject(responseStr).getString("errno");
            if ("-6".equals(errno)) {
                EventBus.getDefault().post(new FinishEvent("finish"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseStr = null;
        }
        return responseStr;
    }

}
