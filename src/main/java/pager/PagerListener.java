package pager;

/** The host of AdvancedViewFragment (MainActivity); the fragment casts its context to it. */
public interface PagerListener {
}
