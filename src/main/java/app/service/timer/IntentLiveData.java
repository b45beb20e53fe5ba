/*
 * A MutableLiveData of Intent, declared as its own type.
 */
package app.service.timer;

import android.content.Intent;

import androidx.lifecycle.MutableLiveData;

public class IntentLiveData extends MutableLiveData<Intent> {
}
