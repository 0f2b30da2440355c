/*
 * Reads the indicator's XML attributes into a shared IndicatorConfig, supplying defaults and
 * clamping out-of-range values so that measuring and drawing get usable numbers. parseAttributes
 * obtains one TypedArray, runs four readers over it, then recycles it. The order matters: the size
 * reader checks the animation type that the behavior reader has just stored, and keeps a stroke
 * width only for the fill animation.
 */
package app.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import com.rd.animation.type.AnimationType;
import com.rd.draw.data.Orientation;
import com.rd.draw.data.RtlMode;

import app.indicator.attrs.AttrIds;
import app.indicator.model.IndicatorConfig;
import app.indicator.utils.DimenUtils;

public class AttributeParser {
    /**
     * Mutated in place and never replaced. No reader returns anything, so results are seen only
     * through this object.
     */
    private IndicatorConfig config;

    public AttributeParser(IndicatorConfig config) {
        this.config = config;
    }

    /**
     * Maps the attribute's integer to an animation type, 0 to 9 in the order listed. Any other
     * value, including a negative one, falls back to NONE.
     */
    private AnimationType toAnimationType(int value) {
        switch (value) {
            case 0:
                return AnimationType.NONE;
            case 1:
                return AnimationType.COLOR;
            case 2:
                return AnimationType.SCALE;
            case 3:
                return AnimationType.WORM;
            case 4:
                return AnimationType.SLIDE;
            case 5:
                return AnimationType.FILL;
            case 6:
                return AnimationType.THIN_WORM;
            case 7:
                return AnimationType.DROP;
            case 8:
                return AnimationType.SWAP;
            case 9:
                return AnimationType.SCALE_DOWN;
            default:
                return AnimationType.NONE;
        }
    }

    /**
     * 0 gives On, 1 gives Off, and every other value gives Auto.
     */
    private RtlMode toRtlMode(int value) {
        if (value == 0) {
            return RtlMode.On;
        }
        if (value != 1) {
            return value != 2 ? RtlMode.Auto : RtlMode.Auto;
        }
        return RtlMode.Off;
    }

    private void readBehaviorAttributes(TypedArray typedArray) {
        long duration;
        boolean interactive = typedArray.getBoolean(AttrIds.interactiveAnimation, false);
        // Defaults to 350 when unset. A negative value becomes 0; zero and positive values pass
        // through unchanged.
        long rawDuration = (long) typedArray.getInt(AttrIds.animationDuration, 350);
        if (rawDuration < 0) {
            duration = 0;
        } else {
            duration = rawDuration;
        }
        AnimationType animationType = toAnimationType(typedArray.getInt(AttrIds.animationType, AnimationType.NONE.ordinal()));
        RtlMode rtlMode = toRtlMode(typedArray.getInt(AttrIds.rtl_mode, RtlMode.Off.ordinal()));
        boolean fadeOnIdle = typedArray.getBoolean(AttrIds.fadeOnIdle, false);
        // Unlike the animation duration, the idle duration is not clamped, so a negative value
        // reaches the config as is.
        long idleDuration = (long) typedArray.getInt(AttrIds.idleDuration, 3000);
        this.config.setAnimationDuration(duration);
        this.config.setInteractiveAnimation(interactive);
        this.config.setAnimationType(animationType);
        this.config.setRtlMode(rtlMode);
        this.config.setFadeOnIdle(fadeOnIdle);
        this.config.setIdleDuration(idleDuration);
    }

    private void readColorAttributes(TypedArray typedArray) {
        int unselectedColor = typedArray.getColor(AttrIds.unselectedColor, Color.parseColor("#33ffffff"));
        int selectedColor = typedArray.getColor(AttrIds.selectedColor, Color.parseColor("#ffffff"));
        this.config.setUnselectedColor(unselectedColor);
        this.config.setSelectedColor(selectedColor);
    }

