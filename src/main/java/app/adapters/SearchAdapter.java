/*
 * Lists search results by name and returns a tapped result to the hosting activity. The
 * constructor casts the activity to SearchResultListener, so the host must implement that
 * interface or construction throws ClassCastException. Taps go to SearchClickListener, which calls
 * the listener and then finishes the activity.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalratec.astrologer.R;
import com.zalratec.astrologer.model.SearchResultBean;

import d.c.a.b.h.f.FontUtils;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter {

    public Activity activity;
    public SearchResultListener listener;
    public List<SearchResultBean> items;

    public SearchAdapter(Activity activity, List<SearchResultBean> items) {
        this.activity = activity;
        this.listener = (SearchResultListener) activity;
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_row_layout, parent, false);
        return new SearchViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        SearchViewHolder holder = (SearchViewHolder) viewHolder;
        // Rows are bound only when items is non-null.
        if (items != null) {
            holder.nameText.setText(items.get(position).getName());
            // The font is set on every bind.
            FontUtils.setTextViewFont(activity, holder.nameText, "fonts/OpenSans-SemiBold.ttf");

            // The click listener captures the position at bind time.
            holder.nameText.setOnClickListener(new SearchClickListener(SearchAdapter.this, position));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Implemented by the host activity to receive the chosen result.
     */
    public interface SearchResultListener {
        void onResultSelected(SearchResultBean searchResultBean);
    }

    public class SearchViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;

        public SearchViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.astrologer_name_txt);

        }
    }
}
