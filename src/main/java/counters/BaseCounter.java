package counters;

import animation.AnimationValue;

/** Base of the counters that hold an animation frame's numbers. */
public class BaseCounter implements AnimationValue {
}
