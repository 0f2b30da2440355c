/*
 * Holds four independent int values on top of BaseCounter; each setter overwrites only its own
 * value, so the four values never affect one another, and any value never set reads as zero.
 */
package counters;

public class QuadCounter extends BaseCounter {

    private int first;
    private int second;
    private int third;
    private int fourth;

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }

    public int getThird() {
        return third;
    }

    public int getFourth() {
        return fourth;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public void setThird(int third) {
        this.third = third;
    }

    public void setFourth(int fourth) {
        this.fourth = fourth;
    }

}
