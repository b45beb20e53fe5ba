/*
 * Lets the user add a text shortcut, or edit or delete an existing one. The shortcut key goes in
 * the head column of the SHORTCUTS table and its text in the content column. setupData binds the
 * toolbar, both input fields and the three buttons, and routes all clicks to onClick. onCreate
 * then picks a mode from the launching intent: any extras fill the fields and show Update and
 * Delete, and no extras show only Save. Save and Update each validate, prefix the key with a
 * slash, and write through a database opened and closed inside that click. Delete first asks for
 * confirmation in a dialog.
 */
package com.zalratec.astrologer.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zalratec.astrologer.R;

import d.c.a.b.h.f.FontUtils;
import app.listeners.BaseActivity;
import app.listeners.ShortcutTextWatcher;
import app.listeners.DeleteShortcutClickListener;
import app.listeners.CancelDialogClickListener;
import app.database.DatabaseHelper;
import app.util.AstroUtils;

public class ShortcutsAddActivity extends BaseActivity {
    public Toolbar toolbar;
    public TextView txtViewToolBarTitle;
    public TextView txtTodayEarning;
    public ImageView ivBack;

    public EditText head, content;
    public Button btnSave, btnUpdate, btnDelete;
    /**
     * These hold the id, key and text of the shortcut being edited. They stay empty in add mode
     * and come from the intent extras in update mode, where shortcutId picks the row that Update
     * rewrites.
     */
    public String shortcutId = "";
    public String shortcutHead = "";
    public String shortcutContent = "";

    @Override
    public void setupViews() {
        // hostActivity is the context passed to the font, keyboard and database helpers in
        // setupData and onClick.
        hostActivity = this;
    }

    @Override
    public void setupListeners() {
        // ivBack is only assigned in setupData, so this needs setupData to have run before
        // setupListeners.
        ivBack.setOnClickListener(this);
    }

