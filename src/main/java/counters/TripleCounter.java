/*
 * Holds three independent int values as an AnimationValue; each setter writes only its own value,
 * so values are never derived from one another and unset ones read as zero.
 */
package counters;

import animation.AnimationValue;

public class TripleCounter implements AnimationValue {

    private int first;
    private int second;
    private int third;

    public int getSecond() {
        return second;
    }

    public int getThird() {
        return third;
    }

    public int getFirst() {
        return first;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public void setThird(int third) {
        this.third = third;
    }

    public void setFirst(int first) {
        this.first = first;
    }

}
