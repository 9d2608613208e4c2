package com.galriro.maitexi.util;

/**
 * The two server base addresses the requests are built on: the legacy .asp API (ends with "/")
 * and the ASP.NET API (no trailing "/"). BaseApplication and ConfigActivity set them.
 */
public class Url {

    private static Url url;

    private String mBaseUrl;
    private String mBaseASPNETUrl;

    private Url() {
    }

    public static synchronized Url getInstance() {
        if (url == null) {
            url = new Url();
        }
        return url;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public String getBaseASPNETUrl() {
        return mBaseASPNETUrl;
    }

    public void setBaseASPNETUrl(String baseASPNETUrl) {
        mBaseASPNETUrl = baseASPNETUrl;
    }

    /**
     * A fixed address of the code, with its scheme, host and port replaced by the JVM property
     * maitexi.server (e.g. http://127.0.0.1:8080) when it is set; unchanged otherwise.
     */
    public static String server(String url) {
        return url.replaceFirst("^\\w+://[^/]+", System.getProperty("maitexi.server", "$0"));
    }
}
