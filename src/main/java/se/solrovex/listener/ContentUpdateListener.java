package se.solrovex.listener;

/**
 * Told when the content manager has stored a new set of search content, or when an update failed.
 */
public interface ContentUpdateListener {

    public void onSearchCategoriesUpdated();

    public void onQuickLinksUpdated();

    public void onSearchFiltersUpdated();

    public void onTypeFiltersUpdated();

    /**
     * One call for a failure of any of the four updates, without the error.
     */
    public void onFailedUpdate();
}
