/*
 * Holds one int as an AnimationValue; it reads zero until setValue stores something else.
 */
package counters;

import animation.AnimationValue;

public class SingleCounter implements AnimationValue {

    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

}
