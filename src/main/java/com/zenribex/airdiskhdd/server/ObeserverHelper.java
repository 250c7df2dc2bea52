/*
 * Builds signed requests to the vendor cloud. They look up a device by UUID or by bc code, store
 * and fetch temporary data, and restart a device. Each public method takes one timestamp from
 * date(), puts it in the Date header and passes the same string to SsigTool together with the HTTP
 * method, the content type and the path, so the header and the signature agree. POST calls also
 * send a Gson JsonObject as an application/json body. The calls share no state with one another.
 */
package com.zenribex.airdiskhdd.server;

import com.zenribex.airdiskhdd.model.BCCodeBean;
import com.zenribex.airdiskhdd.model.BCDeviceInfo;
import com.zenribex.airdiskhdd.model.BCDeviceP2pInfo;
import com.zenribex.airdiskhdd.server.model.GetTempDataResponse;
import com.zenribex.airdiskhdd.server.model.ReStartResponse;
import com.zenribex.airdiskhdd.server.model.SetTempDataResponse;
import com.zenribex.airdiskhdd.utils.SsigTool;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;

/**
 * The vendor cloud calls: each one signs its request (Date header + ssig) and returns the
 * DMService Observable, which sends nothing until it is subscribed.
 */
public class ObeserverHelper {

    /**
     * This content type is used for the POST bodies and inside the POST signatures, so the two
     * must stay the same.
     */
    private static final String JSON = "application/json";

    /**
     * Produces an RFC 1123 style GMT timestamp. Locale.US keeps the day and month names in English
     * whatever the phone's language, and the GMT zone makes the literal 'GMT' suffix true.
     */
    private static String date() {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date());
    }

    /**
     * Each call gets a fresh map that holds only the Date header.
     */
    private static Map<String, String> headers(String date) {
        Map<String, String> map = new HashMap<>();
        map.put("Date", date);
        return map;
    }

    private static RequestBody body(JsonObject json) {
        return RequestBody.create(MediaType.parse(JSON), json.toString());
    }

    /**
     * GET calls sign with an empty content type because they send no body.
     */
    public static Observable<BCCodeBean> getObeserverOnBcByUuid(String uuid) {
        String date = date();
        return Api.DMService().getBCByUUID(headers(date), DMServiceRequester.APP_ID, uuid,
                SsigTool.getSsig("GET", "", "", date, "/AirdiskHDD/getBCByUUID"));
    }

    public static Observable<BCDeviceInfo> getObeserverOnDeviceInfoByBcCode(String bcCode) {
        String date = date();
        return Api.DMService().getDeviceInfoByBcCode(headers(date), DMServiceRequester.APP_ID, bcCode,
                SsigTool.getSsig("GET", "", "", date, "/AirdiskHDD/getDeviceInfoByBC"));
    }

    public static Observable<BCDeviceP2pInfo> getObeserverOnUuidByBcCode(String bcCode) {
        String date = date();
        return Api.DMService().getDeviceP2pInfoByBcCode(headers(date), DMServiceRequester.APP_ID, bcCode,
                SsigTool.getSsig("GET", "", "", date, "/AirdiskHDD/getDeviceP2PInfoByBC"));
    }

    /**
     * Stores keyCode in the cloud for expireSeconds; the answer carries the code that fetches it.
     */
    public static Observable<SetTempDataResponse> getObeserverOnSetTempData(String keyCode, long expireSeconds) {
        // For example, keyCode "abc" with 600 seconds sends the body {"data":"abc","expire":600}.
        String date = date();
        JsonObject json = new JsonObject();
        json.addProperty("data", keyCode);
        json.addProperty("expire", expireSeconds);
        return Api.DMService().setTempData(headers(date), DMServiceRequester.APP_ID,
                SsigTool.getSsig("POST", "", JSON, date, "/AirdiskHDD/setTempData"), body(json));
    }

    public static Observable<GetTempDataResponse> getObeserverOnGetTempData(String code) {
        String date = date();
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        return Api.DMService().getTempData(headers(date), DMServiceRequester.APP_ID,
                SsigTool.getSsig("POST", "", JSON, date, "/AirdiskHDD/getTempData"), body(json));
    }

    /**
     * The cloud restarts the device if password is its access password (error 10001 if not).
     */
    public static Observable<ReStartResponse> restartDeviceByBC(String bcCode, String password) {
        String date = date();
        JsonObject json = new JsonObject();
        json.addProperty("password", password);
        // The bc code goes in the request, while the password travels only in the signed JSON
        // body.
        return Api.DMService().restartDeviceByBC(headers(date), DMServiceRequester.APP_ID, bcCode,
                SsigTool.getSsig("POST", "", JSON, date, "/AirdiskHDD/restartDeviceByBC"), body(json));
    }
}
