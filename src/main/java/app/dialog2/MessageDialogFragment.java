/*
 * Makes a MessageDialog whose OK button shows a label the caller chooses. newInstance stores the
 * message and the label on the fragment, and onCreateView relabels btnOk once the parent has built
 * its view.
 */
package app.dialog2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.dialog.MessageDialog;

/**
 * The message dialog with the OK button labelled by the caller.
 */
public class MessageDialogFragment extends MessageDialog {
    public String buttonText = "";

    public static MessageDialogFragment newInstance(String message, String buttonText) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.messageText = message;
        fragment.buttonText = buttonText;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // With no label set, buttonText stays empty and the button shows no text.
        btnOk.setText(buttonText);
        return view;
    }
}
