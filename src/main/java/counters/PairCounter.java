/*
 * Holds two independent int values as an AnimationValue; getters return exactly what the matching
 * setter last stored, and both start at zero.
 */
package counters;

import animation.AnimationValue;

public class PairCounter implements AnimationValue {
    private int first;
    private int second;

    public int getSecond() {
        return second;
    }

    public int getFirst() {
        return first;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public void setFirst(int first) {
        this.first = first;
    }
}
