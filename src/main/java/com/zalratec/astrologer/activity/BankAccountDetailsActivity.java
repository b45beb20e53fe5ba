/*
 * Shows the astrologer's saved bank and PAN details and opens AddAccountDetailsActivity to add or
 * edit them. On each resume with a network available, it posts the profile and device parameters
 * with request code 0. onResult parses the reply into bankDetails and either fills the detail card
 * and sets the edit icon, or hides the card and sets the add icon. The add/edit button passes
 * bankDetails' fields to AddAccountDetailsActivity as extras; onResume runs again when that screen
 * closes, so the details are fetched anew. setupData must have bound the views before a reply
 * arrives, because onResult writes to them without null checks.
 */
package com.zalratec.astrologer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.android.volley.VolleyError;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.application.VartaAstrologerApplication;
import com.zalratec.astrologer.model.BankDetailsModel;

import app.constants.AppConstants;
import app.listeners.BaseActivity;
import app.network.ResponseListener;
import app.util.AstroUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class BankAccountDetailsActivity extends BaseActivity implements ResponseListener {

    public ImageView backButton, addAccountButton;
    public Toolbar toolbar;
    public TextView titleTxt, fullNameTxt, bankNameTxt, ifscTxt,
    accountNumberTxt, panNumberTxt, panNameTxt, addAccountTxt;
    /**
     * Holds the last parsed reply. It is null until the first reply, and each reply replaces it
     * with an empty model before the status check, so a failed status leaves no old values behind.
     */
    public BankDetailsModel bankDetails;
    public CardView addDetailLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_account_details);
    }

    @Override
    public void setupViews() {

    }

    @Override
    public void setupListeners() {

    }

    @Override
    public void setupData() {
        toolbar = findViewById(R.id.tool_barAppModule);
        titleTxt = toolbar.findViewById(R.id.tv_toolbar_title);
        backButton = toolbar.findViewById(R.id.ivBack);
        titleTxt.setText(R.string.bank_account_details);
        // The back and add/edit buttons share this activity's onClick, which tells them apart by
        // view id.
        backButton.setOnClickListener(this);

        addAccountButton = findViewById(R.id.add_account);
        // Starts with the add icon; onResult switches it to the edit icon once saved details are
        // found.
        addAccountButton.setImageDrawable(getResources().getDrawable(R.drawable.add_icon));
        addAccountButton.setOnClickListener(this);

        fullNameTxt = findViewById(R.id.editFullName);
        bankNameTxt = findViewById(R.id.editBankName);
        ifscTxt = findViewById(R.id.editIfsc);
        accountNumberTxt = findViewById(R.id.editAccountNumber);
        panNumberTxt = findViewById(R.id.editPanNumber);
        panNameTxt = findViewById(R.id.editPanName);
        addAccountTxt = findViewById(R.id.add_acc_txt);
        addDetailLayout = findViewById(R.id.addDetailLayout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;

            case R.id.add_account:
                // Before any reply arrives bankDetails is null, so an empty model is made here and
                // the getters below can be called; the form then opens with whatever the empty
                // model returns.
                if (bankDetails == null) {
                    bankDetails = new BankDetailsModel();
                }
                Intent intent = new Intent(this, AddAccountDetailsActivity.class);
                intent.putExtra("fullName", bankDetails.getBankacname());
                intent.putExtra("bankName", bankDetails.getBankname());
                intent.putExtra("ifscCode", bankDetails.getBankacifsccode());
                intent.putExtra("accountNumber", bankDetails.getBankacno());
                // The stored account number fills both the number extra and its re-entry extra, so
                // the form's two fields start out equal.
                intent.putExtra("reenterAccountNumber", bankDetails.getBankacno());

                intent.putExtra("fullNamePan", bankDetails.getPancardname());
                intent.putExtra("panNumber", bankDetails.getPancardno());
                intent.putExtra("address", bankDetails.getAddressofaadharcard());
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onResult(String result, int callbackValue) {
        dismissProgress();
        // Only request code 0, the fetch sent from onResume, is handled here.
        if (callbackValue == 0) {
            if (result != null && result.length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The key looked up is the lower-cased "status". "msg" is read before the
                    // branch, so a reply without it throws, the empty catch runs, and the views
                    // stay as they were.
                    String statusCode = jsonObject.getString("Status".toLowerCase());
                    String msg = jsonObject.getString("msg");
                    bankDetails = new BankDetailsModel();
                    // Status "1" means saved details exist: every field is copied into the model,
                    // the card shows the values and the button switches to edit. Any other status
                    // shows msg, hides the card and restores the add icon and text.
                    if (statusCode.equals("1")) {
                        bankDetails.setBankacifsccode(jsonObject.getString("bankacifsccode"));
                        bankDetails.setAddressofaadharcard(jsonObject.getString("addressofaadharcard"));
                        bankDetails.setBankacname(jsonObject.getString("bankacname"));
                        bankDetails.setBankname(jsonObject.getString("bankname"));
                        bankDetails.setBankacno(jsonObject.getString("bankacno"));
                        bankDetails.setAstrologername(jsonObject.getString("astrologername"));
                        bankDetails.setPancardname(jsonObject.getString("pancardname"));
                        bankDetails.setPancardno(jsonObject.getString("pancardno"));
                        bankDetails.setProfileid(jsonObject.getString("profileid"));
                        bankDetails.setStatus(jsonObject.getString("status"));
                        addAccountButton.setImageDrawable(getResources().getDrawable(R.drawable.edit_account_1));

                        fullNameTxt.setText(bankDetails.getBankacname());
                        bankNameTxt.setText(bankDetails.getBankname());
                        ifscTxt.setText(bankDetails.getBankacifsccode());
                        accountNumberTxt.setText(bankDetails.getBankacno());
                        panNumberTxt.setText(bankDetails.getPancardno());
                        panNameTxt.setText(bankDetails.getPancardname());
                        addDetailLayout.setVisibility(View.VISIBLE);
                        addAccountTxt.setText(getString(R.string.edit_account_number));
                    } else {
                        addAccountButton.setImageDrawable(getResources().getDrawable(R.drawable.add_icon));
                        addAccountTxt.setText(getString(R.string.add_account_number));
                        showSnackbar(toolbar, msg);
                        addDetailLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    public void onError(VolleyError error) {
        // Only the progress is closed; the views keep whatever the last successful reply set.
        dismissProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from AddAccountDetailsActivity, so edits made
        // there show up here. With no network a snackbar appears and the previous values stay.
        if (AstroUtils.isNetworkAvailable(BankAccountDetailsActivity.this)) {
            showProgress();

            String url = AppConstants.FETCH_BANK_DETAILS_URL;
            VartaAstrologerApplication application = VartaAstrologerApplication.instance;
            String androidId = AstroUtils.getAndroidId(application);
            HashMap<String, String> params = new HashMap<>();
            params.put("key", AstroUtils.getAppSignature(application));
            params.put("profileid", AstroUtils.getProfileId(application));
            params.put("astrologername", AstroUtils.getProfileName(application));
            params.put("device_id", androidId);
            params.put("packageName", AstroUtils.getAppPackage(application));
            params.put("appversion", String.valueOf(AstroUtils.getVersionCode(application)));
            params.put("lang", AstroUtils.getLanguageCode(AppConstants.defaultIndex));
            // Request code 0 routes the reply to the callbackValue == 0 branch of onResult.
            AstroUtils.sendRequest(BankAccountDetailsActivity.this, "https://api.example/sdk/edit-astrologer-bank-info", params, 0);
        } else {
            showSnackbar(toolbar, getResources().getString(R.string.no_internet));
        }
    }

}
