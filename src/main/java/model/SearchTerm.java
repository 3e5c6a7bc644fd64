/*
 * Holds one search term row; the id can be set but has no getter, so only the text is read back.
 */
package model;

public class SearchTerm {
    private String searchId;
    private String searchTerm;

    public void setSearchId(String searchId) {
        this.searchId = searchId;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }
}
