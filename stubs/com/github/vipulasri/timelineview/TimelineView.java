/*
 * Draws only a grey dot on a full-height line, ignoring the library's marker and line attributes.
 */
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Stand-in for TimelineView: the marker beside each row, a small circle on a vertical line. */
public class TimelineView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TimelineView(Context context) {
        super(context);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(2f * dp);
        canvas.drawLine(cx, 0f, cx, getHeight(), paint);
        paint.setColor(Color.GRAY);
        canvas.drawCircle(cx, cy, Math.min(6f * dp, Math.min(getWidth(), getHeight()) / 2f), paint);
    }
}
