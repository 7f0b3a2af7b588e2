/*
 * Holds the slices, colours and value text style the stub chart reads. Slice space, selection
 * shift and icons are stored but unused, whereas MPAndroidChart draws gaps, pops out picked slices
 * and draws icons.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for MPAndroidChart's PieDataSet: the slices, their colours and how values are written. */
public class PieDataSet {

    private final List<PieEntry> entries;
    private final String label;
    private List<Integer> colors = Collections.singletonList(ColorTemplate.getHoloBlue());
    private float valueTextSize = 13f;
    private int valueTextColor = Color.BLACK;
    private ValueFormatter valueFormatter;
    private boolean drawIcons;
    private float sliceSpace;
    private MPPointF iconsOffset;
    private float selectionShift;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = new ArrayList<>(entries);
        this.label = label;
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    /** The colour of slice i (the colours repeat when there are fewer than slices). */
    public int getColor(int i) {
        return colors.get(i % colors.size());
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors.isEmpty() ? this.colors : new ArrayList<>(colors);
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public void setDrawIcons(boolean drawIcons) {
        this.drawIcons = drawIcons;
    }

    public void setSliceSpace(float sliceSpace) {
        this.sliceSpace = sliceSpace;
    }

    public void setIconsOffset(MPPointF offset) {
        this.iconsOffset = offset;
    }

    public void setSelectionShift(float shift) {
        this.selectionShift = shift;
    }
}
