package com.sap.cloud.mobile.foundation.networking;

import java.util.LinkedList;
import java.util.List;

import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * OkHttp {@link okhttp3.CookieJar} implementation that works with the (hidden) Android Webkit cookie store.
 *
 * Note: This implementation has not been optimized for performance. It passes through requests to the
 * underlying store.
 */
public class WebkitCookieJar implements CookieJar {
    android.webkit.CookieManager webkitCookieManager;

    public WebkitCookieJar() {
        webkitCookieManager = android.webkit.CookieManager.getInstance();
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<okhttp3.Cookie> cookies) {
        for (okhttp3.Cookie cookie: cookies) {
            // Each cookie is stored under the full URL string in its toString form, so its
            // attributes go along with it.
            webkitCookieManager.setCookie(url.toString(), cookie.toString());
        }
    }

    @Override
    public List<okhttp3.Cookie> loadForRequest(HttpUrl url) {
        List<okhttp3.Cookie> newCookies = new LinkedList<>();

        String cookieString = webkitCookieManager.getCookie(url.toString());
        if (cookieString != null) {
            // The store returns one "name=value; name2=value2" string. Each part is parsed against
            // the request URL, and unparseable parts are dropped.
            String[] splitCookies = cookieString.split(";");
            for (String splitCookie: splitCookies) {
                okhttp3.Cookie newCookie = okhttp3.Cookie.parse(url, splitCookie);
                // skip entries that cannot be parsed as cookies
                if (newCookie != null) {
                    newCookies.add(newCookie);
                }
            }
        }
        return newCookies;
    }
}
