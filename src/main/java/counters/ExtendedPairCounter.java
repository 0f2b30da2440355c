/*
 * Adds a third int, held and set independently, to the two inherited from PairCounter.
 */
package counters;

public class ExtendedPairCounter extends PairCounter {

    private int third;

    public int getThird() {
        return third;
    }

    public void setThird(int third) {
        this.third = third;
    }
}