    @Override
    public void setupData() {
        toolbar = (Toolbar) findViewById(R.id.tool_barAppModule);
        txtViewToolBarTitle = toolbar.findViewById(R.id.tv_toolbar_title);
        txtTodayEarning = toolbar.findViewById(R.id.todayEarnngValTV);
        ivBack = toolbar.findViewById(R.id.ivBack);
        txtViewToolBarTitle.setText(getResources().getString(R.string.shortcuttoolbar));
        head = (EditText) findViewById(R.id.head);
        content = (EditText) findViewById(R.id.content);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnUpdate = (Button) findViewById(R.id.btnUpdate);
        btnDelete = (Button) findViewById(R.id.btnDelete);

        FontUtils.setTextViewFont(hostActivity, txtViewToolBarTitle, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(hostActivity, txtTodayEarning, "fonts/OpenSans-Bold.ttf");
        FontUtils.setEditTextFont(hostActivity, head, "fonts/OpenSans-Regular.ttf");
        FontUtils.setEditTextFont(hostActivity, content, "fonts/OpenSans-Regular.ttf");
        FontUtils.setButtonFont(hostActivity, btnSave, "fonts/OpenSans-Bold.ttf");

        btnSave.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
        btnDelete.setOnClickListener(this);

        // One watcher instance, built with this activity, is attached to both fields, so an edit
        // to either reaches the same handler.
        textWatcher = new ShortcutTextWatcher(this);
        head.addTextChangedListener(textWatcher);
        content.addTextChangedListener(textWatcher);
        txtTodayEarning.setText(getString(R.string.rupees_symbol) + " 0");
    }

    public TextWatcher textWatcher;

    /**
     * Moves focus to the view, and only if that request succeeds, asks the window to keep the soft
     * keyboard shown so the user can correct the field at once.
     */
    public final void focusField(View v) {
        if (v.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Returns true only when the trimmed key has 1 to 300 characters and the trimmed text is not
     * blank. Each failure focuses the failing field and shows one snackbar. isHeadEmpty and
     * isContentEmpty are true when their field passed. For example, a key of only spaces trims to
     * "" and returns false with the blank-key message.
     */
    public final boolean validateInput() {
        // Validate the shortcut key
        boolean isHeadEmpty = true;
        boolean isContentEmpty = true;
        String msg = getString(R.string.shortcut_key_blank);
        String headName = head.getText().toString().trim();
        if (headName.isEmpty()) {
            focusField(head);
            showSnackbar(head, msg);
            isHeadEmpty = false;

        } else if (headName.length() > 300) {
            focusField(head);
            msg = getString(R.string.shortcut_key_max_len);
            showSnackbar(head, msg);
            isHeadEmpty = false;
        } else {
            isHeadEmpty = true;
        }

        // The text is checked only when the key passed, so a bad key never also produces a message
        // about the text.
        if (isHeadEmpty) {
            msg = getString(R.string.shortcut_msg_blank);
            String contentName = content.getText().toString().trim();
            if (contentName.isEmpty()) {
                focusField(content);
                showSnackbar(content, msg);
                isContentEmpty = false;
            } else {
                isContentEmpty = true;
            }
        }
        if ((isHeadEmpty) && (isContentEmpty)) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.btnSave:
                AstroUtils.hideKeyboard(hostActivity);
                if (validateInput()) {
                    String headStr = head.getText().toString().trim();
                    // shortcut keys always start with a slash
                    if (headStr.charAt(0) != '/') {
                        headStr = "/" + headStr;
                    }
                    String contentStr = content.getText().toString().trim();
                    // The database is opened for this one insert and closed in the finally block,
                    // so it is released even if insert throws.
                    SQLiteDatabase db = new DatabaseHelper(hostActivity).getWritableDatabase();
                    long insertResult;
                    try {
                        ContentValues values = new ContentValues();
                        values.put("head", headStr);
                        values.put("content", contentStr);
                        insertResult = db.insert("SHORTCUTS", null, values);
                    } finally {
                        db.close();
                    }
                    // SQLiteDatabase.insert returns the new row id, or -1 on failure. On success
                    // the fields are cleared so the next shortcut can be typed. On failure the
                    // input is kept and a not-added message is shown.
                    if ((int) insertResult > 0) {
                        this.head.setText("");
                        this.content.setText("");
                        showSnackbar(btnSave, getResources().getString(R.string.shortcutaddsucc));
                    } else {
                        showSnackbar(btnSave, getResources().getString(R.string.shortcutnotadd));
                    }
                }
                break;
            case R.id.btnUpdate:
                AstroUtils.hideKeyboard(hostActivity);
                if (validateInput()) {
                    String headStr = head.getText().toString().trim();
                    if (headStr.charAt(0) != '/') {
                        headStr = "/" + headStr;
                    }
                    String contentStr = content.getText().toString().trim();
                    SQLiteDatabase db = new DatabaseHelper(hostActivity).getWritableDatabase();
                    int updateResult;
                    try {
                        ContentValues values = new ContentValues();
                        values.put("head", headStr);
                        values.put("content", contentStr);
                        // Only the row whose id equals shortcutId is rewritten, with the id passed
                        // as a bound argument. update returns the number of rows changed, so 0
                        // means no row had that id.
                        updateResult = db.update("SHORTCUTS", values, "id = ?", new String[]{shortcutId});
                    } finally {
                        db.close();
                    }
                    if (updateResult > 0) {
                        showSnackbar(btnUpdate, getResources().getString(R.string.shortcutupdate));
                        // After a successful update the button goes back to the grey, unclickable
                        // state it had when the screen opened.
                        btnUpdate.setBackgroundResource(R.drawable.bg_button_grey);
                        btnUpdate.setClickable(false);
                    } else {
                        showSnackbar(btnUpdate, getResources().getString(R.string.shortcutnotupdate));
                    }
                }
                break;

            case R.id.btnDelete:
                AstroUtils.hideKeyboard(hostActivity);
                // The confirmation is a title-less dialog with a transparent window background.
                // setCancelable(false) means back or an outside tap cannot close it, so one of its
                // two buttons must be pressed. Both button listeners receive this activity and the
                // dialog.
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.setContentView(R.layout.delete_confirm_dialog);

                Button acceptButton = (Button) dialog.findViewById(R.id.accept_button);
                Button rejectButton = (Button) dialog.findViewById(R.id.reject_button);

                acceptButton.setOnClickListener(new DeleteShortcutClickListener(ShortcutsAddActivity.this, dialog));
                rejectButton.setOnClickListener(new CancelDialogClickListener(ShortcutsAddActivity.this, dialog));

                dialog.setCancelable(false);
                dialog.show();
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcuts_add);
        // Any extras at all switch the screen to update mode; isUpdate is read but does not choose
        // the mode. The fields used here are assigned in setupData, so they must already be bound
        // when this runs.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            boolean isUpdate = extras.getBoolean("isUpdate");
            shortcutId = extras.getString("SC_ID");
            shortcutHead = extras.getString("SC_HEAD");
            shortcutContent = extras.getString("SC_CONT");
            txtViewToolBarTitle.setText(getResources().getString(R.string.shortcuttoolbarupdate));
            head.setText(shortcutHead);
            content.setText(shortcutContent);
            btnUpdate.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.VISIBLE);
            btnSave.setVisibility(View.GONE);
            // In update mode the Update button starts grey and unclickable, so nothing is saved
            // until it is enabled again.
            btnUpdate.setBackgroundResource(R.drawable.bg_button_grey);
            btnUpdate.setClickable(false);
        } else {
            // Add mode shows only Save, so shortcutId stays empty and is never used.
            btnUpdate.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
            btnSave.setVisibility(View.VISIBLE);
        }
    }


}
