/*
 * Shows a list of search terms in a RecyclerView, where each row displays one term and a click on
 * the row passes that same term string to the listener. onCreateViewHolder inflates each row and
 * wraps it in a TextItemHolder, which looks up the container, label and icon views once.
 * onBindViewHolder casts the holder and hands it to bindItem. The list is kept by reference, so
 * getItemCount reports its current size.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import resources.LayoutIds;
import resources.ViewIds;

import util.FontUtils;
import common.SearchTermClickListener;

import model.SearchTerm;

import java.util.List;

public class SearchTermsAdapter extends RecyclerView.Adapter {
    private Context context;
    private String category;
    private SearchTermClickListener listener;
    private List<SearchTerm> items;

    public SearchTermsAdapter(Context context, String category, SearchTermClickListener listener, List<SearchTerm> items) {
        this.context = context;
        this.category = category;
        this.listener = listener;
        this.items = items;
    }

    @Override
    public TextItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(LayoutIds.SEARCH_TERM_ITEM, parent, false);
        return new TextItemHolder(itemView);
    }

    /**
     * The click handler calls items.get(position) when the click happens, not at bind time, so it
     * reports whatever term sits at that index then. The icon view gets its typeface from
     * FontUtils using the font file path shown.
     */
    public void bindItem(TextItemHolder holder, final int position) {
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSearchTermClick(items.get(position).getSearchTerm());
            }
        });
        holder.label.setText(items.get(position).getSearchTerm());
        holder.icon.setTypeface(FontUtils.getTypeface(context, "fonts/fontawesome-webfont.ttf"));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates TextItemHolder instances.
        bindItem((TextItemHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class TextItemHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView label;
        TextView icon;

        /**
         * Finds the three child views once per inflated row so later binds reuse them without
         * searching again.
         */
        public TextItemHolder(View itemView) {
            super(itemView);
            this.container = itemView.findViewById(ViewIds.container);
            this.icon = itemView.findViewById(ViewIds.icon);
            this.label = itemView.findViewById(ViewIds.label);
        }
    }
}
