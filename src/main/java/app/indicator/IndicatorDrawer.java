/*
 * Paints every indicator dot onto a Canvas. A shared IndicatorConfig supplies the count, selection
 * positions and animation type, and a ShapeDrawer draws the actual shapes. draw walks positions 0
 * to count minus 1 and gets each dot's coordinates from IndicatorUtils. drawIndicator then chooses
 * between a static shape and the animation that drawAnimated picks by type. The current
 * AnimationValue is pushed in through setValueAnimation and read on the next draw.
 */
package app.indicator;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.rd.animation.type.AnimationType;

import animation.AnimationValue;
import app.indicator.drawer.ShapeDrawer;
import app.indicator.model.IndicatorConfig;
import app.indicator.utils.IndicatorUtils;

public class IndicatorDrawer {
    /**
     * Null until setValueAnimation is first called; while it is null, every dot is drawn static.
     */
    private AnimationValue animationValue;
    private IndicatorConfig config;
    private ShapeDrawer drawer;

    public interface DrawListener {
    }

    public IndicatorDrawer(IndicatorConfig indicatorConfig) {
        this.config = indicatorConfig;
        this.drawer = new ShapeDrawer(indicatorConfig);
    }

    private void handleTouchPoint(float x, float y) {
    }

    /**
     * A dot counts as animated when it takes part in the selection change: in left-to-right mode
     * that is the selected or last-selected position, and in RTL mode the selected or selecting
     * position. Example: not RTL, selected 2, last selected 1 makes dots 1 and 2 animated and dot
     * 0 static. Dots that are not animated, and every dot while there is no animation value, use
     * drawStatic with the flag passed through.
     */
    private void drawIndicator(Canvas canvas, int position, int coordinateX, int coordinateY) {
        boolean animated;
        boolean isRtl = this.config.isRtl();
        int selectedPosition = this.config.getSelectedPosition();
        int selectingPosition = this.config.getSelectingPosition();
        int lastSelectedPosition = this.config.getLastSelectedPosition();
        if (!isRtl && (position == selectedPosition || position == lastSelectedPosition)) {
            animated = true;
        } else if (!isRtl || (position != selectedPosition && position != selectingPosition)) {
            animated = false;
        } else {
            animated = true;
        }
        // setup must run before either draw call so the drawer uses this dot's position and
        // coordinates.
        this.drawer.setup(position, coordinateX, coordinateY);
        if (this.animationValue == null || !animated) {
            this.drawer.drawStatic(canvas, animated);
        } else {
            drawAnimated(canvas);
        }
    }

    private void drawAnimated(Canvas canvas) {
        AnimationType animationType = this.config.getAnimationType();
        switch (animationType) {
            case NONE:
                // With no animation type, the dot is still drawn static but flagged as animated.
                this.drawer.drawStatic(canvas, true);
                return;
            case COLOR:
                this.drawer.drawColor(canvas, this.animationValue);
                return;
            case SCALE:
                this.drawer.drawScale(canvas, this.animationValue);
                return;
            case WORM:
                this.drawer.drawWorm(canvas, this.animationValue);
                return;
            case SLIDE:
                this.drawer.drawSlide(canvas, this.animationValue);
                return;
            case FILL:
                this.drawer.drawFill(canvas, this.animationValue);
                return;
            case THIN_WORM:
                this.drawer.drawThinWorm(canvas, this.animationValue);
                return;
            case DROP:
                this.drawer.drawDrop(canvas, this.animationValue);
                return;
            case SWAP:
                this.drawer.drawSwap(canvas, this.animationValue);
                return;
            case SCALE_DOWN:
                this.drawer.drawScaleDown(canvas, this.animationValue);
                return;
            default:
                return;
        }
    }

    public void draw(Canvas canvas) {
        int count = this.config.getCount();
        for (int i = 0; i < count; i++) {
            drawIndicator(canvas, i, IndicatorUtils.getCoordinateX(this.config, i), IndicatorUtils.getCoordinateY(this.config, i));
        }
    }

    public void setListener(DrawListener drawListener) {
    }

    public void onTouchEvent(MotionEvent motionEvent) {
        // Action 1 is MotionEvent.ACTION_UP, so only the lift of a finger is forwarded; a null
        // event is ignored.
        if (motionEvent != null && motionEvent.getAction() == 1) {
            handleTouchPoint(motionEvent.getX(), motionEvent.getY());
        }
    }

    public void setValueAnimation(AnimationValue animationValue) {
        this.animationValue = animationValue;
    }
}
