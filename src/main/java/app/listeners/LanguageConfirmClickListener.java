/*
 * Confirms a language choice from a dialog. It stores the selected index, mirrors it on the
 * application object, restarts the dashboard only when the index differs from
 * AppConstants.defaultIndex, and always dismisses the dialog.
 */
package app.listeners;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

import com.zalratec.astrologer.activity.DashboardActivity;
import com.zalratec.astrologer.application.VartaAstrologerApplication;
import app.constants.AppConstants;

public class LanguageConfirmClickListener implements View.OnClickListener {

    public final DashboardActivity activity;
    public final Dialog dialog;

    public LanguageConfirmClickListener(DashboardActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Mode 0 is MODE_PRIVATE; the index is kept under key LT in the KundliLanguagePref2 file.
        SharedPreferences settings = activity.appContext.getSharedPreferences("KundliLanguagePref2", 0);
        final SharedPreferences.Editor editor = settings.edit();
        // selectedLanguage must parse as an int; a non-numeric value throws NumberFormatException
        // before anything is saved.
        editor.putInt("LT", Integer.parseInt(activity.selectedLanguage));
        // commit writes synchronously, so the new index is stored before any restart below.
        editor.commit();
        ((VartaAstrologerApplication) activity.getApplication()).languageIndex = Integer.parseInt(activity.selectedLanguage);

        //reload activity when language is changed

        if (AppConstants.defaultIndex != Integer.parseInt(activity.selectedLanguage)) {
            AppConstants.defaultIndex = Integer.parseInt(activity.selectedLanguage);
            activity.restartActivity();
        }
        dialog.dismiss();
    }
}
