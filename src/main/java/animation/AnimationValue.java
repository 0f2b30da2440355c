package animation;

/** A value an indicator animation produces for one frame (the counters hold its numbers). */
public interface AnimationValue {
}
