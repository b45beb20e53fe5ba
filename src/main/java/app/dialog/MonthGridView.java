/*
 * Draws the locale's short month names as a grid of columnCount columns and turns a tap into a
 * zero-based month index. The constructor converts fixed sizes to pixels. onSizeChanged records
 * the width that both onDraw and onTouchEvent divide into columns, and onMeasure derives the
 * height from rowCount rows of cellWidth. The owner sets the paints, colors, selection and enabled
 * range before drawing and receives taps through dayClickListener.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ListView;

import com.zalratec.astrologer.R;

import java.text.DateFormatSymbols;
import java.util.Locale;

public class MonthGridView extends ListView {

    public int columnCount = 4;
    public int lastEnabledDay;
    public DayClickListener dayClickListener;
    public int firstEnabledDay;
    public int maxDay = 4;
    public int verticalPadding;
    public int horizontalPadding = 40;
    public int cellWidth = 100;
    public int gridWidth;
    public int viewWidth;
    public int textSize;
    public int circleRadius;
    public int selectedDay = -1;
    public String[] shortMonths = new DateFormatSymbols(Locale.getDefault()).getShortMonths();

    public int selectedBgColor;
    public int selectedFontColor;
    public int normalFontColor;
    public int disabledFontColor;

    public Paint selectedPaint;
    public Paint normalPaint;
    public Paint disabledPaint;

    public MonthGridView(Context context) {
        super(context, null, 0, R.style.MonthPickerDialogStyle);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, metrics);
        verticalPadding =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics);
        int orientation = getResources().getConfiguration().orientation;
        circleRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 43, metrics);
        gridWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, metrics);
        // Row height and cell size are the 250dp grid minus one 16dp padding, split three ways. At
        // density 2 this is (500-32)/3 = 156px.
        cellWidth = (gridWidth - verticalPadding)/3;
        horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Baseline of the first row, about the middle of a cellWidth-tall cell below the top
        // padding. For example, (156+32)/2-1+32 = 125 with 32px text.
        int y = ((cellWidth + textSize) / 2) - 1 + verticalPadding;
        // Half of one column's width inside the side padding, so each label centre is an odd
        // multiple of it. For a 720px view with 32px padding, (720-64)/8 = 82.
        int dayWidthHalf = (viewWidth - horizontalPadding * 2) / (columnCount * 2);

        for (int i = 0, c = 0; i < shortMonths.length; i++) {
            // Centre of column c. For c = 1 this is 32 + 3*82 = 278.
            int x = horizontalPadding + (2 * c + 1) * dayWidthHalf;
            // The selected month gets the filled circle, raised a third of the text size so it
            // sits around the label. Because normalPaint is shared by all labels, it is switched
            // to the selected font color here and back to the normal color for the other months.
            if (selectedDay == i) {
                canvas.drawCircle(x, y - (textSize / 3), circleRadius, selectedPaint);
                if (selectedFontColor != 0) {
                    normalPaint.setColor(selectedFontColor);
                }
            } else if (normalFontColor != 0) {
                normalPaint.setColor(normalFontColor);
            }

            //Check if the day is enabled, if so use normalPaint else use disabledPaint
            boolean isDayEnabled = true;
            // Months before firstEnabledDay or after lastEnabledDay are drawn with disabledPaint.
            if (i < firstEnabledDay || (i > lastEnabledDay)) {
                isDayEnabled = false;
            }
            Paint p = isDayEnabled ? normalPaint : disabledPaint;
            String label = "" + shortMonths[i];
            canvas.drawText(label, x, y, p);

            // After columnCount labels, drawing wraps to the next row one cellWidth lower.
            c++;
            if (c == columnCount) {
                c = 0;
                y += cellWidth;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lifting counts as a tap. Returning true for every event keeps the whole
        // gesture coming to this view.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int selectedDay = -1;
            float x = event.getX();
            float y = event.getY();

            // Taps in the left or right padding select nothing.
            if (!(x < horizontalPadding || x > viewWidth - horizontalPadding)) {
                // Continuing the example above, a tap at x 300, y 200 gives row (200-32)/156 = 1
                // and column (268*4)/656 = 1. That makes month 2+4*1 = 6, so selectedDay is 5.
                int row = (int) (y - verticalPadding) / cellWidth;
                int column = (int) ((x - horizontalPadding) * columnCount / (viewWidth - horizontalPadding * 2));
                int day = column + 1;
                int month = day + columnCount * row;
                // month is one-based at this point. Values past maxDay, such as a tap below the
                // last row, are dropped.
                if (month <= maxDay && month >= 0) {
                    selectedDay = month-1;
                }
            }
            if (selectedDay >= 0 && dayClickListener != null) {
                dayClickListener.onDayClick(selectedDay);
            }
        }
        return true;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is rowCount rows of cellWidth plus padding above and below. Width takes whatever
        // the parent offers.
        int height = ((rowCount * cellWidth)) + verticalPadding * 2;
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // viewWidth stays 0 until the first layout. onDraw and onTouchEvent both place columns by
        // it.
        viewWidth = w;
    }

    public interface DayClickListener {
        void onDayClick(int day);
    }

    public int rowCount = 3;
}
