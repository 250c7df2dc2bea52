/*
 * Makes Glide's image cache key from BaseValue.mac in upper case followed by the URL path, rather
 * than from the full URL. URLs that differ only in scheme, host, port or query therefore share one
 * cache entry, and entries are kept apart by the mac value. The constructors only pass their
 * arguments to GlideUrl.
 */
package com.zenribex.airdiskhdd.utils;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.zenribex.airdiskhdd.BaseValue;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class GlideUrlCacheKeyByMac extends GlideUrl {
    /**
     * 直接实现父类方法
     */
    public GlideUrlCacheKeyByMac(URL url) {
        super(url);
    }

    public GlideUrlCacheKeyByMac(String url) {
        super(url);
    }

    public GlideUrlCacheKeyByMac(URL url, Headers headers) {
        super(url, headers);
    }

    public GlideUrlCacheKeyByMac(String url, Headers headers) {
        super(url, headers);
    }

    @Override
    public String getCacheKey() {
        return convert(toStringUrl());
    }


    private String convert(String id) {
        String realKey = id;
        if (null != id) {
            URI uri = null;
            try {
                uri = new URI(id);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            // URI.getPath returns the decoded path, so "%20" in the URL becomes a space in the
            // key.
            if (null != uri) {
                String path = uri.getPath();
                if (null != path) {
                    realKey = BaseValue.mac.toUpperCase() + path;
                }
            }
        }

        return realKey;
    }

}
