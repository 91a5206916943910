package http;

/**
 * The headers of a cloud request. The client secret is sent in Authorization as it is, without a
 * scheme.
 */
public final class RequestBody {
    public String authorization;

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }
}
