/*
 * Retrofit interface for the device server. Each call returns an RxJava Observable that performs
 * the HTTP request when subscribed. Every method takes a header map plus AppId and ssig query
 * parameters. The GET calls look up a BC code by uuid, or device details and P2P details by BC
 * code. The POST calls send a JSON RequestBody to read or store temporary data, or to restart a
 * device by BC code. ShareAirDiskFirstFragmentP reaches setTempData and getBCByUUID through
 * ObeserverHelper.
 */
package com.zenribex.airdiskhdd.server;

import com.zenribex.airdiskhdd.model.BCCodeBean;
import com.zenribex.airdiskhdd.model.BCDeviceInfo;
import com.zenribex.airdiskhdd.model.BCDeviceP2pInfo;
import com.zenribex.airdiskhdd.server.model.GetTempDataResponse;
import com.zenribex.airdiskhdd.server.model.ReStartResponse;
import com.zenribex.airdiskhdd.server.model.SetTempDataResponse;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface DMService {

    /**
     * Resolves a device uuid to its BC code. getBcByUUID treats an empty code in the result as
     * failure.
     */
    @GET("AirdiskHDD/getBCByUUID")
    Observable<BCCodeBean> getBCByUUID(@HeaderMap Map<String, String> fieldMap,
                                       @Query("AppId") String appId,
                                       @Query("uuid") String uuid,
                                       @Query("ssig") String ssig);

    /**
     * Device details keyed by the BC query parameter.
     */
    @GET("AirdiskHDD/getDeviceInfoByBC")
    Observable<BCDeviceInfo> getDeviceInfoByBcCode(@HeaderMap Map<String, String> fieldMap,
                                                   @Query("AppId") String appId,
                                                   @Query("BC") String bcCode,
                                                   @Query("ssig") String ssig);

    /**
     * P2P connection details for a device, keyed by its BC code.
     */
    @GET("AirdiskHDD/getDeviceP2PInfoByBC")
    Observable<BCDeviceP2pInfo> getDeviceP2pInfoByBcCode(@HeaderMap Map<String, String> fieldMap,
                                                         @Query("AppId") String appId,
                                                         @Query("BC") String bcCode,
                                                         @Query("ssig") String ssig);

    /**
     * Reads back temporary data. The JSON body is supplied by the caller as a prebuilt
     * RequestBody.
     */
    @Headers(value = {"Content-Type: application/json", "Accept: application/json"})//需要添加头
    @POST("AirdiskHDD/getTempData")
    Observable<GetTempDataResponse> getTempData(@HeaderMap Map<String, String> fieldMap,
                                                @Query("AppId") String appId,
                                                @Query("ssig") String ssig,
                                                @Body RequestBody requestBody);

    /**
     * Carries the BC code both as a query parameter and alongside a JSON body.
     */
    @Headers(value = {"Content-Type: application/json", "Accept: application/json"})//需要添加头
    @POST("AirdiskHDD/restartDeviceByBC")
    Observable<ReStartResponse> restartDeviceByBC(@HeaderMap Map<String, String> fieldMap,
                                                  @Query("AppId") String appId,
                                                  @Query("BC") String bcCode,
                                                  @Query("ssig") String ssig,
                                                  @Body RequestBody requestBody);

    /**
     * Stores temporary data sent as a JSON body. ShareAirDiskFirstFragmentP uses it to publish a
     * device's share payload.
     */
    @Headers(value = {"Content-Type: application/json", "Accept: application/json"})//需要添加头
    @POST("AirdiskHDD/setTempData")
    Observable<SetTempDataResponse> setTempData(@HeaderMap Map<String, String> fieldMap,
                                                @Query("AppId") String appId,
                                                @Query("ssig") String ssig,
                                                @Body RequestBody requestBody);

}
