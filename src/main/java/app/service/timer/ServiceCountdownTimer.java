/*
 * Drives the countdown for AgoraCallAppBackgroundService. Each tick logs the remaining time and,
 * when the network is down, cancels the tagged notification with id 1033. Once 30 seconds or fewer
 * remain, the service is stopped when the debug flag is set; otherwise its foreground notification
 * starts once, guarded by service.isConnected. On finish, it ends the chat for the active channel,
 * clears that channel, and always stops the service.
 */
package app.service.timer;

import android.app.NotificationManager;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import app.util.AstroUtils;

import com.zalratec.astrologer.agoracall.services.AgoraCallAppBackgroundService;
import com.zalratec.astrologer.application.VartaAstrologerApplication;

import java.util.concurrent.TimeUnit;

public class ServiceCountdownTimer extends CountDownTimer {

    public final AgoraCallAppBackgroundService service;

    public ServiceCountdownTimer(AgoraCallAppBackgroundService service, long interval, long tickInterval) {
        super(interval, tickInterval);
        this.service = service;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        try {
            // Each unit is what remains after the larger unit is removed. For example, 3,725,000
            // ms gives 1 hour, 2 minutes and 5 seconds, which logs as "01:02:05".
            long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished));
            long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished));
            long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));
            Log.e("TIMERSERVICE ", String.format("%02d:%02d:%02d", hours, minutes, seconds));
            if (!AstroUtils.isNetworkAvailable(service)) {
                try {
                    NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (manager != null) {
                        manager.cancel("remaining_30sec_notification", 1033);
                    }
                } catch (Exception ignored) {
                }
            }
            if (millisUntilFinished <= 30000 && !service.isConnected) {
                if(VartaAstrologerApplication.debugFlag)
                    service.stopSelf();
                else {
                    // The flag is set before starting the notification, so later ticks under 30
                    // seconds skip this branch.
                    service.isConnected = true;
                    AgoraCallAppBackgroundService.startForegroundNotification(service);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TIMERSERVICE ", "" + e);
        }
    }

    @Override
    public void onFinish() {
        try {
            Log.e("TIMERSERVICE ", "onFinish");
            // The chat-ending steps run only when an active channel is recorded, but the channel
            // is cleared either way.
            String channelId = VartaAstrologerApplication.activeChannel;
            if (!TextUtils.isEmpty(channelId)) {
                service.endChat();
                AgoraCallAppBackgroundService.markChatEnded(service, channelId);
            }
            VartaAstrologerApplication.activeChannel = "";
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TIMERSERVICE exp ", e.toString());
        }finally {
            // Running in finally stops the service even if ending the chat throws.
            service.stopSelf();
        }
    }
}
