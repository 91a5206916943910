package http;

import java.io.InputStream;

/** A successful answer: its status and its body. */
public final class HttpBody {
    public final int statusCode;
    private final InputStream content;

    public HttpBody(int statusCode, InputStream content) {
        this.statusCode = statusCode;
        this.content = content;
    }

    public InputStream openStream() {
        return content;
    }
}
