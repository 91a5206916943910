package app.fenrero;

/** The host of WelcomeFragment (MainActivity); the fragment casts its context to it. */
public interface WelcomeFragmentListener {
}
