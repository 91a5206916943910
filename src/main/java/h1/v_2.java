package h1;

/** The span that marks one emoji in a text, with the emoji's metadata. */
public final class v_2 {
    public final u_2 metadata;

    public v_2(u_2 metadata) {
        this.metadata = metadata;
    }
}
