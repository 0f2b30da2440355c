/*
 * Computes the indicator view's size from the config's dot count, radius, stroke, spacing and
 * padding. It reconciles that size with the parent's measure specs. The final width and height are
 * written back into the config and also returned as a pair.
 */
package app.indicator;

import android.util.Pair;
import android.view.View;

import com.rd.animation.type.AnimationType;
import com.rd.draw.data.Orientation;

import app.indicator.model.IndicatorConfig;

public class MeasureHelper {
    public Pair<Integer, Integer> measure(IndicatorConfig indicatorConfig, int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        int count = indicatorConfig.getCount();
        int radius = indicatorConfig.getRadius();
        int strokeWidth = indicatorConfig.getStrokeWidth();
        int padding = indicatorConfig.getPadding();
        int paddingLeft = indicatorConfig.getPaddingLeft();
        int paddingTop = indicatorConfig.getPaddingTop();
        int paddingRight = indicatorConfig.getPaddingRight();
        int paddingBottom = indicatorConfig.getPaddingBottom();
        int diameter = radius * 2;
        Orientation orientation = indicatorConfig.getOrientation();
        int contentWidth;
        int contentHeight;
        // With no dots, the content is empty and only the view padding remains.
        if (count != 0) {
            // Horizontal content width is count diameters, plus two strokes per dot, plus padding
            // between neighbours. Example: 3 dots, radius 6, stroke 0 and padding 8 give 36 + 0 +
            // 16 = 52 wide and 12 high; a vertical indicator swaps these to 12 by 52.
            contentWidth = (diameter * count) + (strokeWidth * 2 * count) + (padding * (count - 1));
            contentHeight = diameter + strokeWidth;
            if (orientation != Orientation.HORIZONTAL) {
                int swap = contentWidth;
                contentWidth = contentHeight;
                contentHeight = swap;
            }
        } else {
            contentHeight = 0;
            contentWidth = 0;
        }
        // For the drop animation the extent across the dot axis doubles: height when horizontal,
        // width when vertical.
        if (indicatorConfig.getAnimationType() == AnimationType.DROP) {
            if (orientation == Orientation.HORIZONTAL) {
                contentHeight *= 2;
            } else {
                contentWidth *= 2;
            }
        }
        int horizontalPadding = paddingLeft + paddingRight;
        int verticalPadding = paddingTop + paddingBottom;
        Orientation defaultOrientation = Orientation.HORIZONTAL;
        int desiredWidth = contentWidth + horizontalPadding;
        int desiredHeight = contentHeight + verticalPadding;
        // 1073741824 is MeasureSpec.EXACTLY, which keeps the parent's size. Integer.MIN_VALUE is
        // AT_MOST, which caps the desired size at the parent's. Any other mode, such as
        // UNSPECIFIED, takes the desired size. Example: desired width 52 under AT_MOST 40 gives
        // 40.
        if (widthMode != 1073741824) {
            if (widthMode == Integer.MIN_VALUE) {
                widthSize = Math.min(desiredWidth, widthSize);
            } else {
                widthSize = desiredWidth;
            }
        }
        if (heightMode != 1073741824) {
            if (heightMode == Integer.MIN_VALUE) {
                heightSize = Math.min(desiredHeight, heightSize);
            } else {
                heightSize = desiredHeight;
            }
        }
        if (widthSize < 0) {
            widthSize = 0;
        }
        if (heightSize < 0) {
            heightSize = 0;
        }
        // Stored on the config so that other readers of the config see the measured size, not only
        // the caller of this method.
        indicatorConfig.setViewWidth(widthSize);
        indicatorConfig.setViewHeight(heightSize);
        return new Pair<>(Integer.valueOf(widthSize), Integer.valueOf(heightSize));
    }
}
