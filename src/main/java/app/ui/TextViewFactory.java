/*
 * An inflater factory that builds TextView tags itself, then forces 18 sp black text in
 * NotificationConstants.typeface. Returning null for other tags lets the inflater create them as
 * usual.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalralor.android.ui.LibActFeedbackToAstroSage;

import app.constants.NotificationConstants;

public class TextViewFactory implements LayoutInflater.Factory {
    public TextViewFactory(LibActFeedbackToAstroSage feedbackActivity) {
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        if (name.equalsIgnoreCase("TextView")) {
            try {
                LayoutInflater li = LayoutInflater.from(context);
                final View view = li.createView(name, "android.widget.", attrs);

                // new Handler() binds to the calling thread's looper. The posted styling runs
                // after the inflater has applied the XML attributes, so it replaces them.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        ((TextView) view).setTextSize(18);
                        ((TextView) view).setTypeface(NotificationConstants.typeface);
                        ((TextView) view).setTextColor(Color.BLACK);
                    }
                });
                return view;
            } catch (InflateException | ClassNotFoundException e) {
            }
        }
        // Null is also returned after a failed createView, which leaves creation to the inflater.
        return null;

    }

}
