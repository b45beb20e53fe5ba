/*
 * Lets the astrologer view and change up to three categories. The server's response to request 1
 * fills the shared list of choices, and the astrologer's saved categories fill the three slot
 * views. Tapping a slot records its number in selectedCategory and toggles a RecyclerView backed
 * by that shared list. The update button joins every slot that no longer shows the placeholder
 * text into a comma-separated string and posts it as request 2. setupData uses hostActivity, so
 * setupViews must run before it.
 */
package com.zalratec.astrologer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.zalratec.astrologer.R;

import d.c.a.b.h.f.FontUtils;
import app.network.ImageLoaderManager;
import app.network.RequestCallback;
import app.network.ResponseListener;
import app.listeners.BaseActivity;
import app.astro.main.models.AstroHours;
import app.util.AstroUtils;
import app.constants.AppConstants;
import app.adapters.CategoryAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description - This Activity is used to update the astrologer's categories
 */
public class CategoriesActivity extends BaseActivity implements ResponseListener {

  public Toolbar toolbar;
  public ImageView backButton;
  public TextView toolbarTitle;
  public TextView categoriesLabel1, category1View;
  public RecyclerView categoryList1;
  public RecyclerView categoryList2;
  public TextView categoriesLabel2, category2View;
  public TextView categoriesLabel3, category3View;
  public RecyclerView categoryList3;
  /**
   * Category choices parsed from astrocategories; each AstroHours carries one category name in its
   * date field. All three slot lists share this list.
   */
  public ArrayList<AstroHours> categoryItems = new ArrayList<>();
  /**
   * Number of the slot tapped last ("1", "2" or "3"), passed to each new CategoryAdapter.
   */
  public String selectedCategory = null;
  public Button updateButton;
  public RequestQueue requestQueue;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_categories);
  }

  @Override
  public void setupViews() {
    hostActivity = this;
  }

  @Override
  public void setupData() {
    ImageLoaderManager imageLoaderManager = ImageLoaderManager.getInstance(this);
    requestQueue = imageLoaderManager.requestQueue;
    toolbar = findViewById(R.id.tool_barAppModule);
    toolbarTitle = toolbar.findViewById(R.id.tv_toolbar_title);
    backButton = toolbar.findViewById(R.id.ivBack);
    categoriesLabel1 = findViewById(R.id.tv_categories);
    category1View = findViewById(R.id.tv_category);
    categoryList1 = findViewById(R.id.rv_category);
    categoriesLabel2 = findViewById(R.id.tv_categories2);
    category2View = findViewById(R.id.tv_category2);
    categoryList2 = findViewById(R.id.rv_category2);
    categoriesLabel3 = findViewById(R.id.tv_categories3);
    category3View = findViewById(R.id.tv_category3);
    categoryList3 = findViewById(R.id.rv_category3);
    updateButton = findViewById(R.id.btn_update);

    String fontPathRegular = "fonts/OpenSans-Regular.ttf";
    String fontPathSemibold = "fonts/OpenSans-SemiBold.ttf";

    FontUtils.setTextViewFont(hostActivity, toolbarTitle, fontPathSemibold);
    FontUtils.setTextViewFont(hostActivity, category1View, fontPathSemibold);
    FontUtils.setTextViewFont(hostActivity, categoriesLabel1, fontPathRegular);
    FontUtils.setTextViewFont(hostActivity, category2View, fontPathSemibold);
    FontUtils.setTextViewFont(hostActivity, categoriesLabel2, fontPathRegular);
    FontUtils.setTextViewFont(hostActivity, category3View, fontPathSemibold);
    FontUtils.setTextViewFont(hostActivity, categoriesLabel3, fontPathRegular);

    toolbarTitle.setText(R.string.update_categories);

    showProgress();

    if (AstroUtils.isNetworkAvailable(hostActivity)) {
      String url = AppConstants.baseUrl;
      HashMap<String, String> postParams = new HashMap<String, String>();
      int appVersion = AstroUtils.getVersionCode(getApplicationContext());
      String androidId = AstroUtils.getAndroidId(getApplicationContext());
      String appSignature = AstroUtils.getAppSignature(this);

      postParams.put("appversion", String.valueOf(appVersion));
      postParams.put("deviceid", androidId);
      postParams.put("pkgname", AstroUtils.getAppPackage(this));
      postParams.put("astrologerid", AstroUtils.getProfileId(getApplicationContext()));
      postParams.put("key", appSignature);
      postParams.put(
          "lang",
          AstroUtils.getLanguageCode(AppConstants.defaultIndex));
      // Request id 1 routes the response to the method == 1 branch of onResult, which fills the
      // choices and the current slots.
      RequestCallback jsonRequest =
          new RequestCallback(
              Request.Method.POST, "https://api.example/sdk/astrologer-edit-info", this,
              false,
              postParams, 1);
      Request request = jsonRequest.request;
      // Caching is off, so each opening of the screen fetches the current categories from the
      // server.
      request.setShouldCache(false);
      requestQueue.add(request);
    } else {
      showSnackbar(toolbar, getResources().getString(R.string.no_internet));
    }
  }

  @Override
  public void setupListeners() {
    backButton.setOnClickListener(this);
    category1View.setOnClickListener(this);
    category2View.setOnClickListener(this);
    category3View.setOnClickListener(this);
    updateButton.setOnClickListener(this);
  }

  /**
   * Toggles one slot's list. Hiding sets a down arrow. Showing builds a new adapter over the
   * current categoryItems and selectedCategory, so entries loaded since the last opening appear,
   * then sets an up arrow.
   */
  public final void toggleCategoryList(TextView catView, RecyclerView catList) {
    if (catList.getVisibility() == View.VISIBLE) {
      //hide categories
      catView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
          R.drawable.ic_arrow_down, 0);
      catList.setVisibility(View.GONE);
    } else {
      //show categories
      CategoryAdapter adapter =
          new CategoryAdapter(this, categoryItems, selectedCategory);
      catList.setAdapter(adapter);
      LinearLayoutManager layoutManager = new LinearLayoutManager(this,
          LinearLayoutManager.VERTICAL, false);
      catList.setLayoutManager(layoutManager);

      catView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
          R.drawable.ic_arrow_up, 0);

      catList.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {

      case R.id.ll_categories:
        Intent leaveIntent = new Intent(CategoriesActivity.this, ApplyLeaveActivity.class);
        startActivity(leaveIntent);
        break;

      case R.id.ivBack:
        finish();
        break;
      case R.id.btn_update:
        showProgress();
        if (AstroUtils.isNetworkAvailable(hostActivity)) {
          String url = AppConstants.baseUrl;
          HashMap<String, String> postParams = new HashMap<String, String>();

          int appVersion = AstroUtils.getVersionCode(getApplicationContext());
          String androidId = AstroUtils.getAndroidId(getApplicationContext());
          String appSignature = AstroUtils.getAppSignature(this);
          // A slot counts as chosen unless its text matches select_category, ignoring case. For
          // example, slot 1 "A", slot 2 still the placeholder and slot 3 "C" give "A,C"; with no
          // slot chosen, an empty string is sent.
          String catSelected = "";
          if (!category1View.getText().toString().equalsIgnoreCase(getResources().
              getString(R.string.select_category))) {
            catSelected = category1View.getText().toString();
          }

          if (!category2View.getText().toString().equalsIgnoreCase(getResources().
              getString(R.string.select_category))) {
            catSelected = catSelected.isEmpty() ? category2View.getText().toString()
                : catSelected + "," + category2View.getText().toString();
          }

          if (!category3View.getText().toString().equalsIgnoreCase(getResources().
              getString(R.string.select_category))) {
            catSelected = catSelected.isEmpty() ? category3View.getText().toString()
                : catSelected + "," + category3View.getText().toString();
          }

          postParams.put("appversion", String.valueOf(appVersion));
          postParams.put("deviceid", androidId);
          postParams.put("pkgname", AstroUtils.getAppPackage(this));
          postParams.put("astrologerid", AstroUtils.getProfileId(getApplicationContext()));
          postParams.put("key", appSignature);
          postParams.put("categories", catSelected);
          postParams.put(
              "lang",
              AstroUtils.getLanguageCode(AppConstants.defaultIndex));
          // Request id 2 routes the response to the method == 2 branch of onResult.
          RequestCallback jsonRequest =
              new RequestCallback(
                  Request.Method.POST, "https://api.example/sdk/update-astro-profile",
                  this,
                  false,
                  postParams, 2);
          Request request = jsonRequest.request;
          request.setShouldCache(false);
          requestQueue.add(request);
        } else {
          showSnackbar(toolbar, getResources().getString(R.string.no_internet));
        }
        break;
      case R.id.tv_category:
        selectedCategory = "1";
        toggleCategoryList(category1View, categoryList1);
        break;

      case R.id.tv_category2:
        selectedCategory = "2";
        toggleCategoryList(category2View, categoryList2);
        break;

      case R.id.tv_category3:
        selectedCategory = "3";
        toggleCategoryList(category3View, categoryList3);
        break;
    }
  }

  @Override
  public void onResult(String result, int method) {
    dismissProgress();

    if (method == 1) {
      Log.d("java.category", "response " + result);
      try {
        JSONObject jsonObject = new JSONObject(result);
        // Both arrays are required; if either is missing, JSONException is caught and the slots
        // keep their current text.
        JSONArray astroCategory = jsonObject.getJSONArray("astrocategories");
        JSONArray astroDt = jsonObject.getJSONArray("astrodt");

        for (int i = 0; i < astroCategory.length(); i++) {

          String categoryName = astroCategory.getString(i);
          AstroHours astroHours = new AstroHours();
          astroHours.setDate(categoryName);
          categoryItems.add(astroHours);

        }

        // Looks for the entry whose id matches this astrologer's profile id, ignoring case, and
        // splits its categories on commas. One to three parts fill the slots in order; any other
        // count leaves all three unchanged.
        for (int i = 0; i < astroDt.length(); i++) {
          JSONObject jsonObject1 = astroDt.getJSONObject(i);
          String tempId = jsonObject1.getString("id");
          if (tempId.equalsIgnoreCase(AstroUtils.getProfileId(getApplicationContext()))) {
            String[] categories = jsonObject1.getString("categories").split(",");
            if (categories.length == 1) {
              category1View.setText(categories[0]);
            } else if (categories.length == 2) {
              category1View.setText(categories[0]);
              category2View.setText(categories[1]);
            } else if (categories.length == 3) {
              category1View.setText(categories[0]);
              category2View.setText(categories[1]);
              category3View.setText(categories[2]);
            }
            // Stops at the first matching entry.
            break;
          }
        }

      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else if (method == 2) {
      Log.d("java.category", "response2 " + result);

      try {
        JSONObject jsnObj = new JSONObject(result);
        // Status "1" shows msg alone; any other status shows msg followed by the status, for
        // example "msg (0)". A missing status or msg is caught and shows nothing.
        String status = jsnObj.getString("status");
        String msg = jsnObj.getString("msg");
        if (status.equalsIgnoreCase("1")) {
          showSnackbar(updateButton, msg);
        } else {
          showSnackbar(updateButton, msg + " (" + status + ")");
        }

      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onError(VolleyError error) {
    // On a network error the progress indicator is cleared and no message is shown.
    dismissProgress();
  }


}
