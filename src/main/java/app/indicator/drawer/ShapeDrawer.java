package app.indicator.drawer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.rd.draw.data.Orientation;

import animation.AnimationValue;
import app.indicator.model.IndicatorConfig;
import counters.PairCounter;
import counters.QuadCounter;
import counters.SingleCounter;
import counters.TripleCounter;

/**
 * Draws one dot of the page indicator at the point given to {@link #setup}: still, or in a frame of an animation
 * whose numbers the {@link AnimationValue} holds (colours, radii or coordinates, as each animation needs).
 * A value of another kind than the animation needs draws the dot still.
 */
public class ShapeDrawer {
    private final IndicatorConfig config;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int position;
    private int x;
    private int y;

    public ShapeDrawer(IndicatorConfig config) {
        this.config = config;
        paint.setStyle(Paint.Style.FILL);
    }

    public void setup(int position, int coordinateX, int coordinateY) {
        this.position = position;
        this.x = coordinateX;
        this.y = coordinateY;
    }

    private boolean isSelectedDot() {
        return position == (config.isRtl() ? config.getSelectingPosition() : config.getSelectedPosition());
    }

    private void circle(Canvas canvas, float cx, float cy, float radius, int color) {
        paint.setColor(color);
        canvas.drawCircle(cx, cy, radius, paint);
    }

    private boolean horizontal() {
        return config.getOrientation() == Orientation.HORIZONTAL;
    }

    /** The dot in the selected or unselected colour; an animated dot is drawn as selected. */
    public void drawStatic(Canvas canvas, boolean animated) {
        int color = position == config.getSelectedPosition() || (animated && isSelectedDot())
                ? config.getSelectedColor() : config.getUnselectedColor();
        circle(canvas, x, y, config.getRadius(), color);
    }

    /** Colour change: first is the colour of the dot being selected, second of the one being left. */
    public void drawColor(Canvas canvas, AnimationValue value) {
        if (!(value instanceof PairCounter)) { drawStatic(canvas, true); return; }
        PairCounter v = (PairCounter) value;
        circle(canvas, x, y, config.getRadius(), isSelectedDot() ? v.getFirst() : v.getSecond());
    }

    /** Colour and radius change: colour, reverse colour, radius, reverse radius. */
    public void drawScale(Canvas canvas, AnimationValue value) {
        if (!(value instanceof QuadCounter)) { drawStatic(canvas, true); return; }
        QuadCounter v = (QuadCounter) value;
        boolean selected = isSelectedDot();
        circle(canvas, x, y, selected ? v.getThird() : v.getFourth(), selected ? v.getFirst() : v.getSecond());
    }

    public void drawScaleDown(Canvas canvas, AnimationValue value) {
        drawScale(canvas, value);
    }

    /** Like scale, with a ring of the stroke width around the dot. */
    public void drawFill(Canvas canvas, AnimationValue value) {
        drawScale(canvas, value);
        if (config.getStrokeWidth() > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(config.getStrokeWidth());
            circle(canvas, x, y, config.getRadius(), config.getSelectedColor());
            paint.setStyle(Paint.Style.FILL);
        }
    }

    /** A worm from first to second (coordinates along the row) over the still dots. */
    public void drawWorm(Canvas canvas, AnimationValue value) {
        if (!(value instanceof PairCounter)) { drawStatic(canvas, true); return; }
        PairCounter v = (PairCounter) value;
        worm(canvas, v.getFirst(), v.getSecond(), config.getRadius());
    }

    /** A thin worm: start, end and its height. */
    public void drawThinWorm(Canvas canvas, AnimationValue value) {
        if (!(value instanceof TripleCounter)) { drawStatic(canvas, true); return; }
        TripleCounter v = (TripleCounter) value;
        worm(canvas, v.getFirst(), v.getSecond(), v.getThird() / 2);
    }

    private void worm(Canvas canvas, int start, int end, int halfHeight) {
        circle(canvas, x, y, config.getRadius(), config.getUnselectedColor());
        int radius = config.getRadius();
        if (horizontal()) {
            rect.set(start, y - halfHeight, end, y + halfHeight);
        } else {
            rect.set(x - halfHeight, start, x + halfHeight, end);
        }
        paint.setColor(config.getSelectedColor());
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    /** The selected dot sliding: its coordinate along the row. */
    public void drawSlide(Canvas canvas, AnimationValue value) {
        if (!(value instanceof SingleCounter)) { drawStatic(canvas, true); return; }
        int c = ((SingleCounter) value).getValue();
        circle(canvas, x, y, config.getRadius(), config.getUnselectedColor());
        circle(canvas, horizontal() ? c : x, horizontal() ? y : c, config.getRadius(), config.getSelectedColor());
    }

    /** A drop: its position along the row, across it, and its radius. */
    public void drawDrop(Canvas canvas, AnimationValue value) {
        if (!(value instanceof TripleCounter)) { drawStatic(canvas, true); return; }
        TripleCounter v = (TripleCounter) value;
        circle(canvas, x, y, config.getRadius(), config.getUnselectedColor());
        circle(canvas, horizontal() ? v.getFirst() : v.getSecond(), horizontal() ? v.getSecond() : v.getFirst(),
                v.getThird(), config.getSelectedColor());
    }

    /** Two dots swapping places: the coordinates of the selected and of the other one. */
    public void drawSwap(Canvas canvas, AnimationValue value) {
        if (!(value instanceof PairCounter)) { drawStatic(canvas, true); return; }
        PairCounter v = (PairCounter) value;
        int c = isSelectedDot() ? v.getFirst() : v.getSecond();
        int color = isSelectedDot() ? config.getSelectedColor() : config.getUnselectedColor();
        circle(canvas, horizontal() ? c : x, horizontal() ? y : c, config.getRadius(), color);
    }
}
