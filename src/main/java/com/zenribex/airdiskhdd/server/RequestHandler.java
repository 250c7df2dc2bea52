package com.zenribex.airdiskhdd.server;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求拦截接口类，可在该接口的实现类中的发请求前，和得到响应,拿到mResponse后，解析之前，做一些操作
 * 例如，请求前自动添加Header，拿到mResponse后可以根据mResponse的特殊情况，做相应的断言操作。
 *
 */

public interface RequestHandler {
    /**
     * 在请求服务器之前可以拿到request做一些操作比如说，自动加Header等
     * @return
     */
    Request onBeforeRequest(Request request, Interceptor.Chain chain);

    /**
     * 请求服务器之后可以拿到response做一些操作,同时判断返回是否需要再次请求。
     * 如果需要再次请求则复写该方法，返回重新请求获得的mResponse，否则原样返回
     *
     * @param response
     * @param content  string类型的响应正文，方便处理
     * @return
     */
    Response onAfterRequest(Response response, String content, Interceptor.Chain chain);

}
