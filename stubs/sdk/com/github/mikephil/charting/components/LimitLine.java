// Stand-in for MPAndroidChart (not served here): a horizontal line at a value of an axis.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class LimitLine extends ComponentBase {
    private final float mLimit;
    private int mLineColor = Color.RED;
    private float mLineWidth = 2f;

    public LimitLine(float limit) { mLimit = limit; }
    public float getLimit() { return mLimit; }
    public int getLineColor() { return mLineColor; }
    public void setLineColor(int color) { mLineColor = color; }
    public float getLineWidth() { return mLineWidth; }
    public void setLineWidth(float width) { mLineWidth = width; }
}
