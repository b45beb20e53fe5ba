/*
 * Shows chat shortcuts as tappable cards in a RecyclerView and lets the list be narrowed by text.
 * The adapter keeps two lists: all is the source that ChatKeyFilter searches, and filtered drives
 * the item count and binding. ChatKeyFilter builds a new list by a case-insensitive substring
 * match on each shortcut's head. Publishing that result swaps filtered and redraws every row.
 * Tapping a card passes its bound position to ChatKeyClickListener, which looks the shortcut up in
 * filtered.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalratec.astrologer.R;

import app.chat.ChatListener;

import app.model.Shortcut;

import java.util.ArrayList;

public class ChatKeyAdapter extends RecyclerView.Adapter {
    /**
     * The list actually displayed. It starts as the very same list object as all, and the filter's
     * result replaces it.
     */
    public ArrayList<Shortcut> filtered;
    /**
     * Unfiltered source for the filter. The constructor assigns the caller's list here by
     * reference.
     */
    public ArrayList<Shortcut> all;
    /**
     * Handed to each click listener, which casts it to the chat activity.
     */
    public ChatListener chatWindow;

    public ChatKeyAdapter(ArrayList<Shortcut> keys, ChatListener callback) {
        filtered = keys;
        all = keys;
        chatWindow = callback;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        return new ChatKeyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        ChatKeyViewHolder holder = (ChatKeyViewHolder) viewHolder;

        // Both texts come from filtered, so position counts within the list shown, not within all.
        holder.keyText.setText(filtered.get(position).head);
        holder.msgText.setText(filtered.get(position).content);

        // Each bind attaches a new listener that captures this position, replacing the listener
        // from the holder's previous row.
        holder.keyCard.setOnClickListener(new ChatKeyClickListener(ChatKeyAdapter.this, position));
    }

    @Override
    public int getItemCount() {
        return filtered.size();
    }

    public static class ChatKeyViewHolder extends RecyclerView.ViewHolder {
        public TextView keyText;
        public TextView msgText;
        public CardView keyCard;

        public ChatKeyViewHolder(@NonNull View itemView) {
            super(itemView);

            keyText = itemView.findViewById(R.id.astrologer_key);
            msgText = itemView.findViewById(R.id.astrologer_msg);
            keyCard = itemView.findViewById(R.id.astrologer_key_msg);
        }

    }

    public class ChatKeyFilter extends Filter {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            ArrayList<Shortcut> temp;
            // A null or empty constraint restores the full list by returning all itself. A
            // constraint such as "lo" keeps any head that contains "LO" once uppercased, such as
            // "Hello".
            if (constraint != null && constraint.length() > 0) {
                temp = new ArrayList<>();
                for (int i = 0; i < all.size(); i++) {
                    if (all.get(i).head.toUpperCase().contains(constraint.toString().toUpperCase())) {
                        temp.add(new Shortcut(all.get(i).head, all.get(i).content));
                    }
                }

                filterResults.count = temp.size();
                filterResults.values = temp;
            } else {
                filterResults.count = all.size();
                filterResults.values = all;
            }
            return filterResults;
        }

        @Override
        public void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Replaces the displayed list wholesale, and notifyDataSetChanged rebinds every row
            // because no per-item changes are computed.
            filtered = (ArrayList<Shortcut>) filterResults.values;
            notifyDataSetChanged();
        }
    }

    public ChatKeyFilter filter;
}
