/*
 * A set of stateless static helpers: asset fonts for text views and whole view trees, a night-mode
 * switch, a clock-time formatter, an external-storage check, a number parser for markup replies, a
 * debug log line, and a settings.json store. The store lives under
 * NotificationConstants.directoryPath, which readSettingsJson and saveSettingsJson share. No
 * method keeps state between calls.
 */
package d.c.a.b.h.f;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.constants.NotificationConstants;
import app.util.AstroUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The app's font helper: applies asset fonts to views, and a few small shared helpers.
 */
public class FontUtils {
    public static Typeface typeface;

    /**
     * A new Typeface is created from the asset path on every call. Buttons and EditTexts are
     * TextView subclasses, so the two methods below just delegate here.
     */
    public static void setTextViewFont(Context context, TextView textView, String fontPath) {
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), fontPath));
    }

    public static void setButtonFont(Context context, Button button, String fontPath) {
        setTextViewFont(context, button, fontPath);
    }

    public static void setEditTextFont(Context context, EditText editText, String fontPath) {
        setTextViewFont(context, editText, fontPath);
    }

    /**
     * Applies the typeface to every TextView under the group.
     */
    public static void applyTypeface(ViewGroup group, Typeface typeface) {
        // The walk recurses into nested groups depth-first. Buttons and EditTexts count as
        // TextViews and get the typeface; other plain views are left alone.
        for (int n = 0; n < group.getChildCount(); n++) {
            if (group.getChildAt(n) instanceof ViewGroup) {
                applyTypeface((ViewGroup) group.getChildAt(n), typeface);
            } else if (group.getChildAt(n) instanceof TextView) {
                ((TextView) group.getChildAt(n)).setTypeface(typeface);
            }
        }
    }

    /**
     * Mode 0 turns night mode off, any other value turns it on.
     */
    public static void applyNightMode(Activity activity, int mode) {
        Configuration config = activity.getResources().getConfiguration();
        // This clears only the night bits and keeps the rest of uiMode. It then sets NIGHT_NO for
        // mode 0 and NIGHT_YES for any other value, 1 or -1 alike.
        config.uiMode = (config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK)
                | (mode == 0 ? Configuration.UI_MODE_NIGHT_NO : Configuration.UI_MODE_NIGHT_YES);
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
    }

    /**
     * Seconds as "HH:mm:ss".
     */
    public static String formatSeconds(Double seconds) {
        long total = seconds.longValue();
        // seconds must not be null, and fractions are dropped: 3725.9 becomes 3725, giving
        // "01:02:05". Hours do not wrap at 24, so 90000 seconds gives "25:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", total / 3600, total / 60 % 60, total % 60);
    }

    /**
     * True when external storage is mounted for writing.
     */
    public static boolean isStorageAvailable() {
        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The first number in a server reply outside its XML markup (declaration, tags), or -1 when it has none.
     */
    public static int firstNumber(String reply) {
        // Every tag, including the XML declaration, becomes a space before the search, so digits
        // inside tag names or attributes are skipped. For "<?xml version=\"1.0\"?><r>42</r>" the
        // searched text is "  42 " and the result is 42.
        Matcher matcher = Pattern.compile("-?\\d+").matcher(reply.replaceAll("<[^>]*>", " "));
        // A leading minus is kept, so "-7" gives -7. A digit run beyond the int range makes
        // parseInt throw NumberFormatException. A reply with no number outside tags gives -1.
        return matcher.find() ? Integer.parseInt(matcher.group()) : -1;
    }

    public static void logChannelEnd(String channelId, boolean ended, String status) {
        AstroUtils.appendDebugLog("channel " + channelId + " ended=" + ended + " " + status);
    }

    public static JSONObject readSettingsJson() throws Exception {
        // A missing file yields an empty object rather than an error, so callers can read before
        // the first save.
        File file = new File(NotificationConstants.directoryPath, "settings.json");
        if (!file.exists()) {
            return new JSONObject();
        }
        // The whole file goes into one buffer sized from its length and is decoded as UTF-8;
        // malformed JSON makes the JSONObject constructor throw.
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        in.read(data);
        in.close();
        return new JSONObject(new String(data, "UTF-8"));
    }

    public static void saveSettingsJson(JSONObject jsonObject) throws Exception {
        // The directory is created first because FileOutputStream does not create missing parent
        // directories. The file is then overwritten, not appended to.
        new File(NotificationConstants.directoryPath).mkdirs();
        FileOutputStream out = new FileOutputStream(new File(NotificationConstants.directoryPath, "settings.json"));
        // finally closes the stream even if the write throws, and the exception still reaches the
        // caller.
        try {
            out.write(jsonObject.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
