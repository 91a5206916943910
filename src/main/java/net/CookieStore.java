package net;

import java.net.CookieHandler;
import java.net.CookieManager;

/** The transport of the cloud requests: keeps the server's cookies from one request to the next. */
public final class CookieStore {
    public final CookieManager cookies = new CookieManager();

    /** Called before each request, so that HttpURLConnection sends and stores cookies here. */
    public void prepare() {
        CookieHandler.setDefault(cookies);
    }
}
