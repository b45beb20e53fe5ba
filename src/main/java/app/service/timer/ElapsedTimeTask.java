/*
 * Each run adds one second to the service's elapsed amount and broadcasts the total as an "HH : MM
 * : SS" string.
 */
package app.service.timer;

import com.zalratec.astrologer.agoracall.services.AgoraCallRunningService;

import java.util.TimerTask;

public class ElapsedTimeTask extends TimerTask {

    public final AgoraCallRunningService service;

    public ElapsedTimeTask(AgoraCallRunningService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.amount = service.amount + 1.0;
        // For example, 3725 seconds gives hours 3725, minutes 125 and seconds 5, which formats as
        // "01 : 02 : 05". The modulo by 86400 wraps the display after a full day.
        int hours = (int) Math.round(service.amount) % 86400;
        int minutes = hours % 3600;
        int sec = minutes % 60;
        String timeString = String.format("%02d", (hours / 3600)) + " : " + String.format("%02d", (minutes / 60)) + " : " + String.format("%02d", sec);
        service.broadcastCallUpdate(timeString);
    }
}
