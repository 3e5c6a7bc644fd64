/*
 * Shows video rows in a RecyclerView, filling each row from a VideoDetails and sending row clicks
 * to a listener chosen by the category string. The two constructors differ only in listener type:
 * each sets one listener field and leaves the other null. Every row has the same view type and
 * layout, so onCreateViewHolder always builds a MediaItemHolder and onBindViewHolder always calls
 * bindMediaItem. bindMediaItem first attaches a click handler picked by category. It then fills
 * the text views and loads the thumbnail through Glide.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import resources.LayoutIds;
import resources.ViewIds;

import common.ActivityListener;
import common.ApiConfig;
import common.VideoClickListener;

import model.VideoDetails;

import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private VideoClickListener searchListener;
    private ActivityListener tabListener;
    private final List<VideoDetails> items;
    private Context context;
    private String category;

    /**
     * Takes a VideoClickListener and leaves tabListener null; only the "search" category's click
     * handler calls searchListener.
     */
    public VideoAdapter(Context context, String category, VideoClickListener searchListener, List<VideoDetails> items) {
        this.context = context;
        this.category = category;
        this.searchListener = searchListener;
        this.items = items;
    }

    /**
     * Takes an ActivityListener and leaves searchListener null; every category except "search"
     * reports clicks through tabListener.
     */
    public VideoAdapter(Context context, String category, ActivityListener tabListener, List<VideoDetails> items) {
        this.context = context;
        this.category = category;
        this.tabListener = tabListener;
        this.items = items;
    }

    // Every item uses the same layout
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItemViewType always returns 0, so the default branch runs for every position.
        switch (getItemViewType(position)) {
            default:
                bindMediaItem((MediaItemHolder) holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            default:
                // viewType is not checked; each row inflates VIDEO_ITEM with attachToRoot false,
                // leaving RecyclerView to attach the view.
                View itemView = LayoutInflater.from(context).inflate(LayoutIds.VIDEO_ITEM, parent, false);
                return new MediaItemHolder(itemView);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindMediaItem(MediaItemHolder holder, int position) {
        VideoDetails video = items.get(position);

        // A Java string switch compares with equals, so a match is exact and case-sensitive, and a
        // null category throws NullPointerException. A category matching none of the seven cases
        // sets no click listener in this call.
        switch (category) {
            // The three tab categories pass a page-type constant from ApiConfig. "history",
            // "favorites" and "playlist" pass their own category name as the second argument.
            case "tab1":
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // video is captured when the row is bound, so the click reports the ID of
                        // the item this row showed at that bind.
                        tabListener.onVideoClick(video.getVideoId(), ApiConfig.PAGE_TYPE_1);
                    }
                });
                break;
            case "tab2":
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tabListener.onVideoClick(video.getVideoId(), ApiConfig.PAGE_TYPE_2);
                    }
                });
                break;
            case "tab3":
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tabListener.onVideoClick(video.getVideoId(), ApiConfig.PAGE_TYPE_3);
                    }
                });
                break;
            case "history":
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tabListener.onVideoClick(video.getVideoId(), "history");
                    }
                });
                break;
            case "favorites":
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tabListener.onVideoClick(video.getVideoId(), "favorites");
                    }
                });
                break;
            case "playlist":
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tabListener.onVideoClick(video.getVideoId(), "playlist");
                    }
                });
                break;
            case "search":
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This is the only case that also passes the whole VideoDetails object, as
                        // a third argument.
                        searchListener.onVideoClick(video.getVideoId(), "search", video);
                    }
                });
                break;
        }
        holder.title.setText(video.getTitle());
        holder.channel.setText(video.getChannel());
        // The thumbnail URL is trimmed before Glide loads it, so getThumbnailUrl must not return
        // null here.
        Glide.with(context).load(video.getThumbnailUrl().trim()).into(holder.thumbnail);
        // %s formats the value with String.valueOf, so a view count of 1234 displays as "1234
        // views".
        holder.viewCount.setText(String.format("%s views", video.getViews()));
        holder.description.setText(video.getDescription());
        holder.date.setText(video.getTimeElapsed());
        holder.duration.setText(video.getDuration());
    }

    /**
     * Because this is a non-static inner class, each holder keeps a reference to the adapter
     * instance that created it.
     */
    public class MediaItemHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        ImageView thumbnail;
        TextView title;
        TextView channel;
        TextView viewCount;
        TextView description;
        TextView date;
        TextView duration;

        public MediaItemHolder(View itemView) {
            super(itemView);
            this.container = itemView.findViewById(ViewIds.container);
            this.thumbnail = itemView.findViewById(ViewIds.thumbnail);
            this.title = itemView.findViewById(ViewIds.title);
            this.channel = itemView.findViewById(ViewIds.channel);
            this.viewCount = itemView.findViewById(ViewIds.viewCount);
            this.description = itemView.findViewById(ViewIds.description);
            this.date = itemView.findViewById(ViewIds.date);
            this.duration = itemView.findViewById(ViewIds.duration);
        }
    }
}
