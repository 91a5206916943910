package h1;

/** Stands in for emoji2's EmojiProcessCallback (emoji2 is not on the build): told each emoji found; getResult gives the outcome. */
public interface n_2 {
    boolean a(CharSequence text, int start, int end, u_2 metadata);

    Object getResult();
}
