/*
 * Lets the user search product and service suggestions and return the chosen one to the calling
 * screen. onCreate builds the list and shows any cached reply from the last search through
 * handleResponse. It also adds a text watcher that calls performSearch on each edit once the text
 * is longer than two characters. Replies arrive in onResult or onError, and handleResponse parses
 * them into the shared results list that the adapter displays, showing noRecordText when nothing
 * loads. Tapping a row makes onResultSelected pack its fields and the CDI extra into the result
 * intent and finish.
 */
package com.zalratec.astrologer.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.application.VartaAstrologerApplication;
import com.zalratec.astrologer.model.SearchResultBean;

import com.google.gson.Gson;
import d.c.a.b.h.f.FontUtils;
import app.network.ImageLoaderManager;
import app.listeners.BaseActivity;
import app.adapters.SearchAdapter;
import app.constants.AppConstants;
import app.util.AstroUtils;
import app.network.RequestCallback;
import app.network.ResponseListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductAndServicesActivity extends BaseActivity implements View.OnClickListener, ResponseListener, SearchAdapter.SearchResultListener {
    public RequestQueue requestQueue;
    public AutoCompleteTextView searchInput;
    public ImageView searchIcon;
    public Toolbar toolbar;
    public TextView titleText;
    public ImageView backButton;

    public RecyclerView.LayoutManager layoutManager;
    /**
     * Shared with the adapter built in onCreate; handleResponse and clearResults change this list
     * in place and then call notifyDataSetChanged, so the adapter and these methods must keep
     * working on the same list object.
     */
    public List<SearchResultBean> results;
    public SearchAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Starts empty and is replaced by the "CDI" extra when extras exist; Bundle.getString gives
     * null if that key is absent, and the value is passed back unchanged as "calldetailId".
     */
    public String callDetailId = "";
    public String searchKeyword;
    public ProgressDialog progressDialog2;
    public TextView noRecordText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The assignment inside the argument also stores the application's language index in the
        // static AppConstants.defaultIndex, which RaiseTicketActivity later reads for its
        // languagecode parameter.
        AstroUtils.applyFontAndLocale(this, AppConstants.defaultIndex = ((VartaAstrologerApplication) getApplication()).languageIndex, "Regular");
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.product_services);
        //get the instance of the request queue
        requestQueue = ImageLoaderManager.getInstance(this).requestQueue;

        searchIcon = findViewById(R.id.iv_search_image);
        searchInput = findViewById(R.id.editTextSearchKundli);
        toolbar = findViewById(R.id.toolbar);
        titleText = toolbar.findViewById(R.id.tv_toolbar_title);
        backButton = toolbar.findViewById(R.id.ivBack);

        // Set the focus on the search input field
        searchInput.requestFocus();

        recyclerView = findViewById(R.id.recycler_view);
        noRecordText = findViewById(R.id.no_record_txt);

        // Each call also overwrites the static FontUtils.typeface, so after these two lines it
        // holds the SemiBold face.
        noRecordText.setTypeface(FontUtils.typeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Bold.ttf"));
        titleText.setTypeface(FontUtils.typeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-SemiBold.ttf"));
        titleText.setText(getResources().getString(R.string.product_recommend));

        results = new ArrayList();
        adapter = new SearchAdapter(this, results);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Show the cached response of the last search, if any
        String url="https://vartaapi.astrosage.com/sdk/suggestproductandservicesv2";
        // Volley keys a POST answer as "1-" + the URL performSearch posts to; changing only one of
        // them stops the last result from showing at start-up. The cached bytes are decoded as UTF-8
        // and go through the same handleResponse as live replies.
        Cache.Entry entry = ImageLoaderManager.getInstance(this).
                requestQueue.getCache().get("1-" + url);
        // A null entry means nothing has been cached yet, so the list stays empty and noRecordText
        // keeps its layout state.
        if(entry!=null) {
            String responseString = new String(entry.data, StandardCharsets.UTF_8);
            try {
                handleResponse(responseString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //Opens keyboard by default
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until onPause hides it explicitly.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);

        backButton.setOnClickListener(this);
        searchIcon.setOnClickListener(this);

        searchInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                if (AstroUtils.isNetworkAvailable(ProductAndServicesActivity.this)) {

                    // The icon shows a close sign while there is text; tapping it clears the field
                    // through onClick. Offline, the icon is not updated at all.
                    if (s.toString().isEmpty()) {
                        searchIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_search));
                    } else {
                        searchIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_navigation_close));

                    }
                    searchKeyword = s.toString();
                    // Searches start at the third character, e.g. "abc" sends a request and "ab"
                    // does not. Every further keystroke sends another request, and performSearch
                    // cancels the earlier ones.
                    if (searchKeyword.length() > 2) {
                        performSearch(searchKeyword);
                    }

                } else {
                    // Offline, every keystroke shows this toast and no search is sent.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            callDetailId = extras.getString("CDI");
        }

    }

    /**
     * Used on every failure path so stale rows never stay next to the no-record text; any
     * exception from the list or adapter is ignored.
     */
    public final void clearResults() {
        try {
            if (results != null && !results.isEmpty()) {
                results.clear();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens the blocking progress dialog before the request so the user cannot interact until
     * onResult or onError dismisses it.
     */
    private void performSearch(String keyword) {
        showProgress();
        HashMap<String, String> parmsMap = new HashMap<String, String>();
        parmsMap.put("key", AstroUtils.getAppSignature(this));
        parmsMap.put("ma", AstroUtils.shiftChars(AstroUtils.getEmail(this)));
        parmsMap.put("keyword", keyword);

        Request stringRequest = new RequestCallback(Request.Method.POST, "https://vartaapi.astrosage.com/sdk/suggestproductandservicesv2", this, false, parmsMap, 1).request;

        stringRequest.setShouldCache(true);
        // Cancelling by this activity's tag before tagging the new request drops any search still
        // in flight, so only the newest keyword's reply is delivered; e.g. typing "abcd" quickly
        // cancels the "abc" request.
        requestQueue.cancelAll(this);
        stringRequest.setTag(this);
        requestQueue.add(stringRequest);

    }

    @Override
    public void onPause() {
        super.onPause();
        // If no view has focus, a fresh View is used only so getWindowToken can be called without
        // a null check.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v == null)
            v = new View(this);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void dismissProgress() {
        try {
            if (progressDialog2 != null && progressDialog2.isShowing()) {
                progressDialog2.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setupViews() {

    }

    @Override
    public void setupListeners() {

    }

    @Override
    public void setupData() {

    }

    @Override
    public void showProgress() {
        try {
            if (progressDialog2 == null) {
                progressDialog2 = new ProgressDialog(this);
            }
            progressDialog2.setCancelable(false);
            progressDialog2.setMessage(getString(R.string.msg_please_wait));
            progressDialog2.setCanceledOnTouchOutside(false);
            if (!progressDialog2.isShowing()) {
                progressDialog2.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(String response, int flag) {
        // Each reply is appended to the static AppConstants.placeholderTwo text, so it keeps
        // growing across searches.
        AppConstants.placeholderTwo = AppConstants.placeholderTwo + " Recomndation " + " @ " + response + "\n";
        dismissProgress();
        try {
            handleResponse(response);
        } catch (Exception e) {
            // handleResponse handles JSONException itself, so this catch covers other runtime
            // failures, such as from Gson mapping, by clearing the list and showing the no-record
            // text.
            clearResults();
            noRecordText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Expects {"result":{"status":..,"msg":..},"arrayofserprod":[..]}. Status "1" replaces the
     * list with the parsed items. "0" and "2" put result.msg into noRecordText, and any other
     * status loads nothing. Both live and cached replies go through here.
     */
    public final void handleResponse(String response) {
        boolean isRecordLoaded = false;
        if (response == null || response.isEmpty()) {
            isRecordLoaded = false;
        } else {
            try {
                JSONObject jsonObj = new JSONObject(response);
                JSONObject resultObj = jsonObj.getJSONObject("result");
                String status = resultObj.getString("status");
                if (status.equals("1")) {
                    // Cleared before parsing, so a status "1" reply with an empty array ends with
                    // an empty list and the no-record text.
                    results.clear();
                    JSONArray resultsArray = jsonObj.getJSONArray("arrayofserprod");
                    // Convert JSON array to Java array
                    SearchResultBean[] resultsArr = new Gson().fromJson(resultsArray.toString(),
                            SearchResultBean[].class);
                    List<SearchResultBean> resultsList = Arrays.asList(resultsArr);
                    if (!resultsList.isEmpty()) {
                        results.addAll(resultsList);
                        adapter.notifyDataSetChanged();
                        isRecordLoaded = true;
                    } else {
                        isRecordLoaded = false;
                    }
                } else if (status.equals("0")) {
                    noRecordText.setText(jsonObj.getJSONObject("result").getString("msg"));
                    isRecordLoaded = false;
                } else if (status.equals("2")) {
                    noRecordText.setText(jsonObj.getJSONObject("result").getString("msg"));
                    isRecordLoaded = false;
                }
            } catch (JSONException e) {
                // Fallback for replies without a "result" object: a top-level status of "100"
                // shows the generic error with the code appended, e.g. "<error text> (100)"; other
                // shapes are silently ignored.
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String status = jsonObj.getString("status");
                    if (status.equals("100")) {
                        String msg = getResources().getString(R.string.something_wrong_error) + " (" + status + ")";
                        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
                        toast.show();
                    }
                } catch (Exception e1) {
                }
                isRecordLoaded = false;
            }
        }

        // E.g. status "1" with two items hides noRecordText over two rows; status "0" clears the
        // list and shows the server's msg in noRecordText.
        if (isRecordLoaded) {
            noRecordText.setVisibility(View.GONE);
        } else {
            clearResults();
            noRecordText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResultSelected(SearchResultBean result) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("url", result.getUrl());
        returnIntent.putExtra("id", result.getId());
        returnIntent.putExtra("name", result.getName());
        returnIntent.putExtra("prtnrid", result.getPrtnrid());
        returnIntent.putExtra("calldetailId", callDetailId);

        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onError(VolleyError error) {
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_wrong_error), Toast.LENGTH_LONG).show();
        clearResults();
        dismissProgress();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.iv_search_image:
                // Setting empty text fires afterTextChanged, which sends no search for length 0;
                // the explicit icon reset also covers the offline case, where the watcher does not
                // touch the icon.
                searchInput.setText("");
                searchIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_search));
                break;
        }

    }
}
