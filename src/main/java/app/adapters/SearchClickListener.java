/*
 * Handles a tap on a search result. It calls AstroUtils.logFirebaseEvent with an item-click event
 * name, hands the item at its position to the adapter's listener, and then finishes the activity.
 */
package app.adapters;

import android.os.Bundle;
import android.view.View;

import app.constants.AppConstants;
import app.util.AstroUtils;

public class SearchClickListener implements View.OnClickListener {
    public final SearchAdapter adapter;
    public final int position;

    public SearchClickListener(SearchAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {

        Bundle param = new Bundle();
        param.putString("urlText", adapter.items.get(position).getUrl());
        AstroUtils.logFirebaseEvent("product_service_search_item_click", AppConstants.itemClickEvent);

        // The listener runs before finish, so the activity handles the selection while it is still
        // active.
        adapter.listener.onResultSelected(adapter.items.get(position));
        adapter.activity.finish();
    }
}
