package app.fenrero;

/** The host of AssocRequestFragment (MainActivity); the fragment casts its context to it. */
public interface AssocFragmentListener {
}
