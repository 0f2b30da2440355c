// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): a plain view that keeps its
// LineData and axes and draws them simply (grid, limit lines, lines, circles, labels, the tapped entry's marker).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

public class LineChart extends View {
    protected LineData mData;
    protected IMarker mMarker;
    protected Highlight[] mIndicesToHighlight;
    private Entry mHighlightedEntry;

    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();

    private String mNoDataText = "No chart data available.";
    private int mNoDataTextColor = Color.rgb(247, 189, 51);
    private float mMinOffset = 15f;
    private float mExtraBottomOffset = 0f;
    private boolean mTouchEnabled = true;
    /**
     * These zoom flags are only stored: this stub never zooms or pans, unlike the library, where
     * double-tap and pinch zoom the chart.
     */
    private boolean mDoubleTapToZoomEnabled = true;
    private boolean mPinchZoomEnabled = false;
    private boolean mScaleEnabled = true;
    /**
     * Dragging never highlights here, whatever this flag says, unlike the library, which can move
     * the highlight as the finger drags.
     */
    private boolean mHighlightPerDragEnabled = true;
    private boolean mHighlightPerTapEnabled = true;
    private boolean mDrawMarkers = true;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) { this(context, null, 0); }

    public LineChart(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    public LineData getData() { return mData; }

    public void setData(LineData data) {
        mData = data;
        mIndicesToHighlight = null;
        mHighlightedEntry = null;
        invalidate();
    }

    public Description getDescription() { return mDescription; }
    public Legend getLegend() { return mLegend; }
    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }

    public void setNoDataText(String text) { mNoDataText = text; }
    public String getNoDataText() { return mNoDataText; }
    public void setNoDataTextColor(int color) { mNoDataTextColor = color; }
    public float getMinOffset() { return mMinOffset; }
    public void setMinOffset(float offset) { mMinOffset = offset; }
    public void setExtraBottomOffset(float offset) { mExtraBottomOffset = offset; }
    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }
    public void setDoubleTapToZoomEnabled(boolean enabled) { mDoubleTapToZoomEnabled = enabled; }
    public void setPinchZoom(boolean enabled) { mPinchZoomEnabled = enabled; }
    public void setScaleEnabled(boolean enabled) { mScaleEnabled = enabled; }
    public boolean isHighlightPerDragEnabled() { return mHighlightPerDragEnabled; }
    public void setHighlightPerDragEnabled(boolean enabled) { mHighlightPerDragEnabled = enabled; }
    public boolean isHighlightPerTapEnabled() { return mHighlightPerTapEnabled; }
    public void setHighlightPerTapEnabled(boolean enabled) { mHighlightPerTapEnabled = enabled; }
    public boolean isDrawMarkersEnabled() { return mDrawMarkers; }
    public void setDrawMarkers(boolean enabled) { mDrawMarkers = enabled; }
    public IMarker getMarker() { return mMarker; }
    public void setMarker(IMarker marker) { mMarker = marker; }

    /** Whether an entry is highlighted now. */
    public boolean valuesToHighlight() {
        return mIndicesToHighlight != null && mIndicesToHighlight.length > 0 && mIndicesToHighlight[0] != null;
    }

    /** Highlights the entry of a highlightable data set nearest to [x] (in pixels), or clears the highlight. */
    public void highlightNearest(float x) {
        Entry best = null;
        int bestSet = -1;
        float bestDistance = Float.MAX_VALUE;
        if (mData != null) {
            for (int i = 0; i < mData.getDataSetCount(); i++) {
                LineDataSet set = mData.getDataSetByIndex(i);
                if (!set.isHighlightEnabled()) continue;
                for (Entry e : set.getEntries()) {
                    float d = Math.abs(toPixelX(e.getX()) - x);
                    if (d < bestDistance) { bestDistance = d; best = e; bestSet = i; }
                }
            }
        }
        mHighlightedEntry = best;
        if (best == null) {
            mIndicesToHighlight = null;
        } else {
            Highlight h = new Highlight(best.getX(), best.getY(), bestSet);
            mIndicesToHighlight = new Highlight[] { h };
            if (mMarker != null) mMarker.refreshContent(best, h);
        }
        invalidate();
    }

    public Entry getHighlightedEntry() { return mHighlightedEntry; }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled) return false;
        // The entry nearest by x alone is highlighted at any distance, and tapping it again keeps
        // it, unlike the library, which also weighs y, ignores taps too far from any entry and
        // clears the highlight on a second tap.
        if (event.getAction() == MotionEvent.ACTION_UP && mHighlightPerTapEnabled) {
            highlightNearest(event.getX());
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() { return super.performClick(); }

    private float xMin() {
        if (mXAxis.isAxisMinCustom()) return mXAxis.getAxisMinimum();
        float min = Float.MAX_VALUE;
        if (mData != null) for (LineDataSet s : mData.getDataSets()) for (Entry e : s.getEntries()) min = Math.min(min, e.getX());
        return min == Float.MAX_VALUE ? 0f : min;
    }

    private float xMax() {
        if (mXAxis.isAxisMaxCustom()) return mXAxis.getAxisMaximum();
        float max = -Float.MAX_VALUE;
        if (mData != null) for (LineDataSet s : mData.getDataSets()) for (Entry e : s.getEntries()) max = Math.max(max, e.getX());
        return max == -Float.MAX_VALUE ? 1f : max;
    }

    /**
     * The range is the data's bare minimum and maximum, or the left axis's custom bounds, with no
     * added space, unlike the library, whose y axis by default adds ten percent above and below.
     */
    private float yMin() {
        if (mAxisLeft.isAxisMinCustom()) return mAxisLeft.getAxisMinimum();
        float min = Float.MAX_VALUE;
        if (mData != null) for (LineDataSet s : mData.getDataSets()) for (Entry e : s.getEntries()) min = Math.min(min, e.getY());
        return min == Float.MAX_VALUE ? 0f : min;
    }

    private float yMax() {
        if (mAxisLeft.isAxisMaxCustom()) return mAxisLeft.getAxisMaximum();
        float max = -Float.MAX_VALUE;
        if (mData != null) for (LineDataSet s : mData.getDataSets()) for (Entry e : s.getEntries()) max = Math.max(max, e.getY());
        return max == -Float.MAX_VALUE ? 1f : max;
    }

    private float left() { return mMinOffset + getPaddingLeft(); }
    private float right() { return getWidth() - mMinOffset - getPaddingRight(); }
    private float top() { return mMinOffset + getPaddingTop(); }
    private float bottom() { return getHeight() - mMinOffset - mExtraBottomOffset - getPaddingBottom() - (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled() ? mXAxis.getTextSize() * 2 : 0); }

    private float toPixelX(float x) {
        float min = xMin(), max = xMax();
        float range = max - min == 0 ? 1 : max - min;
        return left() + (x - min) / range * (right() - left());
    }

    private float toPixelY(float y) {
        float min = yMin(), max = yMax();
        float range = max - min == 0 ? 1 : max - min;
        return bottom() - (y - min) / range * (bottom() - top());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            if (mNoDataText != null && !mNoDataText.isEmpty()) {
                mPaint.setColor(mNoDataTextColor);
                mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            }
            return;
        }
        if (mAxisLeft.isEnabled()) {
            // Labels are spread evenly from minimum to maximum, unlike the library, which rounds
            // the steps to round numbers unless the label count is forced.
            int count = mAxisLeft.getLabelCount();
            for (int i = 0; i < count; i++) {
                float value = yMin() + (yMax() - yMin()) * i / (count - 1);
                float py = toPixelY(value);
                if (mAxisLeft.isDrawGridLinesEnabled()) {
                    mPaint.setColor(mAxisLeft.getGridColor());
                    mPaint.setStrokeWidth(1f);
                    canvas.drawLine(left(), py, right(), py, mPaint);
                }
                if (mAxisLeft.isDrawLabelsEnabled()) {
                    mPaint.setColor(mAxisLeft.getTextColor());
                    mPaint.setTextSize(mAxisLeft.getTextSize());
                    mPaint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(mAxisLeft.getFormattedLabel(value), getPaddingLeft(), py, mPaint);
                }
            }
            for (LimitLine l : mAxisLeft.getLimitLines()) {
                mPaint.setColor(l.getLineColor());
                mPaint.setStrokeWidth(l.getLineWidth());
                float py = toPixelY(l.getLimit());
                canvas.drawLine(left(), py, right(), py, mPaint);
            }
        }
        if (mXAxis.isEnabled()) {
            if (mXAxis.isDrawAxisLineEnabled()) {
                mPaint.setColor(mXAxis.getAxisLineColor());
                mPaint.setStrokeWidth(1f);
                canvas.drawLine(left(), bottom(), right(), bottom(), mPaint);
            }
            if (mXAxis.isDrawLabelsEnabled()) {
                mPaint.setColor(mXAxis.getTextColor());
                mPaint.setTextSize(mXAxis.getTextSize());
                mPaint.setTextAlign(Paint.Align.CENTER);
                int count = mXAxis.getLabelCount();
                for (int i = 0; i < count; i++) {
                    float value = xMin() + (xMax() - xMin()) * i / (count - 1);
                    canvas.drawText(mXAxis.getFormattedLabel(value), toPixelX(value), bottom() + mXAxis.getTextSize() * 1.5f, mPaint);
                }
            }
        }
        for (LineDataSet set : mData.getDataSets()) {
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(set.getLineWidth());
            Entry previous = null;
            for (Entry e : set.getEntries()) {
                if (previous != null) {
                    canvas.drawLine(toPixelX(previous.getX()), toPixelY(previous.getY()), toPixelX(e.getX()), toPixelY(e.getY()), mPaint);
                }
                previous = e;
            }
            if (set.isDrawCirclesEnabled()) {
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntries().get(i);
                    mPaint.setColor(set.getCircleColor(i));
                    canvas.drawCircle(toPixelX(e.getX()), toPixelY(e.getY()), set.getCircleRadius(), mPaint);
                    if (set.getCircleHoleRadius() > 0) {
                        mPaint.setColor(set.getCircleHoleColor());
                        canvas.drawCircle(toPixelX(e.getX()), toPixelY(e.getY()), set.getCircleHoleRadius(), mPaint);
                    }
                }
            }
        }
        // Only a vertical highlight line is drawn, and the legend, description and right axis are
        // never drawn, unlike the library, which draws these by default.
        if (mHighlightedEntry != null) {
            float px = toPixelX(mHighlightedEntry.getX());
            float py = toPixelY(mHighlightedEntry.getY());
            mPaint.setColor(mData.getDataSetByIndex(mIndicesToHighlight[0].getDataSetIndex()).getHighLightColor());
            mPaint.setStrokeWidth(1f);
            canvas.drawLine(px, top(), px, bottom(), mPaint);
            if (mDrawMarkers && mMarker != null) mMarker.draw(canvas, px, py);
        }
    }
}
