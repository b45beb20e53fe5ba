/*
 * Shows the PAN details form. setupData titles the toolbar and connects the back icon and the add
 * button to onClick. onClick acts only on the back icon, so clicks on the add button match no case
 * and do nothing.
 */
package com.zalratec.astrologer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zalratec.astrologer.R;

import app.listeners.BaseActivity;

public class AddPANDetailsActivity extends BaseActivity {

    public Button addPanButton;
    public Toolbar toolbar;
    public TextView toolbarTitle;
    public ImageView backButton;

    @Override
    public void setupViews() {

    }

    @Override
    public void setupListeners() {

    }

    @Override
    public void setupData() {

        toolbar = findViewById(R.id.tool_barAppModule);
        toolbarTitle = toolbar.findViewById(R.id.tv_toolbar_title);
        backButton = toolbar.findViewById(R.id.ivBack);

        //code set the toolbar title
        toolbarTitle.setText(R.string.add_pan_details);

        // The back icon goes through onBackPressed, so it behaves like the system back key.
        backButton.setOnClickListener(AddPANDetailsActivity.this);

        // references to input fields
        EditText fullNameEdit = findViewById(R.id.editFullName);
        EditText panNumberEdit = findViewById(R.id.editPanNumber);
        EditText reEnterPanEdit = findViewById(R.id.editReenterPanNumber);
        addPanButton = findViewById(R.id.btnAddPanDetails);
        addPanButton.setOnClickListener(AddPANDetailsActivity.this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.ivBack:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_add_pan_details);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
