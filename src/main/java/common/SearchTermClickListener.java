/*
 * Callback for a tapped search term, given the term's text.
 */
package common;

public interface SearchTermClickListener {
    void onSearchTermClick(String searchTerm);
}
