package com.zalratec.astrologer.customcontrol;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * This class is use to present circular image by fatching image from server
 * CircularNetworkImageView is custom control
 */
public class CircularNetworkImageView extends NetworkImageView {

    // The context
    public Context context;

    // The public constructor
    public CircularNetworkImageView(Context context1, AttributeSet attr) {
        super(context1, attr, 0);
        // Set context
        context = context1;
        // Set context
        this.context = context;

    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A null bitmap leaves the current image unchanged.
        if (bm == null)
            return;
        Resources res = this.context.getResources();

        // Create an output bitmap with the size of the source bitmap
        Bitmap output = Bitmap.createBitmap(bm.getWidth(),
                bm.getHeight(), Bitmap.Config.ARGB_8888);

        // Create a canvas with specific dimensions
        Canvas canvas = new Canvas(output);

        // Provide default dimensions
        int width = 0;

        // Set width
        width = bm.getWidth();

        // Check the image width against the canvas
        if (bm.getWidth() > bm.getHeight())
            // Set new width
            width = bm.getHeight();

        // Only this color's alpha matters: SRC_IN later keeps image pixels wherever this paint
        // drew.
        int color = 0xFF424242;

        Paint paint = new Paint();
        // Capture a rectangle with the dimensions of the bitmap
        Rect rect = new Rect(0, 0, width, width);
        // The mask is a square whose side is the shorter edge, anchored top-left. For a 200x100
        // bitmap the result is a 100x100 circle over the left part, and the remaining 100x100
        // stays transparent.
        RectF rectF = new RectF(rect);
        // Set rounded corner values for image
        float roundPx = width / 2;

        paint.setAntiAlias(true);
        // Clearing to transparent keeps the pixels outside the circle transparent in the output.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The radius is half the side, using integer division: a side of 101 gives a radius of 50.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // Replace the pixels with image pixels
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bm, rect, rect, paint);
        // Set the result along with bitmap object
        BitmapDrawable result = new BitmapDrawable(res, output);

        // Set image to view
        this.setImageDrawable(result);
    }
}
