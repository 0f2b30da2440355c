// Stand-in for MPAndroidChart (not served here): the data sets a line chart draws.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LineData {
    private final List<LineDataSet> mDataSets = new ArrayList<>();

    public LineData(LineDataSet... dataSets) {
        mDataSets.addAll(Arrays.asList(dataSets));
    }

    public LineData(List<LineDataSet> dataSets) {
        mDataSets.addAll(dataSets);
    }

    public void addDataSet(LineDataSet d) { mDataSets.add(d); }
    public List<LineDataSet> getDataSets() { return mDataSets; }
    public int getDataSetCount() { return mDataSets.size(); }
    /**
     * Throws on an out-of-range index, where MPAndroidChart returns null.
     */
    public LineDataSet getDataSetByIndex(int index) { return mDataSets.get(index); }

    public int getEntryCount() {
        int count = 0;
        for (LineDataSet set : mDataSets) count += set.getEntryCount();
        return count;
    }
}
