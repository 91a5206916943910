package app.background;

/** Redraws the device page that the pager shows. */
public interface PageRefreshListener {
    void refreshCurrentPage();

    void refreshCurrentPageOnResume();
}
