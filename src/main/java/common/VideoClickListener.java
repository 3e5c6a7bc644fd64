/*
 * Callback for a tapped video with its id, page type and details.
 */
package common;

import model.VideoDetails;

public interface VideoClickListener {
    void onVideoClick(String videoId, String pageType, VideoDetails videoDetails);
}
