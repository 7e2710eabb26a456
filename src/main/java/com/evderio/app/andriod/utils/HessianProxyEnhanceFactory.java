package com.evderio.app.andriod.utils;

import com.caucho.hessian.client.HessianProxyFactory;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class HessianProxyEnhanceFactory extends HessianProxyFactory {

    /** Each thread's own headers, so requests running side by side keep theirs apart. */
    private static final ThreadLocal<Map<String, String>> mHeaders = new ThreadLocal<>();

    /**
     * Every call replaces the calling thread's headers of the single instance, and getInstance()
     * resets them to an empty map. A map passed in is used directly, so later addHeader calls
     * write into the caller's map.
     */
    public static HessianProxyEnhanceFactory getInstance(Map<String, String> data) {
        if (data == null) {
            mHeaders.set(new HashMap<>());
        } else {
            mHeaders.set(data);
        }
        return HessianProxyEnhanceFactoryHolder.INSTANCE;
    }

    public static HessianProxyEnhanceFactory getInstance() {
        return getInstance(null);
    }

    private static class HessianProxyEnhanceFactoryHolder {
        private static final HessianProxyEnhanceFactory INSTANCE = new HessianProxyEnhanceFactory();
    }

    private HessianProxyEnhanceFactory() {
        mHeaders.set(new HashMap<>());
    }

    public void addHeader(String key, String value) {
        mHeaders.get().put(key, value);
    }

    public String getHeader(String key) {
        return mHeaders.get().get(key);
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        URLConnection conn = super.openConnection(url);
        // Headers are applied again on every connection. addRequestProperty appends to any
        // existing value for the same key instead of replacing it.
        conn.setConnectTimeout(5000);
        conn.setUseCaches(false);
        conn.setDoOutput(true);
        for (Map.Entry<String, String> entry : mHeaders.get().entrySet()) {
            conn.addRequestProperty(entry.getKey(), entry.getValue());
        }
        return conn;
    }
}
