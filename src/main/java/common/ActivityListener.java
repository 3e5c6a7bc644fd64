/*
 * Callback for a tapped video, given its id and page type.
 */
package common;

public interface ActivityListener {
    void onVideoClick(String videoId, String pageType);
}
