/*
 * Draws a still pie from its data and reports taps to the listener, without MPAndroidChart's
 * animation, turning by drag, fling, legend or description drawing, or pop-out of a picked slice.
 * The rotation and drag-friction settings are only stored.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's PieChart: draws the slices in proportion in their colours (from 12
 * o'clock, clockwise), with the hole, the centre text and each slice's label and value; a tap on a
 * slice tells the listener which entry it was.
 */
public class PieChart extends View {

    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float[] extraOffsets = new float[4];
    private PieData data;
    private CharSequence centerText;
    private boolean drawCenterText = true;
    private boolean drawHole = true;
    private boolean highlightPerTap = true;
    private boolean rotationEnabled = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private int entryLabelColor = Color.WHITE;
    private float entryLabelTextSize = 13f;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private float dragDecelerationFrictionCoef;
    private OnChartValueSelectedListener listener;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public void setCenterText(CharSequence text) {
        this.centerText = text;
    }

    public void setDrawCenterText(boolean enabled) {
        this.drawCenterText = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHole = enabled;
    }

    public void setHoleColor(int color) {
        this.holeColor = color;
    }

    public void setHoleRadius(float percent) {
        this.holeRadius = percent;
    }

    public void setTransparentCircleColor(int color) {
        this.transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        this.transparentCircleAlpha = alpha;
    }

    public void setTransparentCircleRadius(float percent) {
        this.transparentCircleRadius = percent;
    }

    public void setEntryLabelColor(int color) {
        this.entryLabelColor = color;
    }

    public void setEntryLabelTextSize(float size) {
        this.entryLabelTextSize = size;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    /**
     * Only stored: MPAndroidChart uses this to slow the spin after a drag, but this chart never
     * spins.
     */
    public void setDragDecelerationFrictionCoef(float coef) {
        this.dragDecelerationFrictionCoef = coef;
    }

    /**
     * Has no effect here, unlike MPAndroidChart, where an enabled chart turns as it is dragged.
     */
    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTap = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /** No animation here: the chart is drawn as it ends. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    /** Places the pie: a circle centred in the view, inside the padding and extra offsets (dp). */
    private void measurePie() {
        float dp = getResources().getDisplayMetrics().density;
        float left = getPaddingLeft() + extraOffsets[0] * dp;
        float top = getPaddingTop() + extraOffsets[1] * dp;
        float right = getWidth() - getPaddingRight() - extraOffsets[2] * dp;
        float bottom = getHeight() - getPaddingBottom() - extraOffsets[3] * dp;
        float radius = Math.max(0f, Math.min(right - left, bottom - top) / 2f);
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    private float total(List<PieEntry> entries) {
        float total = 0f;
        for (PieEntry entry : entries) {
            total += entry.getY();
        }
        return total;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        measurePie();
        float dp = getResources().getDisplayMetrics().density;
        float radius = oval.width() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        if (data != null) {
            PieDataSet set = data.getDataSet();
            List<PieEntry> entries = set.getEntries();
            float total = total(entries);
            // Slices always start at 12 o'clock, which matches MPAndroidChart's default rotation
            // angle of 270, but that library can also turn the start point.
            float angle = -90f;
            for (int i = 0; i < entries.size() && total > 0f; i++) {
                float sweep = 360f * entries.get(i).getY() / total;
                paint.setColor(set.getColor(i));
                canvas.drawArc(oval, angle, sweep, true, paint);
                angle += sweep;
            }
            if (drawHole) {
                paint.setColor(transparentCircleColor);
                paint.setAlpha(transparentCircleAlpha);
                canvas.drawCircle(oval.centerX(), oval.centerY(), radius * transparentCircleRadius / 100f, paint);
                paint.setColor(holeColor);
                canvas.drawCircle(oval.centerX(), oval.centerY(), radius * holeRadius / 100f, paint);
            }
            // label and value in the middle of each slice's ring
            float textRadius = drawHole ? radius * (1f + holeRadius / 100f) / 2f : radius * 0.6f;
            ValueFormatter formatter = set.getValueFormatter();
            angle = -90f;
            for (int i = 0; i < entries.size() && total > 0f; i++) {
                PieEntry entry = entries.get(i);
                float sweep = 360f * entry.getY() / total;
                double middle = Math.toRadians(angle + sweep / 2f);
                float x = oval.centerX() + textRadius * (float) Math.cos(middle);
                float y = oval.centerY() + textRadius * (float) Math.sin(middle);
                String value = formatter != null ? formatter.getFormattedValue(entry.getY()) : String.valueOf(entry.getY());
                String label = entry.getLabel();
                if (label != null && !label.isEmpty()) {
                    paint.setColor(entryLabelColor);
                    paint.setTextSize(entryLabelTextSize * dp);
                    canvas.drawText(label, x, y, paint);
                    y += paint.getTextSize();
                }
                if (value != null && !value.isEmpty()) {
                    paint.setColor(set.getValueTextColor());
                    paint.setTextSize(set.getValueTextSize() * dp);
                    canvas.drawText(value, x, y, paint);
                }
                angle += sweep;
            }
        }
        if (drawCenterText && centerText != null) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(12f * dp);
            String[] lines = centerText.toString().split("\n");
            float y = oval.centerY() - (lines.length - 1) * paint.getTextSize() / 2f + paint.getTextSize() / 3f;
            for (String line : lines) {
                canvas.drawText(line, oval.centerX(), y, paint);
                y += paint.getTextSize();
            }
        }
    }

    /** The slice under (x, y), or -1 outside the pie or in its hole. */
    private int sliceAt(float x, float y) {
        measurePie();
        List<PieEntry> entries = data.getDataSet().getEntries();
        float total = total(entries);
        float radius = oval.width() / 2f;
        double distance = Math.hypot(x - oval.centerX(), y - oval.centerY());
        if (total <= 0f || distance > radius || (drawHole && distance < radius * holeRadius / 100f)) {
            return -1;
        }
        // clockwise from 12 o'clock (screen y grows downwards)
        double angle = (Math.toDegrees(Math.atan2(y - oval.centerY(), x - oval.centerX())) + 90d + 360d) % 360d;
        float end = 0f;
        for (int i = 0; i < entries.size(); i++) {
            end += 360f * entries.get(i).getY() / total;
            if (angle < end) {
                return i;
            }
        }
        return entries.size() - 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null || !highlightPerTap) {
            return super.onTouchEvent(event);
        }
        // Any finger lift counts, even one after a drag, and nothing is drawn highlighted, whereas
        // MPAndroidChart pushes the picked slice outwards.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int i = sliceAt(event.getX(), event.getY());
            if (listener != null) {
                if (i >= 0) {
                    PieEntry entry = data.getDataSet().getEntries().get(i);
                    listener.onValueSelected(entry, new Highlight(i, entry.getY()));
                } else {
                    listener.onNothingSelected();
                }
            }
            performClick();
        }
        return true;
    }
}
