/*
 * Confirms and submits bank and identity details as a dialog fragment. newInstance puts the
 * heading and button text in the fragment arguments and the bank values in static fields; onCreate
 * reads the arguments and onCreateView builds the view. Pressing confirm shows a progress dialog
 * and sends the values with the code held in requestCode; the reply arrives through onResult or
 * onError, which close the progress dialog and update the heading or show a snackbar.
 * hostActivity, set in onAttach and cleared in onDetach, supplies the context for fonts, the
 * network check and the progress dialog.
 */
package app.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.application.VartaAstrologerApplication;

import d.c.a.b.h.f.FontUtils;

import app.constants.AppConstants;
import app.network.ResponseListener;
import app.util.AstroUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BankInfoDialog extends BaseDialogFragment implements ResponseListener {
    public Dialog dialog;
    public String message, buttonText;
    public Button confirmButton, cancelButton;
    public TextView headingView;
    public Activity hostActivity;
    public ProgressDialog progressDialog;
    /**
     * Sent with the request and compared in onResult so only replies carrying this code are
     * handled.
     */
    public int requestCode = 1;
    /**
     * These are static, so all instances share them; whichever newInstance call ran last decides
     * what a confirm press sends.
     */
    public static String bankName;
    public static String bankAccountName;
    public static String bankAccountNumber;
    public static String ifscCode;
    public static String panName;
    public static String panNumber;
    public static String aadhaarAddress;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
        int language = VartaAstrologerApplication.instance.languageIndex;
    }

    /**
     * Styles a short snackbar with a purple background and white 16sp text; only a missing
     * resource is caught, other exceptions propagate.
     */
    public void showSnackbar(View view, String message) {
        try {
            Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(getResources().getColor(R.color.dark_purple));
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(16);
            FontUtils.setTextViewFont(hostActivity, textView, "fonts/OpenSans-SemiBold.ttf");
            snackbar.show();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws if the fragment has no arguments, so it should be built through newInstance.
        message = getArguments().getString("MsgKey");
        buttonText = getArguments().getString("btnTxtKey");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dialog = getDialog();
        // requestFeature has to run before the dialog's content is set, so it is done here during
        // view creation.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.bg_transparent);
        // Neither outside touches nor the back key close the dialog, so the cancel button is the
        // only way to dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View dialogView = inflater.inflate(R.layout.lay_alert_pop_up, container);
        headingView = (TextView) dialogView.findViewById(R.id.tvPopupHeading);
        FontUtils.setTextViewFont(hostActivity, headingView, "fonts/OpenSans-SemiBold.ttf");
        headingView.setText(message);
        cancelButton = (Button) dialogView.findViewById(R.id.btnCancel);
        confirmButton = (Button) dialogView.findViewById(R.id.btnPopupGetRashi);
        confirmButton.setText(buttonText);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(getString(R.string.cancel));

        FontUtils.setButtonFont(hostActivity, confirmButton, "fonts/OpenSans-Bold.ttf");
        FontUtils.setButtonFont(hostActivity, cancelButton, "fonts/OpenSans-Bold.ttf");

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection no request is sent and a snackbar anchored to the heading
                // reports it.
                if (AstroUtils.isNetworkAvailable(hostActivity)) {
                    // The progress dialog is created once and reused, and shown only when not
                    // already visible, so repeated taps do not stack dialogs.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(hostActivity);
                    }
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage(getString(R.string.msg_please_wait));
                    progressDialog.setCanceledOnTouchOutside(false);
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    VartaAstrologerApplication app = VartaAstrologerApplication.instance;
                    String deviceId = AstroUtils.getDeviceId(app);
                    HashMap params = new HashMap();
                    params.put("key", AstroUtils.getApiKey(app));
                    params.put("profileid", AstroUtils.getProfileId(app));
                    params.put("astrologername", AstroUtils.getProfileName(app));
                    params.put("device_id", deviceId);
                    params.put("packageName", AstroUtils.getAppPackageName(app));
                    // The empty-string prefix turns the integer version code into text, e.g. 42
                    // becomes "42".
                    params.put("appversion", "" + AstroUtils.getVersionCode(app));
                    params.put("bankacname", bankAccountName);
                    params.put("bankname", bankName);
                    params.put("bankacno", bankAccountNumber);
                    params.put("bankacifsccode", ifscCode);
                    params.put("pancardname", panName);
                    params.put("pancardno", panNumber);
                    params.put("addressofaadharcard", aadhaarAddress);
                    // The language code is derived from AppConstants.defaultIndex.
                    params.put("lang", AstroUtils.getLanguageCode(AppConstants.defaultIndex));
                    // Passing this fragment as the listener routes the reply to onResult or
                    // onError.
                    AstroUtils.sendRequest(BankInfoDialog.this, "https://api.consult.example/sdk/save-astrologer-bank-info", params,
                            requestCode);
                } else {
                    showSnackbar(headingView, getResources().getString(R.string.no_internet));
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialogView;
    }

    public static BankInfoDialog newInstance(String msg, String btnText, String bankName, String bankAccountName, String bankAccountNumber, String ifscCode,
                                             String panName, String panNumber, String aadhaarAddress) {

        Bundle args = new Bundle();
        args.putString("MsgKey", msg);
        args.putString("btnTxtKey", btnText);


        BankInfoDialog.bankName = bankName;
        BankInfoDialog.bankAccountName = bankAccountName;
        BankInfoDialog.bankAccountNumber = bankAccountNumber;
        BankInfoDialog.ifscCode = ifscCode;
        BankInfoDialog.panName = panName;
        BankInfoDialog.panNumber = panNumber;
        BankInfoDialog.aadhaarAddress = aadhaarAddress;

        BankInfoDialog bankDialog = new BankInfoDialog();
        bankDialog.setArguments(args);

        return bankDialog;
    }

    /**
     * Hides the progress dialog if it is showing but keeps the object for reuse; any exception
     * while dismissing is printed and ignored.
     */
    public void dismissProgress() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops the fragment holding on to the activity after it detaches.
        hostActivity = null;
    }

    @Override
    public void onResult(String result, int requestCode) {
        // Dismissed first, so the spinner closes even when the reply is ignored or cannot be
        // parsed.
        dismissProgress();
        if (requestCode == this.requestCode) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String msg = jsonObject.optString("msg");
                // Reads the lowercase key "status"; optString yields an empty string when it is
                // missing, which falls through to the snackbar branch.
                String status = jsonObject.optString("Status".toLowerCase());

                // Both "1" and "0" replace the heading text and hide confirm, so the details
                // cannot be sent again from this dialog; only the message differs.
                if (status.equals("1")) {
                    headingView.setText(getString(R.string.bank_success));
                    confirmButton.setVisibility(View.GONE);
                } else if (status.equals("0")) {
                    headingView.setText(getString(R.string.not_valid));
                    confirmButton.setVisibility(View.GONE);
                } else {
                    showSnackbar(headingView, getResources().getString(R.string.something_wrong_error));
                }
            } catch (JSONException e) {
                // A reply that is not valid JSON is printed and otherwise ignored, leaving the
                // heading and confirm button unchanged.
                e.printStackTrace();
            }
        }
    }

    /**
     * A network failure shows the generic error after closing the progress dialog; the confirm
     * button stays visible so the user can try again.
     */
    @Override
    public void onError(VolleyError error) {
        dismissProgress();
        showSnackbar(headingView, getResources().getString(R.string.generic_error));
    }
}
