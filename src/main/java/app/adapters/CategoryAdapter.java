/*
 * Lists category names as tappable text rows, taking each name from an AstroHours entry's getDate
 * value. categoryGroup tells the tap handler which of three category slots on the host screen a
 * choice fills. Each bind attaches a CategoryClickListener that holds this adapter and the bound
 * position.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalratec.astrologer.R;

import d.c.a.b.h.f.FontUtils;
import app.astro.main.models.AstroHours;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public ArrayList<AstroHours> categories;
    /**
     * CategoryClickListener compares this with "1", "2" or "3" to choose the target slot.
     */
    public String categoryGroup;
    public CategoryAdapter(Context context, ArrayList<AstroHours> categories, String categoryGroup) {
        this.context = context;
        this.categories = categories;
        this.categoryGroup = categoryGroup;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_categories_list, parent, false);
        RecyclerView.ViewHolder viewHolder = new CategoryHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        CategoryHolder itemHolder = (CategoryHolder) holder;
        // The font is applied on every bind rather than once per holder.
        FontUtils.setTextViewFont(context, itemHolder.categoryView, "fonts/OpenSans-Regular.ttf");
        AstroHours astroHours = categories.get(position);
        itemHolder.categoryView.setText(astroHours.getDate());
        // The position is captured at bind time, and the click reads the list entry at that index.
        itemHolder.categoryView.setOnClickListener(new CategoryClickListener(this, position));
    }

    @Override
    public int getItemCount() {
        // There is no null check here, so the list passed to the constructor must not be null.
        return categories.size();
    }

    public static class CategoryHolder extends RecyclerView.ViewHolder {

        public TextView categoryView;

        public CategoryHolder(@NonNull View itemView) {
            super(itemView);
            categoryView = itemView.findViewById(R.id.tv_category);
        }
    }
}
