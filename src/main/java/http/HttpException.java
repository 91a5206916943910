package http;

import java.io.IOException;

/** An answer with a status outside 2xx; the message is the answer's text. */
public final class HttpException extends IOException {
    public final int code;

    public HttpException(int code, String text) {
        super(text);
        this.code = code;
    }
}
