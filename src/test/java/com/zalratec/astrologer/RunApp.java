/*
 * Starts the app in Robolectric from a plain main method, so it can be opened and inspected
 * without running the test suite. main hands the nested Launch class to JUnitCore, which builds
 * the Robolectric sandbox from Launch's annotations and runs launch. Any failures are printed and
 * become the exit status. launch finds and opens the launcher activity and dumps each screen
 * through show. show drains the main looper, walks the view tree with print and draws the decor
 * view into a PNG. The optional sign-in step polls until the login screen starts another activity.
 */
package com.zalratec.astrologer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program as a launcher would, in Robolectric (its host here): sets the host up as the
 * tests do ({@link LoginTest#host}: the backend stand-in, the app installed with its certificate
 * and its manifest's providers created), opens the MAIN/LAUNCHER activity, prints the texts on screen and saves a screenshot
 * under target/. With -Demail=... -Dpassword=... it signs in from the login form and shows the
 * screen that follows.
 */
public class RunApp {

    public static void main(String[] args) {
        // JUnitCore builds the runner named in @RunWith, so Launch runs in the same Robolectric
        // sandbox a test run would give it.
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // The exit status is 0 only when the single test passed and 1 otherwise, so a calling
        // script can check the outcome.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * 360 by 640 dp at xxhdpi (3 times) is a 1080 by 1920 pixel screen, which sets the screenshot
     * size. Native graphics mode makes draw render the views into the bitmap.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public static class Launch {
        @Test
        public void launch() throws Exception {
            LoginTest.host();
            android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            // The intent is limited to this package. If the manifest declared no launcher
            // activity, info would be null and the next line would throw.
            ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
            // An explicit class name makes the intent the activity receives match the one a
            // launcher would send.
            launcher.setClassName(app, info.activityInfo.name);
            Activity activity = LoginTest.open(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).get();
            show(activity, "start");
            String email = System.getProperty("email"), password = System.getProperty("password");
            if (email != null && password != null) {
                EditText mail = activity.findViewById(R.id.edtMailId), pass = activity.findViewById(R.id.edtPassword);
                mail.setText(email);
                pass.setText(password);
                activity.findViewById(R.id.btnSignIn).performClick();
                // Waits at most 50 rounds of 100 ms (about 5 seconds) for the click to start
                // another activity. Each round idles the main looper so that answers posted back
                // from other threads get delivered. peekNextStartedActivity leaves the intent
                // queued.
                for (int i = 0; i < 50 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
                    Thread.sleep(100);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                // This runs even if nothing started within the time, so the login form's state
                // after the attempt is still printed.
                show(activity, "after sign-in");
                // what the app started runs as the host runs it; the screen in front is shown
                LoginTest.runStarted();
                // The last entry of LoginTest.screens is taken as the front screen. It is compared
                // by identity so the launcher screen is not printed twice.
                Activity front = LoginTest.screens.get(LoginTest.screens.size() - 1).get();
                if (front != activity) show(front, "next");
            }
        }

        private static void show(Activity activity, String name) throws Exception {
            // Idling first lets pending layout and posted work finish, so the decor view has its
            // size and current texts before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + name + ": " + activity.getClass().getName());
            View root = activity.getWindow().getDecorView();
            print(root);
            // createBitmap throws when the width or height is 0, so the decor view must already be
            // laid out here.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Spaces become dashes, e.g. "after sign-in" is saved as
            // target/screen-after-sign-in.png. The target directory must already exist, or
            // FileOutputStream throws.
            File out = new File("target/screen-" + name.replace(' ', '-') + ".png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("   screenshot: " + out.getPath());
        }

        private static void print(View view) {
            // INVISIBLE and GONE views are skipped together with all their children.
            if (view.getVisibility() != View.VISIBLE) return;
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                // Prints the text if there is any, otherwise the hint in brackets. A view with
                // neither prints nothing. EditText and Button extend TextView, so fields and
                // buttons are printed too.
                String shown = text.getText().length() > 0 ? text.getText().toString()
                        : text.getHint() != null ? "[" + text.getHint() + "]" : "";
                if (!shown.isEmpty()) System.out.println("   " + shown);
            }
            if (view instanceof ViewGroup) {
                // Depth-first, children in index order, so lines come out in layout-tree order.
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
