/*
 * Immutable record of one video's fields, all kept as strings. Being Serializable, it can be put
 * into an Intent or Bundle as an extra. The short constructor serves rows that lack the long
 * description and tags, and the long one takes every field.
 */
package model;

import java.io.Serializable;

public class VideoDetails implements Serializable {
    private final String videoId;
    private final String timeElapsed;
    private final String title;
    private final String description;
    private final String thumbnailUrl;
    private final String channel;
    private final String duration;
    private final String views;
    private final String longDescription;
    private final String tags;

    /**
     * Leaves the long description and tags as empty strings rather than null, so their getters
     * return text even for rows built this way.
     */
    public VideoDetails(String videoId, String timeElapsed, String title, String description,
                        String thumbnailUrl, String channel, String duration, String views) {
        this(videoId, timeElapsed, title, description, thumbnailUrl, channel, duration, views, "", "");
    }

    /**
     * Stores each value as given, null included. Nothing is trimmed, parsed or checked, so views
     * and duration stay in the server's text form, for example "1200" and "3:00".
     */
    public VideoDetails(String videoId, String timeElapsed, String title, String description,
                        String thumbnailUrl, String channel, String duration, String views,
                        String longDescription, String tags) {
        this.videoId = videoId;
        this.timeElapsed = timeElapsed;
        this.title = title;
        this.description = description;
        this.thumbnailUrl = thumbnailUrl;
        this.channel = channel;
        this.duration = duration;
        this.views = views;
        this.longDescription = longDescription;
        this.tags = tags;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTimeElapsed() {
        return timeElapsed;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getChannel() {
        return channel;
    }

    public String getDuration() {
        return duration;
    }

    public String getViews() {
        return views;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public String getTags() {
        return tags;
    }
}
