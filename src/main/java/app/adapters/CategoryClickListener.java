/*
 * Handles a tap on a category row by writing the chosen name into one of three category fields on
 * CategoriesActivity, keeping the three fields distinct. The adapter's categoryGroup picks the
 * field. Before writing, the name is compared with the other two fields' text. On a match, a
 * snackbar reports that the categories cannot be the same and nothing else changes.
 */
package app.adapters;

import android.view.View;

import com.zalratec.astrologer.R;
import com.zalratec.astrologer.activity.CategoriesActivity;

import app.textutil.StringHelper;

public class CategoryClickListener implements View.OnClickListener {
    public final CategoryAdapter adapter;
    public final int position;

    public CategoryClickListener(CategoryAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        String category = adapter.categories.get(position).getDate();
        // The clicked view's context must be CategoriesActivity; any other host makes this cast
        // throw.
        CategoriesActivity hostActivity = (CategoriesActivity) v.getContext();
        // Each branch first calls toggleCategoryList on its own field and list, then sets the
        // text. For example, if field 2 shows "Vedic" and "Vedic" is picked from list 1, the check
        // fails and only the snackbar appears. Group values other than "1", "2" or "3" leave the
        // tap with no effect.
        if(adapter.categoryGroup.equalsIgnoreCase("1")) {
            if(!StringHelper.textEqualsIgnoreCase(hostActivity.category2View, category) && !StringHelper.textEqualsIgnoreCase(hostActivity.category3View, category)) {
                hostActivity.toggleCategoryList(hostActivity.category1View, hostActivity.categoryList1);
                hostActivity.category1View.setText(category);
            } else {
                hostActivity.showSnackbar(hostActivity.updateButton, hostActivity.getResources().getString(R.string.categories_not_same));
            }
        } else if(adapter.categoryGroup.equalsIgnoreCase("2")) {
            if(!StringHelper.textEqualsIgnoreCase(hostActivity.category1View, category) && !StringHelper.textEqualsIgnoreCase(hostActivity.category3View, category)) {
                hostActivity.toggleCategoryList(hostActivity.category2View, hostActivity.categoryList2);
                hostActivity.category2View.setText(category);
            } else {
                hostActivity.showSnackbar(hostActivity.updateButton, hostActivity.getResources().getString(R.string.categories_not_same));
            }
        } else if(adapter.categoryGroup.equalsIgnoreCase("3")) {
            // Group 3 checks field 2 before field 1, the reverse of the other branches; the
            // outcome is the same.
            if(!StringHelper.textEqualsIgnoreCase(hostActivity.category2View, category) && !StringHelper.textEqualsIgnoreCase(hostActivity.category1View, category)) {
                hostActivity.toggleCategoryList(hostActivity.category3View, hostActivity.categoryList3);
                hostActivity.category3View.setText(category);
            } else {
                hostActivity.showSnackbar(hostActivity.updateButton, hostActivity.getResources().getString(R.string.categories_not_same));
            }
        }
    }
}