    private void readPositionAttributes(TypedArray typedArray) {
        // -1 stands for no drawable resource given.
        int resourceId = typedArray.getResourceId(AttrIds.drawableRes, -1);
        boolean autoVisibility = typedArray.getBoolean(AttrIds.autoVisibility, true);
        int position = 0;
        boolean dynamicCount = typedArray.getBoolean(AttrIds.dynamicCount, false);
        // -1, which is also the unset default, is replaced by 3. Any other value, including 0 or
        // another negative, is kept.
        int count = typedArray.getInt(AttrIds.count, -1);
        if (count == -1) {
            count = 3;
        }
        int selected = typedArray.getInt(AttrIds.selectedPosition, 0);
        // Negative positions fall back to 0; otherwise clamp to the last index
        if (selected >= 0) {
            // Example: count 5 with selected 7 clamps to 4, selected 2 stays 2, and selected -1
            // leaves position at 0. When count is 0 or negative there is no last index, so a
            // non-negative selection is kept unchanged.
            if (count > 0) {
                position = count - 1;
                if (selected <= position) {
                    position = selected;
                }
            } else {
                position = selected;
            }
        }
        this.config.setDrawableResId(resourceId);
        this.config.setAutoVisibility(autoVisibility);
        this.config.setDynamicCount(dynamicCount);
        this.config.setCount(count);
        // Selected, selecting and last-selected all start at the same index. The drawer compares
        // each dot's position against these values to decide which dots take the animated path.
        this.config.setSelectedPosition(position);
        this.config.setSelectingPosition(position);
        this.config.setLastSelectedPosition(position);
    }

    private void readSizeAttributes(TypedArray typedArray) {
        int strokeWidth;
        Orientation orientation;
        int orientationValue = typedArray.getInt(AttrIds.orientation, Orientation.HORIZONTAL.ordinal());
        if (orientationValue == 0) {
            orientation = Orientation.HORIZONTAL;
        } else {
            orientation = Orientation.VERTICAL;
        }
        // getDimension returns pixels, truncated to int here. The default is DimenUtils.dpToPx(6),
        // and a negative result is raised to 0. The padding below follows the same pattern with a
        // default of 8.
        int radius = (int) typedArray.getDimension(AttrIds.radius, DimenUtils.dpToPx(6));
        if (radius < 0) {
            radius = 0;
        }
        int padding = (int) typedArray.getDimension(AttrIds.padding, DimenUtils.dpToPx(8));
        if (padding < 0) {
            padding = 0;
        }
        float scaleFactor = typedArray.getFloat(AttrIds.scaleFactor, 0.7f);
        // Kept within 0.3 to 1.0: for example, 0.1 becomes 0.3 and 1.5 becomes 1.0. The default is
        // 0.7.
        if (scaleFactor < 0.3f) {
            scaleFactor = 0.3f;
        } else if (scaleFactor > 1.0f) {
            scaleFactor = 1.0f;
        }
        int dimension = (int) typedArray.getDimension(AttrIds.strokeWidth, DimenUtils.dpToPx(1));
        // The stroke never exceeds the radius. For example, radius 6 and stroke 10 give 6, and
        // this uses the radius after it has been clamped above.
        if (dimension > radius) {
            strokeWidth = radius;
        } else {
            strokeWidth = dimension;
        }
        // Stroke is only used by the fill animation
        if (this.config.getAnimationType() != AnimationType.FILL) {
            strokeWidth = 0;
        }
        this.config.setRadius(radius);
        this.config.setOrientation(orientation);
        this.config.setPadding(padding);
        this.config.setScaleFactor(scaleFactor);
        this.config.setStrokeWidth(strokeWidth);
    }

    public void parseAttributes(Context context, AttributeSet attributeSet) {
        // Passing 0 for both the default style attribute and the default style resource means
        // values come only from the attribute set and the theme, with no default style.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, AttrIds.styleable, 0, 0);
        readPositionAttributes(typedArray);
        readColorAttributes(typedArray);
        readBehaviorAttributes(typedArray);
        readSizeAttributes(typedArray);
        // Recycled only after all readers finish. Reading a recycled TypedArray throws, so any new
        // reader must run above this line. If a reader throws, this line is skipped.
        typedArray.recycle();
    }
}
