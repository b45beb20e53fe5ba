/*
 * Lists saved shortcuts with their head and content, and opens the edit screen for a shortcut when
 * its row is tapped. A null list shows no rows. A null entry, or an exception while binding,
 * leaves that row showing whatever the recycled holder last held. Each bind attaches a
 * ShortcutEditListener that holds the Shortcut object itself rather than a position. The edit
 * screen therefore gets that item's id, head and content even if positions shift later.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalratec.astrologer.R;

import d.c.a.b.h.f.FontUtils;

import app.model.Shortcut;

import java.util.List;

public class ShortcutAdapter extends RecyclerView.Adapter {

    public Activity activity;
    public List<Shortcut> shortcuts;

    public ShortcutAdapter(Activity activity, List<Shortcut> shortcuts) {
        this.activity = activity;
        this.shortcuts = shortcuts;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.row_item_shortcut_details, parent, false);
        return new ShortcutViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ShortcutViewHolder shortcutViewHolder = (ShortcutViewHolder) holder;

        // Guards against a null list and a position past its end.
        if (shortcuts == null || shortcuts.size() <= position) {
            return;
        }

        Shortcut shortcut = shortcuts.get(position);
        // A null entry skips binding, so neither the texts nor the click listener are replaced.
        if (shortcut != null) {
            try {
                shortcutViewHolder.headText.setText(shortcut.head);
                shortcutViewHolder.contentText.setText(shortcut.content);

                // The listener keeps a reference to this Shortcut, not its index.
                shortcutViewHolder.parentLayout.setOnClickListener(new ShortcutEditListener(ShortcutAdapter.this, shortcut));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        if (null == shortcuts) {
            return 0;
        }
        return shortcuts.size();
    }

    public class ShortcutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView headText;
        public TextView contentText;
        public ImageView dotsImage;
        public LinearLayout parentLayout;

        public ShortcutViewHolder(@NonNull View itemView) {
            super(itemView);

            headText = itemView.findViewById(R.id.sc_head);
            contentText = itemView.findViewById(R.id.sc_content);
            dotsImage = itemView.findViewById(R.id.img_dots);
            parentLayout = itemView.findViewById(R.id.shortcut_parent);
            // Fonts are applied once when the holder is created.
            FontUtils.setTextViewFont(activity, headText, "fonts/OpenSans-SemiBold.ttf");
            FontUtils.setTextViewFont(activity, contentText, "fonts/OpenSans-SemiBold.ttf");
        }

        @Override
        public void onClick(View v) {
            parentLayout.setOnClickListener(this);
        }
    }
}
