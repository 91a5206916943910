package http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import json.JsonBodyBuilder;
import net.CookieStore;

/**
 * One exchange with the cloud server: TaggedWrapper.request builds it (method, url, body,
 * timeouts), RemoteClient adds the headers through getBody/setBody, and ReadResponseTask runs it
 * with execute() over java.net.HttpURLConnection.
 */
public final class HttpResponse {
    public final CookieStore transport;
    public int connectTimeout;
    public int readTimeout;
    public RequestUrl url;
    public JsonBodyBuilder body;
    private String method = "GET";
    private RequestBody headers = new RequestBody();

    public HttpResponse(CookieStore transport) {
        this.transport = transport;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public RequestBody getBody() {
        return headers;
    }

    public void setBody(RequestBody headers) {
        this.headers = headers;
    }

    /**
     * Sends the request. A 2xx answer gives its status and body stream; any other status throws
     * an HttpException whose message is the answer's text.
     */
    public HttpBody execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url.url).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setRequestMethod(method);
        if (headers.authorization != null) {
            connection.setRequestProperty("Authorization", headers.authorization);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", body.type);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.content);
            }
        }
        int status = connection.getResponseCode();
        if (status / 100 != 2) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            InputStream error = connection.getErrorStream();
            if (error != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = error.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
                error.close();
            }
            throw new HttpException(status, text.toString("UTF-8"));
        }
        return new HttpBody(status, connection.getInputStream());
    }
}
