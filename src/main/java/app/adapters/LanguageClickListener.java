/*
 * When a row's checkbox is clicked, writes its checked state back into the Language at the bound
 * position.
 */
package app.adapters;

import android.view.View;

import app.model.Language;

public class LanguageClickListener implements View.OnClickListener {
    public final LanguageAdapter adapter;
    public final int position;
    public final LanguageAdapter.LanguageHolder holder;

    public LanguageClickListener(LanguageAdapter adapter, int position, LanguageAdapter.LanguageHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        Language language = adapter.languages.get(position);
        // A CheckBox toggles itself before its click listeners run, so isChecked already returns
        // the new state.
        language.setSelected(holder.checkBox.isChecked());
    }
}
