package h1;

/** Told each emoji found in a text range; getResult gives what was built from them. */
public interface n_2 {
    boolean a(CharSequence text, int start, int end, u_2 metadata);

    Object getResult();
}
