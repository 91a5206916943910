package json;

import java.io.IOException;

/** The body of a cloud request: the caller's text as it is, sent as JSON or as plain text. */
public final class JsonBodyBuilder {
    public final String type;
    public final byte[] content;

    private JsonBodyBuilder(String type, byte[] content) {
        this.type = type;
        this.content = content;
    }

    public static JsonBodyBuilder build(String text) throws IOException {
        String type = text.startsWith("{") || text.startsWith("[") ? "application/json" : "text/plain";
        return new JsonBodyBuilder(type + "; charset=UTF-8", text.getBytes("UTF-8"));
    }
}
