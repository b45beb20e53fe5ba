package app.dialog;

import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.Map;

/**
 * Copies the stored call_status values into the three switches and then detaches itself.
 */
public class CallStatusValueListener implements ValueEventListener {
    public final SwitchCompat audioSwitch;
    public final SwitchCompat videoSwitch;
    public final SwitchCompat privateSwitch;
    public final CallAvailabilityDialog dialog;

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        Map<String,String> map = null;
        String audioStatus = "", videoStatus = "", privateStatus = "";
        try {
            // Expects a map of string values. A null node or another value type
            // throws here. The switches already updated keep their state, and the listener stays
            // attached until a later snapshot succeeds.
            map = (Map<String,String>) snapshot.getValue();
            audioStatus = map.get("AstroAudioStatus");
            videoStatus = map.get("AstroVideoStatus");
            privateStatus = map.get("AstroPrivateCallStatus");
            // Only the exact string "On" checks a switch; any other value leaves it unchecked.
            audioSwitch.setChecked("On".equals(audioStatus));
            videoSwitch.setChecked("On".equals(videoStatus));
            privateSwitch.setChecked("On".equals(privateStatus));
            // remove the listener after updating the status one time
            dialog.statusReference.removeEventListener(dialog.statusListener);
        } catch (Exception e) {
        }
    }

    @Override
    public void onCancelled(DatabaseError error) {

    }

    public CallStatusValueListener(CallAvailabilityDialog dialog,SwitchCompat audioSwitch, SwitchCompat videoSwitch, SwitchCompat privateSwitch) {
        this.dialog = dialog;
        this.audioSwitch = audioSwitch;
        this.videoSwitch = videoSwitch;
        this.privateSwitch = privateSwitch;
    }
}
