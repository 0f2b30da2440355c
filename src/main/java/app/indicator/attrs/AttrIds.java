/*
 * Gives short names to the page indicator's generated styleable attribute array and to the
 * position of each of its attributes in that array, so code that reads a styled attribute set can
 * refer to them without the long generated names.
 */
package app.indicator.attrs;

import com.solnotor.lorlalia.fninefitnesstraining.R;

/** The page indicator's XML attributes (res/values/plumbing.xml, declare-styleable PageIndicator). */
public final class AttrIds {
    /**
     * The generated array of attribute ids, passed when styled attributes are obtained; every
     * constant below is an index into this array, not an attribute id itself.
     */
    public static final int[] styleable = R.styleable.PageIndicator;
    public static final int count = R.styleable.PageIndicator_piv_count;
    public static final int dynamicCount = R.styleable.PageIndicator_piv_dynamicCount;
    public static final int autoVisibility = R.styleable.PageIndicator_piv_autoVisibility;
    public static final int drawableRes = R.styleable.PageIndicator_piv_drawableRes;
    public static final int selectedPosition = R.styleable.PageIndicator_piv_select;
    public static final int unselectedColor = R.styleable.PageIndicator_piv_unselectedColor;
    public static final int selectedColor = R.styleable.PageIndicator_piv_selectedColor;
    public static final int interactiveAnimation = R.styleable.PageIndicator_piv_interactiveAnimation;
    public static final int animationDuration = R.styleable.PageIndicator_piv_animationDuration;
    public static final int animationType = R.styleable.PageIndicator_piv_animationType;
    public static final int rtl_mode = R.styleable.PageIndicator_piv_rtl_mode;
    public static final int fadeOnIdle = R.styleable.PageIndicator_piv_fadeOnIdle;
    public static final int idleDuration = R.styleable.PageIndicator_piv_idleDuration;
    public static final int orientation = R.styleable.PageIndicator_piv_orientation;
    public static final int radius = R.styleable.PageIndicator_piv_radius;
    public static final int padding = R.styleable.PageIndicator_piv_padding;
    public static final int scaleFactor = R.styleable.PageIndicator_piv_scaleFactor;
    public static final int strokeWidth = R.styleable.PageIndicator_piv_strokeWidth;

    /**
     * Private, so the class is never instantiated and only holds constants.
     */
    private AttrIds() {
    }
}
