package h1;

/** An emoji's metadata as the processor reports it; c holds its flags (4: has no glyph). */
public final class u_2 {
    public final int c;

    public u_2(int flags) {
        this.c = flags;
    }
}
