/*
 * Collects a caption and a link from the user and returns both to the calling screen as an
 * activity result. The launch intent's "type" extra selects the mode: the value "type" shows a
 * free-entry link field, and any other value shows a recommendation area whose link is filled in
 * from ProductAndServicesActivity through request code 11. submitLink validates according to the
 * same extra, and on success sets RESULT_OK with "type", "enteredText" and "enteredLink" extras
 * and finishes, so the caller must read those three keys.
 */
package com.zalratec.astrologer.livestreaming.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.activity.ProductAndServicesActivity;

import app.constants.AppConstants;
import app.util.AstroUtils;

import java.net.URL;

public class LinkSelectionActivity extends AppCompatActivity {
    public Button recommendButton;
    public TextView toolbarText, recommendLinkText;
    public TextInputEditText enterTextInput, linkInput;
    public Intent launchIntent;
    public Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_selection);
        activity = this;
        launchIntent = getIntent();
        enterTextInput = findViewById(R.id.enterText);
        linkInput = findViewById(R.id.inputLink);
        recommendLinkText = findViewById(R.id.recommendLink);
        recommendButton = findViewById(R.id.btnRecommend);
        toolbarText = findViewById(R.id.toolbar_text);
        FrameLayout linkLayout = findViewById(R.id.fr_input_link);
        ConstraintLayout recommendLayout = findViewById(R.id.fr_recommend_link);
        // The extra is compared against the literal "type": that value selects manual link entry,
        // and every other value selects the recommendation flow. The toolbar title follows the
        // chosen mode.
        if (launchIntent.getStringExtra("type").equals("type")) {
            linkLayout.setVisibility(View.VISIBLE);
            recommendButton.setVisibility(View.GONE);
            recommendLayout.setVisibility(View.GONE);
            toolbarText.setText(getString(R.string.toolbar_link));
        } else {
            recommendLayout.setVisibility(View.VISIBLE);
            recommendButton.setVisibility(View.VISIBLE);
            linkLayout.setVisibility(View.GONE);
            toolbarText.setText(getString(R.string.toolbar_recommendation));
        }
    }

    /**
     * The product picker opens only when a network is available; otherwise a toast is shown and no
     * analytics event is sent. Request code 11 must match the check in onActivityResult.
     */
    public void openRecommend(View view) {
        if (AstroUtils.isNetworkAvailable(LinkSelectionActivity.this)) {
            AstroUtils.trackAnalyticsEvent(AppConstants.eventParam, AppConstants.recommendProductsEvent, null);
            AstroUtils.logFirebaseEvent(AppConstants.recommendProductsEvent, AppConstants.itemClickEvent);
            Intent intent = new Intent(LinkSelectionActivity.this, ProductAndServicesActivity.class);
            startActivityForResult(intent, 11);
        } else {
            Toast.makeText(LinkSelectionActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

        }
    }

    public void submitLink(View view) {
        // Re-reads the same extra as onCreate, so the validation branch always matches the fields
        // that were made visible.
        if (launchIntent.getStringExtra("type").equals("type")) {
            boolean checkValidLink = true;
            // The caption must be non-empty before the link is examined; an empty caption shows
            // enter_text_link and skips URL parsing entirely.
            if ((!enterTextInput.getText().toString().equals(""))) {
                String url = linkInput.getText().toString();
                boolean isUrlValid;
                String host = "";
                try {
                    URL parsedUrl = new java.net.URL(url);
                    parsedUrl.toURI();
                    host = parsedUrl.getHost().toLowerCase(java.util.Locale.ROOT);
                    isUrlValid = true;
                } catch (Exception e) {
                    // not a URL
                    isUrlValid = false;
                }
                // The link must both parse and have the own-site host or one of its subdomains. A
                // parseable link to any other host is rejected with the same toast.
                if (!isUrlValid || !(host.equals("skychart.example") || host.endsWith(".skychart.example"))) {
                    Toast.makeText(activity, getString(R.string.own_site_link), Toast.LENGTH_SHORT).show();
                    checkValidLink = false;
                }
            } else {
                Toast.makeText(activity, getString(R.string.enter_text_link), Toast.LENGTH_SHORT).show();
                checkValidLink = false;
            }
            if (checkValidLink) {
                final Intent intent = new Intent();
                intent.putExtra("type", "type");
                intent.putExtra("enteredText", enterTextInput.getText().toString());
                // The raw text of the link field is returned, not the parsed URL.
                intent.putExtra("enteredLink", linkInput.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            boolean checkValidLink = true;
            // Only one toast shows per tap: the caption is checked first, then a link must already
            // have been chosen through onActivityResult.
            if (enterTextInput.getText().toString().equals("")) {
                Toast.makeText(activity, getString(R.string.enter_text_link), Toast.LENGTH_SHORT).show();
                checkValidLink = false;
            } else if (recommendLinkText.getText().toString().equals("")) {
                Toast.makeText(activity, getString(R.string.select_recommend_link), Toast.LENGTH_SHORT).show();
                checkValidLink = false;
            }
            if (checkValidLink) {
                final Intent intent = new Intent();
                intent.putExtra("type", "recommend");
                intent.putExtra("enteredText", enterTextInput.getText().toString());
                intent.putExtra("enteredLink", recommendLinkText.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    public void activityBack(View view) {
        finish();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 11 with RESULT_OK updates the link text, which the picker returns in the
        // "url" extra; a cancelled picker keeps the previous selection.
        if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                String strLink = data.getStringExtra("url");
                recommendLinkText.setText(strLink);
            }
        }
    }
}
