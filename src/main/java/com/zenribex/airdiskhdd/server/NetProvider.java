/*
 * Abstract configuration hooks for the HTTP stack: cookie jar, interceptors, HTTPS setup on an
 * OkHttpClient.Builder, base URL, logging switch, request handler, connect and read timeouts in
 * milliseconds, and error handling. All methods are package-private, so only classes in this
 * package can implement them.
 */
package com.zenribex.airdiskhdd.server;

import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public abstract class NetProvider {
    /**
     * 配置cookie，可以将cookie交给provider来实现，提前配置
     * @return
     */
    abstract CookieJar configCookie();

    /**
     * 配置InterceptorS
     *
     * @return
     */
    abstract Interceptor[] configInterceptors();

    /**
     * 配置https，可定义信任的证书等等
     *
     * @param builder
     */

    abstract void configHttps(OkHttpClient.Builder builder);

    /**
     * 配置请求Url
     *
     * @return
     */
    abstract String configBaseUrl();

    /**
     * 配置是否开启log
     *
     * @return
     */
    abstract boolean configLogEnable();

    /**
     * 配置请求、返回拦截器
     *
     * @return
     */
    abstract RequestHandler configHandler();

    /**
     * 配置超时时间
     *
     * @return
     */
    abstract long configConnectTimeoutMills();

    /**
     * 配置超时时间
     *
     * @return
     */
    abstract long configReadTimeoutMills();

    /**
     * Receives a NetError whose getType() is one of the codes 0 to 5 declared in NetError.
     */
    abstract boolean handleError(NetError error);

}
