/*
 * Holds one outgoing request: its url and id, a reply message, retry and error counters, and the
 * HTTP session that ReadResponseTask executes.
 */
package app.background;

import http.HttpResponse;

public final class PendingRequest {
    public final int id;
    public final String url;
    public String message;
    public int errorCode = -1;
    public int maxRetries = 5;
    /**
     * Stays null until setSession is called; a task run without a session yields a null result.
     */
    public HttpResponse session;

    public PendingRequest(String url, int id) {
        this.url = url;
        this.id = id;
    }

    public final String getMessage() {
        return this.message;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setSession(HttpResponse httpResponse) {
        this.session = httpResponse;
    }
}
