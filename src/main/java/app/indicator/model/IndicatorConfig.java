/*
 * Holds the values the page indicator is drawn from as plain mutable fields, and each setter
 * stores its value as given, without checks. ShapeDrawer reads the radius, colours, stroke width,
 * orientation and the selected or selecting position whenever it draws a dot. IndicatorUtils
 * derives each dot's centre from the count, radius, stroke width, padding, left and top paddings
 * and isRtl. Only isRtl computes anything: it combines the RTL mode with the layout direction
 * passed to setLayoutRtl. Because the fields are read at draw time, a setter's change shows on the
 * next draw.
 */
package app.indicator.model;

import com.rd.animation.type.AnimationType;
import com.rd.draw.data.Orientation;
import com.rd.draw.data.RtlMode;

/**
 * Everything the page indicator is drawn from: dot count and size, spacing, colours, positions of the selected,
 * selecting and last selected dot, the animation and the layout direction.
 */
public class IndicatorConfig {
    /**
     * Number of dots. In right-to-left mode IndicatorUtils mirrors positions as count - 1 -
     * position, so with count 5, position 1 takes slot 3.
     */
    private int count;
    /**
     * Dot radius in pixels. Each dot's slot along the row is radius * 2 + strokeWidth wide.
     */
    private int radius;
    /**
     * Gap between neighbouring dots, added once for each preceding dot. With radius 6, stroke 2,
     * padding 8 and a start padding of 10, dot 2 centres at 10 + 2 * (14 + 8) + 7 = 61.
     */
    private int padding;
    /**
     * paddingLeft and paddingTop are the start offsets IndicatorUtils adds to x and y. Whether an
     * offset runs along or across the row depends on the orientation.
     */
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    /**
     * When positive, drawFill draws a ring of this width. The width also widens every dot's slot,
     * and half of it moves the row's centre line across.
     */
    private int strokeWidth;
    /**
     * Starts at 0.7 when it is never set.
     */
    private float scaleFactor = 0.7f;
    private int unselectedColor;
    private int selectedColor;
    /**
     * drawStatic always colours this dot as selected, with or without animation.
     */
    private int selectedPosition;
    /**
     * While animating in right-to-left mode, ShapeDrawer treats this dot as the selected one. In
     * left-to-right mode it uses selectedPosition instead.
     */
    private int selectingPosition;
    private int lastSelectedPosition;
    private long animationDuration;
    private long idleDuration;
    private boolean interactiveAnimation;
    private boolean autoVisibility;
    private boolean dynamicCount;
    private boolean fadeOnIdle;
    /**
     * Starts at -1 until a resource id is set.
     */
    private int drawableResId = -1;
    private int viewWidth;
    private int viewHeight;
    /**
     * By default there is no animation, the row is horizontal and RTL mode is Off, so isRtl stays
     * false until setRtlMode changes it.
     */
    private AnimationType animationType = AnimationType.NONE;
    private Orientation orientation = Orientation.HORIZONTAL;
    private RtlMode rtlMode = RtlMode.Off;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getPadding() {
        return padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public int getUnselectedColor() {
        return unselectedColor;
    }

    public void setUnselectedColor(int unselectedColor) {
        this.unselectedColor = unselectedColor;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectingPosition() {
        return selectingPosition;
    }

    public void setSelectingPosition(int selectingPosition) {
        this.selectingPosition = selectingPosition;
    }

    public int getLastSelectedPosition() {
        return lastSelectedPosition;
    }

    public void setLastSelectedPosition(int lastSelectedPosition) {
        this.lastSelectedPosition = lastSelectedPosition;
    }

    public long getAnimationDuration() {
        return animationDuration;
    }

    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
    }

    public long getIdleDuration() {
        return idleDuration;
    }

    public void setIdleDuration(long idleDuration) {
        this.idleDuration = idleDuration;
    }

    public boolean getInteractiveAnimation() {
        return interactiveAnimation;
    }

    public void setInteractiveAnimation(boolean interactiveAnimation) {
        this.interactiveAnimation = interactiveAnimation;
    }

    public boolean getAutoVisibility() {
        return autoVisibility;
    }

    public void setAutoVisibility(boolean autoVisibility) {
        this.autoVisibility = autoVisibility;
    }

    public boolean getDynamicCount() {
        return dynamicCount;
    }

    public void setDynamicCount(boolean dynamicCount) {
        this.dynamicCount = dynamicCount;
    }

    public boolean getFadeOnIdle() {
        return fadeOnIdle;
    }

    public void setFadeOnIdle(boolean fadeOnIdle) {
        this.fadeOnIdle = fadeOnIdle;
    }

    public int getDrawableResId() {
        return drawableResId;
    }

    public void setDrawableResId(int drawableResId) {
        this.drawableResId = drawableResId;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public AnimationType getAnimationType() {
        return animationType;
    }

    public void setAnimationType(AnimationType animationType) {
        this.animationType = animationType;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public RtlMode getRtlMode() {
        return rtlMode;
    }

    public void setRtlMode(RtlMode rtlMode) {
        this.rtlMode = rtlMode;
    }

    /** True when the dots run right to left: RtlMode On, or Auto with a right-to-left layout. */
    private boolean layoutRtl;

    public void setLayoutRtl(boolean layoutRtl) {
        this.layoutRtl = layoutRtl;
    }

    /**
     * Off gives false whatever setLayoutRtl received, and On gives true. Auto follows the stored
     * layout direction, which starts false, so set it before any coordinates are computed.
     */
    public boolean isRtl() {
        return rtlMode == RtlMode.On || (rtlMode == RtlMode.Auto && layoutRtl);
    }
}
