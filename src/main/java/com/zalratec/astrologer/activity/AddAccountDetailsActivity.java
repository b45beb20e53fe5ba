/*
 * Collects an astrologer's bank and PAN details in eight fields and asks for confirmation before
 * they are used. setupData finds the views, wires the listeners and, when extras are present,
 * prefills every field and picks the add or edit title; onClick and onResult depend on the views
 * it finds. onResult, for call type 0, fills the same fields from a JSON reply whose status is
 * "1". On submit, onClick requires every field to be non-empty and both account numbers to match,
 * then opens BankInfoDialog with the typed values.
 */
package com.zalratec.astrologer.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.model.BankDetailsModel;

import app.dialog2.BankInfoDialog;
import app.listeners.BaseActivity;
import app.network.ResponseListener;

import org.json.JSONObject;

public class AddAccountDetailsActivity extends BaseActivity implements ResponseListener {
    public Toolbar toolbar;
    public TextView toolbarTitle;
    public ImageView backButton;

    /**
     * Listed in the same order in which onClick checks the fields for empty values.
     */
    public EditText fullNameInput, bankNameInput, ifscInput, accountNumberInput, reenterAccountInput, panNameInput, panNumberInput, addressInput;

    public Button submitButton;
    /**
     * Holds the last prefilled details, taken from the extras or from a server reply; the submit
     * path reads the fields directly instead.
     */
    public BankDetailsModel bankDetails;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here; views are looked up in setupData.
        setContentView(R.layout.activity_add_account_details);
    }

    @Override
    public void setupViews() {

    }

    @Override
    public void setupListeners() {

    }

    @Override
    public void setupData() {
        toolbar = (Toolbar) findViewById(R.id.tool_barAppModule);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.tv_toolbar_title);
        backButton = (ImageView) toolbar.findViewById(R.id.ivBack);

        toolbarTitle.setText(R.string.add_account_details);

        backButton.setOnClickListener(this);

        fullNameInput = (EditText) findViewById(R.id.editFullName);
        bankNameInput = (EditText) findViewById(R.id.editBankName);
        ifscInput = (EditText) findViewById(R.id.editIfsc);
        // Upper-cases IFSC letters as they are typed or pasted; setFilters replaces any filters
        // set in the layout.
        ifscInput.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        accountNumberInput = (EditText) findViewById(R.id.editAccountNumber);
        reenterAccountInput = (EditText) findViewById(R.id.editReenterAccountNumber);
        panNameInput = (EditText) findViewById(R.id.editFullNamePan);
        panNumberInput = (EditText) findViewById(R.id.editPanNumber);
        addressInput = (EditText) findViewById(R.id.editAddress);

        submitButton = (Button) findViewById(R.id.btnAddAccountDetails);

        submitButton.setOnClickListener(this);

        // Fires both when the field gains and when it loses focus; it warns only when both numbers
        // are filled and differ, for example 1234 and 1243.
        reenterAccountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!accountNumberInput.getText().toString().equals("") && !reenterAccountInput.getText().toString().equals("") && !accountNumberInput.getText().toString().equals(reenterAccountInput.getText().toString())) {
                    showSnackbar(toolbar, getString(R.string.acc_nu_validation));
                }
            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The title depends only on whether a fullName extra exists; any other missing extra
            // just leaves its field empty.
            if (bundle.getString("fullName") == null) {
                toolbarTitle.setText(R.string.add_account_details);
            } else {
                toolbarTitle.setText(R.string.edit_account_details);
            }
            bankDetails = new BankDetailsModel();
            bankDetails.setBankacifsccode(bundle.getString("ifscCode"));
            bankDetails.setAddressofaadharcard(bundle.getString("address"));
            bankDetails.setBankacname(bundle.getString("fullName"));
            bankDetails.setBankname(bundle.getString("bankName"));
            bankDetails.setBankacno(bundle.getString("accountNumber"));
            bankDetails.setPancardname(bundle.getString("fullNamePan"));
            bankDetails.setPancardno(bundle.getString("panNumber"));

            fullNameInput.setText(bankDetails.getBankacname());
            bankNameInput.setText(bankDetails.getBankname());
            ifscInput.setText(bankDetails.getBankacifsccode());
            accountNumberInput.setText(bankDetails.getBankacno());
            // Both account fields get the same number, so the mismatch check passes for prefilled
            // data.
            reenterAccountInput.setText(bankDetails.getBankacno());
            panNameInput.setText(bankDetails.getPancardname());
            panNumberInput.setText(bankDetails.getPancardno());
            addressInput.setText(bankDetails.getAddressofaadharcard());
        }
    }

    @Override
    public void onResult(String response, int callType) {
        // Progress is dismissed for every call type before the reply is looked at.
        dismissProgress();
        if (callType == 0) {
            // A null or empty reply ends here without a message.
            if (response == null || response.length() <= 0)
                return;

            // A missing key or malformed JSON is caught silently; since every value is read before
            // any field is set, the form then stays unchanged.
            try {
                JSONObject jsonObject = new JSONObject(response);
                // The key works out to "status", the same field that is also copied into the model
                // below.
                String status = jsonObject.getString("Status".toLowerCase());
                String msg = jsonObject.getString("msg");

                // Only status "1" fills the form; any other value shows the server's msg in a
                // snackbar.
                if (status.equals("1")) {
                    bankDetails = new BankDetailsModel();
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

                    fullNameInput.setText(bankDetails.getBankacname());
                    bankNameInput.setText(bankDetails.getBankname());
                    ifscInput.setText(bankDetails.getBankacifsccode());
                    accountNumberInput.setText(bankDetails.getBankacno());
                    reenterAccountInput.setText(bankDetails.getBankacno());
                    panNameInput.setText(bankDetails.getPancardname());
                    panNumberInput.setText(bankDetails.getPancardno());
                    addressInput.setText(bankDetails.getAddressofaadharcard());
                } else {
                    showSnackbar(toolbar,msg);
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onError(VolleyError error) {
        // A network error only dismisses progress; nothing is shown to the user.
        dismissProgress();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.btnAddAccountDetails:
                String msg = "";
                // Emptiness is tested with equals(""), so a field holding only spaces counts as
                // filled.
                if (!fullNameInput.getText().toString().equals("") && !bankNameInput.getText().toString().equals("") && !ifscInput.getText().toString().equals("") && !accountNumberInput.getText().toString().equals("") && !reenterAccountInput.getText().toString().equals("") && !panNameInput.getText().toString().equals("") && !panNumberInput.getText().toString().equals("") && !addressInput.getText().toString().equals("")) {
                    if (accountNumberInput.getText().toString().equals(reenterAccountInput.getText().toString())) {
                        msg = getString(R.string.confirm_account_update);

                        try {
                            String bankName = bankNameInput.getText().toString();
                            String fullName = fullNameInput.getText().toString();
                            String accountNumber = accountNumberInput.getText().toString();
                            String ifsc = ifscInput.getText().toString();
                            String fullNamePan = panNameInput.getText().toString();
                            String panNumber = panNumberInput.getText().toString();
                            String address = addressInput.getText().toString();

                            FragmentManager fragmentManager = getSupportFragmentManager();
                            FragmentTransaction ft = fragmentManager.beginTransaction();
                            // Any dialog still shown under the same tag is removed in this
                            // transaction, so a repeated tap does not stack a second confirmation.
                            Fragment prev = fragmentManager.findFragmentByTag("ACT_ACCOUNT_UPDATE");
                            if (prev != null) {
                                ft.remove(prev);
                            }
                            // Putting the dialog on the back stack lets the back key dismiss it by
                            // popping this transaction.
                            ft.addToBackStack(null);
                            BankInfoDialog bankInfoDialog = BankInfoDialog.newInstance(msg, "Confirm", bankName, fullName, accountNumber, ifsc, fullNamePan, panNumber, address);
                            // show commits the transaction under the tag that the lookup above
                            // searches for.
                            bankInfoDialog.show(ft, "ACT_ACCOUNT_UPDATE");
                        } catch (Exception e) {

                        }
                    } else {
                        msg = getString(R.string.acc_nu_validation);
                        showSnackbar(toolbar, msg);
                    }
                } else {
                    // Checks run in form order and stop at the first empty field, which gets
                    // focus; for example, name and bank filled with IFSC empty shows the IFSC
                    // message. msg is always set here, because this branch is reached only when at
                    // least one field is empty.
                    if (fullNameInput.getText().toString().equals(""))
                    {
                        msg = getString(R.string.acc_details_name);
                        fullNameInput.requestFocus();
                    } else if (bankNameInput.getText().toString().equals(""))
                    {
                        msg = getString(R.string.acc_details_bank_name);
                        bankNameInput.requestFocus();
                    } else  if (ifscInput.getText().toString().equals(""))
                    {
                        msg = getString(R.string.acc_details_ifsc_code);
                        ifscInput.requestFocus();
                    } else if (accountNumberInput.getText().toString().equals(""))
                    {
                        msg = getString(R.string.acc_details_acc_number);
                        accountNumberInput.requestFocus();
                    } else if (reenterAccountInput.getText().toString().equals(""))
                    {
                        msg = getString(R.string.acc_details_reenter_acc_number);
                        reenterAccountInput.requestFocus();
                    } else  if (panNameInput.getText().toString().equals(""))
                    {
                        msg = getString(R.string.acc_details_name_pan);
                        panNameInput.requestFocus();
                    } else  if (panNumberInput.getText().toString().equals(""))
                    {
                        msg = getString(R.string.acc_details_pan_number);
                        panNumberInput.requestFocus();
                    } else if (addressInput.getText().toString().equals(""))
                    {
                        msg = getString(R.string.acc_details_address);
                        addressInput.requestFocus();
                    }
                    showSnackbar(toolbar, msg);
                }

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
