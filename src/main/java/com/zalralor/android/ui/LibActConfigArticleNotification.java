/*
 * Lets the user pick an article notification choice from four radios, coded 1 for once, 2 for
 * twice, 3 for many times and 0 for never. onCreate restores the previous code from a JSON string
 * in "NotificationPref" and checks the matching radio. saveUserChoiceInSDCard maps the checked
 * radio back to userChoice and starts SaveChoiceTask. That task shows a progress dialog, builds
 * the JSON in the background, stores it and finishes with RESULT_OK. The activity and the inner
 * task share userChoice and progressDialog.
 */
package com.zalralor.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalratec.astrologer.R;
import app.constants.NotificationConstants;
import d.c.a.b.h.f.FontUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Class will give options to select notification choice.
 */
public class LibActConfigArticleNotification extends Activity {
	/**The radio button values once.*/
	public RadioButton onceRadio; 
	/**The radio button values twice.*/
	public RadioButton twiceRadio;
	/**The radio button values many times*/
	public RadioButton manyTimesRadio;
	/**The radio button values never.*/
	public RadioButton neverRadio;
	/**The user choice from the radio group.*/
	public int userChoice = -1;
	/**The Constant defaultChoice.*/
	public static final int defaultChoice = 0;
	/** The heading text view */
	public TextView headingView;
	/**
	 * Created in SaveChoiceTask.onPreExecute and dismissed in its onPostExecute, so it is null
	 * until a save starts.
	 */
	public ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FontUtils.applyNightMode(LibActConfigArticleNotification.this, 0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	      
	    setContentView(R.layout.zalralor_lay_notification_config);
	    
	    onceRadio = (RadioButton) findViewById(R.id.radioOnce);
	    twiceRadio = (RadioButton) findViewById(R.id.radioTwice);
	    manyTimesRadio = (RadioButton) findViewById(R.id.radioAsManyTimes);
	    neverRadio = (RadioButton) findViewById(R.id.radioNever);
	    headingView = (TextView)findViewById(R.id.textViewHeading);
	    
	    Intent mIntent = getIntent();
	    mIntent.getStringExtra(NotificationConstants.BROADCAST_RECEIVER_ID);
	    
	    FontUtils.applyTypeface((ViewGroup) getWindow().getDecorView(),
				NotificationConstants.typeface);
		
		// Set after applyTypeface, so for any non-zero language code the heading ends up with the
		// serif face.
		if (NotificationConstants.languageCode != 0) {
			headingView.setTypeface(Typeface.SERIF);
		}
	    
	    // Starts at defaultChoice (0), but every path below assigns it again.
	    int choice= defaultChoice;
	    JSONObject jsonObject = null;
		try {
			SharedPreferences sharedPreferences = getSharedPreferences("NotificationPref", MODE_PRIVATE);
			String jsonString = sharedPreferences.getString("nbotification_user_choice_key", "");
			if (!TextUtils.isEmpty(jsonString))
			jsonObject =new JSONObject(jsonString);
		} catch (Exception e) {
			Log.i("", e.getMessage());
		}
	    // A missing string, an empty string, a parse failure, or a missing "userChoice" key all
	    // fall back to 3. On a first visit this checks the many-times radio.
	    if(jsonObject == null){
	    	choice = 3;
	    }
	    else
	    {
	    	try {
	    		choice = jsonObject.getInt("userChoice");
	    	} catch (JSONException e) {
	    		choice = 3;
	    	}
		    
	    }
	    userChoice = choice;
	    
	    // A stored value outside 0 to 3 leaves every radio unchecked, while userChoice still holds
	    // that value.
	    if(choice == 1){
	    	onceRadio.setChecked(true);
	    }
	    else if(choice == 2){
	    	twiceRadio.setChecked(true);
	    }
	    else if(choice == 3){
	    	manyTimesRadio.setChecked(true);
	    }
	    else if(choice == 0){
	    	neverRadio.setChecked(true);
	    }
	    LinearLayout adLayout = (LinearLayout) findViewById(R.id.advLayout);
		try {
			// The catch covers a layout without advLayout, where findViewById yields null.
			adLayout.removeAllViews();
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/** Handle the click from cancel button */
	public void goBack(View v){
		// Cancelling returns RESULT_CANCELED without saving anything.
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	
	/** Task run after a choice is selected; closes the screen when done. */
	public class SaveChoiceTask extends AsyncTask<String, String, String> {
		@Override
		public void onPreExecute() {
			// The dialog is indeterminate and not cancelable, so it blocks input until
			// onPostExecute dismisses it.
			progressDialog = ProgressDialog.show(LibActConfigArticleNotification.this, null, getResources().getString(R.string.lib_pleasewait), true, false);
			TextView view = (TextView) progressDialog.findViewById(android.R.id.message);
			view.setTypeface(NotificationConstants.typeface);
		}

		@Override
		public String doInBackground(String... params) {
			try {
				// If storage is unavailable or the check throws, the task returns null. Nothing is
				// then written, yet onPostExecute still finishes with RESULT_OK.
				if(!FontUtils.isStorageAvailable()){
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("userChoice", userChoice);
				return jsonObject.toString();
			} catch(Exception e){

			}
			return null;

		}

		@Override
		public void onPostExecute(String jsonString) {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Only a non-null string is stored, and commit writes it before finish runs.
			if (jsonString != null) {
				getSharedPreferences("NotificationPref", MODE_PRIVATE).edit().putString("nbotification_user_choice_key", jsonString).commit();
			}
			setResult(RESULT_OK);
			finish();
		}
	}
	
	/** Reads the selected radio button and starts the save task. */
	public void saveUserChoiceInSDCard(View v){
		
		// The radios are tested in the order once, twice, many, never. If the twice radio is
		// checked, userChoice becomes 2. If no radio is checked, userChoice keeps the value loaded
		// in onCreate.
		if(onceRadio.isChecked()){
			userChoice = 1;
		}
		else if(twiceRadio.isChecked()){
			userChoice = 2;
		}
		else if(manyTimesRadio.isChecked()){
			userChoice = 3;
		}
		else if(neverRadio.isChecked()){
			userChoice = 0;
		}
		
		new SaveChoiceTask().execute();
		
	}
}
