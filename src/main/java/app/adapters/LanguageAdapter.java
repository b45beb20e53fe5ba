/*
 * Lists languages as checkboxes whose checked state mirrors each Language's selected flag. A bind
 * copies the flag into the checkbox. The LanguageClickListener created with it copies the checkbox
 * state back into the model, so the list itself holds the user's selection for later readers.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalratec.astrologer.R;

import app.model.Language;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<Language> languages;
    public Context context;

    public LanguageAdapter(Context context, List<Language> languages) {
        this.languages = languages;
        this.context = context;
    }

    @Override
    public int getItemViewType(int i) {

        // Every row is type 0, the only type onCreateViewHolder inflates a layout for.
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View v = null;

        switch (viewType) {
            case 0:

                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.items_choose_language, viewGroup, false);


                break;

        }
        viewHolder = new LanguageHolder(v);


        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        LanguageHolder holder = (LanguageHolder) viewHolder;

        // Binding is skipped for a null list, a position past its end or a null entry.
        if (languages != null && languages.size() > i) {
            Language model = languages.get(i);
            if (model != null) {
                // Concatenating with an empty string turns a null name into the text "null"
                // instead of throwing.
                holder.checkBox.setText("" + model.getLanguageName());
                // Both branches set the state because the holder may be recycled from a row with
                // the opposite choice.
                if(model.isSelected()){
                    holder.checkBox.setChecked(true);
                }else{
                    holder.checkBox.setChecked(false);
                }

                // The listener keeps this position and holder to read the checkbox and update the
                // matching model.
                holder.checkBox.setOnClickListener(new LanguageClickListener(this, i, holder));
            }


        }


    }


    @Override
    public int getItemCount() {
        if (languages == null) {
            return 0;
        } else {
            return languages.size();
        }
    }


    /**
     * Inner so the constructor can load the typeface through the adapter's context. A new Typeface
     * is created from assets for each holder.
     */
    public class LanguageHolder extends RecyclerView.ViewHolder {


        public CheckBox checkBox;

        public LanguageHolder(@NonNull View itemView) {
            super(itemView);

            LinearLayout containerLayout = (LinearLayout) itemView.findViewById(R.id.containerLayout);
            checkBox = (CheckBox) itemView.findViewById(R.id.radioLang);
            checkBox.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf"));


        }
    }


}
