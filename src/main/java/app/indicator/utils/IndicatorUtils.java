package app.indicator.utils;

import com.rd.draw.data.Orientation;

import app.indicator.model.IndicatorConfig;

/** Where the dots sit in the view. */
public final class IndicatorUtils {
    private IndicatorUtils() {
    }

    /** Centre of dot [position] along the layout direction, after the view's start padding and the dots before it. */
    private static int along(IndicatorConfig config, int position, int startPadding) {
        int diameter = config.getRadius() * 2 + config.getStrokeWidth();
        int index = config.isRtl() ? config.getCount() - 1 - position : position;
        return startPadding + index * (diameter + config.getPadding()) + diameter / 2;
    }

    /** Centre across the layout direction: the middle of the dot row. */
    private static int across(IndicatorConfig config, int startPadding) {
        return startPadding + config.getRadius() + config.getStrokeWidth() / 2;
    }

    public static int getCoordinateX(IndicatorConfig config, int position) {
        return config.getOrientation() == Orientation.HORIZONTAL
                ? along(config, position, config.getPaddingLeft())
                : across(config, config.getPaddingLeft());
    }

    public static int getCoordinateY(IndicatorConfig config, int position) {
        return config.getOrientation() == Orientation.HORIZONTAL
                ? across(config, config.getPaddingTop())
                : along(config, position, config.getPaddingTop());
    }
}
