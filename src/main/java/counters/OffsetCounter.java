/*
 * Holds two independent int values, first and second, on top of BaseCounter; each setter simply
 * overwrites its stored value.
 */
package counters;

public class OffsetCounter extends BaseCounter {

    private int first;
    private int second;

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public void setSecond(int second) {
        this.second = second;
    }

}
